/*
 * Loads a bitmap into an ImageView off the UI thread, decoding a file: URI's path directly and
 * fetching any other URI with an HTTP GET, optionally through a Cache accessor. onPreExecute runs
 * on the UI thread and settles what it can at once: it drops duplicate or older tasks bound to the
 * same view, and shows the placeholder for a null URI or the bitmap on a memory-cache hit.
 * Otherwise it installs an AsyncDrawableProxy that shows the placeholder and points back to this
 * task. doInBackground loads and caches the bitmap, and onPostExecute applies it only while the
 * view still shows this task's proxy. The task reaches the view, and the proxy reaches the task,
 * only through weak references.
 */
package ru.solnonix.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetImageViewSrcAsyncTask extends AsyncTask<Void, Void, SoftReference<Bitmap>> {
	
	private static final String TAG = "SetImageViewSrcAsyncTask";
	
	/**
	 * May be null, in which case only the placeholder is shown and nothing is loaded.
	 */
	private final URI mImageUri;
	/**
	 * String form of mImageUri used for every cache lookup and store; null exactly when the URI is
	 * null.
	 */
	private final String mCacheKey;
	private final WeakReference<ImageView> mImageViewReference;
	/**
	 * Null disables both the memory shortcut in onPreExecute and the cache lookup and store in
	 * doInBackground.
	 */
	private final Cache<Bitmap>.CacheAccessor mCacheAccessor;
	private final BitmapFactory.Options mBitmapFactoryOptions;
	/**
	 * Placeholder shown while loading and when loading fails; may be null, giving a BitmapDrawable
	 * with no bitmap.
	 */
	private final Bitmap mNoImageBitmap;

	/**
	 * Hash and equality depend only on the URI, so two tasks for the same image are equal even
	 * when they target different views or caches.
	 */
	@Override
	public int hashCode() {
		return mImageUri == null ? 0 : mImageUri.hashCode();
	}
	
	/**
	 * Two tasks with null URIs compare equal; onPreExecute relies on this equality to drop a
	 * repeated request for the image a view is already loading.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res;
		if (o instanceof SetImageViewSrcAsyncTask) {
			URI foreignUri = ((SetImageViewSrcAsyncTask)o).mImageUri;
			res = (mImageUri == null && foreignUri == null) || (mImageUri != null && mImageUri.equals(foreignUri));
		} else {
			res = false;
		}
		return res;
	}
	
	/**
	 * The cast makes the call resolve to AsyncTask's varargs execute, passing one null element,
	 * instead of recursing into this no-argument method.
	 */
	public void execute() {
		execute((Void)null);
	}	

	/**
	 * A null string gives a null URI; a string starting with the path separator, such as
	 * "/sdcard/a.png", becomes a file: URI; anything else is parsed as is, and a parse failure
	 * surfaces as IllegalArgumentException.
	 */
	private static URI parseUri(String uri) {
		URI res = null; 
		if (uri != null) {
			// absolute file system paths are turned into file: URIs
			if (uri.startsWith(File.separator)) res = (new File(uri)).toURI();
			if (res == null) {
			    try {
					res = new URI(uri);
				} catch (Exception ex) {
					throw new IllegalArgumentException("Couldn't parse uri", ex);
				}
			}
		}
	    return res;
	}
	
	/**
	 * Only the view is required; every other argument may be null, and each shorter overload
	 * delegates here with nulls for what it omits.
	 */
	public SetImageViewSrcAsyncTask(ImageView imageView, URI imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor, BitmapFactory.Options bitmapFactoryOptions, Bitmap noImageBitmap) {
		if (imageView == null) throw new IllegalArgumentException("Argument 'imageView' must not be null");
		mImageViewReference = new WeakReference<ImageView>(imageView);
		mImageUri = imageUri;
		mCacheKey = imageUri == null ? null : imageUri.toString();
		mCacheAccessor = cacheAccessor;
		mBitmapFactoryOptions = bitmapFactoryOptions;
		mNoImageBitmap = noImageBitmap;
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, URI imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor, BitmapFactory.Options bitmapFactoryOptions) {
		this(imageView, imageUri, cacheAccessor, bitmapFactoryOptions, null);
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, URI imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor, Bitmap noImageBitmap) {
		this(imageView, imageUri, cacheAccessor, null, noImageBitmap);
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, URI imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor) {
		this(imageView, imageUri, cacheAccessor, null, null);
	}
	public SetImageViewSrcAsyncTask(ImageView imageView, URI imageUri, Bitmap noImageBitmap) {
		this(imageView, imageUri, null, null, noImageBitmap);
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, URI imageUri) {
		this(imageView, imageUri, null, null, null);
	}

	/**
	 * String overloads parse eagerly, so a malformed string fails here in the constructor rather
	 * than later in the background.
	 */
	public SetImageViewSrcAsyncTask(ImageView imageView, String imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor, BitmapFactory.Options bitmapFactoryOptions, Bitmap noImageBitmap) {
		this(imageView, parseUri(imageUri), cacheAccessor, bitmapFactoryOptions, noImageBitmap);
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, String imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor, BitmapFactory.Options bitmapFactoryOptions) {
		this(imageView, parseUri(imageUri), cacheAccessor, bitmapFactoryOptions);
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, String imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor, Bitmap noImageBitmap) {
		this(imageView, imageUri, cacheAccessor, null, noImageBitmap);
	}
	
	public SetImageViewSrcAsyncTask(ImageView imageView, String imageUri, Cache<Bitmap>.CacheAccessor cacheAccessor) {
		this(imageView, imageUri, cacheAccessor, null, null);
	}
	
    @Override
    protected void onPreExecute() {
    	// The view may already have been collected, leaving nothing to load into.
    	final ImageView imageView = mImageViewReference.get();
        if (imageView == null) {
        	cancel(true);
        } else {
        	Drawable curDrawable = imageView.getDrawable();
        	// A proxy on the view means another task is, or was, loading into it.
        	if (curDrawable instanceof AsyncDrawableProxy) {
        		SetImageViewSrcAsyncTask curTask = ((AsyncDrawableProxy)curDrawable).getBitmapDownloadTask();
        		// The same URI is already loading into this view, so this task is redundant and
        		// the existing proxy stays.
        		if (this.equals(curTask)) {
        			this.cancel(true);
    		    	return;
        		} else if (curTask != null) {
        			curTask.cancel(true); 
        		}
        	}
	    	if (mImageUri == null) {
	    		imageView.setImageDrawable(overrideImage(imageView.getContext(), mNoImageBitmap));
	    		this.cancel(true);
	    	} else {
	    		if (mCacheAccessor != null) {
			        // A memory hit is applied synchronously so the view never flashes the
			        // placeholder.
			        Bitmap memCached = mCacheAccessor.getFromMemory(mCacheKey);
			        if (memCached != null) {
			        	imageView.setImageDrawable(overrideImage(imageView.getContext(), memCached));
			        	this.cancel(true);
			        	return;
			        }
	    		} 
	        	// The proxy draws the placeholder and marks this task as the view's owner;
	        	// onPostExecute and later tasks identify the owner by it.
	        	imageView.setImageDrawable(new AsyncDrawableProxy(overrideImage(imageView.getContext(), mNoImageBitmap), this));
	    	}	
        }
    }
	

	@Override
	protected SoftReference<Bitmap> doInBackground(Void... params) {
        Bitmap res = null;
    	// The cache is consulted again off the UI thread, since onPreExecute only checked memory.
    	if (mCacheAccessor != null) res = mCacheAccessor.get(mCacheKey); 
		if (res == null) {
	        // mImageUri is non-null here because a null URI cancels the task in onPreExecute. A
	        // URI with no scheme goes to the HTTP branch, whose failure leaves the placeholder.
	        if ("file".equals(mImageUri.getScheme())) {
	    		res = BitmapFactory.decodeFile(mImageUri.getPath(), mBitmapFactoryOptions);
	    	} else {	
			    // Each request uses its own client, so no connection state is shared between
			    // tasks.
			    DefaultHttpClient httpClient = new DefaultHttpClient();
			    try {
			        HttpGet httpGet = new HttpGet(mImageUri);
			        HttpResponse httpResponse = httpClient.execute(httpGet);
			        res = BitmapFactoryWrap.decodeStream(httpResponse.getEntity().getContent(), null, mBitmapFactoryOptions);
			    } catch (Exception ex) {
			    	// Any failure is logged and leaves res null, so the placeholder is shown
			    	// later.
			    	Log.e(TAG, "ImageLoading failed", ex);
			    } finally {
			    	// Shutting the manager down closes the response stream with its connection
			    	httpClient.getConnectionManager().shutdown();
			    }
	    	}
		}	
        // Only successful loads are cached; a failure is retried by the next task for the same
        // URI.
        if (res != null && mCacheAccessor != null) {
        	mCacheAccessor.put(mCacheKey, res);
        }
        // The result is wrapped even when null; onPostExecute treats a null or cleared reference
        // the same way and falls back to the placeholder.
        return new SoftReference<Bitmap>(res);
	}
	
	@Override
    protected void onPostExecute(final SoftReference<Bitmap> res) {
    	final ImageView imageView = mImageViewReference.get();
        if (imageView != null) {
        	// Applying the bitmap is posted to the view's queue, and the ownership check runs
        	// inside that runnable when it executes.
        	imageView.post(new Runnable() {public void run() {
        		Drawable curDrawable = imageView.getDrawable();
		    	// Identity rather than equals is required: the view must still show the proxy
		    	// created by this exact task, not merely one for the same URI, and the task must
		    	// not have been cancelled since.
		    	if (!SetImageViewSrcAsyncTask.this.isCancelled() && (curDrawable instanceof AsyncDrawableProxy) && SetImageViewSrcAsyncTask.this == ((AsyncDrawableProxy)curDrawable).getBitmapDownloadTask()) {
			    	Bitmap bmp = res.get();
			    	// An empty result shows the placeholder in place of the loading proxy.
			    	Drawable drawable = SetImageViewSrcAsyncTask.this.overrideImage(imageView.getContext(), bmp == null ? mNoImageBitmap : bmp);
			    	imageView.setImageDrawable(drawable);	
		    	}
        	}});
        }
	}
	 
	
	/**
	 * Every drawable this task puts on the view, placeholder included, passes through here, so a
	 * subclass can wrap or transform images in one place; bmp may be null.
	 */
	protected Drawable overrideImage(Context context, Bitmap bmp) {
		return new BitmapDrawable(context.getResources(), bmp);
	}
	
	
	/**
	 * Drawable that forwards each overridden call to the wrapped drawable, or to Drawable's own
	 * implementation when none is wrapped, while carrying a weak link to the task that created it.
	 */
	private static class AsyncDrawableProxy extends Drawable {
        private final Drawable mDrawable;
        private final WeakReference<SetImageViewSrcAsyncTask> mDownloadTaskReference;

        public AsyncDrawableProxy(Drawable drawable, SetImageViewSrcAsyncTask bitmapDownloadTask) {
            mDrawable = drawable;
            mDownloadTaskReference = new WeakReference<SetImageViewSrcAsyncTask>(bitmapDownloadTask);
        }

        public AsyncDrawableProxy(Resources res, Bitmap bitmap, SetImageViewSrcAsyncTask bitmapDownloadTask) {
            mDrawable = new BitmapDrawable(res, bitmap);
            mDownloadTaskReference = new WeakReference<SetImageViewSrcAsyncTask>(bitmapDownloadTask);
        }

        public SetImageViewSrcAsyncTask getBitmapDownloadTask() {
            return mDownloadTaskReference.get();
        }
        
        public Drawable getDrawable() {
            return mDrawable;
        }
        
        @Override
		public void draw(Canvas canvas) {
        	if (mDrawable != null) mDrawable.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
        	if (mDrawable != null) mDrawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
        	if (mDrawable != null) mDrawable.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// With no wrapped drawable, the opacity is reported as unknown.
			return mDrawable == null ? PixelFormat.UNKNOWN : mDrawable.getOpacity();
		}

        /**
         * Bounds go to the wrapped drawable, which is the one that actually draws.
         */
        @Override
		public void setBounds(int left, int top, int right, int bottom) {
            if (mDrawable != null) mDrawable.setBounds(left, top, right, bottom);
            else super.setBounds(left, top, right, bottom);
		}
        @Override
		public void setBounds(Rect bounds) {
           if (mDrawable != null) mDrawable.setBounds(bounds);
           else super.setBounds(bounds);
			
		}
        @Override
		public void setChangingConfigurations(int configs) {
            if (mDrawable != null) mDrawable.setChangingConfigurations(configs);
            else super.setChangingConfigurations(configs);
		}
        @Override
		public int getChangingConfigurations() {
			return mDrawable != null ? mDrawable.getChangingConfigurations() : super.getChangingConfigurations();
		}
        @Override
		public void setDither(boolean dither) {
            if (mDrawable != null) mDrawable.setDither(dither);
            else super.setDither(dither);
		}
        @Override
		public void setFilterBitmap(boolean filter) {
            if (mDrawable != null) mDrawable.setFilterBitmap(filter);
            else super.setFilterBitmap(filter);
		}
        @Override
		public Callback getCallback() {
			return mDrawable != null ? mDrawable.getCallback() : super.getCallback();
		}
        @Override
		public void invalidateSelf() {
            if (mDrawable != null) mDrawable.invalidateSelf();
            else super.invalidateSelf();
		}
        @Override
		public void scheduleSelf(Runnable what, long when) {
            if (mDrawable != null) mDrawable.scheduleSelf(what, when);
            else super.scheduleSelf(what, when);
		}
        @Override
		public void unscheduleSelf(Runnable what) {
            if (mDrawable != null) mDrawable.unscheduleSelf(what);
            else super.unscheduleSelf(what);
		}
        @Override
		public void setColorFilter(int color, PorterDuff.Mode mode) {
            if (mDrawable != null) mDrawable.setColorFilter(color, mode);
            else super.setColorFilter(color, mode);
		}
        @Override
		public void clearColorFilter() {
            if (mDrawable != null) mDrawable.clearColorFilter();
            else super.clearColorFilter();
		}
        @Override
		public boolean isStateful() {
			return mDrawable != null ? mDrawable.isStateful() : super.isStateful();
		}
        @Override
		public boolean setState(int[] stateSet) {
			return mDrawable != null ? mDrawable.setState(stateSet) : super.setState(stateSet);
		}
        @Override
		public int[] getState() {
			return mDrawable != null ? mDrawable.getState() : super.getState();
		}
        @Override
		public void jumpToCurrentState() {
            if (mDrawable != null) mDrawable.jumpToCurrentState();
            else super.jumpToCurrentState();
		}
        @Override
		public Drawable getCurrent() {
			return mDrawable != null ? mDrawable.getCurrent() : super.getCurrent();
		}
        @Override
		public boolean setVisible(boolean visible, boolean restart) {
			return mDrawable != null ? mDrawable.setVisible(visible, restart) : super.setVisible(visible, restart);
		}
        @Override
		public Region getTransparentRegion() {
			return mDrawable != null ? mDrawable.getTransparentRegion() : super.getTransparentRegion();
		}
        @Override
		public int getIntrinsicWidth() {
			return mDrawable != null ? mDrawable.getIntrinsicWidth() : super.getIntrinsicWidth();
		}
        @Override
		public int getIntrinsicHeight() {
			return mDrawable != null ? mDrawable.getIntrinsicHeight() : super.getIntrinsicHeight();
		}
        @Override
		public int getMinimumWidth() {
			return mDrawable != null ? mDrawable.getMinimumWidth() : super.getMinimumWidth();
		}
        @Override
		public int getMinimumHeight() {
			return mDrawable != null ? mDrawable.getMinimumHeight() : super.getMinimumHeight();
		}
        @Override
		public boolean getPadding(Rect padding) {
			return mDrawable != null ? mDrawable.getPadding(padding) : super.getPadding(padding);
		}
        /**
         * Returns the wrapped drawable's mutated instance, not this proxy.
         */
        @Override
		public Drawable mutate() {
			return mDrawable != null ? mDrawable.mutate() : super.mutate();
		}
        @Override
		public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
            if (mDrawable != null) mDrawable.inflate(r, parser, attrs);
            else super.inflate(r, parser, attrs);
		}
        /**
         * Drawables rebuilt from this state are copies of the wrapped drawable and carry no link
         * to the task.
         */
        @Override
		public ConstantState getConstantState() {
			return mDrawable != null ? mDrawable.getConstantState() : super.getConstantState();
		}
		
        
    }
	

}
