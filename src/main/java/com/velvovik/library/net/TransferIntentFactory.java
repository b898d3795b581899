/*
 * Builds the app's transfer intents. Each action string is the package name plus a fixed suffix.
 * Each factory method creates an intent with that action and puts the transfer's id under the
 * extra key extra.id.
 */
package com.velvovik.library.net;

import android.content.Intent;

import com.velvovik.library.CustomApplication;

public class TransferIntentFactory {
    /**
     * Read when the class first loads, so CustomApplication.getInstance() must already return the
     * application by then.
     */
    final static String packageName = CustomApplication.getInstance().getPackageName();

    /**
     * For a package name p this is p.open; a receiver has to match the full string to get these
     * intents.
     */
    public final static String openAction = packageName + ".open";

    public final static String shareAction = packageName + ".share";

    public final static String downloadAction = packageName + ".download";

    public final static String uploadAction = packageName + ".upload";

    public final static String versionViewAction = packageName+".version_view";

    public final static String galleryAction = packageName+".gallery";

    public final static String errorAction = packageName+".error";


    /**
     * Every factory here reads only info.id, so receivers get no other transfer data; a null info
     * throws NullPointerException.
     */
    public final static Intent downloadIntent(TransferInfo info) {
        Intent intent = new Intent(downloadAction);
        intent.putExtra("extra.id", info.id);
        return intent;
    }

    public final static Intent uploadIntent(TransferInfo info) {
        Intent intent = new Intent(uploadAction);
        intent.putExtra("extra.id", info.id);
        return intent;
    }

    public final static Intent openIntent(TransferInfo info) {
        Intent intent = new Intent(openAction);
        intent.putExtra("extra.id", info.id);
        return intent;
    }

    public final static Intent shareIntent(TransferInfo info) {
        Intent intent = new Intent(shareAction);
        intent.putExtra("extra.id", info.id);
        return intent;
    }

    public final static Intent galleryIntent(TransferInfo info) {
        Intent intent = new Intent(galleryAction);
        intent.putExtra("extra.id", info.id);
        return intent;
    }

    public final static Intent versionViewIntent(TransferInfo info) {
        Intent intent = new Intent(versionViewAction);
        intent.putExtra("extra.id", info.id);
        return intent;
    }
}
