/*
 * Stand-in for the itron card-reader SDK (not served by any registry): the answer to a reader
 * command (Return_Result 0 = done).
 */
package com.itron.protol.android;

public class CommandReturn {
    public int Return_Result;
    public byte[] ksn;
}
