/*
 * Lists the screen density buckets by their resource names, from lowest to highest.
 */
package com.torvilin.android.enums;

public enum ScreenBucket
{
	ldpi, mdpi, hdpi, xhdpi, xxhdpi;
}
