/*
 * Starts the given intent from the given activity, adding nothing to it.
 */
package com.mibenia.ko.util;

import android.app.Activity;
import android.content.Intent;

public class JumpActivityUtil {
	public static void JumpActivity(Activity activity,Intent intent){
		activity.startActivity(intent);
	}
}
