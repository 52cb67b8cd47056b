/*
 * Maps the three match formats to ids 1 to 3 and back.
 */
package com.torvilin.android.enums;

public enum MatchType
{
	T20(1), ODI(2), TEST(3);
	
	private final int value;
	
	private MatchType(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static MatchType getType(int typeId)
	{
		// Any other id, such as 0, gives null.
		return TEST.getValue() == typeId ? TEST
					   : ODI.getValue() == typeId ? ODI
							   : T20.getValue() == typeId ? T20
									   : null;
	}
}
