package com.velvovik.library;

/**
 * 传输管理 (双击标题栏打开)
 */
public class TransManagerActivity extends BaseActionBarActivity {
}
