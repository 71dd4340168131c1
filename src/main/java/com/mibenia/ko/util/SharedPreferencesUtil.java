/*
 * Stores any object in a private SharedPreferences file as a fastjson string, and parses it back
 * into the requested class; a missing key or stored empty string gives null.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 以JSON字符串保存对象
 */
public class SharedPreferencesUtil {
	private SharedPreferences pref;

	public SharedPreferencesUtil(Context context, String name) {
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setObject(String key, Object object) {
		// commit writes synchronously on the calling thread before returning.
		pref.edit().putString(key, JSON.toJSONString(object)).commit();
	}

	public <T> T getObject(String key, Class<T> clazz) {
		String json = pref.getString(key, "");
		return json.length() == 0 ? null : JSON.parseObject(json, clazz);
	}
}
