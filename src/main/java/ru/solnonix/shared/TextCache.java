package ru.solnonix.shared;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class TextCache extends Cache<String> {

	public TextCache(Context context, String name, int capacity) {
		super(context, name, capacity);
	}

	@Override
	protected int getSize(String value) {
		// Estimated memory size, two bytes per char: "abc" counts as 6.
		return value.length() * 2; // UTF-16
	}

	@Override
	protected String readValue(InputStream stream) throws IOException {
		String res = null;
		// Read errors yield null rather than an exception.
		try { res = StreamUtils.readStreamAsStringAndClose(stream); }
		catch (IOException ex) { } // NOP
		return res;
	}

	@Override
	protected void writeValue(String value, OutputStream stream) throws IOException {
		// Written as UTF-8 while getSize counts UTF-16; a write error goes to put, which drops the
		// file.
		stream.write(value.getBytes(Charset.forName("UTF-8")));
	}

}
