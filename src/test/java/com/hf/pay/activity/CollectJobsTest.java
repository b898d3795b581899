/*
 * Collects a payment end to end for several card-reader families, against the same local server
 * and activity tracking as AppStartTest. ReaderDevice is installed as a Robolectric shadow, and
 * each test puts its reader object in that class's static reader field. boundMerchant prepares a
 * merchant through direct servlet posts (register, sign in to get saruNum, attestation, reader
 * serial binding) and then signs in through the UI. collect and chooseReaderType drive
 * MainActivity to a reader screen, while found, pickFirst, signAndUpload and stroke script
 * Bluetooth discovery, the device choice and the signature pad. tearDown resets the static reader
 * and link state before stopBackend, because those statics outlive a single test.
 */
package com.hf.pay.activity;

import static com.hf.pay.activity.AppStartTest.nextStarted;
import static com.hf.pay.activity.AppStartTest.registerAtBackend;
import static com.hf.pay.activity.AppStartTest.signIn;
import static com.hf.pay.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.tymposapi.DeviceApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.QPos.QPos_PayActivity;
import com.hf.pay.R;
import com.hf.pay.TYMpos.ui.Activity_Pay_TY;
import com.hf.pay.YFMpos.YF_PayActivity;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.cardreader.view.NewAudioMakeCollActivity;
import com.hf.pay.cardreader.view.NewBluetoothMakeCollActivity;
import com.hf.pay.data.TradeInfoEntity;
import com.hf.pay.data.UserData;
import com.hf.pay.jhlAudioconn.AudioCommmanager;
import com.hf.pay.jhlblueconn.BluetoothConnController;
import com.hf.pay.views.PaintView;
import com.itron.cswiper4.CSwiper;
import com.itron.protol.android.BLECommandController;
import com.jungly.gridpasswordview.GridPasswordView;
import com.velvovik.library.net.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import readers.QPosReader;
import readers.ReaderDevice;
import readers.ZxbReader;

/** Card collection from MainActivity's collect tile, one test per reader family, through signature and upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderDevice.class)
public class CollectJobsTest {
    /**
     * TRACK2 is the PAN followed by a separator and further track data; the reader screens are
     * checked against PAN, or against its last four digits 0123.
     */
    static final String PAN = "6222021234567890123";
    static final String TRACK2 = PAN + "D2512101";

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStartTest.startBackend();
        // Reader screens use the default Bluetooth adapter, so it is switched on before each test.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void tearDown() throws Exception {
        // The reader is stopped before the field is cleared, so its work does not carry into the
        // next test.
        if (ReaderDevice.reader != null) ReaderDevice.reader.stop();
        ReaderDevice.reader = null;
        AudioCommmanager.isConnected = false; // static link state the next test class starts from
        AppStartTest.stopBackend();
    }

    /**
     * Same pair layout as AppStartTest.post, but the "response" string of the JSON reply is
     * returned for field to read.
     */
    private static String post(String servlet, String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        return HttpHelper.request(PhonePospApi.baseUrl2 + "/PhonePospInterface/" + servlet, "POST", params, null).getString("response");
    }

    /**
     * Reads a field with a regex instead of parsing the JSON: the value after "name": with an
     * optional opening quote, up to the next quote, comma or brace. For example,
     * {"saruNum":"S42","x":1} gives S42 for saruNum and 1 for x. The first match wins, and a
     * missing field gives null.
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** A merchant that passed real-name review and bound its reader, signed in: MainActivity. */
    static MainActivity boundMerchant(String phone) throws Exception {
        registerAtBackend(phone, "pw");
        // The saruNum from the sign-in reply is the key that the attestation and serial-binding
        // posts use.
        String saru = field(post("SignInServlet", "phone", phone, "password", "pw"), "saruNum");
        post("NewAttestationServlet", "saruName", saru, "accountName", "Li", "card", PAN, "idcard",
                "11010519491231002X", "bankId", "1", "shenfenz", "a", "shenfenf", "b", "shenfenq", "c", "yinhangka", "d");
        // The serial is "SN" plus the phone, so each merchant in the class binds a distinct reader
        // serial.
        post("productSNServlet", "saru", saru, "sn", "SN" + phone);
        return signIn(phone, "pw");
    }

    /** The collect tile, the amount keypad (12.5, retail): the Intent of the reader screen. */
    static Intent collect(MainActivity main) throws Exception {
        // The collect tile belongs to FragmentMain's view, so it is reached through the fragment
        // held in the main_fragment container.
        FragmentMain home = (FragmentMain) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        home.getView().findViewById(R.id.make_collections_ll).performClick();
        MakeCollAmountActivity keypad = Robolectric.buildActivity(MakeCollAmountActivity.class,
                nextStarted(main)).setup().get();
        // Keys 1, 2, point and 5 type 12.5, retail chooses the trade type, and make_coll submits;
        // the YF test later expects "12.5" on the sign screen.
        for (int id : new int[]{R.id.num_1_btn, R.id.num_2_btn, R.id.point_btn, R.id.num_5_btn, R.id.retail_btn,
                R.id.make_coll_btn}) {
            keypad.findViewById(id).performClick();
        }
        return nextStarted(keypad);
    }

    /** Settings tab, reader type screen, the given radio button (stores "device_type"). */
    static void chooseReaderType(MainActivity main, int radio) throws Exception {
        // Goes to the settings tab, opens the reader-type screen and picks the radio button, then
        // returns MainActivity to its home tab with yf_zhuye.
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.choice_device_type_ll).performClick();
        ChoiceDeviceActivity choice = Robolectric.buildActivity(ChoiceDeviceActivity.class, nextStarted(main)).setup().get();
        choice.findViewById(radio).performClick();
        main.findViewById(R.id.yf_zhuye).performClick();
    }

    /**
     * Imitates discovery: the device is made from the address, given a name, and announced in an
     * ACTION_FOUND broadcast. Idling the looper then lets the screen's receiver add the device to
     * its list.
     */
    static BluetoothDevice found(Activity screen, String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    static void pickFirst() {
        // The device chooser is the latest dialog; its first ListView row is clicked with the row
        // view the adapter builds for position 0.
        ListView rows = (ListView) findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
    }

    /** The first view of a class (and text, when given) under v. */
    static View findView(View v, Class<?> cls, String... text) {
        // Searches depth first, the view itself before its children in index order. When text is
        // given, only the first entry counts, and the matched view must be a TextView for the cast
        // to work.
        if (cls.isInstance(v) && (text.length == 0 || text[0].equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findView(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** SignActivity: the signature screen it opens, a stroke, submit; back on SignActivity with the image. */
    static void signAndUpload(SignActivity sign) throws Exception {
        sign.findViewById(R.id.sign_ll).performClick();
        // SignActivity opens the pad for a result; the Intent is read from the shadow because
        // nothing delivers it.
        Intent toPad = shadowOf(sign).getNextStartedActivityForResult().intent;
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, toPad).setup().visible().get();
        PaintView paint = (PaintView) pad.findViewById(R.id.sign_ll);
        // The pad is given a 300 by 200 size, and every point stroke sends falls inside it.
        paint.layout(0, 0, 300, 200);
        stroke(paint);
        pad.findViewById(R.id.submit_btn).performClick();
        // The pad finishes once submit has done its work; its result is then handed to
        // SignActivity by hand through receiveResult, because the two screens are built
        // separately.
        waitFor(pad::isFinishing);
        shadowOf(sign).receiveResult(toPad, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_iv).getVisibility());
    }

    static void stroke(View pad) {
        // All three events share down time t: down at (20,20), a move to (120,90) 10 ms later, and
        // up at (200,150) at 20 ms.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 150, 0));
    }

    @Test
    public void yfReaderCollectsThroughPinSignatureAndTheTradeList() throws Exception {
        MainActivity main = boundMerchant("13900000201");
        Intent toReader = collect(main);
        assertEquals(YF_PayActivity.class.getName(), toReader.getComponent().getClassName());
        // The reader is set before its screen is built; tearDown stops and clears it.
        ReaderDevice.reader = new ZxbReader("ZXB0000201", PAN, TRACK2);
        YF_PayActivity yf = Robolectric.buildActivity(YF_PayActivity.class, toReader).setup().get();
        found(yf, "00:11:22:33:44:55", "ZXB-M60");
        pickFirst();
        // The PIN layout appears once the card has been read, and the shown card number is then
        // compared with PAN.
        waitFor(() -> yf.findViewById(R.id.input_pass_layout).getVisibility() == View.VISIBLE);
        assertEquals(PAN, ((TextView) yf.findViewById(R.id.card_num_tv)).getText().toString());
        ((GridPasswordView) yf.findViewById(R.id.pass_gpv)).setText("123456");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, nextStarted(yf)).setup().get();
        // The reference number is read before the upload and checked for a value afterwards.
        String ref = ((TextView) sign.findViewById(R.id.refer_to_num_tv)).getText().toString();
        assertEquals("12.5", ((TextView) sign.findViewById(R.id.trade_cash_tv)).getText().toString());
        signAndUpload(sign);

        assertTrue(ref.length() > 0);
        // Goes to the account tab, then the trade query, which opens StreamActivity with the
        // merchant's trades.
        main.findViewById(R.id.yf_zhanghu).performClick();
        main.findViewById(R.id.trade_auery_ll).performClick();
        StreamActivity list = Robolectric.buildActivity(StreamActivity.class, nextStarted(main)).setup().get();
        PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.blance_stream_ptrl);
        waitFor(() -> rows.getRefreshableView().getAdapter() != null && rows.getRefreshableView().getCount() > 0);
        // The 12.5 typed on the keypad comes back from the trade list with two decimals, "12.50".
        assertEquals("12.50", ((TradeInfoEntity) rows.getRefreshableView().getItemAtPosition(1)).getAmt());
    }

    @Test
    public void tyReaderFromTheConsumeTypeChoiceCollectsToTheSignatureScreen() throws Exception {
        MainActivity main = boundMerchant("13900000203");
        // Sets the card that DeviceApi reports for the TY reader.
        DeviceApi.setCard(PAN, TRACK2);
        // nothing starts ConsumeTypeChoiceActivity: its manifest entry is its join
        ConsumeTypeChoiceActivity choice = Robolectric.buildActivity(ConsumeTypeChoiceActivity.class).setup().get();
        choice.findViewById(R.id.retail_consume_btn).performClick();
        Intent toReader = nextStarted(choice);
        assertEquals(Activity_Pay_TY.class.getName(), toReader.getComponent().getClassName());
        Activity_Pay_TY ty = Robolectric.buildActivity(Activity_Pay_TY.class, toReader).setup().get();
        found(ty, "00:11:22:33:44:66", "TY-MPOS");
        // The TY screen keeps its device dialog in BlueToothUtil.mDialog; its first item is the
        // device announced just before.
        shadowOf((AlertDialog) BlueToothUtil.mDialog).clickOnItem(0);
        waitFor(() -> ty.findViewById(R.id.input_pass_layout).getVisibility() == View.VISIBLE);
        ((GridPasswordView) ty.findViewById(R.id.pass_gpv)).setText("123456");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, nextStarted(ty)).setup().get();
        assertEquals(PAN, ((TextView) sign.findViewById(R.id.bank_card_num_tv)).getText().toString());
        // This route enters no keypad amount, and the sign screen shows 0.1.
        assertEquals("0.1", ((TextView) sign.findViewById(R.id.trade_cash_tv)).getText().toString());
        assertTrue(((TextView) sign.findViewById(R.id.refer_to_num_tv)).getText().length() > 0);
    }

    @Test
    public void signatureScreensRefuseAnUntouchedPadAndUploadTheDrawnOne() throws Exception {
        boundMerchant("13900000206");
        UserData user = PhonePospApi.getInstance2().getUser();
        // The consume servlet is posted directly to get a reference number (its cankaohao field)
        // for both signature screens, with no reader involved.
        String reply = post("BBPosBankCardComsumerServlet", "saru", user.getSaruNum(), "term", user.getTermNum(),
                "money", "8.00", "trackData", TRACK2, "c47", "03");
        // nothing starts MakeCollectionsFinishActivity: its manifest entry is its join
        Intent intent = new Intent().putExtra("sn", "SN1").putExtra("money", "8.00")
                .putExtra("refer_num", field(reply, "cankaohao")).putExtra("cardNum", PAN);
        SignatureActivity unsigned = Robolectric.buildActivity(SignatureActivity.class,
                new Intent().putExtra("referNum", field(reply, "cankaohao"))).setup().visible().get();
        // The pad gets a size but no stroke; submitting it must not open the upload's progress
        // dialog.
        unsigned.findViewById(R.id.sign_ll).layout(0, 0, 300, 200);
        Dialog before = ShadowDialog.getLatestDialog();
        unsigned.findViewById(R.id.submit_btn).performClick();
        assertSame(before, ShadowDialog.getLatestDialog()); // no upload's progress dialog

        MakeCollectionsFinishActivity finish = Robolectric.buildActivity(MakeCollectionsFinishActivity.class,
                intent).setup().get();
        // Here the pad is a dialog; its PaintView and its confirm button are found in the dialog's
        // window by class and by button text.
        finish.findViewById(R.id.sign_iv).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        View paint = findView(pad.getWindow().getDecorView(), PaintView.class);
        paint.layout(0, 0, 300, 200);
        View confirm = findView(pad.getWindow().getDecorView(), Button.class, "确定");
        // Confirming the untouched pad and then finishing shows no toast and opens no new dialog,
        // so the pad stays the latest dialog.
        confirm.performClick();
        finish.findViewById(R.id.finish_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getLatestToast());
        assertSame(pad, ShadowDialog.getLatestDialog());

        // Once the same pad has been drawn on, confirm and finish upload the signature and the
        // screen finishes with a toast.
        stroke(paint);
        confirm.performClick();
        finish.findViewById(R.id.finish_btn).performClick();
        waitFor(finish::isFinishing);
        assertEquals("上传签名成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qposReaderSignsInAndStopsWhereTheTradeCommandIsBuilt() throws Exception {
        MainActivity main = boundMerchant("13900000202");
        chooseReaderType(main, R.id.bluetooth_card_reader_rb);
        Intent toReader = collect(main);
        assertEquals(QPos_PayActivity.class.getName(), toReader.getComponent().getClassName());
        // QPosReader is given a serial and the track instead of PAN and track.
        ReaderDevice.reader = new QPosReader("PSAM0001T000000042", TRACK2);
        ActivityController<QPos_PayActivity> screen = Robolectric.buildActivity(QPos_PayActivity.class, toReader).setup();
        QPos_PayActivity qpos = screen.get();
        found(qpos, "00:11:22:33:44:77", "QPOS-BT");
        pickFirst();
        waitFor(() -> qpos.findViewById(R.id.swing_card_ll).getVisibility() == View.VISIBLE);
        // POSManage.doTrade stops at its blanked amount pattern: no payment, no signature screen
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(qpos).getNextStartedActivity());
        // Destroyed here explicitly; stopBackend then skips it as already destroyed.
        screen.destroy();
    }

    @Test
    public void jhlBluetoothReaderIsListedButNeverConnects() throws Exception {
        MainActivity main = boundMerchant("13900000204");
        chooseReaderType(main, R.id.bluetooth_card_reader_rb);
        // Adds one credit card for the merchant, which the repayment list waits for as its single
        // row.
        post("CreditPaymentAddServlet", "saruLruid", PhonePospApi.getInstance2().getUser().getSaruNum(),
                "cardNum", "6225880000000002", "creditName", "Li", "bankName", "CMB");
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        shadowOf(reader).setName("JHLM60-0001");
        // The reader is registered as bonded, so it appears among the paired devices without
        // discovery.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        // nothing starts the repayment screens: the manifest entry is their join
        CreditCardPaymentsActivity host = Robolectric.buildActivity(CreditCardPaymentsActivity.class).setup().get();
        ListView cards = (ListView) host.findViewById(R.id.banks_ptrl);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        CreditCardPaymentActivity pay = Robolectric.buildActivity(CreditCardPaymentActivity.class,
                nextStarted(host)).setup().get();
        pay.findViewById(R.id.payment_btn).performClick();
        Intent toReader = nextStarted(pay);
        assertEquals(NewBluetoothMakeCollActivity.class.getName(), toReader.getComponent().getClassName());
        // The connection service is created and started, with flags 0 and start id 1, before the
        // reader screen is built.
        Robolectric.buildService(BluetoothConnController.class).create().startCommand(0, 1);
        NewBluetoothMakeCollActivity jhl = Robolectric.buildActivity(NewBluetoothMakeCollActivity.class, toReader).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pickFirst();
        shadowOf(Looper.getMainLooper()).idle();
        // BluetoothConnController.connectTo refuses every address at its blanked address pattern
        assertTrue(ShadowLog.getLogsForTag("BluetoothConnControllerr").stream().anyMatch(l -> l.msg.contains("wrong")));
        // With no connection made, prepare shows a toast instead of starting a swipe.
        jhl.findViewById(R.id.prepare_swing_card_btn).performClick();
        assertEquals("尚未连接刷卡器,请先连接刷卡器...", ShadowToast.getTextOfLatestToast());

        // DeviceListActivity (nothing starts it: manifest join) lists the bonded reader and hands back its address
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = (ListView) list.findViewById(R.id.paired_devices);
        // Tapping the bonded row hands back that row's address in the result Intent.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        assertEquals("00:11:22:33:44:88", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // with nothing bonded the "none paired" placeholder row is tappable but hands back nothing
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        DeviceListActivity none = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView empty = (ListView) none.findViewById(R.id.paired_devices);
        empty.performItemClick(empty.getAdapter().getView(0, null, empty), 0, 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(!none.isFinishing());
    }

    @Test
    public void itronBleReaderFromTheConsumeTypeChoiceCollectsToTheSignatureScreen() throws Exception {
        MainActivity main = boundMerchant("13900000205");
        chooseReaderType(main, R.id.bluetooth_card_reader_rb);
        // Sets the card that BLECommandController reports for the Itron BLE reader.
        BLECommandController.setCard(PAN, TRACK2);
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        shadowOf(reader).setName("ITRON-BLE");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        ConsumeTypeChoiceActivity choice = Robolectric.buildActivity(ConsumeTypeChoiceActivity.class).setup().get();
        choice.findViewById(R.id.whole_sell_consume_btn).performClick();
        Intent toReader = nextStarted(choice);
        assertEquals(MakeCollectionsBluetoothActivity.class.getName(), toReader.getComponent().getClassName());
        // Wholesale is carried as "05" under the ConsumeTypeChoiceActivity class name as key, the
        // same value the keypad's wholesale choice sends.
        assertEquals("05", toReader.getStringExtra(ConsumeTypeChoiceActivity.class.getName()));
        MakeCollectionsBluetoothActivity ble = Robolectric.buildActivity(MakeCollectionsBluetoothActivity.class, toReader).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pickFirst();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, nextStarted(ble)).setup().get();
        assertEquals(PAN, ((TextView) sign.findViewById(R.id.bank_card_num_tv)).getText().toString());
        assertTrue(((TextView) sign.findViewById(R.id.refer_to_num_tv)).getText().length() > 0);
    }

    @Test
    public void jhlAudioReaderConnectsAndReadsItsSerialButSendsNoPayment() throws Exception {
        MainActivity main = boundMerchant("13900000207");
        chooseReaderType(main, R.id.audio_card_reader_rb);
        ConsumeTypeChoiceActivity choice = Robolectric.buildActivity(ConsumeTypeChoiceActivity.class).setup().get();
        choice.findViewById(R.id.retail_consume_btn).performClick();
        Intent toReader = nextStarted(choice);
        assertEquals(NewAudioMakeCollActivity.class.getName(), toReader.getComponent().getClassName());
        NewAudioMakeCollActivity jhl = Robolectric.buildActivity(NewAudioMakeCollActivity.class, toReader).setup().get();
        ((AudioManager) jhl.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The search button has no id in use here, so it is found by its text.
        findView(jhl.getWindow().getDecorView(), Button.class, "搜索").performClick();
        // isConnected is static; tearDown resets it for the tests that follow.
        waitFor(() -> AudioCommmanager.isConnected);
        // prepare hands the work key and a fixed amount to the controller, which sends neither
        jhl.findViewById(R.id.prepare_swing_card_btn).performClick();
        // A fixed wait, then idle: success here means no next screen was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(jhl).getNextStartedActivity());
    }

    @Test
    public void itronAudioReaderReadsTheCardAndStopsAtThePinBlock() throws Exception {
        boundMerchant("13900000208");
        // Sets the card that CSwiper reports for the Itron audio reader.
        CSwiper.setCard(PAN, TRACK2);
        // nothing starts MakeCollectionsAudioActivity: its manifest entry is its join
        MakeCollectionsAudioActivity audio = Robolectric.buildActivity(MakeCollectionsAudioActivity.class).setup().get();
        ((AudioManager) audio.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The plug broadcast with state 1 is what sets the audio screen reading; the headset flag
        // alone is set too.
        audio.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> audio.findViewById(R.id.input_pass_layout).getVisibility() == View.VISIBLE);
        // Only the end of the shown number is compared, against PAN's last four digits 0123.
        assertTrue(((TextView) audio.findViewById(R.id.card_num_tv)).getText().toString().endsWith("0123"));
        // Takes the first 40 characters of key62 in lower case and checks that no hf_pay log line
        // contains them.
        String pinKey = PhonePospApi.getInstance2().getUser().getKey62().substring(0, 40).toLowerCase();
        assertTrue(ShadowLog.getLogsForTag("hf_pay").stream().noneMatch(l -> l.msg.contains(pinKey))); // the loaded work keys stay out of the log
        // the PIN block's padding character is a blanked literal: the PIN thread fails, no payment goes out
        ((GridPasswordView) audio.findViewById(R.id.pass_gpv)).setText("123456");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(audio).getNextStartedActivity());
    }

    @Test
    public void keypadRefusesAnEmptyOrZeroAmountAndSendsWholesale() throws Exception {
        MainActivity main = boundMerchant("13900000209");
        ((FragmentMain) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).getView()
                .findViewById(R.id.make_collections_ll).performClick();
        MakeCollAmountActivity keypad = Robolectric.buildActivity(MakeCollAmountActivity.class,
                nextStarted(main)).setup().get();
        // Wholesale is chosen first, then collect is pressed with nothing typed, which gives the
        // first toast.
        keypad.findViewById(R.id.wholesale_btn).performClick();
        keypad.findViewById(R.id.make_coll_btn).performClick();
        assertEquals("收款金额不可为空！", ShadowToast.getTextOfLatestToast());
        // Typing 0, 0, point, 0 gives a zero amount, which is refused with a second toast, and
        // nothing is started.
        for (int id : new int[]{R.id.num_0_btn, R.id.num_0_btn, R.id.point_btn, R.id.num_0_btn, R.id.make_coll_btn}) {
            keypad.findViewById(id).performClick();
        }
        assertEquals("收款金额不可小于一分！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(keypad).getNextStartedActivity());
        // "0.0" then 1, 2, 3: the third decimal place is refused
        for (int id : new int[]{R.id.num_1_btn, R.id.num_2_btn, R.id.num_3_btn, R.id.make_coll_btn}) {
            keypad.findViewById(id).performClick();
        }
        // The wholesale choice made before the refused attempts is still sent, together with the
        // amount 0.01.
        Intent toReader = shadowOf(keypad).getNextStartedActivity();
        assertEquals("05", toReader.getStringExtra(ConsumeTypeChoiceActivity.class.getName()));
        assertEquals(0.01, toReader.getDoubleExtra("amount", 0), 0.0001);
    }

    @Test
    public void aSevenDigitAmountWithCentsReachesTheReaderScreenWhole() throws Exception {
        MainActivity main = boundMerchant("13900000210");
        // The tile is reached through the activity's own view tree here, because the fragment's
        // views are part of it.
        main.findViewById(R.id.make_collections_ll).performClick();
        MakeCollAmountActivity keypad = Robolectric.buildActivity(MakeCollAmountActivity.class,
                nextStarted(main)).setup().get();
        // Types 1234567.89 with all seven digits before the point.
        for (int id : new int[]{R.id.num_1_btn, R.id.num_2_btn, R.id.num_3_btn, R.id.num_4_btn, R.id.num_5_btn,
                R.id.num_6_btn, R.id.num_7_btn, R.id.point_btn, R.id.num_8_btn, R.id.num_9_btn, R.id.make_coll_btn}) {
            keypad.findViewById(id).performClick();
        }
        // With no reader type chosen, as in the first YF test, the keypad leads to YF_PayActivity.
        YF_PayActivity yf = Robolectric.buildActivity(YF_PayActivity.class, nextStarted(keypad)).setup().get();
        // The amount arrives as typed, with no rounding or cut digits, followed by the currency
        // sign.
        assertEquals("1234567.89元", ((TextView) yf.findViewById(R.id.amount_tv)).getText().toString());
    }
}
