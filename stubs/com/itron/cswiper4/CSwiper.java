/*
 * Stand-in for the itron audio card-reader SDK (not served by any registry). No reader is
 * attached, so there is nothing to register or tear down.
 */
package com.itron.cswiper4;

public class CSwiper {

    public void deleteCSwiper() {
    }

    public void registerServiceReceiver() {
    }
}
