/*
 * toBytes reads in 8 KB chunks until read answers -1; readToEnd decodes those bytes as UTF-8, and
 * saveToFile copies the stream into a file, creating any missing parent directories first.
 */
package com.quaviro.sled.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading a stream whole; each method closes the stream it was given.
 */
public class InputStreamUtil {

	public static byte[] toBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static String readToEnd(InputStream in) throws IOException {
		return new String(toBytes(in), "UTF-8");
	}

	public static void saveToFile(InputStream in, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if(parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
		} finally {
			// out is still null when opening the file failed; the input stream is closed in that
			// case too.
			if(out != null)
				out.close();
			in.close();
		}
	}
}
