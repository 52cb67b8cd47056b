/*
 * Maps each API version to the path prefix its requests use, read through getURL.
 */
package com.torvilin.android.enums;

public enum APIVersion
{
	VERSION_1("v1/"), VERSION_2("api/v2/"), VERSION_3("api/v3/");
	
	private final String url;
	
	private APIVersion(String url)
	{
		this.url = url;
	}
	
	public String getURL() {
		return url;
	}
}
