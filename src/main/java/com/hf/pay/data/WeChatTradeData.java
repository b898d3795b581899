/*
 * Holds five string values of a trade record plus the ResponseResult fields and parcels them for
 * passing between Android components. CREATOR calls the Parcel constructor, which reads the
 * parent's part first. It then reads trade_id, trade_state, trade_time, total_fee and hand_fee in
 * the same order writeToParcel writes them.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WeChatTradeData extends ResponseResult implements Parcelable {
    private String trade_id; //交易流水号
    private String trade_state; //交易状态
    private String trade_time; //交易时间
    /**
     * total_fee and hand_fee stay as text exactly as set; nothing here parses or checks them.
     */
    private String total_fee; //交易金额
    private String hand_fee; //交易费用

    /**
     * All five fields start null until set.
     */
    public WeChatTradeData() {
    }

    protected WeChatTradeData(Parcel in) {
        super(in);
        trade_id = in.readString();
        trade_state = in.readString();
        trade_time = in.readString();
        total_fee = in.readString();
        hand_fee = in.readString();
    }

    public static final Creator<WeChatTradeData> CREATOR = new Creator<WeChatTradeData>() {
        @Override
        public WeChatTradeData createFromParcel(Parcel in) {
            return new WeChatTradeData(in);
        }

        @Override
        public WeChatTradeData[] newArray(int size) {
            return new WeChatTradeData[size];
        }
    };

    public String getHand_fee() {
        return hand_fee;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getTrade_id() {
        return trade_id;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setHand_fee(String hand_fee) {
        this.hand_fee = hand_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setTrade_id(String trade_id) {
        this.trade_id = trade_id;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(trade_id);
        dest.writeString(trade_state);
        dest.writeString(trade_time);
        dest.writeString(total_fee);
        dest.writeString(hand_fee);
    }
}
