package bnb.time.alerts;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import common.BB;
import common.Serial;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stub server, the app, and ways to wait for it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppServer server;
	protected Application app;

	@Before
	public void startApp() {
		server = AppServer.startIfNone();
		assertNotNull("port 18080 is held by another process", server);
		app = RuntimeEnvironment.getApplication();
		// A device creates the manifest's content providers at start; Robolectric does not.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "bnb.Time_alerts.firebaseinitprovider");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("bnb", Activity.MODE_PRIVATE);
	}

	/** Signs in as Login does after the account chooser, with a new address; returns the serial. */
	protected String signIn() {
		prefs().edit().putString("email", UUID.randomUUID() + "@example.com").putString("uuid", UUID.randomUUID().toString()).commit();
		return Serial.get_Serial(app);
	}

	/** Signs in and makes this phone's account on the server, with the given points. */
	protected AppServer.Account account(int points) throws Exception {
		String serial = signIn();
		assertEquals("1", post("create_account", "serial=" + serial + "&old_serial=null&email="
				+ BB.encode(prefs().getString("email", null)) + "&nation=KR&r_code=")[0]);
		AppServer.Account account = server.account(serial);
		setPoints(account, points);
		return account;
	}

	/** The account's points, on the server and as this phone last heard them. */
	protected void setPoints(AppServer.Account account, int points) {
		synchronized (server) { account.point = points; }
		prefs().edit().putInt("point", points).commit();
	}

	/** Stops the stub server; its port then answers every request with 503 (or the reply given), counted by address. */
	protected static class Failing implements AutoCloseable {
		final Map<String, Integer> requests = new ConcurrentHashMap<>();
		final HttpServer http;

		Failing(AppServer server) throws IOException {
			this(server, null);
		}

		Failing(AppServer server, String reply) throws IOException {
			server.stop();
			http = HttpServer.create(new InetSocketAddress("localhost", AppServer.DEFAULT_PORT), 0);
			http.createContext("/", ex -> {
				requests.merge(ex.getRequestURI().getPath().substring(1), 1, Integer::sum);
				byte[] body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(body == null ? 503 : 200, body == null ? -1 : body.length);
				if (body != null) ex.getResponseBody().write(body);
				ex.close();
			});
			http.start();
		}

		int requests(String name) {
			return requests.getOrDefault(name, 0);
		}

		public void close() {
			http.stop(0);
			AppServer.startIfNone();
		}
	}

	/** Posts to the stub server as WW does; returns the reply's code and data. */
	protected static String[] post(String name, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:18080/" + name).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
			return new String[] {in.readLine(), in.readLine()};
		}
	}

	/**
	 * Runs the main looper, its clock keeping pace with the real one as on a device, until the
	 * condition holds (replies come from WW's threads).
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) return;
		}
		fail("timed out");
	}

	/** The activity the app started next, created and resumed; fails if it is another. */
	protected <T extends Activity> T next(Class<T> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The dialog on top, once one shows. */
	protected static Dialog dialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
