package com.mibenia.ko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.server.Backend;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in backend, points HttpUtil at it, and waits for its answers. HttpUtil's client gets a pool that
 * keeps every request runnable (the request itself: the pool's task lets go of it once run): android-async-http holds
 * a finished request's response handler only weakly, and a garbage collection while the answer waits in the paused
 * main looper would lose the callback.
 */
public class TestNet {
	/**
	 * The pool has four fixed threads. It is created once and kept across tests, because
	 * HttpUtil's client is a static field.
	 */
	private static ThreadPoolExecutor pool;
	private static final List<Runnable> kept = Collections.synchronizedList(new ArrayList<Runnable>());

	public static synchronized void start() throws Exception {
		String address = Backend.start();
		// The URLs are repointed on every start, so HttpUtil always follows the address that
		// Backend.start returns.
		HttpUtil.URL = address + "/api/apitest/";
		HttpUtil.IMG_URL = address;
		if (pool == null) {
			pool = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
				@Override
				protected <T> RunnableFuture<T> newTaskFor(Runnable r, T value) {
					// This holds a strong reference to each request. kept only grows, so its size
					// counts every request ever submitted to the pool.
					kept.add(r);
					return super.newTaskFor(r, value);
				}
			};
			// HttpUtil's client field is private, so the pool is set through reflection, only
			// once.
			Field client = HttpUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(null)).setThreadPool(pool);
		}
	}

	/** Runs the main looper until every request has been answered and handled (10 s at the most) */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			// This handles answers already posted to the main looper, and their handling may send
			// further requests.
			shadowOf(Looper.getMainLooper()).idle();
			// every request kept has run (the pool's own task count misses one that a worker is taking up)
			if (kept.size() == pool.getCompletedTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			// The short sleep lets pool threads finish and post their answers.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		// The wait gives up after 10 s with an error rather than hanging.
		throw new AssertionError("no answer from the stand-in backend in 10 s");
	}

	/** Drags a finger dy pixels down the view (up where negative), as a pull to refresh or to load more, and waits
	 * for the answers and for the view to settle back */
	public static void drag(View view, float dy) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The finger goes down at y 300, moves by dy and lifts there, e.g. a dy of 200 drags from
		// 300 to 500.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
		settle();
		// 3 s of looper time lets the view's settle-back run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** What the call gives, made while the stand-in is down, so that every request it makes fails */
	public static <T> T whileDown(Callable<T> call) throws Exception {
		// The flag is reset in finally, so a failing call does not leave the Backend down for
		// later tests.
		Backend.down = true;
		try {
			return call.call();
		} finally {
			Backend.down = false;
		}
	}

	/** The request lines that the stand-in got during the call, as Backend.requests keeps them */
	public static List<String> requestsOf(Callable<?> call) throws Exception {
		// Lines from before the call are skipped, e.g. 5 lines before and 8 after give the last 3.
		int from = Backend.requests.size();
		call.call();
		// A copy is taken, since requests may still be added while the sublist is read.
		List<String> lines = new ArrayList<String>(Backend.requests);
		return lines.subList(from, lines.size());
	}

	/** Drags as drag does while the stand-in is down */
	public static void dragWhileDown(final View view, final float dy) throws Exception {
		whileDown(() -> {
			drag(view, dy);
			return null;
		});
	}

	/** Drags as drag does while the device has no network */
	public static void dragOffline(View view, float dy) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network stands for no network. The earlier network is restored even if the
		// drag fails.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		try {
			drag(view, dy);
		} finally {
			shadowOf(connectivity).setActiveNetworkInfo(network);
		}
	}

	/** Asks the stand-in directly, as the app does: a GET of the endpoint with the values DES-encrypted */
	public static String ask(String endpoint, String... namesAndValues) throws Exception {
		String[] encrypted = namesAndValues.clone();
		// Odd indexes hold values and only they are encrypted, e.g. in ("Tel", tel) only tel is
		// encrypted.
		for (int i = 1; i < encrypted.length; i += 2) {
			encrypted[i] = DesUtil.EncryptAsDoNet(encrypted[i], DesUtil.DesKey);
		}
		return get(endpoint, encrypted);
	}

	/** A GET of the endpoint with the values as they are */
	public static String get(String endpoint, String... namesAndValues) throws Exception {
		StringBuilder url = new StringBuilder(HttpUtil.URL + endpoint + "?");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// Each value is URL-encoded, and a trailing & is left, e.g. Login?Tel=x&Pwd=y&.
			url.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8")).append('&');
		}
		Scanner answer = new Scanner(new URL(url.toString()).openStream(), "UTF-8").useDelimiter("\\A");
		// The \A delimiter reads the whole stream as one token, and an empty body gives "".
		return answer.hasNext() ? answer.next() : "";
	}

	/** The text the TextView of the id under the view shows */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text the screen's TextView of the id shows */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The drawable resource the ImageView of the id under the view shows, 0 for none */
	public static int icon(View view, int id) {
		ImageView image = (ImageView) view.findViewById(id);
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** The content of the popup window last shown */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Registers the phone (password pw1234) and logs it in through LoginActivity, as its user does */
	public static void logIn(String tel) throws Exception {
		ask("createUser", "Tel", tel, "Pwd", "pw1234");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_activity_edit_tel)).setText(tel);
		((EditText) login.findViewById(R.id.login_activity_edit_pw)).setText("pw1234");
		login.findViewById(R.id.login_activity_bt_login).performClick();
		settle();
	}

	/** The screen the activity started last, of the class given, built with the intent it started, once its first
	 * answers came */
	public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A start of any other screen fails at once, naming both classes.
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
		}
		T next = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return next;
	}

	/** The user the app keeps, as LoginActivity stored it (null when logged out) */
	public static UserEntity user() {
		return new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "USER").getObject("user", UserEntity.class);
	}

	/** MainActivity as the app starts it, with its "pager", once its first answers came */
	public static MainActivity main(String pager) throws Exception {
		// The pager extra is passed as the app passes it, and "" stands for the default tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pager", pager)).setup().get();
		settle();
		return main;
	}
}
