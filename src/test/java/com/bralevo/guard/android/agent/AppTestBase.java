package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend's replacement once, points the app's server setting at it, and gives the
 * tests the steps a user takes: open a screen, type, tap, wait for the reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	/**
	 * Before the application exists: it reads the server setting once, when it is created. Given
	 * -Dagent.server, the tests use that running replacement instead.
	 */
	@BeforeClass
	public static void startServer() {
		if (server == null && System.getProperty("agent.server") == null) {
			server = BackendServer.start(0);
			System.setProperty("agent.server", "http://127.0.0.1:" + server.port());
		}
	}

	@Before
	public void resetServer() {
		if (server != null) {
			server.reset();
		}
	}

	/** Lets the replies still in flight arrive in this test, not after the next reset. */
	@After
	public void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MyApplication.getInstance().asyncHttpClient.getThreadPool();
		waitFor(() -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds (a reply arrives on loopj's thread). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screen starts another one, and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether the latest dialog (a screen's progress dialog among them) is still on screen. */
	protected static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T open(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** Logs in with the seed account through the login screen, as the user does. */
	protected static void login() {
		login("13800138000", "123456");
	}

	protected static LoginActivity login(String phone, String pwd) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, pwd);
		ShadowToast.reset();
		tap(login, R.id.login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	protected static boolean startedHome(Activity login) {
		Intent next = shadowOf(login).getNextStartedActivity();
		return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
	}

	/** Waits until the screen starts another one, checks that it is that screen, and returns the intent. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent next = waitForStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The screen's reply sent the user to log in and took the screen's own progress dialog away. */
	protected static void sentToLogin(Activity screen) {
		started(screen, LoginActivity.class);
		assertFalse(dialogShowing());
	}

	/** The app's next request to that action gets this reply, one the replacement doesn't give; the others go to it. */
	protected static void answer(String action, String reply) {
		MyApplication app = MyApplication.getInstance();
		AsyncHttpClient real = app.asyncHttpClient;
		app.asyncHttpClient = new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				if (!url.endsWith(action)) {
					return real.post(url, params, handler);
				}
				app.asyncHttpClient = real;
				handler.sendSuccessMessage(200, null, reply.getBytes(StandardCharsets.UTF_8));
				return null;
			}
		};
	}

	/** Hands a finished screen's result to the screen that started it. */
	protected static void returnTo(Activity caller, Intent request, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Lays the list out tall enough for every row and returns the row at that list position (header = 0). */
	protected static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The list's rows without its header and footer. */
	protected static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		return a == null ? 0 : a.getCount();
	}

	/** Whether the list's footer ("查看更多") shows. */
	protected static boolean canLoadMore(ListView list) {
		return ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Taps the list's footer, which must show. */
	protected static void loadMore(ListView list) {
		assertTrue(canLoadMore(list));
		assertTrue(((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0).performClick());
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Long-presses the row at that list position and taps the first button of its swipe menu. */
	protected static void swipeMenu(ListView list, int position) {
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position));
		ViewGroup menu = (ViewGroup) popup().getContentView();
		assertTrue(menu.getChildAt(0).performClick());
	}

	/**
	 * Posts to the backend's replacement as the seed account, outside the app (for what other devices would
	 * have done, or to read the server's state), and returns its reply.
	 */
	protected static JSONObject api(String path, String... fields) {
		try {
			HttpURLConnection login = send("user/login", null, "tel", "13800138000", "pwd", "123456");
			HttpURLConnection c = send(path, login.getHeaderField("Set-Cookie").split(";")[0], fields);
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static HttpURLConnection send(String path, String cookie, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("agent.server") + "/weishi/action/" + path)
				.openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		c.getResponseCode();
		return c;
	}
}
