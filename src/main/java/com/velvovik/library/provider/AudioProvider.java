/*
 * Lists audio from the external MediaStore that lies inside chosen top-level folders of external
 * storage. A row is kept only when its path starts with AppConfig.externalStorageDir, has at least
 * one folder below it, and that first folder, as a full path, is an entry of dir, a list joined by
 * orgDirSplit. Returns null without a context or cursor.
 */
package com.velvovik.library.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.AudioData;

import java.util.ArrayList;
import java.util.List;

public class AudioProvider implements MediaProvider {
	private Context context;
	
	public AudioProvider(Context context){
		this.context = context;
	}
	@Override
	public List<AudioData> list(String dir, String orgDirSplit, long lastTime) {
		if(context == null){
			return null;
		}
		
		List<AudioData> list = null;

		String selection = null;
		// A lastTime above -1 keeps only rows whose datetaken is later than it.
		if(lastTime > -1){
			selection = "datetaken>" + lastTime;
		}
		
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
		if ( cursor != null){
			list = new ArrayList<AudioData>();
			
			while(cursor.moveToNext()){
				String orgDir = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				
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
				
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

				list.add(new AudioData(orgDir, title, size));
			}
			
			cursor.close();
		}

		return list;
	}

}
