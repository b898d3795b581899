/*
 * Loading indicator view that inflates a layout with an image and a text, starts hidden, and spins
 * the image with an endless rotation while visible. show and hide do not change the view directly;
 * they post ShowLoadingTask and HideLoadingTask to a Handler created with the view. hide waits
 * delayMillis, 500 by default, before its task runs. Both tasks read loadingImage and
 * rotateAnimation, so initView must have set them first.
 */
package com.example.bjhtpaysdk.Control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bjhtpaysdk.util.ResourceUtil;

public class CustomLoading extends LinearLayout {
    ImageView loadingImage;
    private TextView loadingText;
    Animation rotateAnimation;
    private Context context;
    private long delayMillis = 500;
    private Handler handler = new Handler();

    public CustomLoading(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "htpay_view_loading_layout"), this);
        loadingImage = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "dialog_loading_image"));
        loadingText = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "dialog_loading_text"));
        rotateAnimation = createRotateAnimation();
        rotateAnimation.setInterpolator(new LinearInterpolator());
        setVisibility(View.GONE);
    }

    private RotateAnimation createRotateAnimation() {
        // One full turn around the image's centre every 800 ms, restarting from 0 degrees forever;
        // fillAfter keeps the last frame applied.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotate.setInterpolator(interpolator);
        rotate.setDuration(800);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        return rotate;
    }

    public void show() {
        // Posts only while GONE, so calling show on an indicator that is already visible does not
        // restart the spin.
        if (getVisibility() == View.GONE) {
            handler.post(new ShowLoadingTask(this));
        }
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void hide() {
        // The hide task runs delayMillis after this call, so the indicator stays up for at least
        // that long after hide is called.
        handler.postDelayed(new HideLoadingTask(this), this.delayMillis);
    }
}
