package com.torvilin.android.enums;

/**
 * Tag a user puts on a comment; the value is the server's tagId.
 */
public enum Tag
{
	LIKE(1);
	
	private final int value;
	
	private Tag(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Unknown codes return null.
	 */
	public static Tag getType(int tagId)
	{
		return LIKE.getValue() == tagId ? LIKE : null;
	}
}
