/*
 * Starts the camera with an output file under StoragePaths.authPhotoDir. When the matching result
 * arrives, it decodes that file into the current ImageView and returns its path. photoPath links
 * the two calls, so launchCamera must run first, and the ImageView may be swapped in between.
 */
package com.hf.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

/**
 * Takes a photo with the camera into StoragePaths.authPhotoDir and shows it in the current view.
 */
public class PhotoPicker {
    private static final int REQUEST_TAKE_PHOTO = 3;

    private final Activity activity;
    private ImageView imageView;
    private String photoPath;

    public PhotoPicker(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void launchCamera() {
        File dir = new File(StoragePaths.authPhotoDir);
        dir.mkdirs();
        // Named after the current time in milliseconds, so each launch gets a new file.
        photoPath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Returns the path of the photo just taken, or null for any other result.
     */
    public String onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || photoPath == null) {
            return null;
        }
        // Decoded only if the camera actually wrote the file. The path is returned either way, and
        // with no ImageView set only the path is returned.
        if (imageView != null && new File(photoPath).exists()) {
            imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(photoPath));
        }
        return photoPath;
    }
}
