/*
 * Gson model of a token reply read at the top level, with no data wrapper. The field names match
 * its snake_case keys, which are also the preference keys in SystemVariables.
 */
package com.alrebex.rongronglc.domain;

public class Login {

	private String access_token;
	private String refresh_token;
	/**
	 * expires_in is an int here, unlike the string fields.
	 */
	private int expires_in;
	private String token_type;
	private String scope;

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public String getToken_type() {
		return token_type;
	}

	public String getScope() {
		return scope;
	}
}
