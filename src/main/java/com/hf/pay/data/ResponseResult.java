/*
 * Base class of SaruEntity, SucessTakeNowData, T0BalanceRateData and T0RateData. It holds a result
 * code, a message and two further strings. The code is parcelled with writeValue/readValue and the
 * strings with writeString/readString. Subclasses that parcel extra fields call super(in) and
 * super.writeToParcel first, so these four values always lead the Parcel.
 */
package com.hf.pay.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseResult implements Parcelable {
    /**
     * Boxed Integer that starts at 0. The two-argument constructor or the setter can still make it
     * null, so callers that unbox it must allow for that.
     */
    public Integer resultCode = 0;
    public String message;
    public String cankaohao;
    public String error;

    public ResponseResult() {

    }

    protected ResponseResult(Parcel in) {
        // readValue pairs with writeValue, which records a type tag. A null code written out
        // therefore comes back as null rather than 0.
        resultCode = (Integer) in.readValue(Integer.class.getClassLoader());
        message = in.readString();
        cankaohao = in.readString();
        error = in.readString();
    }

    public static final Parcelable.Creator<ResponseResult> CREATOR = new Parcelable.Creator<ResponseResult>() {
        @Override
        public ResponseResult createFromParcel(Parcel in) {
            return new ResponseResult(in);
        }

        @Override
        public ResponseResult[] newArray(int size) {
            return new ResponseResult[size];
        }
    };

    /**
     * For example, getInstance(1, "ok") yields resultCode 1 and message "ok", with cankaohao and
     * error left null.
     */
    public static ResponseResult getInstance(Integer resultCode, String message) {
        return new ResponseResult(resultCode, message);
    }

    public ResponseResult(Integer resultCode, String message) {
        super();
        this.resultCode = resultCode;
        this.message = message;

    }

    public String getCankaohao() {
        return cankaohao;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setCankaohao(String cankaohao) {
        this.cankaohao = cankaohao;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(resultCode);
        dest.writeString(message);
        dest.writeString(cankaohao);
        dest.writeString(error);
    }
}
