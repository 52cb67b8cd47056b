/*
 * Maps a three-way checked state to ids: -1 for the default, 1 for checked and 0 for unchecked.
 */
package com.torvilin.android.enums;

public enum TeamsCheckedStatus
{
	DEFAULT(-1), CHECKED(1), UNCHECKED(0);
	
	private final int value;
	
	private TeamsCheckedStatus(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static TeamsCheckedStatus getType(int statusId)
	{
		// Any id other than -1, 0 or 1 gives null.
		return DEFAULT.getValue() == statusId ? DEFAULT
					   : CHECKED.getValue() == statusId ? CHECKED
							   : UNCHECKED.getValue() == statusId ? UNCHECKED
									   : null;
	}
}
