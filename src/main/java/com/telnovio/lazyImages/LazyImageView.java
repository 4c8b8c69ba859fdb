package com.telnovio.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows a placeholder while it downloads a bitmap on a background task and caches
 * the result in memory.
 */
public class LazyImageView extends ImageView {

	private int imageViewWidth = 200;
	private int imageViewHeight = 200;
	private Drawable background;
	private LazyMemoryCache lazyCache;
	private Context mContext;
	

	public LazyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context.getApplicationContext();
	}

	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
	}

	public LazyImageView(Context context) {
		super(context);
		mContext = context.getApplicationContext();
	}

	

	public class BitmapDownloaderTask extends AsyncTask<URL, Void, Bitmap> {
		
		private URL bitmapURL = null;
		/**
		 * Weak reference, so a running download does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Actual download method, run in the task thread
		@Override
		protected Bitmap doInBackground(URL... params) {
			// params comes from the execute() call: params[0] is the url.
			
			bitmapURL = params[0];
			Bitmap bitmap = decodeBitmapFromURL(bitmapURL, imageViewWidth,imageViewHeight);
			// The cache key is the URL's string form, and a failed download passes a null bitmap
			// here.
			lazyCache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task never binds its result.
			if (isCancelled()) {
				bitmap = null;
			}
			
			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = this.imageViewReference.get();
				// Only the task held by the view's current AsyncDrawable may set the image, so a
				// slower, older download cannot overwrite a newer one.
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated
				// with it
				if (this == bitmapDownloaderTask) {
					if (null != imageView && null != bitmap) {
						addBitmap(imageView, new BitmapDrawable(bitmap));
					} else {
						setVisibility(View.GONE);
					}
					
				}
			}
		}
		
	}

	public void initDownload(URL url, String filename, Drawable background_drawable) {
		background = background_drawable;
		lazyCache = new LazyMemoryCache(mContext);
		
		// A cache hit is shown at once and starts no task.
		Bitmap tempCached = lazyCache.getBitmapFromMemCache(filename);
		if (tempCached != null ){
			addBitmap(new BitmapDrawable(tempCached));
		}else if (cancelPotentialWork(url, this)) {
			final BitmapDownloaderTask task = new BitmapDownloaderTask(this);
			// background must be a non-null BitmapDrawable, because AsyncDrawable casts it.
			final AsyncDrawable downloadedDrawable = new AsyncDrawable(background, task);
			this.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}
	
	/**
	 * Sets the decode size before delegating; without this overload it stays 200x200.
	 */
	public void initDownload(URL url, String filename, Drawable background_drawable, int width, int height) {
		imageViewHeight = height;
		imageViewWidth = width;
		initDownload(url, filename, background_drawable);
	}
		
		
		private void addBitmap(BitmapDrawable tempDrawable) {
				this.setImageDrawable(tempDrawable);
		}
		
		private void addBitmap(ImageView image, BitmapDrawable tempDrawable) {
			// Clears the background so it cannot show around the downloaded image.
			image.setBackgroundDrawable(null);
			image.setImageDrawable(tempDrawable);
		}
		
		
		//Decode an Bitmap URL
	public static Bitmap decodeBitmapFromURL(URL url, int reqWidth, int reqHeight){
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;
		InputStream is= null;
		HttpURLConnection urlConnection = null;
		HttpURLConnection urlConnection2 = null;
			try{
				// The first request reads only the bounds and consumes the stream, so a second
				// request fetches the pixels. Any exception makes this return null.
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				is = urlConnection.getInputStream();
		        
		        //Step 1: Decode Options are activated for in inJustDecodeBounds = true
		        options.inJustDecodeBounds = true;
			    BitmapFactory.decodeStream(is, null, options);
	
			    //Step 2: Get Scale factor.
			    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			    is.close();
	
			    //Step 3: Open a new InputStream, since the first one was consumed,
			    // and set inJustDecodeBounds = false again for the real
			    // BitmapFactory.decodeStream call
			    urlConnection2 = (HttpURLConnection) url.openConnection();
				urlConnection2.connect();
				is = urlConnection2.getInputStream();
			    options.inJustDecodeBounds = false;
			    
			    bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
			} finally {
				// Whether the decode ends or fails, both connections are released, each with its stream.
				if (urlConnection != null) urlConnection.disconnect();
				if (urlConnection2 != null) urlConnection2.disconnect();
			}
		return bitmap;
	}
		
	
		
		//Determine the Image Scale factor to receive the best resolution just bigger than the 
		//imageView size
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Scales by the shorter side; 1600x1200 with 200x200 requested gives round(1200/200) = 6.
	    // The decoder rounds this down to a power of two, 4. A failed bounds decode leaves -1
	    // sizes, which gives 1.
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    
	    return inSampleSize;
		}
		
		
	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	public static boolean cancelPotentialWork(URL url, ImageView imageView) {

		boolean startNewDownload = true;
		final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			final URL bitmapUrl = bitmapDownloaderTask.bitmapURL;
			// bitmapURL is set only in doInBackground, so a task that has not started yet is
			// always cancelled.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
				startNewDownload = true;
			} else {
				// The same URL is already being downloaded.
				startNewDownload = false;
			}
		}
		
		return startNewDownload;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		
		if (imageView != null) {
			
			
			final Drawable drawable = imageView.getDrawable();
		
			
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * A fake Drawable that will be attached to the imageView while the download
	 * is in progress.
	 * 
	 * <p>
	 * Contains a reference to the actual download task, so that a download task
	 * can be stopped if a new binding is required, and makes sure that only the
	 * last started download process can bind its result, independently of the
	 * download finish order.
	 * </p>
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
			
		

		public AsyncDrawable(Drawable placeholder,
				BitmapDownloaderTask bitmapDownloaderTask) {
			// Throws ClassCastException for any placeholder that is not a BitmapDrawable.
			super(((BitmapDrawable)placeholder).getBitmap());
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {			
			return bitmapDownloaderTaskReference.get();
		}
	}

}
