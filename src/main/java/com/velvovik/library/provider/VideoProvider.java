/*
 * Lists videos from the external MediaStore that lie inside chosen top-level folders of external
 * storage. A row is kept only when its path starts with AppConfig.externalStorageDir, has at least
 * one folder below it, and that first folder, as a full path, is an entry of dir, a list joined by
 * orgDirSplit. Returns null without a context or cursor.
 */
package com.velvovik.library.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.VideoData;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider implements MediaProvider {
	private Context context;
	public VideoProvider(Context context){
		this.context = context;
	}
	
	@Override
	public List<VideoData> list(String dir, String orgDirSplit, long lastTime) {
		if(context == null){
			return null;
		}
		
		List<VideoData> list = null;
		
		String selection = null;
		// A lastTime above -1 keeps only videos taken after it.
		if(lastTime > -1){
			selection = MediaStore.Video.Media.DATE_TAKEN + ">" + lastTime;
		}
		
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
		if ( cursor != null){
			list = new ArrayList<VideoData>();
			
			while(cursor.moveToNext()){
				String orgDir = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				
				if(orgDir.indexOf(AppConfig.externalStorageDir) != 0){
					continue;
				}
				
				String[] tmp = orgDir.substring(AppConfig.externalStorageDir.length() + 1).split("/");
				if(tmp.length < 2){
					continue;
				}
				
				if((orgDirSplit + dir + orgDirSplit).indexOf(orgDirSplit + AppConfig.externalStorageDir + "/" + tmp[0] + orgDirSplit) == -1){
					continue;
				}
				
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

				list.add(new VideoData(orgDir, title, size));
			}
			
			cursor.close();
		}

		return list;
	}

}
