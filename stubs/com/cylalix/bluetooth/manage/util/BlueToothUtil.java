/*
 * Stand-in for the TY mpos SDK's Bluetooth helper (com.cylalix.bluetooth.manage.util.BlueToothUtil),
 * which cannot be had: only the shared device-list dialog the app clears to force a fresh list.
 */
package com.cylalix.bluetooth.manage.util;

import android.app.Dialog;

public class BlueToothUtil {
    public static Dialog mDialog;
}
