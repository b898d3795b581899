/*
 * Maps a SavedBanksData to the bank_name, num_bank_card and name_card_holder columns and inserts
 * it as a new row in brush_saved_banks, through the writable database of the app-wide bank helper.
 */
package com.hf.pay.util;

import android.content.ContentValues;

import com.hf.pay.data.SavedBanksData;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.database.DatabaseHelper;

/**
 * Credit cards kept on the phone, in banks.db table brush_saved_banks.
 */
public class SavedBanksDao {

    public static void saveBank(SavedBanksData bank) {
        ContentValues values = new ContentValues();
        values.put("bank_name", bank.getBankName());
        values.put("num_bank_card", bank.getCardNum());
        values.put("name_card_holder", bank.getCreditName());
        DatabaseHelper.getBankHelper(CustomApplication.getAppContext()).getWritableDatabase()
                .insert("brush_saved_banks", null, values);
    }
}
