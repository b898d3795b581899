/* Stand-in for the itron reader SDK's protocol choice (com.itron.protol.android.ProtocolType), which cannot be had. */
package com.itron.protol.android;

public enum ProtocolType {
    PROTOCOL_36
}
