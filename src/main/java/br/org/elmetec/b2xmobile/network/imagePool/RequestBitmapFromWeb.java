/*
 * Downloads one URL, decodes it downsampled, and hands the bitmap, or null on any failure, to the
 * callback together with the context. ImagePool submits it to an executor, so run executes on a
 * pool worker. The URL is requested twice: the first stream is read for bounds only, the second is
 * decoded.
 */
package br.org.elmetec.b2xmobile.network.imagePool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

import org.apache.http.client.ClientProtocolException;

class RequestBitmapFromWeb extends Thread {
	
	public interface CallbackResult {
		
		public void result(String url, Bitmap bitmap, Context context);
		
	}
	
	private Context context;
	
	private final String url;

	private final CallbackResult callback;
	
	public RequestBitmapFromWeb(String url, CallbackResult callback, Context context) 
	{
		// Any null argument fails at construction, so run never sees a null field.
		if (url == null || callback == null || context == null ) 
		{
			throw new InvalidParameterException();
		}
		
		this.url = url;
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		Bitmap bitmap = getBitmap(url);
		// The callback is always invoked, including with null.
		callback.result(url, bitmap, context);
	}
	
	private Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			
			final RequestManager requestManager = new RequestManager( context );
			
			Logger.log("ImagePool::getBitmap->Not in cache, downloading from: " + url );
			
			int IMAGE_MAX_SIZE = 70;
			
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// This stream yields only the dimensions, because inJustDecodeBounds is set and no
			// pixels are decoded.
			InputStream in = requestManager.getServerImputStream(url);
			BitmapFactory.decodeStream( in, null, o);
			in.close();
			
			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Example: for 1024x768, scale goes 2, 4, 8, then 64 is below 70, so it stops at 8,
			// giving 128x96. If the bounds are unknown (-1), scale stays 1.
			while(o.outWidth/scale/2 >= IMAGE_MAX_SIZE && o.outHeight/scale/2 >= IMAGE_MAX_SIZE)  {
			    scale *= 2;
			}
			
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = requestManager.getServerImputStream(url);
			bitmap = BitmapFactory.decodeStream( in, null, o2);
			in.close();
			
			return bitmap;            
		} catch (ClientProtocolException e) {
			Logger.log("ImagePool::getBitmap->Problem to download"); 
		} catch (IOException e) {
			Logger.log("ImagePool::getBitmap->Problem to download"); 
		}catch( Throwable ex ){
			Logger.error("ImagePool::getBitmap->Problem to download",ex);
		}
		return bitmap;
		
	}
}
