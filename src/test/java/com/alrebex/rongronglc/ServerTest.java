/*
 * Base for Robolectric tests that drive the app's screens against a local StubServer over real
 * HTTP. The static block starts one server, shared by every test, before ConsTants can load, and
 * resetServer puts its data, token lifetime and a ConsTants flag back before each test. Tests act
 * through click and text, then call waitFor or waitForToast to run the main looper until
 * asynchronous results arrive. loginAs gets tokens through request, which calls the server
 * directly with the app's Basic client credentials, and saves them in shared preferences.
 */
package com.alrebex.rongronglc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrebex.rongronglc.base.SystemVariables;
import com.alrebex.rongronglc.utils.ConsTants;
import com.alrebex.rongronglc.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the server replacement once, points the app's server setting at it and resets its state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/**
	 * Static, so all subclasses and all their tests share this one server and must not count on
	 * data left by another test.
	 */
	protected static final StubServer server;

	static {
		try {
			// ConsTants reads the setting when it loads, so it must not load before this.
			server = new StubServer(0, Paths.get("stubs/server/seed.json"), "YOUR_CLIENT_KEY", "YOUR_CLIENT_SECRET", 7200);
		} catch (IOException e) {
			// A static initializer cannot throw a checked exception, so a failed start stops the
			// class from loading and every test in its subclasses errors.
			throw new ExceptionInInitializerError(e);
		}
		// Set after the server exists so that baseUrl is known; nothing in this class touches
		// ConsTants until a test runs.
		System.setProperty("rong.server", server.baseUrl());
	}

	@Before
	public void resetServer() throws IOException {
		server.reset();
		// The shared server keeps whatever lifetime the last setAccessTokenSeconds call gave it,
		// so it is set back here along with the reset data.
		server.setAccessTokenSeconds(7200);
		// A static field keeps its value between tests in the same class loader, so it is set back
		// before each test.
		ConsTants.IS_UPDATE = true;
	}

	/** Runs the main looper until the condition holds (xUtils posts its callbacks there). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked before any waiting, so one that already holds returns after a
		// single idle; otherwise the loop gives up after about 15000 ms, roughly 750 rounds of 20
		// ms sleep plus idle time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Idling runs the callbacks already posted; the sleep then gives background threads
			// time to finish the request and post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs whatever was posted alongside the result that made the condition true, so later
		// assertions see a settled UI.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(String text) {
		// Only the latest toast counts: one shown and then replaced by another does not satisfy
		// this, and with no toast at all the text is null, which never equals.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View root, int id) {
		// Fails with a ClassCastException if the view is not a TextView, and with a
		// NullPointerException if no view under root has the id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		// Searching from the decor view covers the whole window, not only the content view.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted to the main looper, so the test sees its effect
		// right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores a session for the user as a login does, with tokens the server issues. */
	protected static void loginAs(String mobile, String password) throws IOException {
		// The mobile is put into the form without URL encoding, so it must not contain & or =. The
		// password goes as its MD5 result. An error response has no access_token, and the get on
		// the next line then fails.
		JsonObject token = JsonParser.parseString(request("POST", "/oauth/token",
				"grant_type=password&scope=write&username=" + mobile + "&password=" + md5(password))).getAsJsonObject();
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), SystemVariables.ACCESS_TOKEN, token.get("access_token").getAsString());
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), SystemVariables.REFRESH_TOKEN, token.get("refresh_token").getAsString());
	}

	private static String md5(String s) {
		return com.alrebex.rongronglc.utils.MD5Utils.md5(s);
	}

	/** A plain HTTP call of the test's own, as a browser or WebView on the device makes it. */
	protected static String request(String method, String pathOrUrl, String form) throws IOException {
		// Anything starting with "http" is used as is, such as a page URL the server returned;
		// otherwise "/oauth/token" becomes baseUrl followed by "/oauth/token".
		URL url = new URL(pathOrUrl.startsWith("http") ? pathOrUrl : server.baseUrl() + pathOrUrl);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod(method);
		// Every call carries the app's client key and secret as Basic credentials, which the token
		// endpoint checks.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((ConsTants.KEY + ":" + ConsTants.VALUE).getBytes(StandardCharsets.UTF_8)));
		// With a null form no body is written, as for a GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For status 400 and above getInputStream throws, so the error stream is read instead;
		// error bodies are then returned as text rather than thrown.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString(StandardCharsets.UTF_8);
	}
}
