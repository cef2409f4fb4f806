package com.alrebex.rongronglc.utils;

public class IsNull {
	
	public static boolean IsKong(String str){
		if(str==null || str.equals("")) {
			return false;
		} else {
			return true;
		}
	}

}
