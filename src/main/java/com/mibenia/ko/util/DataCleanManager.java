/*
 * Sums and deletes the contents of the app's internal cache directory, and also its external cache
 * directory when external storage is mounted. Both public methods walk the trees recursively,
 * through getFolderSize or deleteContents. The size path then formats the byte total through
 * getFormatSize.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小的计算与清除(内部和外部缓存目录)
 */
public class DataCleanManager {
	/**
	 * Units used after the first division by 1024, so index 0 is KB.
	 */
	private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * A null file counts as 0. listFiles returns null for a plain file, so that node adds its own
	 * length, while a directory adds up the sizes of its children.
	 */
	private static long getFolderSize(File file) {
		if (file == null) {
			return 0;
		}
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/**
	 * Children are deleted depth-first, so each subdirectory is already empty when its own delete
	 * runs; the top directory itself is kept.
	 */
	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteContents(child);
			child.delete();
		}
	}

	// 不足1KB时为"0.0Byte"这样的字节数,否则最多保留两位小数
	private static String getFormatSize(long size) {
		if (size < 1024) {
			return (double) size + "Byte";
		}
		// Example: 1,572,864 bytes gives 1536.0 KB, one loop turn gives 1.5 MB, and the result
		// prints as "1.5MB". The unit index stops at TB however large the value is.
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
				+ UNITS[unit];
	}
}
