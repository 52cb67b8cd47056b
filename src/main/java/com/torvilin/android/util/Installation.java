package com.torvilin.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made once per install and kept in a private file, so it stays the same until the
 * app's data is cleared.
 */
public class Installation
{
	private static final String FILE_NAME = "INSTALLATION";
	
	private static Context context;
	
	/**
	 * Application sets its context before the first id() call.
	 */
	public static void setContext(Context context)
	{
		Installation.context = context;
	}
	
	public static String id()
	{
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
