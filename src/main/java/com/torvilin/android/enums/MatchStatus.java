/*
 * Maps match states to the integer ids 0 to 4 and back.
 */
package com.torvilin.android.enums;

public enum MatchStatus
{
	HOT(0), COMPLETED(1), LIVE(2), UPCOMING(3), RECENT_COMPLETED(4);
	
	private final int value;
	
	private MatchStatus(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static MatchStatus getType(int statusId)
	{
		// Checks the ids in a fixed order and returns null for any id outside 0 to 4, so callers
		// must handle null.
		return COMPLETED.getValue() == statusId ? COMPLETED
					   : LIVE.getValue() == statusId ? LIVE
							   : UPCOMING.getValue() == statusId ? UPCOMING
									   : HOT.getValue() == statusId ? HOT : 
										   RECENT_COMPLETED.getValue() == statusId ? RECENT_COMPLETED: null;
	}
}
