/*
 * Provides a process-wide singleton disk cache. It maps a key (ImagePool passes the URL) to a
 * timestamped PNG file name in an in-memory map and writes the files to the external cache
 * directory when storage is mounted, or to internal storage otherwise. The map lives only in this
 * instance, so getBitmap finds only files saved by it. getBitmap decodes files downsampled.
 */
package br.org.elmetec.b2xmobile.network.imagePool;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import br.org.elmetec.b2xmobile.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class PoolDiskUtils {
	
	private static final String PREFIX = "pool_cache_";
	private static final int IMAGE_QUALITY = 80;
	
	private static final PoolDiskUtils instance = new PoolDiskUtils();
	
	private PoolDiskUtils() {}
	
	/**
	 * Holds only key-to-file-name pairs. The directory is chosen again on each call, from the
	 * storage state at that moment.
	 */
	private Map<String,String> fileCache = new ConcurrentHashMap<String,String>(); 

	public static PoolDiskUtils get(){
		return instance;
	}
	
	public Bitmap getBitmap(String id, Context context) {
		
		Bitmap bitmap = null;
		
		if(fileCache.containsKey(id)) {
			
			File file = new File(getCacheDir(context), fileCache.get(id));
			
			if(file.exists()){
				
				// The target minimum edge, in pixels.
				int IMAGE_MAX_SIZE = 70;
				
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(),o);
				
				// Find the correct scale value. It should be the power of 2.
				int scale = 1;
				// Example: for 500x300, 250 and 150 are both at least 70, so scale becomes 2. Then
				// 125 and 75 pass, so scale becomes 4. Then 62 is below 70, so it stops, giving
				// about 125x75.
				while(o.outWidth/scale/2>=IMAGE_MAX_SIZE && o.outHeight/scale/2 >=IMAGE_MAX_SIZE)
				    scale*=2;
				
				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				// Null is returned when the key is unmapped, the file is missing, or the decode
				// fails.
				bitmap = BitmapFactory.decodeFile(file.getPath(), o2);
				
			}
		}
		
		return bitmap;
	}
	
	public void saveInCache(String id, Bitmap bitmap, Context context){
		
		// The name is built from the current milliseconds, so each save writes a new file and
		// repoints the key.
		String fileName = PREFIX + Long.toString( new Date().getTime() ) + ".png";

		File poolCache = getCacheDir(context);
		if( poolCache != null && poolCache.exists() ){
			
			File bitmapFile = new File( poolCache, fileName );
			OutputStream outStream = null;
			
			try {
				outStream = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, outStream);
				// The key is recorded only after compress returns without an exception, so a
				// FileNotFoundException leaves it unmapped.
				fileCache.put( id, fileName );
			} catch (FileNotFoundException e) {
				Logger.log("PoolDiskUtils::saveInCache::FileNotFoundException");
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						Logger.log("PoolDiskUtils::saveInCache::IOException");
					}
				}
			}
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private File getCacheDir(Context context) {
		
		File cacheDir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			// getExternalCacheDir can return null, which saveInCache checks for.
			cacheDir = context.getExternalCacheDir();
		} else {
			
			cacheDir = context.getCacheDir();
		}
		
		if (cacheDir != null && !cacheDir.exists()) {
			boolean result = cacheDir.mkdirs();

			// A failed mkdirs is only logged. saveInCache then skips writing, because exists() is
			// false.
			if (!result) {
				Logger.log("Cannot create cache dir: " + cacheDir.getAbsolutePath());
			}
		}
		
		return cacheDir;
	}
	
}
