/*
 * A custom view that shows an image fetched from a URL and displays a loading drawable until the
 * image is ready. setURL maps the URL to a file under the app cache's "images" folder. It then
 * tries a shared in-memory cache of weakly held bitmaps, then that file, and otherwise queues an
 * ImageDownloadingTask on a static OperationQueue. TASK_MAP lets several views share one task per
 * URL. When a task succeeds, it wakes each registered view still set to that URL, and that view
 * calls setURL again to pick the decoded bitmap from the memory cache. onDraw lays the drawable
 * out by scale type and can fade it in.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solretor.opqueue.Operation;
import com.solretor.opqueue.OperationQueue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;

public class WebImageView extends View {
	/**
	 * Shared queue that runs every ImageDownloadingTask; it is made a daemon and started once when
	 * the class loads, before any view can add tasks.
	 */
	private static final OperationQueue opQueue = new OperationQueue();
	static {
		opQueue.setDaemon(true);
		opQueue.setNumberOfMaxSimTasks(5);
		opQueue.start();
	}
	/**
	 * Maps the integer scale-type attribute read in init to a ScaleType by position, so value 3
	 * selects FIT_CENTER; the order of entries is what gives each value its meaning.
	 */
	private	static final ImageView.ScaleType[] sScaleTypeArray = {
		ImageView.ScaleType.MATRIX,
		ImageView.ScaleType.FIT_XY,
		ImageView.ScaleType.FIT_START,
		ImageView.ScaleType.FIT_CENTER,
		ImageView.ScaleType.FIT_END,
		ImageView.ScaleType.CENTER,
		ImageView.ScaleType.CENTER_CROP,
		ImageView.ScaleType.CENTER_INSIDE
	};
	/**
	 * One getter for all views, so its memory cache is keyed by absolute file path and shared by
	 * every instance.
	 */
	public static final ImageGetter IMAGE_GETTER = new ImageGetter();
	private final static ThreadPoolExecutor WEB_IMAGE_THREAD_POOL;
	/**
	 * Maps each URL to the task downloading it, so views asking for the same URL join one
	 * download; tasks take themselves out in removeFromMap.
	 */
	private final static HashMap<String, ImageDownloadingTask> TASK_MAP = new HashMap<String, ImageDownloadingTask>(){
		@Override
		public ImageDownloadingTask put(String key, ImageDownloadingTask value) {
			return super.put(key, value);
		}
	};
	static {
		WEB_IMAGE_THREAD_POOL = new ThreadPoolExecutor(1, 3, 20000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(200));
	}

	/**
	 * True from setWebImage until recycleDownloadedDrawable; while true, setLoadingImage stores a
	 * new loading drawable without showing it.
	 */
	boolean imageLoaded = false;
	Drawable mLoadingImage;
	/**
	 * Applied when the downloaded image is set; the loading image is always drawn with FIT_XY.
	 */
	ImageView.ScaleType mAfterLoadingScaleType = ImageView.ScaleType.FIT_XY;
	/**
	 * Kept here rather than on the drawable because onDraw sets the drawable's alpha on every
	 * frame, also as the end value of the fade-in.
	 */
	private int mAlpha = 255;
	/**
	 * The URL this view follows; tasks only notify views whose url still equals theirs.
	 */
	String url;
	Drawable downloadedImage;
	long mImageSetTime = 0;
	/**
	 * Task this view is registered with, kept so setURL can unregister the view when it moves to
	 * another URL.
	 */
	ImageDownloadingTask lastRegiTask;
	/**
	 * Off by default; when on, onDraw fades the image in over FADE_IN_ANIM_DURATION milliseconds
	 * after setWebImage.
	 */
	boolean mFadeInAnimOnDownload = false;
	long FADE_IN_ANIM_DURATION = 300;
	Drawable mImage = null;
	ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;

	/**
	 * Downloads one URL into xFile for every view registered on it; its result is the file path,
	 * or null when the download fails or is cancelled.
	 */
	static class ImageDownloadingTask extends Operation<Void, Void, String> {
		String url;
		ArrayList<WebImageView> views;
		File xFile;
		public ImageDownloadingTask(String url, File xFile) {
			super(new Void[0]);
			this.url = url;
			this.views = new ArrayList<WebImageView>();
			this.xFile = xFile;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The getter also decodes the file into the memory cache here, which is where the
			// woken views later find the bitmap.
			return IMAGE_GETTER.downloadBitmap(this, url, xFile);
		}
 
		public void registerImageView(WebImageView webImageView) {
			views.add(webImageView);
		}

		/**
		 * When the last view leaves, the download is cancelled and the map entry dropped, so the
		 * next setURL for this URL starts a fresh task.
		 */
		public void unregisterImageView(WebImageView webImageView) {
			views.remove(webImageView);
			if (views.size() == 0) {
				this.cancel(true);
				removeFromMap();
			}
		}
		
		/**
		 * Removes the entry only while it still points at this task, so a newer task for the same
		 * URL stays in the map.
		 */
		private void removeFromMap(){
			ImageDownloadingTask task = TASK_MAP.get(url);
			if (task == this) {
				TASK_MAP.remove(url);
			}
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			notifyToView(path);
		}
		
		/**
		 * Clears the map entry first, then, on success, calls each registered view (over a copy of
		 * the list) whose url still matches; views that moved on to another URL are skipped.
		 */
		void notifyToView(String path){
			removeFromMap();
			if (isCancelled() || this.url == null) {
					for (Object view : views.toArray()){
						final WebImageView wiv = (WebImageView)view;
						if (this.url.equals(wiv.url)){
							((WebImageView)view).noticeCanceled();
						}
					}
				return;
			}
			// A null path means the download or decode failed, and registered views keep showing
			// the loading image.
			if (path != null) {
				for (Object view : views.toArray()){
					final WebImageView wiv = (WebImageView)view;
					if (this.url.equals(wiv.url)){
						((WebImageView)view).noticeImageIsDownloaded();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Routes cancellation through notifyToView so the map entry is cleared just as on
			// completion.
			super.onCancelled();
			notifyToView(null);
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			notifyToView(result);
		}
		
		
	}

	public WebImageView(Context context) {
		this(context, null);
	}

	/**
	 * Both XML constructors read the view's styled attributes in init.
	 */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Reads the scale type from index 2, the loading drawable from index 1 and the URL from index
	 * 0; the finally block recycles the TypedArray even if setURL throws.
	 */
	private void init(Context context, AttributeSet attrs){
	    TypedArray a = context.getTheme().obtainStyledAttributes(
	    		attrs,
	            R.styleable.WebImageView,
	            0, 0);
		try {
			// attribute indices within R.styleable.WebImageView
			int index = a.getInt(2, -1);
			// The default -1 means the attribute is absent, so FIT_XY stays.
			if (index >= 0) {
				mAfterLoadingScaleType = sScaleTypeArray[index];
			}
			Drawable loadingImage = a.getDrawable(1);
			setLoadingImage(loadingImage);
			// In the layout editor it stops before setURL, so previews never start a download.
			if (isInEditMode()){
				return;
			}
			String theUrl = a.getString(0);
			setURL(theUrl);
		} finally {
			a.recycle();
		}
	}

	public void setLoadingImage(int resId){
		Drawable loadingImage = getResources().getDrawable(resId);
		setLoadingImage(loadingImage);
	}
	
	/**
	 * Stored for every later fallback; shown, and started if it is an AnimationDrawable, only
	 * while no downloaded image is set.
	 */
	public void setLoadingImage(Drawable loadingImage){
		mLoadingImage = loadingImage;
		if (!imageLoaded){
			setImageDrawable(loadingImage);
			if (loadingImage instanceof AnimationDrawable){
				((AnimationDrawable)loadingImage).start();
			}
		}
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidate();
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	public String getUrl(){
		return url;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	/**
	 * Stamping the time makes onDraw's fade-in start at zero alpha on the next frame.
	 */
	protected void setWebImage(Drawable draw) {
		imageLoaded = true;
		downloadedImage = draw;
		mImageSetTime = System.currentTimeMillis();
		setScaleType(mAfterLoadingScaleType);
		setImageDrawable(downloadedImage);
	}

	/**
	 * Only swaps the drawable; its bounds are worked out in onDraw.
	 */
	private void setImageDrawable(Drawable draw) {
		mImage = draw;
		this.invalidate();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
		this.invalidate();
	}

	/**
	 * Computes bounds inside the padding for the current scale type, sets alpha, then draws; scale
	 * types other than FIT_CENTER and FIT_START fill the padded area like FIT_XY.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean needInvalidateAfterDraw = false;
		if (mImage != null) {
			int left, top, right, bottom;
			int dh, dw;
			switch (mScaleType){
			case FIT_CENTER: {
				int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
				int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
				int intrinsicHeight = mImage.getIntrinsicHeight();
				int intrinsicWidth = mImage.getIntrinsicWidth();
				// Compares height and width scale factors on the size inside the padding. For a 200x100 view
				// and a 100x100 image, height limits, so dw = (200 - 100) / 2 = 50 on each side.
				float imageRatio = (float)viewHeight / intrinsicHeight;
				float imageViewRatio = (float)viewWidth / intrinsicWidth;

				if (imageRatio < imageViewRatio){
					dw = Math.round((viewWidth - (viewHeight/(float)intrinsicHeight)*intrinsicWidth)/2);
					left = getPaddingLeft() + dw;
					top = getPaddingTop();
					right = getWidth()-getPaddingRight()-dw;
					bottom = getHeight()-getPaddingBottom();
				} else {
					dh = Math.round((viewHeight - (viewWidth/(float)intrinsicWidth)*intrinsicHeight)/2);
					left = getPaddingLeft();
					top = getPaddingTop() + dh;
					right = getWidth()-getPaddingRight();
					bottom = getHeight()-getPaddingBottom()-dh;
				}
				break;
			}
			case FIT_START: {
				int remainWidth = getWidth() - getPaddingLeft() - getPaddingRight();
				int remainHeight = getHeight() - getPaddingTop() - getPaddingBottom();
				int intrinsicHeight = mImage.getIntrinsicHeight();
				int intrinsicWidth = mImage.getIntrinsicWidth();
				float imageRatio = (float)remainHeight / intrinsicHeight;
				float imageViewRatio = (float)remainWidth / intrinsicWidth;

				// FIT_START keeps the left edge at the padding and takes both margins off the
				// right: a 200x100 view with a 100x100 image gives dw = 50 and right = 200 - 100 =
				// 100.
				if (imageRatio < imageViewRatio){
					dw = Math.round((remainWidth - (remainHeight/(float)intrinsicHeight)*intrinsicWidth)/2);
					left = getPaddingLeft();
					top = getPaddingTop();
					right = getWidth()-getPaddingRight()-2*dw;
					bottom = getHeight()-getPaddingBottom();
				} else {
					dh = Math.round((remainHeight - (remainWidth/(float)intrinsicWidth)*intrinsicHeight)/2);
					left = getPaddingLeft();
					top = getPaddingTop() + dh;
					right = getWidth()-getPaddingRight();
					bottom = getHeight()-getPaddingBottom()-dh;
				}
				break;
			}
			case FIT_XY:
				left = getPaddingLeft();
				top = getPaddingTop();
				right = getWidth()-getPaddingRight();
				bottom = getHeight()-getPaddingBottom();
				break;
			default:
				left = getPaddingLeft();
				top = getPaddingTop();
				right = getWidth()-getPaddingRight();
				bottom = getHeight()-getPaddingBottom();
				break;
			}
			
			// Alpha rises linearly during the fade: dt = 150 of 300 ms with mAlpha 255 gives
			// (int)(0.5 * 255) = 127.
			long dt = System.currentTimeMillis() - mImageSetTime;
			if (mFadeInAnimOnDownload && dt < FADE_IN_ANIM_DURATION) {
				mImage.setAlpha((int)(((float)dt / FADE_IN_ANIM_DURATION) * mAlpha));
				needInvalidateAfterDraw = true;
			} else {
				mImage.setAlpha(mAlpha);
			}
			mImage.setBounds(left, top, right, bottom);
			mImage.draw(canvas);
		}
		// Redraws again until the fade period has passed.
		if (needInvalidateAfterDraw){
					invalidate();
		}
	}
	
	class ImageSettingTask extends AsyncTask<Void, Void, Void> {
		Drawable dr;
		final String path;
		public ImageSettingTask(String path){
			this.path = path;
		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dr != null){
				setWebImage(dr);
			}
		}
	}

	/**
	 * Only acts while a downloaded image is held; it goes back to the loading drawable with FIT_XY
	 * and clears imageLoaded so setLoadingImage shows new drawables again.
	 */
	private void recycleDownloadedDrawable() {
		if (this.downloadedImage != null){
			setScaleType(ImageView.ScaleType.FIT_XY);
			setImageDrawable(mLoadingImage);
			this.downloadedImage = null;
			this.imageLoaded = false;
		}
	}


	/**
	 * Runs setURL again with the same URL; with the bitmap now in the memory cache, setURL takes
	 * the cache-hit branch and shows it.
	 */
	private void noticeImageIsDownloaded() {
		setURL(url);
	}

	private void startAsyncImageSetting() {
	}

	private void noticeCanceled() {
	}

	public void setURL(String url) {
		long _start = System.currentTimeMillis();
		// Returns early when this URL's image is already shown, so repeated calls do no work.
		if (this.url != null && this.url.equals(url) && this.downloadedImage != null && imageLoaded) {
			return;
		}
		// Clearing first means every later return that does not set an image leaves the loading
		// drawable in place.
		recycleDownloadedDrawable();
		if (url == null || url.length() == 0) {
			setScaleType(ImageView.ScaleType.FIT_XY);
			setImageDrawable(mLoadingImage);
			return;
		}

		String sdcardPath = getCasheLocation() + "/images/" + url.substring(
				url.indexOf("/", 8) + 1,
				url.lastIndexOf("/") + 1);
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

		File xFile = new File(sdcardPath, fileName);
		// Canonical paths resolve segments such as "..", so a URL that would place the file
		// outside cache/images gets the loading image instead.
		if (!isInsideDirectory(new File(getCasheLocation(), "images"), xFile)) {
			setScaleType(ImageView.ScaleType.FIT_XY);
			setImageDrawable(mLoadingImage);
			return;
		}

		// Creates the folders so the download can open its FileOutputStream.
		File xFile_MakeDir = new File(sdcardPath);
		xFile_MakeDir.mkdirs();

		// Tries the memory cache, then decodes an existing file, and only then downloads.
		Drawable tmp = IMAGE_GETTER.getDrawableFromMemCache(xFile.getAbsolutePath());
		if (tmp == null){
			if (xFile.exists()) {
				try {
					// Passing this view lets the decoder downsample to its size.
					boolean b = IMAGE_GETTER.createCacheFromPath(this, xFile.getAbsolutePath());
					if(b){
						tmp = IMAGE_GETTER.getDrawableFromMemCache(xFile.getAbsolutePath());
					}
				} catch (Exception e) {
				}
				if (tmp != null) {
					this.url = url;
					setWebImage(tmp);
					return;
				}
				// A file that exists but cannot be decoded is deleted only when this view has no
				// task; otherwise it is left alone.
				if (lastRegiTask == null){
					xFile.delete();
				}
			}
			
			// A view follows one task at a time. While its previous task is still running for the
			// same URL, the call returns early; a running task for another URL is left.
			if(lastRegiTask != null){
				if (lastRegiTask.getStatus() == AsyncTask.Status.FINISHED || lastRegiTask.isCancelled()) {
					lastRegiTask.unregisterImageView(this);
					lastRegiTask = null;
				} else if (url.equals(lastRegiTask.url)) {
					return;
				} else {
					lastRegiTask.unregisterImageView(this);
					lastRegiTask = null;
				}
			}
			
			// Joins a live task for this URL or starts a new one, replacing a finished or
			// cancelled entry; url is set before registering so notifyToView's match includes this
			// view.
			ImageDownloadingTask lastTask = TASK_MAP.get(url);
			if (lastTask == null || lastTask.getStatus() == AsyncTask.Status.FINISHED || lastTask.isCancelled()) {
				this.url = url;
				ImageDownloadingTask task = new ImageDownloadingTask(url, xFile);
				lastRegiTask = task;
				task.registerImageView(this);
				TASK_MAP.put(url, task);
				opQueue.add(task);
			} else {
				this.url = url;
				lastRegiTask = lastTask;
				lastTask.registerImageView(this);
			}
		} else {
			this.url = url;
			setWebImage(tmp);
		}
	}

	private String getCasheLocation() {
		return getContext().getCacheDir().getAbsolutePath();
	}

	/**
	 * Appending the separator rejects the base itself and siblings such as "images2"; if
	 * canonicalisation fails, the file counts as outside.
	 */
	private static boolean isInsideDirectory(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Caches decoded bitmaps by absolute path through weak references, so a bitmap stays only
	 * while something else holds its drawable; all map access is synchronized on the map.
	 */
	public static class ImageGetter {
		HashMap<String, WeakReference<BitmapDrawable>> mMemoryCache = new HashMap<String, WeakReference<BitmapDrawable>>();
		
		/**
		 * Only drops entries; drawables that views already hold keep working.
		 */
		public void recycleCache(){
			synchronized (mMemoryCache) {
				mMemoryCache.clear();
			}
		}

		/**
		 * Returns at once when an existing file decodes; otherwise it streams the URL into xFile
		 * in 1 KB chunks, checking for cancellation before connecting and before each chunk. On
		 * any exception it logs the error, deletes the file and returns null.
		 */
		public String downloadBitmap(ImageDownloadingTask task, String url, File xFile) {

			String path = xFile.getAbsolutePath();

			if (xFile.exists()) {

				WebImageView view = null;
				try{
					// The first registered view sets the decode size; with no view the exception
					// is ignored and the image decodes at full size.
					view = task.views.get(0);
				} catch(Exception e){}
				
				if (createCacheFromPath(view, path)) {
					return path;
				}
			}

			try {
				URL connect = new URL(url);
				if(task.isCancelled()){
					return null;
				}
				URLConnection conn = connect.openConnection();
				conn.setConnectTimeout(10000);
			    conn.setReadTimeout(10000);
				conn.connect();

				InputStream input = conn.getInputStream();
				OutputStream out = null;
				try {
					BufferedInputStream bis = new BufferedInputStream(input);

					out = new FileOutputStream(xFile);

					byte data[] = new byte[1024];
					int numOfRead = bis.read(data);
					// A read of 0 or -1 ends the copy, so an empty body leaves an empty file.
					if(numOfRead > 0){
						do {
							if(task.isCancelled()){
								// The partial file is deleted so a later setURL does not decode a
								// truncated image.
								xFile.delete();
								return null;
							}
							out.write(data, 0, numOfRead);
							out.flush();
							numOfRead = bis.read(data);
						} while (numOfRead > 0 );
					}
				} finally {
					if (out != null) {
						out.close();
					}
					input.close();
				}
				

				WebImageView view = null;
				try{
					view = task.views.get(0);
				} catch(Exception e){}
				
				// The decode result is ignored; the path is returned even if decoding failed.
				IMAGE_GETTER.createCacheFromPath(view, path);
				
				return path;

			} catch (MalformedURLException e) {
				
				BaseLog.e(e);
				
			} catch (IOException e) {
				
				BaseLog.e(e);
				
			} catch (Exception e) {
				
				BaseLog.e(e);
				
			}
			xFile.delete();
			return null;
		}
		/**
		 * Returns true if the path is already cached or decodes now. The view's measured size is
		 * used, falling back to positive layout-param sizes when a measurement is negative; with
		 * no view or a zero side there is no downsampling.
		 */
		boolean createCacheFromPath(WebImageView wiv, String path){
			Drawable dr = getDrawableFromMemCache(path);
			if (dr != null){
				return true;
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
		        
				if (wiv != null){
					int viewWidth = wiv.getMeasuredWidth();
					int viewHeight = wiv.getMeasuredHeight();
					ViewGroup.LayoutParams params = wiv.getLayoutParams();
					if (params != null){
						if (viewWidth < 0){
							if (params.width > 0){
								viewWidth = params.width;
							} else {
								viewWidth = 0;
							}
						}
						if (viewHeight < 0){
							if (params.height > 0){
								viewHeight = params.height;
							} else {
								viewHeight = 0;
							}
						}
					}
			        if(viewWidth > 0 && viewHeight > 0){

			            // A bounds-only decode reads the image size; the larger per-axis ratio,
			            // rounded, becomes inSampleSize: a 1000x500 image in a 200x200 view gives
			            // max(5, 2.5) = 5.
			            options.inJustDecodeBounds = true;
				        BitmapFactory.decodeFile(path, options);
				        int imageHeight = options.outHeight;
				        int imageWidth = options.outWidth;

			            float ratio;
			            {
			            	float ratioW = ((float) imageWidth / (float) viewWidth);
			            	float ratioH = ((float) imageHeight / (float) viewHeight);
			            	ratio = (ratioH > ratioW ? ratioH : ratioW);
			            	ratio = (float) Math.round(ratio);
			            }

			            // Must be reset before the real decode, or decodeFile returns no bitmap
			            // and nothing is cached.
			            options.inJustDecodeBounds = false;
			            // Ratios of 1 or less keep the default sample size.
			            if(ratio > 1){

				            options.inSampleSize = (int)ratio;
			            }

			        }
				}

				Bitmap tmp = null;

		        try{
		            tmp = BitmapFactory.decodeFile(path, options);
		            if(tmp != null){
		            	WeakReference<BitmapDrawable> wr = new WeakReference<BitmapDrawable>(new BitmapDrawable(tmp));
		            	synchronized (mMemoryCache) {
		            		mMemoryCache.put(path, wr);
		            	}
		            }
		        } catch(Exception e){
		        	
		        	BaseLog.e(e);
		        }
		        
		        return (tmp != null);
			}
		}

		/**
		 * Returns null when there is no entry, the reference is cleared or enqueued, or the bitmap
		 * is null or recycled; stale entries stay in the map.
		 */
		BitmapDrawable getDrawableFromMemCache(String path) {
			WeakReference<BitmapDrawable> wr;
			synchronized (mMemoryCache) {
				wr = mMemoryCache.get(path);
			}
			if (wr == null || wr.isEnqueued()) {
				return null;
			}
			BitmapDrawable bmTmp = wr.get();

			if (bmTmp != null) {
				Bitmap b = bmTmp.getBitmap();
				if(b == null || b.isRecycled()){
					return null;
				}
				return  bmTmp;
			}

			return null;
		}


	}

}
