/*
 * Saving a bank through SavedBanksDao must leave a row in the brush_saved_banks table. The test
 * reads that row back with a raw query on the bank helper's readable database.
 */
package com.hf.pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.hf.pay.data.SavedBanksData;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class SavedBanksDaoTest {

    @Test
    public void savedCardIsInTheBanksTable() {
        SavedBanksData bank = new SavedBanksData();
        bank.setBankName("招商银行");
        bank.setCardNum("6225880112345678");
        bank.setCreditName("张三");
        // Only the name, card number and holder are set, and the query below selects exactly these
        // three columns in that order.
        SavedBanksDao.saveBank(bank);

        Cursor c = DatabaseHelper.getBankHelper(CustomApplication.getAppContext()).getReadableDatabase()
                .rawQuery("SELECT bank_name, num_bank_card, name_card_holder FROM brush_saved_banks", null);
        // moveToFirst is false on an empty result, so this fails if saveBank wrote no row.
        assertTrue(c.moveToFirst());
        assertEquals("招商银行", c.getString(0));
        assertEquals("6225880112345678", c.getString(1));
        assertEquals("张三", c.getString(2));
        c.close();
    }
}
