/*
 * Empty common base type for the click listeners.
 */
package com.torvilin.android.listner.impl;

public class BaseListner
{
}
