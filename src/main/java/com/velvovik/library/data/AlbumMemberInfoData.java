/*
 * Holds an album friend's phone number, gender and head-image value, each filled in through its
 * own setter.
 */
package com.velvovik.library.data;

/**
 * An album friend
 */
public class AlbumMemberInfoData {

    private String phoneNum;
    private String gender;
    private String headImage;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }
}
