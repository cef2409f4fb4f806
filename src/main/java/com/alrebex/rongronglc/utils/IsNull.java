/*
 * Reports whether a string is non-null and non-empty; a whitespace-only string counts as
 * non-empty.
 */
package com.alrebex.rongronglc.utils;

public class IsNull {
	
	public static boolean isNotEmpty(String str){
		if(str==null || str.equals("")) {
			return false;
		} else {
			return true;
		}
	}

}
