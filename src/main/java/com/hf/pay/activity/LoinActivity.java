/*
 * Shows the login layout and logs the display metrics to the "test" log tag. It then logs the
 * account image's declared layout width next to the width it measures to with no constraint.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

public class LoinActivity extends BaseActionBarActivity {
    private ImageView logoIv, accountIv;

    public int measureWidth(ImageView imageView) {
        // An UNSPECIFIED spec places no limit, so measure reports the view's natural size, read
        // back through getMeasuredWidth.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        imageView.measure(spec, spec);
        return imageView.getMeasuredWidth();
    }

    public void logScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm with the default display's size in pixels and its density.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        Log.d("test", "屏幕宽度：" + dm.widthPixels);
        Log.d("test", "屏幕高度：" + dm.heightPixels);
        Log.d("test", "屏幕密度倍数：" + dm.density);
        Log.d("test", "屏幕密度dpi：" + dm.densityDpi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        logScreenMetrics();
        accountIv = (ImageView) findViewById(R.id.account_iv);
        // The declared width is in pixels only for fixed sizes. MATCH_PARENT logs -1 and
        // WRAP_CONTENT logs -2.
        Log.d("test", "适配后的宽度px：" + accountIv.getLayoutParams().width);
        Log.d("test", "m自适应宽度px：" + measureWidth(accountIv));
    }
}
