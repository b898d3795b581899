/*
 * Callback type with three no-argument hooks: onStart, onSuccess and onFailure.
 */
package com.example.bjhtpaysdk.Payment;

public interface PayStateListener {

    void onStart();

    void onSuccess();

    void onFailure();
}
