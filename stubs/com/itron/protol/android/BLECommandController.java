/*
 * Stand-in for the itron Bluetooth card-reader SDK (not served by any registry). No reader is
 * attached: opening a device fails and every command answers with a failure code.
 */
package com.itron.protol.android;

public class BLECommandController {

    public void release() {
    }

    /** 0 means opened. */
    public int openDevice(String identifier) {
        return -1;
    }

    public CommandReturn getKsnI21() {
        CommandReturn commandReturn = new CommandReturn();
        commandReturn.Return_Result = -1;
        return commandReturn;
    }
}
