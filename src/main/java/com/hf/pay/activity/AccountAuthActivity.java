/*
 * Collects four verification photos (ID front, ID back, hand-held photo, bank card) through the
 * camera and records the file path of each. On submit, it encodes them and sends them with the
 * bank and account details from the launching intent to PhonePospApi.verifyAccount. pickerTarget
 * links each click to a slot, and onActivityResult uses it to decide which path a returned photo
 * fills, so it must be set before the camera is launched. Paths survive recreation through
 * onSaveInstanceState and onCreate. A successful submission (op 6, result code 0) deletes the
 * local photo folder and finishes with RESULT_OK.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.ImageUtils;
import com.hf.pay.util.PhotoPicker;

import java.io.File;

public class AccountAuthActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.OperationListener {

    /**
     * Read once when the class loads. deleteRecursively checks this stored value, not the storage
     * state at the moment of deletion.
     */
    private static String storageState = Environment.getExternalStorageState();
    private AccountAuthActivity activity = this;
    /**
     * Base directory under which the hf_pay/AuthPhoto folder is deleted after a successful
     * submission.
     */
    File externalDir = Environment.getExternalStorageDirectory();

    private ImageView idFrontView = null;
    private ImageView idBackView = null;
    private ImageView handPhotoView = null;
    private ImageView bankCardView = null;
    private ImageView photoView = null;

    private PhotoPicker photoPicker;
    /**
     * Slot for the next photo result: 1 ID front, 2 ID back, 3 hand-held, 4 bank card. 0 or any
     * other value makes onActivityResult discard the returned path.
     */
    private int pickerTarget = 0;

    private String idFrontPath;
    private String idBackPath;
    private String handPhotoPath;
    private String bankCardPhotoPath;

    /**
     * Results with these codes, RESULT_OK and non-null data are handled directly. Every other
     * result is handed to PhotoPicker.onActivityResult.
     */
    private final int requestGallery = 1;
    private final int requestCamera = 2;

    private UserData userData;

    private String encodedIdFront;
    private String encodedIdBack;
    private String encodedHandPhoto;
    private String encodedBankCard;

    private TextView rejectReasonView;
    private EditText bankNameEdit;

    /**
     * Deletes only files. Directories are walked but not removed. Example: AuthPhoto containing
     * a.jpg and sub/b.jpg ends with both files gone and AuthPhoto and sub still present. Nothing
     * happens unless storage was mounted at class load and the target exists.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (storageState.equals(Environment.MEDIA_MOUNTED) &&
                fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
                return;
            } else if (fileOrDirectory.isDirectory()) {
                File[] childFiles = fileOrDirectory.listFiles();
                for (int i = 0; i < childFiles.length; i++) {
                    deleteRecursively(childFiles[i]);
                }
            }
        }
    }

    private void initViews() {
        setTitle("认证");
        getSupportActionBar().show();

        userData = PhonePospApi.getInstance2().getUser();
        bankNameEdit = (EditText) this.findViewById(R.id.bankName);
        bankNameEdit.setOnClickListener(this);
        rejectReasonView = (TextView) findViewById(R.id.reason_for_reject_tv);
        idFrontView = (ImageView) findViewById(R.id.shenfengz);
        idBackView = (ImageView) findViewById(R.id.shenfenf);
        handPhotoView = (ImageView) findViewById(R.id.shenfenq);
        bankCardView = (ImageView) findViewById(R.id.yinhangka);
        idFrontView.setOnClickListener(this);
        idBackView.setOnClickListener(this);
        handPhotoView.setOnClickListener(this);
        bankCardView.setOnClickListener(this);
        this.findViewById(R.id.submit_bt).setOnClickListener(this);
        // The picker starts bound to the ID-front view. Each click later rebinds it to the view of
        // the chosen slot before launching the camera.
        photoPicker = new PhotoPicker(this, idFrontView);
        userData = PhonePospApi.getInstance2().getUser();
        // Without a login the screen closes at once. Otherwise it asks the server for the
        // account's verification status, and that response comes back through the
        // OperationListener methods below.
        if (!AccountUtils.checkLogin(activity, userData)) {
            finish();
        } else {
            PhonePospApi.getInstance2().checkAccountAuth(this, userData.getSaruNum());
        }
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        // Status 1 only closes the dialog and skips the op check below.
        if (status == 1) {
            ToastHelper.dismissProgressDialog();
        } else if (op == 6) {
            if (result != null) {
                ResponseResult responseResult = (ResponseResult) result;
                // Result code 0 means the server accepted the submission. Any other code shows the
                // server's own message and leaves the screen open, so the user can retry.
                if (responseResult.getResultCode() == 0) {                //提交成功
                    ToastHelper.dismissProgressDialog(activity);
                    deleteRecursively(new File(externalDir, "/hf_pay/AuthPhoto/"));
                    setResult(RESULT_OK, getIntent());
                    finish();
                    ToastHelper.showToast("认证已提交！");
                } else {
                    ToastHelper.dismissProgressDialog(activity);
                    ToastHelper.showToast(responseResult.getMessage());
                }
            } else {
                // A null result is treated as a connection failure, not as a rejection.
                ToastHelper.dismissProgressDialog(activity);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
        // The progress dialog opens only for op 6, but onRequestEnd dismisses it for every op.
        if (op == 6) {
            ToastHelper.showProgressDialog(this, "正在提交账户认证信息", null, true);
        }
    }

    @Override
    public void onRequestEnd(int op) {
        ToastHelper.dismissProgressDialog(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result with data ends this screen and hands that Intent back to the caller as
        // the result.
        if (requestCode == requestGallery && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == requestCamera && resultCode == RESULT_OK && data != null) {
            pickerTarget = 3;
            photoPicker.setImageView(handPhotoView);
            photoPicker.launchCamera();
        } else {
            // A path is kept only if it is non-empty and the file exists. Example: after a tap on
            // the bank-card image, pickerTarget is 4, so the returned path goes into
            // bankCardPhotoPath.
            String path = photoPicker.onActivityResult(requestCode,resultCode, data);
            if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                switch (pickerTarget) {
                    case 1:
                        idFrontPath = path;
                        if (!TextUtils.isEmpty(idFrontPath)) {
                            Logger2.log("照片1已经填充！");
                        }
                        break;
                    case 2:
                        idBackPath = path;
                        if (!TextUtils.isEmpty(idBackPath)) {
                            Logger2.log("照片2已经填充！");
                        }
                        break;
                    case 3:
                        handPhotoPath = path;
                        if (!TextUtils.isEmpty(handPhotoPath)) {
                            Logger2.log("照片3已经填充！");
                        }
                        break;
                    case 4:
                        bankCardPhotoPath = path;
                        if (!TextUtils.isEmpty(bankCardPhotoPath)) {
                            Logger2.log("照片4已经填充！");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // initViews normally creates the picker, so this fallback builds one with no view. Each
        // case below sets the view before use.
        if (photoPicker == null) {
            photoPicker = new PhotoPicker(this, null);
        }
        switch (v.getId()) {
            case R.id.shenfengz:
                pickerTarget = 1;
                photoPicker.setImageView(idFrontView);
                photoPicker.launchCamera();
                break;
            case R.id.shenfenf:
                pickerTarget = 2;
                photoPicker.setImageView(idBackView);
                photoPicker.launchCamera();
                break;
            case R.id.shenfenq:
                // The hand-held photo first goes through ToastTakePhotoActivity. pickerTarget is
                // set to 3 only when that screen returns, in onActivityResult.
                startActivityForResult(new Intent(this, ToastTakePhotoActivity.class), requestCamera);
                break;
            case R.id.yinhangka:
                pickerTarget = 4;
                photoPicker.setImageView(bankCardView);
                photoPicker.launchCamera();
                break;
            case R.id.submit_bt:
                // Checks run in order: login, then photos 1 to 4. The first missing item shows its
                // toast and stops the submission.
                if (!AccountUtils.checkLogin(activity, userData)) {
                    finish();
                } else if (TextUtils.isEmpty(idFrontPath)) {
                    ToastHelper.showToast("审核照片1不可为空！");
                } else if (TextUtils.isEmpty(idBackPath)) {
                    ToastHelper.showToast("审核照片2不可为空！");
                } else if (TextUtils.isEmpty(handPhotoPath)) {
                    ToastHelper.showToast("审核照片3不可为空！");
                } else if (TextUtils.isEmpty(bankCardPhotoPath)) {
                    ToastHelper.showToast("审核照片4不可为空！");
                } else {
                    // The bank and account details come from the Intent that started this screen.
                    // A missing string extra yields null, and missing province or city IDs default
                    // to 0.
                    Intent intent = this.getIntent();
                    String backName = intent.getStringExtra("bankInfo");
                    String saruNum = intent.getStringExtra("saruNum");
                    String cardNum = intent.getStringExtra("cardNum");
                    String accountNmae = intent.getStringExtra("accountNmae");
                    String idNum = intent.getStringExtra("idNum");
                    String bankID = intent.getStringExtra("bankId");
                    String bankOrg = intent.getStringExtra("yinghang");
                    int province_ID = intent.getIntExtra("shengfen", 0);
                    int city_ID = intent.getIntExtra("chengshi", 0);
                    String bankFullName = intent.getStringExtra("shengfenzheng");

                    // All four files are read and encoded on the calling (UI) thread before the
                    // request is made.
                    encodedIdFront = ImageUtils.encodeImageFile(idFrontPath);
                    encodedIdBack = ImageUtils.encodeImageFile(idBackPath);
                    encodedHandPhoto = ImageUtils.encodeImageFile(handPhotoPath);
                    encodedBankCard = ImageUtils.encodeImageFile(bankCardPhotoPath);

                    // Two empty strings fill fixed argument positions. The server's reply arrives
                    // through onRequestStart, onSuccess and onRequestEnd.
                    PhonePospApi.getInstance2().verifyAccount(this, encodedIdFront, encodedIdBack, encodedHandPhoto, encodedBankCard,
                            "", "", backName, saruNum, bankOrg,province_ID, city_ID, accountNmae,
                            cardNum, bankID, bankFullName);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_renzheng);
        // initViews runs before the saved paths are restored, so the image views already exist to
        // receive the decoded bitmaps. It can also call finish, yet the restore below still runs.
        initViews();
        if (savedInstanceState != null) {
            idFrontPath = savedInstanceState.getString("id1ImageString");
            if (!TextUtils.isEmpty(idFrontPath)) {
                // Restores each path and shows a downsampled bitmap for it. Keys that are absent
                // or empty leave the view and path untouched.
                Bitmap frontImage = ImageUtils.decodeSampledBitmap(idFrontPath);
                idFrontView.setImageBitmap(frontImage);
            }
            idBackPath = savedInstanceState.getString("id2ImageString");
            if (!TextUtils.isEmpty(idBackPath)) {
                Bitmap backImage = ImageUtils.decodeSampledBitmap(idBackPath);
                idBackView.setImageBitmap(backImage);
            }
            handPhotoPath = savedInstanceState.getString("id3ImageString");
            if (!TextUtils.isEmpty(handPhotoPath)) {
                Bitmap hpImage = ImageUtils.decodeSampledBitmap(handPhotoPath);
                handPhotoView.setImageBitmap(hpImage);
            }
            bankCardPhotoPath = savedInstanceState.getString("id4ImageString");
            if (!TextUtils.isEmpty(bankCardPhotoPath)) {
                Bitmap cardImage = ImageUtils.decodeSampledBitmap(bankCardPhotoPath);
                bankCardView.setImageBitmap(cardImage);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys must match the ones read in onCreate. pickerTarget is not saved.
        outState.putString("id1ImageString", idFrontPath);
        outState.putString("id2ImageString", idBackPath);
        outState.putString("id3ImageString", handPhotoPath);
        outState.putString("id4ImageString", bankCardPhotoPath);
    }
}
