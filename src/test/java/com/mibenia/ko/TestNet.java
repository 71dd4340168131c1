package com.mibenia.ko;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.mibenia.ko.server.Backend;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in backend, points HttpUtil at it, and waits for its answers. HttpUtil's client gets a pool that
 * keeps every request runnable: android-async-http holds a finished request's response handler only weakly, and a
 * garbage collection while the answer waits in the paused main looper would lose the callback.
 */
public class TestNet {
	private static ThreadPoolExecutor pool;
	private static final List<Runnable> kept = Collections.synchronizedList(new ArrayList<Runnable>());

	public static synchronized void start() throws Exception {
		String address = Backend.start();
		HttpUtil.URL = address + "/api/apitest/";
		HttpUtil.IMG_URL = address;
		if (pool == null) {
			pool = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
				@Override
				protected void beforeExecute(Thread t, Runnable r) {
					kept.add(r);
				}
			};
			Field client = HttpUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).setThreadPool(pool);
		}
	}

	/** Runs the main looper until every request has been answered and handled (10 s at the most) */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("no answer from the stand-in backend in 10 s");
	}

	/** Asks the stand-in directly, as the app does: a GET of the endpoint with the values DES-encrypted */
	public static String ask(String endpoint, String... namesAndValues) throws Exception {
		StringBuilder url = new StringBuilder(HttpUtil.URL + endpoint + "?");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			url.append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(DesUtil.EncryptAsDoNet(namesAndValues[i + 1], DesUtil.DesKey), "UTF-8"))
					.append('&');
		}
		Scanner answer = new Scanner(new URL(url.toString()).openStream(), "UTF-8").useDelimiter("\\A");
		return answer.hasNext() ? answer.next() : "";
	}
}
