/*
 * Callback type that declares a single no-argument onResult method.
 */
package com.example.bjhtpaysdk.Payment;

public abstract interface PayResultListener {
    public abstract void onResult();
}
