package com.velvovik.library.task;

import android.os.AsyncTask;

/**
 * 后台任务
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {
}
