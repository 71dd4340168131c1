/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.mibenia.ko;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.mibenia.ko.permission.JPUSH_MESSAGE";
	}
}
