/*
 * Drives the organisation screens under Robolectric against the test server held by the base
 * class. It covers the me tab, the detail screen and its editors, and avatar picking from the
 * gallery or camera through the crop screen. It also covers the QR code of the school id, the
 * school list with paging, deletion and adding, and choosing a school by hand or by location.
 * Every test first logs in through signIn or home. Screens are then opened from the intents each
 * step reads off the shadow activity, and getNextStartedActivity hands each intent out once, so
 * steps consume them in order. server.fail and server.reset drive the error and expired-session
 * paths, and fail is switched back off before the test goes on.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.AccountManageActivity;
import com.bralevo.guard.android.agent.activity.AddAgentActivity;
import com.bralevo.guard.android.agent.activity.AddAgentNameActivity;
import com.bralevo.guard.android.agent.activity.AddAgentPhoneActivity;
import com.bralevo.guard.android.agent.activity.AgentAllInfoActivity;
import com.bralevo.guard.android.agent.activity.AgentInfoActivity;
import com.bralevo.guard.android.agent.activity.AgentManageActivity;
import com.bralevo.guard.android.agent.activity.ChangeOrganizationAddressActivity;
import com.bralevo.guard.android.agent.activity.ChangeOrganizationIntroduceActivity;
import com.bralevo.guard.android.agent.activity.ChangeOrganizationNameActivity;
import com.bralevo.guard.android.agent.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.agent.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.agent.activity.DialogSwithAgent;
import com.bralevo.guard.android.agent.activity.HistoryActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.SaosaoActivity;
import com.bralevo.guard.android.agent.activity.SysSettingActivity;
import com.bralevo.guard.android.agent.activity.UserFeedbackActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class OrganisationTest extends AppTestBase {

	@Test
	public void meTabShowsTheOrganisationAndOpensItsRows() {
		// Empties the image memory cache so the later wait can only pass once the logo for
		// /upload/org.png is loaded again in this test, not left over from an earlier one.
		ImageLoader.getInstance().clearMemoryCache();
		HomeActivity home = home();
		tap(home, R.id.tab_me);
		// tab(home, 4) takes the fifth fragment of the support fragment manager, the one shown
		// after tapping the me tab.
		View me = tab(home, 4).getView();
		// The name arrives in a network reply, so it is polled rather than read at once.
		waitFor(() -> text(me, R.id.name).equals("阳光教育集团"));
		assertEquals("010-62345678", text(me, R.id.phone));
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(HttpUtil.HeadUrl + "/upload/org.png",
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i], so both
		// need the same length and order.
		int[] rows = {R.id.agent_info, R.id.sys_setting, R.id.account_manage, R.id.history, R.id.user_feedback};
		Class<?>[] screens = {AgentAllInfoActivity.class, SysSettingActivity.class, AccountManageActivity.class,
				HistoryActivity.class, UserFeedbackActivity.class};
		for (int i = 0; i < rows.length; i++) {
			assertTrue(me.findViewById(rows[i]).performClick());
			// getNextStartedActivity hands each intent out once, so each pass sees only the one
			// its own click started.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void detailsEditsShowWhenTheScreenIsBack() {
		ImageLoader.getInstance().clearMemoryCache();
		signIn();
		// Built through a controller rather than open so the same instance can later be stopped
		// and restarted, which is what shows the reload on return.
		ActivityController<AgentAllInfoActivity> c = Robolectric.buildActivity(AgentAllInfoActivity.class).setup();
		AgentAllInfoActivity info = c.get();
		waitFor(() -> text(info, R.id.tv_name).equals("阳光教育集团"));
		assertEquals("2", text(info, R.id.tv_studentcount));
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(HttpUtil.HeadUrl + "/upload/org.png",
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// Stops the screen before the editors open, as when another activity covers it; the
		// restart and resume further down then run its return path.
		c.pause().stop();
		edit(info, R.id.agent_info_name, ChangeOrganizationNameActivity.class, R.id.et_agentName, R.id.submit, "阳光教育");
		edit(info, R.id.agent_info_address, ChangeOrganizationAddressActivity.class, R.id.et_address1, R.id.submit, "北京市西城区1号");
		edit(info, R.id.agent_info_introduce, ChangeOrganizationIntroduceActivity.class, R.id.content, R.id.btn_submit, "新的简介");
		// Checks on the server that all three saves landed before the screen is resumed, so the
		// text checks after it test the reload and not a race with the saves.
		waitFor(() -> {
			JSONObject o = organisation();
			return o.optString("name").equals("阳光教育") && o.optString("address").equals("北京市西城区1号")
					&& o.optString("introduction").equals("新的简介");
		});
		c.restart().resume();
		waitFor(() -> text(info, R.id.tv_name).equals("阳光教育"));
		assertEquals("北京市西城区1号", text(info, R.id.tv_address));
		assertEquals("新的简介", text(info, R.id.tv_introduction));

		// an editor stays open until the server says saved: here the session has expired
		server.reset();
		expired(info, R.id.agent_info_name, ChangeOrganizationNameActivity.class, R.id.et_agentName, R.id.submit);
		expired(info, R.id.agent_info_address, ChangeOrganizationAddressActivity.class, R.id.et_address1, R.id.submit);
		expired(info, R.id.agent_info_introduce, ChangeOrganizationIntroduceActivity.class, R.id.content, R.id.btn_submit);
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndKept() throws Exception {
		signIn();
		AgentAllInfoActivity info = open(AgentAllInfoActivity.class);
		// photoMenu returns the intent the gallery button started; the result is then fed back as
		// if the gallery answered with a 300 by 200 PNG.
		Intent pick = photoMenu(info, R.id.pickPhotoBtn);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
		// Passing the crop's result back to the details screen is what starts the upload awaited
		// below.
		Uri cropped = crop(info);
		BufferedImage square = ImageIO.read(new File(cropped.getPath()));
		// The 300 by 200 picture comes out of the crop as a 120 by 120 square, so both the aspect
		// and the output size are fixed by the request.
		assertEquals(120, square.getWidth());
		assertEquals(120, square.getHeight());
		waitForToast("头像上传成功");
		String avatar = organisation().optString("avatar");
		// The stored path must be /upload/u, digits, .jpg; the message argument prints the actual
		// path when it does not match.
		assertTrue(avatar, avatar.matches("/upload/u\\d+\\.jpg"));
		// Reads the uploaded file back over HTTP to show the server holds a decodable image and
		// not only the path.
		try (InputStream in = new URL(HttpUtil.HeadUrl + avatar).openStream()) {
			assertTrue(ImageIO.read(in).getWidth() > 0);
		}
	}

	/** A failed upload is told and sends no earlier picture; the screen still reloads after an edit. */
	@Test
	public void aFailedAvatarUploadIsToldAndKeepsTheScreenFresh() throws Exception {
		signIn();
		ActivityController<AgentAllInfoActivity> c = Robolectric.buildActivity(AgentAllInfoActivity.class).setup();
		AgentAllInfoActivity info = c.get();
		// This first failure comes before any edit, so the reload check after it shows a failed
		// upload does not stop the screen refreshing on return.
		failedUpload(info);
		c.pause().stop();
		edit(info, R.id.agent_info_name, ChangeOrganizationNameActivity.class, R.id.et_agentName, R.id.submit, "阳光教育");
		c.restart().resume();
		waitFor(() -> text(info, R.id.tv_name).equals("阳光教育"));

		// A successful upload sits between the two failures, so the second failure has an earlier
		// picture it could wrongly resend; failedUpload checks that its toast stays the last one.
		shadowOf(info).receiveResult(photoMenu(info, R.id.pickPhotoBtn), Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
		crop(info);
		waitForToast("头像上传成功");
		failedUpload(info);
	}

	/** The camera's photo goes to the crop; a cancelled photo leaves the screen reloading on return. */
	@Test
	public void cameraPhotoIsCroppedAndACancelledOneKeepsTheScreenFresh() throws Exception {
		signIn();
		ActivityController<AgentAllInfoActivity> c = Robolectric.buildActivity(AgentAllInfoActivity.class).setup();
		AgentAllInfoActivity info = c.get();
		// camera() points java.io.tmpdir at the cache dir while the button runs, so the photo file
		// the app prepares lands where the test can write to it.
		Intent camera = camera(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled capture with null data must start nothing, in particular no crop screen.
		shadowOf(info).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).getNextStartedActivity());
		c.pause().stop();
		edit(info, R.id.agent_info_name, ChangeOrganizationNameActivity.class, R.id.et_agentName, R.id.submit, "阳光教育");
		waitFor(() -> organisation().optString("name").equals("阳光教育"));
		c.restart().resume();
		waitFor(() -> text(info, R.id.tv_name).equals("阳光教育"));

		camera = camera(info);
		// EXTRA_OUTPUT carries the Uri the app handed to the camera; its last path segment is the
		// file name inside the cache dir.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera app writes the photo into the cache file that the provider's Uri names
		ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(info.getCacheDir(), photo.getLastPathSegment()));
		// RESULT_OK with null data, as a capture that wrote to EXTRA_OUTPUT returns: the app must
		// use the file it named itself.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Uri source = shadowOf(info).getNextStartedActivity().getData();
		// The crop is started on that same file, and a width of 200 shows it is the 200 by 300
		// picture written above.
		assertEquals(photo.getLastPathSegment(), source.getLastPathSegment());
		assertEquals(200, ImageIO.read(new File(source.getPath())).getWidth());
	}

	@Test
	public void qrRowShowsTheSchoolIdAsAQrCode() throws Exception {
		// home() logs in, but the school id is stored asynchronously afterwards, so the test waits
		// for "1" before opening the screen that encodes it.
		home();
		waitFor(() -> "1".equals(MyApplication.getInstance().getSchoolID()));
		AgentAllInfoActivity info = open(AgentAllInfoActivity.class);
		tap(info, R.id.ll_qrcode);
		Intent next = shadowOf(info).getNextStartedActivity();
		SaosaoActivity qr = open(next, SaosaoActivity.class);
		// The QR image is read straight from the ImageView's drawable, which must be a
		// BitmapDrawable for the cast to hold.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// Copies the ARGB pixels with a stride equal to the width, the row layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		// ZXing decodes the bitmap back to text, which must be exactly the school id "1".
		assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void schoolListLoadsMoreAndOpensASchool() {
		signIn();
		// Adds nine schools numbered 4 to 12; the phone ends in i % 10, so school 12 gets
		// 01012345672, checked on its screen below.
		for (int i = 4; i <= 12; i++) {
			assertEquals("0", api("organization/addSchool", "name", "分校" + i, "phone", "0101234567" + (i % 10)).optString("code"));
		}
		AgentManageActivity manage = open(AgentManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.agent_lst);
		// Waits for the first page; school 12 is only reached after loading more.
		waitFor(() -> list.getCount() == 12);
		// With the server failing, the load-more request must end in the busy toast and leave the
		// footer visible for a retry.
		server.fail(true);
		loadMore(list);
		waitForToast("服务器繁忙，请稍后再试");
		server.fail(false);
		// The footer is the last adapter row; its first child is the view that retries when
		// clicked.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer = ((ViewGroup) footer).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertTrue(footer.performClick());
		// The retry adds two entries, and position 12 then holds school 12, as the name extra and
		// the detail screen confirm.
		waitFor(() -> list.getCount() == 14);
		list.performItemClick(null, 12, 12);
		Intent next = shadowOf(manage).getNextStartedActivity();
		assertEquals("分校12", next.getStringExtra("agentName"));
		AgentInfoActivity school = open(next, AgentInfoActivity.class);
		waitFor(() -> text(school, R.id.tv_phone).equals("01012345672"));
		assertEquals("分校12", text(school, R.id.tv_name));
		assertEquals("0", text(school, R.id.tv_classcount));

		// After reset the session no longer holds, so opening the list must send the user to
		// login.
		server.reset();
		sentToLogin(open(AgentManageActivity.class));
	}

	@Test
	public void schoolWithoutClassesIsDeletedBySwipeMenuOneWithClassesIsNot() {
		signIn();
		ActivityController<AgentManageActivity> c = Robolectric.buildActivity(AgentManageActivity.class).setup();
		AgentManageActivity manage = c.get();
		ListView list = (ListView) manage.findViewById(R.id.agent_lst);
		waitFor(() -> list.getCount() == 5);
		// A school with classes is refused at once with a toast, and no dialog is started.
		swipeMenu(list, 1);
		assertEquals("班级数量不为零，无法删除", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manage).getNextStartedActivity());
		swipeMenu(list, 2);
		Intent ask = shadowOf(manage).getNextStartedActivity();
		// The confirmation dialog takes its wording from the type extra; delAgent gives the
		// question for deleting a school.
		assertEquals("delAgent", ask.getStringExtra("type"));
		DialogDelStudentActivity dialog = open(ask, DialogDelStudentActivity.class);
		assertEquals("是否删除机构？", text(dialog, R.id.tv_tishiyu));
		tap(dialog, R.id.yes_bind);
		waitForToast("删除成功");
		assertTrue(dialog.isFinishing());
		// Hands the dialog's result back to the list, which then reloads with one row fewer and
		// the next school moved up to position 2.
		returnTo(manage, ask, dialog);
		waitFor(() -> list.getCount() == 4);
		assertEquals("阳光实验幼儿园", rowName(list, 2));
	}

	@Test
	public void addedSchoolShowsInTheList() {
		signIn();
		ActivityController<AgentManageActivity> c = Robolectric.buildActivity(AgentManageActivity.class).setup();
		AgentManageActivity manage = c.get();
		ListView list = (ListView) manage.findViewById(R.id.agent_lst);
		waitFor(() -> list.getCount() == 5);
		tap(manage, R.id.ll_addclass);
		Intent next = shadowOf(manage).getNextStartedActivity();
		// The list is stopped while the add screen covers it; the restart further down must reload
		// it to show the new school.
		c.pause().stop();
		AddAgentActivity add = open(next, AddAgentActivity.class);
		// Name and phone each come from their own input screen started for result; fill returns
		// that result to the add screen, which shows the name in tv_agentName.
		fill(add, R.id.ll_agentName, AddAgentNameActivity.class, R.id.et_agentName, "阳光第三小学");
		fill(add, R.id.ll_phone, AddAgentPhoneActivity.class, R.id.et_phone, "010-62345604");
		assertEquals("阳光第三小学", text(add, R.id.tv_agentName));
		tap(add, R.id.submit);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		c.restart().resume();
		waitFor(() -> list.getCount() == 6);
		assertEquals("阳光第三小学", rowName(list, 4));
	}

	@Test
	public void chosenSchoolIsKeptAndTheTabsReloadForIt() {
		HomeActivity home = home();
		TextView allCount = (TextView) tab(home, 0).getView().findViewById(R.id.allCount);
		// Waits for the first tab's total for the initially chosen school, so the later "0" is a
		// reload and not a stale read.
		waitFor(() -> allCount.getText().toString().equals("2"));
		tap(home, R.id.tab_me);
		assertTrue(tab(home, 4).getView().findViewById(R.id.choose_agent).performClick());
		Intent choose = shadowOf(home).getNextStartedActivity();
		DialogChooseAgentActivity dialog = open(choose, DialogChooseAgentActivity.class);
		GridView grid = (GridView) dialog.findViewById(R.id.agent_gv);
		// The adapter is set only when the schools arrive, so the wait checks it for null before
		// counting.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 3);
		// Choosing item 2 stores the school id and name in the application at once, before the
		// dialog returns.
		grid.performItemClick(null, 2, 2);
		assertEquals("3", MyApplication.getInstance().getSchoolID());
		assertEquals("阳光实验幼儿园", MyApplication.getInstance().getAgentName());
		returnTo(home, choose, dialog);
		assertEquals("阳光实验幼儿园", text(tab(home, 4).getView(), R.id.agent_name));
		// Going back to the home tab must reload its totals for the chosen school, which has none.
		tap(home, R.id.tab_home);
		waitFor(() -> allCount.getText().toString().equals("0"));
		assertEquals("阳光实验幼儿园", text(tab(home, 0).getView(), R.id.agent_name));
	}

	@Test
	public void nearbySchoolIsOfferedAndTakenOn() {
		// Simulates a network fix at a fixed point and starts the location client by hand; waiting
		// for Longitude ensures the app has a position before home opens and offers a school.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(116.4080);
		here.setLatitude(39.9045);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		MyApplication app = MyApplication.getInstance();
		app.mLocationClient.start();
		waitFor(() -> app.Longitude != null);
		HomeActivity home = home();
		// The home screen starts the offer dialog on its own after opening, so the test waits for
		// it rather than reading it at once.
		Intent offer = waitForStarted(home);
		assertEquals(DialogSwithAgent.class.getName(), offer.getComponent().getClassName());
		DialogSwithAgent dialog = open(offer, DialogSwithAgent.class);
		assertEquals("系统检测到您当前位于 “阳光第二小学”，是否切换当前位置？", text(dialog, R.id.tv_content));
		tap(dialog, R.id.yes_bind);
		// Confirming takes on school 2 at once; the check after the return shows the tab's reload
		// did not change it.
		assertEquals("2", app.getSchoolID());
		returnTo(home, offer, dialog);
		TextView agentName = (TextView) tab(home, 0).getView().findViewById(R.id.agent_name);
		waitFor(() -> agentName.getText().toString().equals("阳光第二小学"));
		assertEquals("2", app.getSchoolID());
	}

	// ---- steps

	private static void signIn() {
		// Passes the latest toast as the assert message, so a login that did not reach home
		// reports the toast it showed.
		assertTrue(ShadowToast.getTextOfLatestToast(), startedHome(login("13800138000", "123456")));
	}

	/**
	 * Logs in with the same account as signIn and returns the home activity that the login
	 * started.
	 */
	private static HomeActivity home() {
		LoginActivity l = login("13800138000", "123456");
		Intent next = shadowOf(l).getNextStartedActivity();
		return open(next, HomeActivity.class);
	}

	private static Fragment tab(HomeActivity home, int index) {
		// Indexes the fragment manager's list; the tests use 0 for the home tab and 4 for the me
		// tab.
		return home.getSupportFragmentManager().getFragments().get(index);
	}

	private static String rowName(ListView list, int position) {
		// Asks the adapter for a fresh row view, so it reads the data at that position and not a
		// recycled on-screen view.
		return text(list.getAdapter().getView(position, null, list), R.id.agent);
	}

	/** Opens an editor from its row, types the value and saves (the editor closes on the reply). */
	private static void edit(Activity from, int row, Class<? extends Activity> editor, int field, int save, String value) {
		tap(from, row);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(editor.getName(), next.getComponent().getClassName());
		Activity e = open(next, editor);
		type(e, field, value);
		tap(e, save);
		// Callers stop the screen under the editor before this, so that its restart afterwards
		// runs the reload path.
		waitFor(e::isFinishing);
	}

	/** Saves in an editor with the session gone: the login opens over the editor, which stays. */
	private static void expired(Activity from, int row, Class<? extends Activity> editor, int field, int save) {
		tap(from, row);
		Activity e = open(shadowOf(from).getNextStartedActivity(), editor);
		type(e, field, "新值");
		tap(e, save);
		// The login screen must be started from the editor, and the editor must not be finishing,
		// so returning from login lands on it again.
		started(e, LoginActivity.class);
		assertFalse(e.isFinishing());
	}

	/** Opens an input screen from its row for result, types and confirms; the result goes back. */
	private static void fill(Activity from, int row, Class<? extends Activity> input, int field, String value) {
		tap(from, row);
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity in = open(next, input);
		type(in, field, value);
		// Every input screen here confirms with R.id.submit, unlike edit, which takes the save
		// button as an argument.
		tap(in, R.id.submit);
		returnTo(from, next, in);
	}

	/** Taps the avatar row, then a button of the photo menu; returns what that started. */
	private static Intent photoMenu(Activity info, int button) {
		tap(info, R.id.agent_info_head);
		PopupWindow menu = popup();
		assertTrue(menu.getContentView().findViewById(button).performClick());
		// The click must also dismiss the popup, so no menu stays open over the screen that the
		// chosen action returns to.
		assertFalse(menu.isShowing());
		return shadowOf(info).getNextStartedActivity();
	}

	/** The photo menu's camera button, with java.io.tmpdir in the cache dir as Android sets it. */
	private static Intent camera(Activity info) {
		String tmp = System.getProperty("java.io.tmpdir");
		// Points java.io.tmpdir at the cache dir only while the button runs; finally restores the
		// old value so later tests see the JVM default.
		System.setProperty("java.io.tmpdir", info.getCacheDir().getPath());
		try {
			return photoMenu(info, R.id.takePhotoBtn);
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
	}

	/** Runs the crop screen the activity started and hands its result back; returns the crop's file. */
	private static Uri crop(Activity from) {
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
		// Builds the crop screen on the very intent the app sent; setup runs it through create and
		// resume, by which point its result must be RESULT_OK.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		returnTo(from, request, crop);
		// The output Uri is read from the same result intent the app received.
		return Crop.getOutput(shadowOf(crop).getResultIntent());
	}

	/** Picks and crops a picture while every request fails: the upload's failure is the last word. */
	private void failedUpload(AgentAllInfoActivity info) throws Exception {
		// Every request now fails, so the upload after the crop ends in the failure toast.
		server.fail(true);
		shadowOf(info).receiveResult(photoMenu(info, R.id.pickPhotoBtn), Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
		crop(info);
		waitForToast("请求URL失败！");
		// Lets pending work finish, then checks the toast again, so no later request replaced the
		// failure message with another one.
		settle();
		assertEquals("请求URL失败！", ShadowToast.getTextOfLatestToast());
		// Turns failure off again so the caller's next steps reach the server.
		server.fail(false);
	}

	private static Uri picture(int w, int h) throws Exception {
		// Writes an all-black w by h RGB image as PNG to a fresh temp file and returns a file Uri,
		// which the tests hand back as a gallery pick.
		File f = File.createTempFile("pick", ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return Uri.fromFile(f);
	}

	private static JSONObject organisation() {
		// Reads the organisation straight from the server's detail API, so checks see what was
		// stored rather than what a screen shows; a reply without data yields null and the caller
		// then fails with a NullPointerException.
		return api("organization/detail").optJSONObject("data").optJSONObject("organization");
	}
}
