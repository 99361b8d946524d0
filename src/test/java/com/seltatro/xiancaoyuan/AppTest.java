package com.seltatro.xiancaoyuan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltatro.xiancaoyuan.common.URLS;
import com.seltatro.xiancaoyuan.util.ColumValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the server replacement (stubs/server) runs on the address of the
 * xcy.host property, started once per test JVM unless something answers there already.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static int phones = 0;
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();

	@BeforeClass
	public static void startServer() throws Exception {
		synchronized (System.class) {
			if (System.getProperty("xcy.test.server") != null) {
				return;
			}
			int port = new URL(URLS.HOST).getPort();
			try {
				new Socket("127.0.0.1", port).close();
			} catch (Exception notRunning) {
				startServer(port, "stubs/server/sample-data.txt");
			}
			System.setProperty("xcy.test.server", String.valueOf(port));
		}
	}

	/**
	 * Starts a server replacement on the port with the data file; it ends with the test JVM. The
	 * SMS codes it prints on its console are kept for {@link #smsCode}.
	 */
	public static void startServer(int port, String dataFile) throws Exception {
		final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/XcyServer.java", String.valueOf(port), dataFile).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("XcyServer listening")) {
			System.out.println(line);
		}
		if (line == null) {
			throw new IllegalStateException("the server replacement did not start");
		}
		Thread drain = new Thread(() -> {
			try {
				for (String l; (l = out.readLine()) != null;) {
					if (l.startsWith("SMS code for ")) {
						String[] phoneAndCode = l.substring("SMS code for ".length()).split(": ");
						smsCodes.put(phoneAndCode[0], phoneAndCode[1]);
					}
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	/** Runs the main looper until the condition holds (callbacks come from worker threads). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** A finger drag of dy pixels (down when positive) through the middle of the view. */
	public static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A POST of form fields straight to the server, as another client would send it. */
	public static JSONObject post(String url, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = con.getOutputStream()) {
			os.write(body.toString().getBytes("UTF-8"));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		StringBuilder text = new StringBuilder();
		for (String line; (line = in.readLine()) != null;) {
			text.append(line);
		}
		return new JSONObject(text.toString());
	}

	/** A phone number no other test has used against this server run. */
	public static String newPhone() {
		return "15" + String.format("%09d", (System.currentTimeMillis() * 100 + phones++) % 1000000000L);
	}

	/** The newest SMS code the server printed for the phone, as a user reads it on its console. */
	public static String smsCode(String phone) throws Exception {
		waitUntil(() -> smsCodes.containsKey(phone));
		return smsCodes.remove(phone);
	}

	/** Registers a user straight through the server; returns its id. */
	public static String registerUser(String phone, String pwd, String name) throws Exception {
		post(URLS.HOST + "client_user/sendCodeOfReg", "phone", phone);
		String code = smsCode(phone);
		return post(URLS.REGISITER, "phone", phone, "code", code, "pwd", pwd, "name", name)
				.getJSONObject("content").getString("id");
	}

	/** A new registered user, stored as logged in the way LoginActivity stores one; its phone. */
	public static String loggedInUser(String name) throws Exception {
		String phone = newPhone();
		registerUser(phone, "secret1", name);
		JSONObject user = post(URLS.LOGIN, "phone", phone, "pwd", "secret1").getJSONObject("content");
		ColumValue colum = new ColumValue(RuntimeEnvironment.getApplication());
		colum.setIsLogin(true);
		colum.setUid(user.getString("id"));
		colum.setName(user.getString("name"));
		colum.setPhone(phone);
		colum.setPassword("secret1");
		return phone;
	}
}
