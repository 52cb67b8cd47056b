/*
 * Static helpers: compact number labels with k/m/b/t suffixes, appending URL-encoded query
 * arguments, lenient parsing that returns null or a default instead of throwing, dp and pixel
 * conversion through Application.density, joining non-empty items, density buckets, English
 * ordinals and SQL escaping. The suffix table is the only state kept.
 */
package com.torvilin.android.util;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.view.View;

import com.torvilin.android.enums.ScreenBucket;
import com.talrimex.cricket.Application;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class Util
{
	private static char[] units = { 'k', 'm', 'b', 't' };

	public static String numberStringFormat(double number, int iteration)
	{
		// Drops the last two digits and divides by 10, giving thousands with one decimal. For
		// 1234: 1234/100=12 and 12/10.0=1.2, which is not round and under 9.99, so the result is
		// "1.2k". 12345 gives 12.3, which loses its decimal and becomes "12k". 1500000 gives
		// 1500.0, which recurses to 1.5 and "1.5m".
		double d = ((long) number / 100) / 10.0;
		boolean isRound = (d * 10) % 10 == 0;// true if the decimal part is equal to 0 (then it's a whole/integer number)
		return (d < 1000 ? // this determines the class, i.e 'k', 'm' etc
		((d > 99.9d || isRound || (!isRound && d > 9.99d) ? // this decides whether to trim 
		// the decimals
		(int) d * 10 / 10 + "" : d + "") + units[iteration]) : numberStringFormat(d, iteration + 1));
	}
	
	public static String addArgument(String url, String argName, String s)
	{

		if (!isNullOrEmpty(url))
		{
			if (!isNullOrEmpty(argName) && !isNullOrEmpty(s))
			{
				try
				{
					s = URLEncoder.encode(s, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					return url;
				}
				if (url.contains("?"))
				{
					url += "&" + argName + "=" + s;
				}
				else
				{
					url += "?" + argName + "=" + s;
				}
			}
		}
		return url;
	}

	/**
	 * Whitespace-only strings do not count as empty.
	 */
	public static Boolean isNullOrEmpty(String s)
	{
		return !((s != null) && (s.length() != 0));
	}
	
	/**
	 * Appends in the map's iteration order; every value must be non-null, since toString is called
	 * on it.
	 */
	public static String addArgument(String s, Map<String ,Object> args)
	{		
		for(Map.Entry<String ,Object> entry : args.entrySet())
		{
			s = addArgument(s, entry.getKey(), entry.getValue().toString());
		}
		return s;
	}

	public static void slideToBottom(View view)
	{
		view.setVisibility(View.GONE);
	}

	public static void slideToTop(View view)
	{
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Numbers ending in 11 to 13 within each hundred take "th"; otherwise the last digit picks the
	 * suffix, so 112 gives "112th" and 22 gives "22nd".
	 */
	public static String ordinal(int i)
	{
		String[] sufixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
		switch (i % 100)
		{
			case 11:
			case 12:
			case 13:
				return i + "th";
			default:
				return i + sufixes[i % 10];

		}
	}

	public static String getUniqueImageFilename()
	{
		return "torvilin-img-" + System.currentTimeMillis() + ".jpg";
	}

	public static File bitmapToFile(Bitmap bitmap, int quality)
	{
		OutputStream out = null;
		File defaultFile = null;
		try
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch (Exception e)
		{
			return defaultFile;
		}
		finally
		{
			try
			{
				if (out != null) out.close();
			}
			catch (IOException e)
			{
			}
		}
		return defaultFile;
	}

	public static boolean parseBoolean(String str, boolean defaultValue)
	{
		return isNullOrEmpty(str) ? defaultValue : Boolean.parseBoolean(str);
	}

	/**
	 * Any failure, including null or non-numeric input, yields null.
	 */
	public static Integer parseInt(String value)
	{
		Integer result = null;
		try
		{
			result = Integer.parseInt(value);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static int parseInt(String value, int defValue)
	{
		int result = defValue;
		try
		{
			result = Integer.parseInt(value);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public static Long parseLong(String value)
	{
		Long result = null;
		try
		{
			result = Long.parseLong(value);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * The product is truncated toward zero: 10 dp at density 1.33 gives 13.
	 */
	public static int dpToPixel(int dp)
	{
		return (int) (dp * Application.density);
	}

	public static int pixelToDp(int pixel)
	{
		return (int) (pixel / Application.density);
	}

	public static String concate(List<? extends Object> strings, String seprator)
	{
		if (strings == null) return "";
		return concate(strings.toArray(new Object[strings.size()]), seprator);
	}

	/**
	 * Skips null items and items whose text is empty, and puts the separator only between kept
	 * items: ["a", null, "", "b"] with "," gives "a,b".
	 */
	public static String concate(Object[] strings, String seprator)
	{
		String out = "";

		if (strings != null)
		{
			for (Object str : strings)
			{
				if ((str != null) && !isNullOrEmpty(str.toString()))
				{
					if (!isNullOrEmpty(out))
					{
						out += seprator;
					}
					out += str.toString();
				}
			}
		}
		return out;
	}
	
	/**
	 * Each bound is inclusive, so 1.5 is hdpi and anything above 2 is xxhdpi.
	 */
	public static ScreenBucket getScreenBucket(float density)
	{
		if(density <= 0.75)
		{
			return ScreenBucket.ldpi;
		}
		else if(density <= 1)
		{
			return ScreenBucket.mdpi;
		}
		else if(density <= 1.5)
		{
			return ScreenBucket.hdpi;
		}
		else if(density <= 2)
		{
			return ScreenBucket.xhdpi;
		}
		return ScreenBucket.xxhdpi;
	}
	
	/**
	 * Escapes the contents of the string so it is suitable for use in a SQLite
	 * statement as an argument. Returns null for null input.
	 */
	public static String sqlEscapeString(String str)
	{
		if(str == null) return null;
		return DatabaseUtils.sqlEscapeString(str);
	}
}
