/*
 * Gson model of a bare reply: an int code, a message and data read as a plain string.
 */
package com.alrebex.rongronglc.domain;

public class Parent_object {

	private int code;
	private String message;
	private String data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
