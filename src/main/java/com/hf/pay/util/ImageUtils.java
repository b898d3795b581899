/*
 * Turns an image file into an encoded string. Files under 100 KB go to
 * MediaUtils.readFileAndDelete unchanged. Larger ones are decoded at a reduced size, recompressed
 * as JPEG at falling quality and encoded with EncodeUtils. An empty path or a missing file gives
 * "".
 */
package com.hf.pay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.velvovik.library.util.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {

    public static  String encodeImageFile(String filePath){
        if(TextUtils.isEmpty(filePath))
            return "";
        File file = new File(filePath);
        if(file.exists())
            if(file.length() < 100 * 1024) {//100K以下不做压缩处理
                return MediaUtils.readFileAndDelete(filePath);
            }else {
                Bitmap bitmap = decodeSampledBitmap(filePath);//获取压缩后的bitmap
                return EncodeUtils.encodeBytes(compressBitmap(bitmap));
            }
            return "";
    }
    //照片质量压缩  
    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        int options = 100;
        // Quality starts at 100 and drops by 10, with the last try at 0. Size is counted in whole
        // KB, so 103,000 bytes (100 KB) already stops the loop. If quality 0 is still too big,
        // that output is returned.
        while ( bao.toByteArray().length/1024 > 100 && options >= 0) {
            bao.reset();//重置   
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bao);
            options-=10;//每次减掉10   
        }
        return bao.toByteArray();
    }
    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成true,只解析图片边沿的图片大小参数,不必加载到内在中去
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight, so the full
        // image is not loaded just to measure it.
        BitmapFactory.decodeFile(pathName, options);
        // 设置成false ,解析图片到内在中去
        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // 缩放的比例
        int inSampleSize = 1;
        // Landscape images are scaled by width against 480 and portrait ones by height against
        // 800. For example, 3000x2000 gives 3000/480 = 6, 1200x1600 gives 1600/800 = 2, and
        // 480x480 stays at 1.
        if (outWidth >= outHeight && outWidth > 480f) {// 如果宽度大的话根据宽度固定大小缩放
            inSampleSize = (int) (options.outWidth / 480f);
        } else if (outWidth < outHeight && outHeight > 800f) {// 如果高度高的话根据高度固定大小缩放
            inSampleSize = (int) (options.outHeight / 800f);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1; // 不能小于1
        }
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(pathName, options);
    }
}
