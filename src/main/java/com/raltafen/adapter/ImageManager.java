/*
 * Static helpers that empty the image cache directory on external storage when it is stale or too
 * large. clearCache compares the current time with a last-use time kept in shared preferences; on
 * its first call it only records the time. saveLastTime refreshes that time, so the 48-hour limit
 * counts from its latest call.
 */
package com.raltafen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.raltafen.util.Utils;

import java.io.File;

public class ImageManager {

	public final static String CACHE_DIR = "/gewara_club/images"; 
	public final static int IMG_CACHE_MAX_TIME = 48 ; //小时
	public final static int IMG_CACHE_MAX_SIZE = 5 ; //缓存图片大小上限（MB）
	private static final String TAG = "ImageManager";
	public static final String KEY_LAST_USE_TIME = "lastUseTime";

	public static void clearCache(Context context){
		Utils.Log(TAG, "call method clearCache() ");

		SharedPreferences sp = context.getSharedPreferences("Gewara", Context.MODE_PRIVATE);
		long last_use_time  = sp.getLong(KEY_LAST_USE_TIME , 0);
		// 0 is the default when no time is stored. In that case the time is saved and nothing is
		// deleted on this call.
		if(0 == last_use_time ){ 
			sp.edit().putLong(KEY_LAST_USE_TIME, System.currentTimeMillis()).commit();  
			return;
		}
		long now = System.currentTimeMillis();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 File cacheFile = new File(Environment.getExternalStorageDirectory(), CACHE_DIR); 
		 	if(cacheFile.exists() && cacheFile.isDirectory()){
		 		// Deletes when the last use is more than 48 hours away (172800000 ms, in either
		 		// direction because of abs) or the tree holds more than 5 MB (5242880 bytes).
		 		if( Math.abs(last_use_time - now) > (1000l * IMG_CACHE_MAX_TIME * 3600) || getFileSize(cacheFile) > (1024l * 1024l * IMG_CACHE_MAX_SIZE)  ){
		 			Utils.Log(TAG , "begin clearCache and file path=" + cacheFile.getAbsolutePath());
	 				try {
		 				delFile(cacheFile);
					} catch (Exception e) {
						e.printStackTrace();
					} 
		 		} 
			}else{
				Utils.Log(TAG , "not exist or not Directory "); 
			}
			 
		} 
	 	
	}
	
	public static void saveLastTime(Context context){
		SharedPreferences sp = context.getSharedPreferences("Gewara", Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_LAST_USE_TIME, System.currentTimeMillis() ).commit();   
	}

	/**
	 * Recursively sums file lengths; a plain file just returns its own length.
	 */
	public static long getFileSize(File f){
		long size = 0;
		if(f.isFile())
			size=f.length();
		else{
			File flist[]=f.listFiles();
			for(int i=0;i<flist.length;i++){
				if(flist[i].isDirectory()){
					size=size+ getFileSize(flist[i]);
				}
				else{
					size=size+flist[i].length();
				}
			}
		}   
		return size;
	}
	/**
	 * Deletes the files and subdirectories inside the given directory but leaves the directory
	 * itself. Each subdirectory is emptied first so its own delete can succeed.
	 */
	private static void delFile(File file) {
		if (!file.exists() || !file.isDirectory() || file.listFiles().length == 0) {
			return;
		} else {
			File[] delFile = file.listFiles();
			for (int j = 0; j < delFile.length; j++) {
				if (delFile[j].isDirectory()) {
					delFile(delFile[j]);
				}
				delFile[j].delete();
			}
		}
	}
   
}
