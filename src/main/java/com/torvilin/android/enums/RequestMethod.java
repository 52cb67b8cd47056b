package com.torvilin.android.enums;

/**
 * HTTP method of a backend call. DataLoader sends GET as a GET and every other method as a POST.
 */
public enum RequestMethod
{
	GET, POST, PUT;
}
