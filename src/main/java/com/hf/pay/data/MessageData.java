/*
 * Holds one message entry, a numeric id plus state, name, content and time strings, and moves it
 * between components as a Parcelable. The id is written as an int first and the four strings
 * follow; the Parcel constructor reads them back in that same order.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageData implements Parcelable {
    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            return new MessageData(in);
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };
    private int msId;//C 消息编号
    private String msState;//C 消息状态
    private String msName;//C 消息名字
    private String msContent;//C消息内容
    private String msTime;//C消息时间

    public MessageData() {
    }

    /**
     * msId must be read with readInt first because writeToParcel writes it as an int before any
     * string.
     */
    protected MessageData(Parcel in) {
        msId = in.readInt();
        msState = in.readString();
        msName = in.readString();
        msContent = in.readString();
        msTime = in.readString();
    }

    public int getMsId() {
        return msId;
    }

    public void setMsId(int msId) {
        this.msId = msId;
    }

    public String getMsState() {
        return msState;
    }

    public void setMsState(String msState) {
        this.msState = msState;
    }

    public String getMsName() {
        return msName;
    }

    public void setMsName(String msName) {
        this.msName = msName;
    }

    public String getMsContent() {
        return msContent;
    }

    public void setMsContent(String msContent) {
        this.msContent = msContent;
    }

    public String getMsTime() {
        return msTime;
    }

    public void setMsTime(String msTime) {
        this.msTime = msTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An instance built with the no-argument constructor and never given an id writes msId as
        // 0.
        dest.writeInt(msId);
        dest.writeString(msState);
        dest.writeString(msName);
        dest.writeString(msContent);
        dest.writeString(msTime);
    }
}
