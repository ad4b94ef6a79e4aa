/*
 * Fills ImageViews with bitmaps from three sources: a memory LruCache, a disk cache through
 * PoolDiskUtils, or a download run by RequestBitmapFromWeb, which reports back through result.
 * imageViewRequest keeps the latest URL asked for each view, so only a view's most recent request
 * is applied to it. pending groups the views waiting on the same URL, so one download serves all
 * of them. A failed URL is timestamped in errorRequest and shows the default bitmap for 30
 * minutes. Every view change is posted through a Handler bound to the constructing thread.
 */
package br.org.elmetec.b2xmobile.network.imagePool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.org.elmetec.b2xmobile.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePool implements RequestBitmapFromWeb.CallbackResult {
	
	/**
	 * In milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	private final static int MAX_ERROR_TIME = 30 * 60 * 1000; // 30 minutes
	/**
	 * With one worker, downloads run one at a time in submission order.
	 */
	private final static int MAX_THREAD_POOL = 1;
	/**
	 * The bytes of bitmap memory the cache may hold, as sizeOf counts each entry's byte count.
	 */
	private final static int MAX_MEMORY_SIZE = 4194304;
	
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(MAX_MEMORY_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Accessed under a lock on itself. The queues are concurrent, so applyAll can drain them
	 * outside that lock.
	 */
	private final Map<String, Queue<ImageView>> pending = new HashMap<String, Queue<ImageView>>();
	/**
	 * Accessed under a lock on itself. A later getImage for the same view overwrites its URL, so
	 * an older download reaching apply skips that view.
	 */
	private final Map<ImageView, String> imageViewRequest = new HashMap<ImageView, String>();
	/**
	 * Maps a URL to the time of its last failed download, in milliseconds.
	 */
	private final Map<String, Long> errorRequest = new ConcurrentHashMap<String, Long>();
	private final ExecutorService executorRequestWeb;
	private final Handler handler;
	private Context context;
	
	// Bitmap
	private Bitmap defaultBitmap = null;
	
	public ImagePool(Context context) {
		
		this.context = context;
		// Handler() binds to the calling thread's Looper, so every posted runnable runs on that
		// thread. Constructing this class on a thread without a Looper throws.
		this.handler = new Handler();
		executorRequestWeb = Executors.newFixedThreadPool(MAX_THREAD_POOL);
	}
	
	public void getImage(String url, ImageView imageView) {
		
		synchronized (imageViewRequest) {
			imageViewRequest.put(imageView, url);
		}
		
		// Show progress
		showProgress(imageView, true);
		
		// The disk copy is decoded on the calling thread before the memory cache is checked.
		Bitmap image = PoolDiskUtils.get().getBitmap(url, context);
		if (image == null && errorRequest.containsKey(url)) {
			
			// Download image back in error, verify when it is possible to try again
			long date = errorRequest.get(url);
			// Example: a failure at time t and a call at t + 31 min gives a difference above
			// 1,800,000, so the entry is removed, image stays null and a new download is queued.
			// At t + 10 min the default bitmap is used instead.
			if ((new Date().getTime() - date) > MAX_ERROR_TIME) {
				
				errorRequest.remove(url);
			} else {
				
				// Apply default image
				image = getDefaulBitmap();
			}
		}
		
		Bitmap bmp = memoryCache.get(url);
		
		// Order of preference: a memory hit, then a download when there is no disk or default
		// image, otherwise the disk or default image.
		if (bmp != null) 
		{
			handler.post(new UpdateImageViewThread(imageView, bmp, this));
		} 
		else if (image == null) 
		{
			requestFromWeb( url, imageView );
		} else 
		{
			// apply posts the image only if this view's recorded URL still equals url, and it also
			// stores the image in the memory cache.
			apply(url, imageView, image);
		}
	}
	
	// RequestBitmapFromWeb.CallbackResult implementation
	
	@Override
	public void result(String url, Bitmap bitmap, Context context) {
		
		// Runs on the download worker. A null bitmap means the download or the decode failed.
		if (bitmap != null) {
			// General cache
			memoryCache.put(url, bitmap);
			// Disk cache
			PoolDiskUtils.get().saveInCache( url, bitmap, context );
			// Update all the image views
			applyAll(url, bitmap);
		} else {
			// Add on map to control the time since the download is not possible
			errorRequest.put(url, new Date().getTime());
			// Show default image
			applyAll(url, getDefaulBitmap());
		}
	}
	
	public void showProgress(ImageView imageView, boolean show) {
		// Posting keeps view changes on the handler's thread even when this is called from the
		// worker.
		handler.post( new ShowProgressViewThread(imageView, show) );
	}
	
	// PRIVATE METHODS
	
	private void requestFromWeb( String url, ImageView imageView ) 
	{
		// Three cases: if the URL is pending and the view is not queued, the view is added. If the
		// URL is pending and the view is already queued, nothing happens. If the URL is not
		// pending, a new queue is made and one download is submitted.
		synchronized (pending) 
		{
			// Insert request
			if (pending.containsKey(url) && !pending.get(url).contains(imageView)) 
			{
				pending.get(url).add(imageView);
			} 
			else if (!pending.containsKey(url)) 
			{
				Queue<ImageView> queue = new ConcurrentLinkedQueue<ImageView>();
				queue.add(imageView);
				pending.put(url, queue);
				
				// The Thread subclass is used only as a Runnable, so its run executes on the pool
				// worker.
				executorRequestWeb.execute(new RequestBitmapFromWeb(url, this, context));
			}
		}
	}
	
	/**
	 * Drains the URL's queue, then removes the queue only if it is still empty under the lock.
	 * Views that requestFromWeb added during the drain are handled by the recursive call, so none
	 * is left waiting with no download.
	 */
	private void applyAll(String url, Bitmap bitmap) {
		
		Queue<ImageView> views;
		synchronized (pending) 
		{
			views = pending.get(url);
		}
		while (!views.isEmpty()) 
		{
			ImageView view = views.poll();
			apply( url, view, bitmap);
		}
		
		boolean isEmpty;
		synchronized (pending) 
		{
			isEmpty = pending.get(url).isEmpty();
			if ( isEmpty ) 
			{
				pending.remove(url);
			}
		}
		if ( !isEmpty ) 
		{
			applyAll( url, bitmap );
		}
	}
	
	private void apply( String url, ImageView imageView, Bitmap bitmap ) 
	{
		// See if this image view need to be updated
		boolean apply = false;
		synchronized (imageViewRequest) 
		{
			// Removing the entry means further results for this view are ignored until getImage
			// records a URL for it again.
			if (imageViewRequest.containsKey(imageView) && imageViewRequest.get(imageView).equals(url)) 
			{
				imageViewRequest.remove(imageView);
				apply = true;
			}
		}
		if (apply) 
		{
			handler.post(new UpdateImageViewThread(imageView, bitmap, this));
			
			// Add in the general cache
			memoryCache.put(url, bitmap);
		}
	}
	
	private Bitmap getDefaulBitmap() {
		
		// Decoded on first use, then reused for every later default.
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
		            R.drawable.image_unavailable);
		}
		
		return defaultBitmap;
	}
	
	private static class UpdateImageViewThread implements Runnable
	{
		private final Bitmap bitmap;
		private final ImageView imageView;
		private final ImagePool imagePool;
		
		public UpdateImageViewThread(ImageView imageView, Bitmap bitmap, ImagePool imagePool) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.imagePool = imagePool;
		}
		
		@Override
		public void run() 
		{
			// Hide progress
			imagePool.showProgress(imageView, false);
			
			// A null bitmap shows ic_launcher instead.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource( R.drawable.ic_launcher );
			}
		}
	}
	
	private static class ShowProgressViewThread implements Runnable {
		
		private final ImageView imageView;
		private final boolean show;
		
		public ShowProgressViewThread(ImageView imageView, boolean show) {
			this.imageView = imageView;
			this.show = show;
		}

		@Override
		public void run() {
			
			ViewParent viewParent = imageView.getParent();
			// The toggle only works when the parent is a ViewGroup containing R.id.progressBar.
			// Otherwise neither view changes.
			if (viewParent instanceof ViewGroup) {
				
				ProgressBar progressBar = (ProgressBar) ((ViewGroup) viewParent).findViewById(R.id.progressBar);
				if (progressBar != null) {
					
					// show hides the image (GONE) and shows the bar. false does the reverse.
					imageView.setVisibility(show ? View.GONE : View.VISIBLE);
					progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
}
