/*
 * Plugs bitmaps into the generic two-level cache: the memory tier weighs each entry by its pixel
 * buffer, and the disc tier decodes files with BitmapFactory and saves them as PNG.
 */
package ru.solnonix.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapCache extends Cache<Bitmap> {
	
	private static final String TAG = "BitmapCache";

	public BitmapCache(Context context, String cacheTag, int memoryLimit) {
		super(context, cacheTag, memoryLimit);
	}

	/**
	 * Pixel buffer size in bytes; a 100x50 ARGB_8888 bitmap has 400 row bytes, giving 20000.
	 */
	@Override
	protected int getSize(Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	protected Bitmap readValue(InputStream is) throws IOException {
		Bitmap res = null;
		try {
			res = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError ex) {
			System.gc();
			try {
				res = BitmapFactory.decodeStream(is);				
			} catch (OutOfMemoryError ex2) { }
		}
		return res;
	}

	@Override
	protected void writeValue(Bitmap value, OutputStream os) throws IOException {
		value.compress(Bitmap.CompressFormat.PNG, 90, os);
	}

}
