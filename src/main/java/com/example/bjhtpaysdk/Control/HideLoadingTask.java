/*
 * Posted by CustomLoading.hide: stops the image's rotation and sets the indicator to GONE, which
 * lets show post again.
 */
package com.example.bjhtpaysdk.Control;

import android.view.View;

class HideLoadingTask implements Runnable {
    final CustomLoading loading;

    HideLoadingTask(CustomLoading customLoading) {
        this.loading = customLoading;
    }

    @Override
    public void run() {
        loading.loadingImage.clearAnimation();
        loading.setVisibility(View.GONE);
    }
}
