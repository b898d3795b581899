/*
 * Stand-in for the itron reader SDK's command result (com.itron.protol.android.CommandReturn),
 * which cannot be had: the fields the app reads. Return_Result 0 means the command succeeded.
 */
package com.itron.protol.android;

public class CommandReturn {
    public byte Return_Result;
    public byte Return_Version;
    public int CardType;
    public int resultIC;
    public byte[] Return_RecvData, Return_CheckValue, Return_PSAMNo, Return_PSAMRandom,
            Return_PSAMPIN, Return_PSAMMAC, Return_PSAMTrack, Return_ENCCardNo, Return_Vendor,
            Return_TerID, Return_CardNo, Return_Track2, Return_Track3, Return_TerSerialNo,
            Return_PAN, Return_Cmd, Return_TerVersion, Return_Userinput, Return_Cash;
    public byte[] emvDataInfo, CardSerial, cardexpiryDate, CVM, resuiltScriptIC, transPin, ksn;
}
