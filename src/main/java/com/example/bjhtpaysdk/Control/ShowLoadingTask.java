/*
 * Posted by CustomLoading.show: restarts the rotation on the image from its first frame, then
 * makes the indicator visible.
 */
package com.example.bjhtpaysdk.Control;

import android.view.View;

class ShowLoadingTask implements Runnable {
    final CustomLoading loading;

    ShowLoadingTask(CustomLoading customLoading) {
        this.loading = customLoading;
    }

    @Override
    public void run() {
        loading.loadingImage.clearAnimation();
        loading.loadingImage.startAnimation(loading.rotateAnimation);
        loading.setVisibility(View.VISIBLE);
    }
}
