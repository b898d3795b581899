/*
 * Lists images from the external MediaStore, newest taken first, keeping only those inside chosen
 * top-level folders of external storage and building an ImageData with id, names, MIME type, dates
 * and size for each. Returns null without a context or cursor, or an empty list when nothing
 * matches.
 */
package com.velvovik.library.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.ImageData;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ImageProvider implements MediaProvider {
	private Context context;
	public ImageProvider(Context context){
		this.context = context;
	}
	
	@Override
	public List<ImageData> list(String dir, String orgDirSplit, long lastTime) {
		if(this.context == null){
			return null;
		}
		
		List<ImageData> list= null;
		
		String selection = null;
		// A lastTime above -1 keeps only images taken after it.
		if(lastTime > -1){
			selection = MediaStore.Images.Media.DATE_TAKEN + ">" + lastTime;
		}
		
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cursor != null){
			list = new ArrayList<ImageData>();
			
			while (cursor.moveToNext()){
				String orgDir = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				
				if(orgDir.indexOf(AppConfig.externalStorageDir) != 0){
					continue;
				}

				// A file directly in the storage root splits into one segment and is skipped.
				String[] tmp = orgDir.substring(AppConfig.externalStorageDir.length() + 1).split("/");
				if(tmp.length < 2){
					continue;
				}
				
				// Wrapping dir in separators makes the match whole-entry: with externalStorageDir
				// "/ext", separator "|" and dir "/ext/DCIM|/ext/Music", /ext/DCIM/Camera/a.jpg
				// gives tmp[0] "DCIM" and "|/ext/DCIM|" is found, while /ext/DCIMX/b.jpg is
				// skipped.
				if((orgDirSplit + dir + orgDirSplit).indexOf(orgDirSplit + AppConfig.externalStorageDir + "/" + tmp[0] + orgDirSplit) == -1){
					continue;
				}
				
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
				String date_modified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

				long date_taken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				
				int column_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

				ImageData mediaData = new ImageData(column_id,title, data, display_name, mime_type, date_modified,
						size, date_taken);
				Logger2.debug("getList add:"+orgDir);
				list.add(mediaData);
			}

			cursor.close();
		}
		
		return list;
	}
	
}
