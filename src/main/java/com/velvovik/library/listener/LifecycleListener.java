/*
 * Callback contract for an object that follows pause/resume and final release.
 */
package com.velvovik.library.listener;

/**
 * 跟随 Activity 生命周期的监听
 */
public interface LifecycleListener {

    void setPaused(boolean paused);

    void release();
}
