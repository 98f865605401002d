package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
