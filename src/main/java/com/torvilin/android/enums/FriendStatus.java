/*
 * Maps friend states to integer ids and back, and picks a localized list header for a state.
 */
package com.torvilin.android.enums;

import android.content.Context;

import com.talrimex.cricket.R;

public enum FriendStatus
{
	NEW(1), INVITED(2), ON_TORVILIN(3);
	
	private final int value;
	
	private FriendStatus(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static FriendStatus getType(int statusId)
	{
		// Any id other than 1, 2 or 3 gives null.
		return NEW.getValue() == statusId ? NEW
					   : INVITED.getValue() == statusId ? INVITED
							   : ON_TORVILIN.getValue() == statusId ? ON_TORVILIN
									   : null;
	}
	
	public static String getHeader(Context context, FriendStatus status){
		// A null status gets the all-friends header, while NEW, like any unmatched value, gets
		// null.
		return status == null ? context.getString(R.string.friends_all_header) :
					   INVITED.equals(status) ? context.getString(R.string.friends_pending_header) :
							   ON_TORVILIN.equals(status) ? context.getString(R.string.friends_torvilin_header) : null;
	}
}
