package com.hf.pay.data;

/**
 * One home-page banner from APPPictureServlet; picPath is the image URL.
 */
public class BannerData {
    private String picPath;

    public String getPicPath() {
        return picPath;
    }
}
