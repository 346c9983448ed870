/*
 * Static decode helpers that send every file-based overload into the path-based decodeFile and
 * both stream overloads into the three-argument decodeStream, so the out-of-memory retry lives in
 * just those two methods; callers must handle a null result.
 */
package ru.solnonix.shared;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

/**
 * Wraps BitmapFactory: on OutOfMemoryError runs GC and retries once, returning null if it fails again
 */
public class BitmapFactoryWrap {

	private static final String TAG = "BitmapFactoryWrap";
	
	public static Bitmap decodeFile(String filepath, BitmapFactory.Options opts) {
		Bitmap res = null;
		try {
			res = BitmapFactory.decodeFile(filepath, opts);
		} catch(OutOfMemoryError err) {
			// Logged at debug level only, since the retry may still succeed; a second failure is
			// logged as an error.
			Log.d(TAG, "Error creating bitmap: trying GC", err);
			System.gc();
			try {
				res = BitmapFactory.decodeFile(filepath, opts);
			} catch(OutOfMemoryError err2) {
				Log.e(TAG, "Error creating bitmap again: returning null", err2);
			}
		}
		return res;
	}
	
	public static Bitmap decodeFile(String filepath) {
		return decodeFile(filepath, null);
	}
	
	/**
	 * The file must not be null; its absolute path is what gets decoded.
	 */
	public static Bitmap decodeFile(File file, BitmapFactory.Options opts) {
		return decodeFile(file.getAbsolutePath(), opts);
	}
	
	public static Bitmap decodeFile(File file) {
		return decodeFile(file, null);
	}
	
	/**
	 * A null URI yields null rather than an exception, while any scheme other than file, such as
	 * http, is rejected; getPath returns the decoded path, so an escaped space becomes a real one.
	 */
	public static Bitmap decodeFile(URI fileUri, BitmapFactory.Options opts) {
		
		if (fileUri == null) {
			return null;
		}
		
		if (!"file".equals(fileUri.getScheme())) {
			throw new IllegalArgumentException("Argument 'fileUri' must be a valid file:// URI");
		}
		
		return decodeFile(fileUri.getPath(), opts);
	}
	
	public static Bitmap decodeFile(URI fileUri) {
		return decodeFile(fileUri, null);
	}
	
	public static Bitmap decodeStream(InputStream stream, Rect padding, BitmapFactory.Options opts) {
		Bitmap res = null;
		try {
			res = BitmapFactory.decodeStream(stream, padding, opts);
		} catch(OutOfMemoryError err) {
			Log.d(TAG, "Error creating bitmap: trying GC", err);
			System.gc();
			try {
				res = BitmapFactory.decodeStream(stream, padding, opts);
			} catch(OutOfMemoryError err2) {
				Log.e(TAG, "Error creating bitmap again: returning null", err2);
			}
		}
		return res;
	}
	
	public static Bitmap decodeStream(InputStream stream) {
		return decodeStream(stream, null, null);
	}
	
}
