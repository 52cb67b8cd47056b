package com.torvilin.android.enums;

/**
 * Role id of the logged-in user (user_role_id of the login response).
 */
public enum UserRole
{
	ADMIN_ROLE(1);
	
	private final int value;
	
	private UserRole(int value)
	{
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Unknown codes return null.
	 */
	public static UserRole getType(int roleId)
	{
		return ADMIN_ROLE.getValue() == roleId ? ADMIN_ROLE : null;
	}
}
