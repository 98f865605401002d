/*
 * Tests start-up: the application restoring the saved user from preferences, BusinessApplication
 * passing crashes to the former default handler, and the launcher being the login screen. It also
 * covers login success, a refused password, an empty field, and a home screen opened without a
 * session sending the user to login. Real activities run under Robolectric through the base
 * class's helpers, and started intents are read from the shadow activity.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.fragment.FragmentHome;
import com.bralevo.guard.android.agent.framework.BusinessApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

	@Test
	public void applicationStartsFromTheManifestAndRestoresTheSavedUser() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(app == MyApplication.getInstance());
		// commit writes the USER preferences synchronously, so the onCreate called by hand below
		// reads them back into the getters.
		app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putString("schoolID", "2")
				.putString("agentName", "阳光第二小学").putString("mainAgentName", "阳光教育集团").commit();
		app.onCreate();
		assertEquals("2", app.getSchoolID());
		assertEquals("阳光第二小学", app.getAgentName());
		assertEquals("阳光教育集团", app.getMainAgentName());
	}

	/** The leftover BusinessApplication hands a crash on to the platform's handler, which ends the process. */
	@Test
	public void businessApplicationHandsACrashOnToTheFormerDefaultHandler() throws InterruptedException {
		// Saves the current default handler and installs a recording one for BusinessApplication
		// to take as the former default; finally puts the original back so other tests are
		// unaffected.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
		try {
			BusinessApplication app = new BusinessApplication();
			// Application.attach gives the application its base context; calling it by reflection
			// lets onCreate run on an instance the manifest did not create.
			ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
					ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
			app.onCreate();
			RuntimeException crash = new RuntimeException("crash");
			Thread worker = new Thread(() -> {
				throw crash;
			});
			// The uncaught exception is dispatched on the worker thread before it ends, so after
			// join the list is already filled.
			worker.start();
			worker.join();
			// The handler must receive exactly the thrown instance, and only once.
			assertEquals(List.of(crash), handed);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Starts the manifest's launcher as Android does and prints what its screen holds. */
	@Test
	public void launcherIsTheLoginScreen() throws Exception {
		// setPackage limits the launcher query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Opens the resolved class by name, so the test follows the manifest instead of naming
		// LoginActivity itself.
		Activity first = open(main, Class.forName(info.activityInfo.name).asSubclass(Activity.class));
		assertTrue(first instanceof LoginActivity);
		print(first.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// For a TextView this is its quoted text followed by its hint, if any; for other views it
		// stays empty.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\" "
				+ (((TextView) view).getHint() == null ? "" : ((TextView) view).getHint()) : "";
		// Only views with an id or text are printed, but all children are walked, so views inside
		// unnamed layouts are still reached; the indent grows two spaces per level.
		if (view.getId() > 0 || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void loginOpensHomeWithItsTabsAndTheSchoolTotals() {
		LoginActivity login = login("13800138000", "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("阳光教育集团", MyApplication.getInstance().getMainAgentName());
		HomeActivity home = open(next, HomeActivity.class);
		assertEquals(5, home.getSupportFragmentManager().getFragments().size());
		FragmentHome tab = (FragmentHome) home.getSupportFragmentManager().getFragments().get(0);
		TextView agentName = (TextView) tab.getView().findViewById(R.id.agent_name);
		TextView allCount = (TextView) tab.getView().findViewById(R.id.allCount);
		// The totals arrive from the server after the screen opens; waiting for any text avoids
		// asserting on an empty field.
		waitFor(() -> allCount.getText().length() > 0);
		assertEquals("阳光第一小学", agentName.getText().toString());
		assertEquals("2", allCount.getText().toString());
		assertEquals("1", ((TextView) tab.getView().findViewById(R.id.allAttentCount)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		LoginActivity login = login("13800138000", "654321");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() {
		// Only the phone is typed, so the empty password must be refused before any request, and
		// no screen is started.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, "13800138000");
		tap(login, R.id.login);
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aTabWithoutSessionOpensLogin() {
		HomeActivity home = open(HomeActivity.class);
		// Without a signed-in session the home screen ends up starting login on its own, so the
		// intent is awaited rather than read at once.
		Intent next = waitForStarted(home);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
