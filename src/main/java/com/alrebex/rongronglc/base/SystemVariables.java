package com.alrebex.rongronglc.base;

// Preference keys of the stored login (see SharedPreferencesUtils).
public class SystemVariables {

	/**
	 * An empty ACCESS_TOKEN means logged out. MainActivity compares it with "".
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String EXPIRES_IN = "expires_in";
	public static final String TOKEN_TYPE = "token_type";
	public static final String SCOPE = "scope";
}
