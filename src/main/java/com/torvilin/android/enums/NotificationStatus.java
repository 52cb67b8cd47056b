package com.torvilin.android.enums;

/**
 * Server status id of a notification: NEW until the list is seen, then SUMMARY_VIEW, then OPENED
 * once tapped.
 */
public enum NotificationStatus
{
	NEW(1), SUMMARY_VIEW(2), OPENED(3);
	
	private final int value;
	
	private NotificationStatus(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Unknown codes return null.
	 */
	public static NotificationStatus getType(int statusId)
	{
		return NEW.getValue() == statusId ? NEW
					   : SUMMARY_VIEW.getValue() == statusId ? SUMMARY_VIEW
							   : OPENED.getValue() == statusId ? OPENED
									   : null;
	}
}
