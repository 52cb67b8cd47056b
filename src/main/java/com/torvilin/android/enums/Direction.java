/*
 * Names the two directions, up and down, with no data attached.
 */
package com.torvilin.android.enums;

public enum Direction
{
	UP, DOWN;
}
