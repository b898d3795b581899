/*
 * Callback interface with a single no-argument onRefresh notification.
 */
package com.velvovik.library;

public interface RefreshListener {
    public void onRefresh();
}
