/*
 * Holds one member name read from a JSON object plus a selection flag, and carries both through an
 * Android Parcel. create sets only the name, so the flag starts unselected until setSelected is
 * called. writeToParcel and CREATOR must keep the same field order, string then int.
 */
package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RemindData implements Parcelable {

    private static final String KEY_MEMBER_NAME = "member_name";

    private String memberName = "";
    /**
     * Stored as 1 or 0 instead of a boolean so it can go through Parcel.writeInt; isSelected
     * treats any value other than 1 as false.
     */
    private int isSelected;

    public static RemindData create(JSONObject jsonObject) {
        RemindData remindData = new RemindData();
        // A missing key gives an empty string through optString.
        remindData.setMemberName(jsonObject.optString(KEY_MEMBER_NAME));
        return remindData;
    }

    public String getMemberName() {
        return memberName;
    }

    public boolean isSelected() {
        return isSelected == 1;
    }

    public void setMemberName(String name) {
        memberName = name;
    }

    public void setSelected(boolean flag) {
        isSelected = flag ? 1 : 0;
    }

    public static final Parcelable.Creator<RemindData> CREATOR = new Creator<RemindData>() {

        @Override
        public RemindData[] newArray(int size) {
            return new RemindData[size];
        }

        @Override
        public RemindData createFromParcel(Parcel source) {
            // Reads fields in the same order writeToParcel wrote them: name first, then the flag.
            RemindData remindData = new RemindData();
            remindData.memberName = source.readString();
            remindData.isSelected = source.readInt();
            return remindData;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberName);
        dest.writeInt(isSelected);
    }

}
