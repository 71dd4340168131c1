/*
 * Reports logged in when the private USER preferences hold a non-empty user string; a missing key
 * reads as empty, and so as logged out.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.content.SharedPreferences;

public class IsLoginUtil {
	public static boolean IsLogin(Context context){
		boolean islogin = false;
		
		SharedPreferences pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
		String json = pref.getString("user", "");
		if(json != null && json.length() > 0){
			islogin = true;
		}
		
		return islogin;
	}
}
