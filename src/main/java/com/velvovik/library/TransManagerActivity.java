/*
 * Shows one list of the transfer queue: downloading rows first, then uploading rows, read through
 * a single merged cursor, which is closed when the activity is destroyed.
 */
package com.velvovik.library;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.widget.ListView;

import com.velvovik.library.download.DownloadListAdapter;
import com.velvovik.library.net.TransferDao;

/**
 * 传输管理 (双击标题栏打开): the queue's downloads and uploads
 */
public class TransManagerActivity extends BaseActionBarActivity {

	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView transfers = new ListView(this);
		setContentView(transfers);
		// The merged cursor is kept in a field because the adapter reads from it for the life of
		// the list, and only onDestroy closes it.
		cursor = new MergeCursor(new Cursor[] { TransferDao.queryDownloading(this),
				TransferDao.queryUploading(this) });
		transfers.setAdapter(new DownloadListAdapter(this, R.layout.download_list_item, cursor));
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
