/* Stand-in for the itron reader SDK's protocol choice (com.itron.protol.android.ProtocolType). */
package com.itron.protol.android;

public enum ProtocolType {
    PROTOCOL_36
}
