package ru.solnonix.shared;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

public final class StreamUtils {

    /**
     * Считывает контент из указанного InputStream как строку и закрывает поток
     */
	public static String readStreamAsStringAndClose(InputStream is) throws IOException {
		// UTF-8 is the default charset.
		return readStreamAsStringAndClose(is,  Charset.forName("UTF-8"));		
	}
	
    /**
     * Считывает контент из указанного InputStream как строку с заданной кодировкой и закрывает поток
     */
	public static String readStreamAsStringAndClose(InputStream is, Charset charset) throws IOException {
    	// 10000 is only the initial capacity, so longer content still grows the buffer. Closing
    	// the reader in finally also closes the stream that was passed in, even when reading
    	// fails.
    	StringWriter sw = new StringWriter(10000);
		char[] buf= new char[2048];
		InputStreamReader isr = new InputStreamReader(new BufferedInputStream(is), charset);
		try {
			for(int count = isr.read(buf); count != -1; count = isr.read(buf)) sw.write(buf, 0, count);
		} finally {
			isr.close();
		}
		return sw.toString();
	}
	
}
