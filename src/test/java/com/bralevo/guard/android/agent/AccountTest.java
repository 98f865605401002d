/*
 * Drives the account screens the way a user would, against the backend replacement from
 * AppTestBase, which is reset before each test. It covers registering, SMS codes, resetting and
 * changing the password, changing the login phone, logging out, clearing the cache, picking the
 * warning sound, the about screen and feedback. Most steps tap a view, then wait for the reply's
 * toast or for the next screen's intent, and open that screen from the intent so it gets the
 * extras sent to it. Success is usually proven by a later login with the new credentials that
 * starts the home screen.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bralevo.guard.android.agent.activity.AboutActivity;
import com.bralevo.guard.android.agent.activity.AccountManageActivity;
import com.bralevo.guard.android.agent.activity.AgentAllInfoActivity;
import com.bralevo.guard.android.agent.activity.ChangeAgentPhoneFinishWithPwdActivity;
import com.bralevo.guard.android.agent.activity.ChooseMusicActivity;
import com.bralevo.guard.android.agent.activity.ForgetPwdActivity;
import com.bralevo.guard.android.agent.activity.FunctionIntroduceActivity;
import com.bralevo.guard.android.agent.activity.GuideActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.Register1Activity;
import com.bralevo.guard.android.agent.activity.Register2Activity;
import com.bralevo.guard.android.agent.activity.RegisterActivity;
import com.bralevo.guard.android.agent.activity.ResetPwdActivity;
import com.bralevo.guard.android.agent.activity.ResetPwdWithPwdActivity;
import com.bralevo.guard.android.agent.activity.SafeCheckActivity;
import com.bralevo.guard.android.agent.activity.SysSettingActivity;
import com.bralevo.guard.android.agent.activity.UserFeedbackActivity;
import com.bralevo.guard.android.agent.activity.WarningSoundActivity;
import com.bralevo.guard.android.agent.controller.HXSDKHelper;
import com.bralevo.guard.android.agent.utils.DataCleanManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AccountTest extends AppTestBase {

	/**
	 * A number the seed data doesn't register, unlike 13800138000, which the tests use as the seed
	 * account with password 123456.
	 */
	private static final String NEW_PHONE = "13912345678";

	@Test
	public void registerThenTheNewAccountLogsIn() {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.register);
		// Opening the screen from the intent the login screen fired keeps whatever extras the app
		// passed along.
		RegisterActivity reg = open(started(login, RegisterActivity.class), RegisterActivity.class);
		// askCode returns the code the replacement recorded for this number.
		String code = askCode(reg, R.id.register_edit_mobile, NEW_PHONE, R.id.register_btn_code);
		type(reg, R.id.register_edit_code, code);
		((CheckBox) reg.findViewById(R.id.register_agree_clause)).setChecked(true);
		tap(reg, R.id.register_enter);
		Register2Activity reg2 = open(started(reg, Register2Activity.class), Register2Activity.class);
		setPassword(reg2, "abc12345");
		tap(reg2, R.id.register2_btn_register);
		// Registering ends on the login screen, not at home, so the new account is proven by a
		// separate login.
		started(reg2, LoginActivity.class);
		assertTrue(startedHome(login(NEW_PHONE, "abc12345")));
	}

	@Test
	public void registerRefusesATakenPhoneAStaleCodeAndAnUncheckedPhone() {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.register_edit_mobile, "13800138000");
		tap(reg, R.id.register_btn_code);
		// The seed phone is already registered, so asking for a code with it is refused.
		waitForToast("该手机号已注册");
		// This first code goes stale once a second one is asked for on a new register screen;
		// submitting it must give the invalid-code toast and start no screen.
		String stale = askCode(reg, R.id.register_edit_mobile, NEW_PHONE, R.id.register_btn_code);
		RegisterActivity again = open(RegisterActivity.class);
		askCode(again, R.id.register_edit_mobile, NEW_PHONE, R.id.register_btn_code);
		type(again, R.id.register_edit_code, stale);
		((CheckBox) again.findViewById(R.id.register_agree_clause)).setChecked(true);
		tap(again, R.id.register_enter);
		waitForToast("验证码错误或已失效");
		assertNull(shadowOf(again).getNextStartedActivity());

		// Sets the phone on the application directly, skipping verification, to show that the
		// second register step still refuses it and creates no account.
		MyApplication.getInstance().setPhone(NEW_PHONE);
		Register2Activity reg2 = open(Register2Activity.class);
		setPassword(reg2, "abc12345");
		tap(reg2, R.id.register2_btn_register);
		waitForToast("请先验证手机号");
		assertFalse(startedHome(login(NEW_PHONE, "abc12345")));
	}

	/** Register1Activity's register step: a failed request closes its progress dialog. */
	@Test
	public void aFailedRegistrationClosesItsProgressDialog() {
		Register1Activity reg1 = open(Register1Activity.class);
		// Makes the replacement fail requests so the failure path runs.
		server.fail(true);
		reg1.register(NEW_PHONE, "123456", "abc12345");
		// Still showing right after the call: the reply arrives on loopj's thread and is only
		// delivered when waitForToast idles the main looper.
		assertTrue(dialogShowing());
		waitForToast("服务器繁忙，请稍后再试");
		// Checked after the failure toast, so the error path itself must close the dialog.
		assertFalse(dialogShowing());
	}

	/** The get-code button tapped twice before the first reply: the countdown still drops one second a second. */
	@Test
	public void aCodeAskedForTwiceCountsDownOnce() {
		// Run on both screens that have a code button; the forgot-password screen uses the seed
		// phone because that number is registered.
		countsDownOnce(open(RegisterActivity.class), R.id.register_edit_mobile, NEW_PHONE, R.id.register_btn_code);
		countsDownOnce(open(ForgetPwdActivity.class), R.id.forget_edit_mobile, "13800138000", R.id.forget_btn_code);
	}

	/** The phone is typed with a trailing space: the code is asked for and checked with the same number. */
	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.forget_pwd);
		ForgetPwdActivity forget = open(started(login, ForgetPwdActivity.class), ForgetPwdActivity.class);
		// The field gets a trailing space, while askCode looks up the code for the trimmed number.
		type(forget, R.id.forget_edit_code, askCode(forget, R.id.forget_edit_mobile, "13800138000 ", R.id.forget_btn_code));
		tap(forget, R.id.forget_btn_next);
		ResetPwdActivity reset = open(started(forget, ResetPwdActivity.class), ResetPwdActivity.class);
		setPassword(reset, "newpass1");
		// The reset screen uses the same password field and button ids as the second register
		// step, which setPassword relies on.
		tap(reset, R.id.register2_btn_register);
		started(reset, LoginActivity.class);
		// The old password is refused; login() has already waited for that toast, so it is read
		// straight away.
		assertFalse(startedHome(login("13800138000", "123456")));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(startedHome(login("13800138000", "newpass1")));
	}

	@Test
	public void passwordIsChangedWithTheOldOne() {
		signIn();
		AccountManageActivity account = open(AccountManageActivity.class);
		tap(account, R.id.ll_by_pwd);
		ResetPwdWithPwdActivity change = open(started(account, ResetPwdWithPwdActivity.class), ResetPwdWithPwdActivity.class);
		// Wrong old password first; the screen stays open, so only the old password is retyped
		// before the second tap.
		type(change, R.id.ed_pwd, "654321");
		type(change, R.id.ed_newpwd1, "abcdef");
		type(change, R.id.ed_newpwd2, "abcdef");
		tap(change, R.id.resetPwd_next);
		waitForToast("原密码错误");
		type(change, R.id.ed_pwd, "123456");
		tap(change, R.id.resetPwd_next);
		// A successful change sends the user back to log in.
		started(change, LoginActivity.class);
		assertTrue(startedHome(login("13800138000", "abcdef")));
	}

	@Test
	public void passwordIsChangedWithAnSmsCodeToTheAccountsPhone() {
		signIn();
		AccountManageActivity account = open(AccountManageActivity.class);
		tap(account, R.id.ll_by_code);
		SafeCheckActivity check = open(started(account, SafeCheckActivity.class), SafeCheckActivity.class);
		type(check, R.id.ed_tel, "13811110006");
		tap(check, R.id.bt_getCode);
		// Read without waiting: a number other than the account's is refused on the spot, before
		// any request.
		assertEquals("请输入本账号的手机号", ShadowToast.getTextOfLatestToast());
		type(check, R.id.ed_code, askCode(check, R.id.ed_tel, "13800138000", R.id.bt_getCode));
		tap(check, R.id.register_btn_next);
		Intent next = started(check, ResetPwdActivity.class);
		// The account's phone reaches the reset screen as the "tel" extra.
		assertEquals("13800138000", next.getStringExtra("tel"));
		ResetPwdActivity reset = open(next, ResetPwdActivity.class);
		setPassword(reset, "viasms88");
		tap(reset, R.id.register2_btn_register);
		started(reset, LoginActivity.class);
		assertTrue(startedHome(login("13800138000", "viasms88")));
	}

	/** The session has ended: the password and the phone changes open login and close their progress dialog. */
	@Test
	public void passwordAndPhoneChangesAfterTheSessionEndedCloseTheirDialog() {
		signIn();
		// Resetting the replacement after signing in leaves the app holding a session the server
		// no longer has.
		server.reset();
		ResetPwdWithPwdActivity change = open(ResetPwdWithPwdActivity.class);
		type(change, R.id.ed_pwd, "123456");
		type(change, R.id.ed_newpwd1, "abcdef");
		type(change, R.id.ed_newpwd2, "abcdef");
		tap(change, R.id.resetPwd_next);
		// sentToLogin checks both that login is started and that the screen's progress dialog is
		// gone.
		sentToLogin(change);
		// On this screen ed_newpwd1 and ed_newpwd2 hold the new phone twice.
		ChangeAgentPhoneFinishWithPwdActivity phone = open(ChangeAgentPhoneFinishWithPwdActivity.class);
		type(phone, R.id.ed_pwd, "123456");
		type(phone, R.id.ed_newpwd1, "13700001111");
		type(phone, R.id.ed_newpwd2, "13700001111");
		tap(phone, R.id.resetPwd_next);
		sentToLogin(phone);
	}

	@Test
	public void loginPhoneIsChangedFromTheOrganisationsPhoneRow() {
		signIn();
		AgentAllInfoActivity info = open(AgentAllInfoActivity.class);
		tap(info, R.id.agent_info_phone);
		ChangeAgentPhoneFinishWithPwdActivity change = open(started(info, ChangeAgentPhoneFinishWithPwdActivity.class),
				ChangeAgentPhoneFinishWithPwdActivity.class);
		// A wrong password, refused before anything changes.
		type(change, R.id.ed_pwd, "000000");
		type(change, R.id.ed_newpwd1, "13700001111");
		type(change, R.id.ed_newpwd2, "13700001111");
		tap(change, R.id.resetPwd_next);
		waitForToast("密码错误");
		type(change, R.id.ed_pwd, "123456");
		tap(change, R.id.resetPwd_next);
		started(change, LoginActivity.class);
		// After the change the old number is unknown to the server, and the unchanged password now
		// goes with the new number.
		assertFalse(startedHome(login("13800138000", "123456")));
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertTrue(startedHome(login("13700001111", "123456")));
	}

	@Test
	public void logOutClearsTheUserAndEndsTheSession() {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		// Logging in fills the USER preferences, and the quit flow must empty them.
		assertFalse(app.getSharedPreferences("USER", Context.MODE_PRIVATE).getAll().isEmpty());
		SysSettingActivity settings = open(SysSettingActivity.class);
		tap(settings, R.id.quit);
		// The quit button opens a confirmation popup whose confirm view has the id clean.
		tapInPopup(R.id.clean);
		started(settings, LoginActivity.class);
		assertTrue(app.getSharedPreferences("USER", Context.MODE_PRIVATE).getAll().isEmpty());

		// After logout, submitting feedback sends the user to login with the please-log-in toast.
		UserFeedbackActivity feedback = open(UserFeedbackActivity.class);
		type(feedback, R.id.et_content, "退出后提交");
		tap(feedback, R.id.submit);
		started(feedback, LoginActivity.class);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheShowsTheSizeAndRemovesTheFiles() throws IOException {
		// Emptied first so the size shown counts only the file written below.
		DataCleanManager.clearAllCache(RuntimeEnvironment.getApplication());
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/a.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 3 * 1024 = 3072 bytes, which the settings screen shows as 3.00KB.
			out.write(new byte[3 * 1024]);
		}
		SysSettingActivity settings = open(SysSettingActivity.class);
		assertEquals("3.00KB", text(settings, R.id.tv_huancun));
		tap(settings, R.id.clean);
		// The clean button also asks for confirmation in a popup, whose confirm view has the same
		// id.
		tapInPopup(R.id.clean);
		assertFalse(cached.exists());
		// The label is refreshed after clearing and reads 0KB, not 0.00KB.
		assertEquals("0KB", text(settings, R.id.tv_huancun));
	}

	@Test
	public void warningSoundIsChosenFromTheNotificationRingtones() {
		Robolectric.setupContentProvider(Ringtones.class, "media");
		// Gives every MediaPlayer data source a 1000 ms clip with no preparation delay, so
		// playback of a listed sound has media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SysSettingActivity settings = open(SysSettingActivity.class);
		tap(settings, R.id.sound);
		WarningSoundActivity sound = open(started(settings, WarningSoundActivity.class), WarningSoundActivity.class);
		assertEquals("默认", text(sound, R.id.tv_sound));
		tap(sound, R.id.ll_sound);
		// The sound row starts the picker for a result, so the result is handed back by hand
		// below.
		ShadowActivity.IntentForResult pick = shadowOf(sound).getNextStartedActivityForResult();
		assertEquals(ChooseMusicActivity.class.getName(), pick.intent.getComponent().getClassName());
		ChooseMusicActivity music = open(pick.intent, ChooseMusicActivity.class);
		ListView list = (ListView) music.findViewById(R.id.ring_lv);
		// One row more than the provider's two titles; position 2 is the second title, with _id 2.
		assertEquals(3, list.getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
		Intent result = shadowOf(music).getResultIntent();
		assertEquals("鸟鸣", result.getStringExtra("clock"));
		// The chosen list position, 2, is saved under "ring" in the "ring" preferences.
		assertEquals(2, music.getSharedPreferences("ring", Context.MODE_PRIVATE).getInt("ring", 0));
		// The notifier now points at the provider's base URI joined with _id 2.
		assertEquals(Uri.parse("content://media/internal/audio/media/2"), HXSDKHelper.getInstance().getNotifier().myUrl);
		// Delivers the picker's result to the waiting screen, as returning from it would.
		shadowOf(sound).receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals("鸟鸣", text(sound, R.id.tv_sound));
		// A fresh screen shows the choice too, so it comes from what was saved, not only from the
		// result.
		assertEquals("鸟鸣", text(open(WarningSoundActivity.class), R.id.tv_sound));
	}

	/** The device's notification sounds (MediaStore's internal audio), which RingtoneManager lists. */
	public static class Ringtones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only internal-audio queries get rows, so the two titles are listed once even if
			// other audio is queried.
			String[] titles = uri.toString().contains("/internal/") ? new String[] { "叮咚", "鸟鸣" } : new String[0];
			for (int i = 0; i < titles.length; i++) {
				// Rows follow whatever columns the caller asks for.
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// _id is the 1-based row index, any title column gets the title, and every
					// other column gets the internal media base URI; joined with _id that gives
					// .../media/2 for the second title.
					row[c] = projection[c].equals("_id") ? (Object) (i + 1)
							: projection[c].startsWith("title") ? titles[i] : "content://media/internal/audio/media";
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider ready. The remaining methods are stubs; only query supplies
			// data.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aboutSharesAndOpensTheGuideAndTheIntroduction() {
		AboutActivity about = open(AboutActivity.class);
		tap(about, R.id.title_bar_btn_search);
		// Sharing goes through a chooser whose EXTRA_INTENT is the send intent carrying the
		// subject and text.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("示例应用", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.app.example/"));

		tap(about, R.id.function_introduce);
		FunctionIntroduceActivity intro = open(started(about, FunctionIntroduceActivity.class), FunctionIntroduceActivity.class);
		assertEquals("功能介绍", text(intro, R.id.title_textView));

		tap(about, R.id.ll_welcome);
		GuideActivity guide = open(started(about, GuideActivity.class), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Moves to the last guide page before tapping start.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		tap(guide, R.id.btn_start);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		signIn();
		UserFeedbackActivity feedback = open(UserFeedbackActivity.class);
		tap(feedback, R.id.submit);
		// Read without waiting: empty feedback is refused on the spot.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_content, "希望增加请假功能");
		tap(feedback, R.id.submit);
		waitForToast("感谢您的反馈");
		// A successful submit closes the feedback screen.
		assertTrue(feedback.isFinishing());
	}

	private static void signIn() {
		// Asserted here so a broken seed login fails at this point, not later in the test.
		assertTrue(startedHome(login("13800138000", "123456")));
	}

	private static String askCode(Activity screen, int phoneId, String phone, int buttonId) {
		// Cleared so a toast from an earlier request cannot satisfy the wait below.
		ShadowToast.reset();
		type(screen, phoneId, phone);
		tap(screen, buttonId);
		waitForToast("验证码已发送");
		// Trimmed to match the number the app sends, as the trailing-space test relies on.
		return server.lastCode(phone.trim());
	}

	private static void countsDownOnce(Activity screen, int phoneId, String phone, int buttonId) {
		ShadowToast.reset();
		type(screen, phoneId, phone);
		tap(screen, buttonId);
		// The second tap comes before the first reply has arrived.
		tap(screen, buttonId);
		// Both requests have been answered once two toasts have shown.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		long start = System.currentTimeMillis();
		// Waits until the digits in the button text reach 53 or below and requires at least 4.5 s
		// for that. A countdown started twice would step faster and get there sooner.
		waitFor(() -> Integer.parseInt(text(screen, buttonId).replaceAll("\\D", "")) <= 53);
		assertTrue(System.currentTimeMillis() - start >= 4500);
	}

	private static void setPassword(Activity screen, String pwd) {
		// Register2Activity and ResetPwdActivity share these field ids.
		type(screen, R.id.register2_edit_pwd1, pwd);
		type(screen, R.id.register2_edit_pwd2, pwd);
	}

	private static void tapInPopup(int id) {
		// Clicks inside the most recent popup window; performClick must report that a listener
		// ran.
		assertTrue(popup().getContentView().findViewById(id).performClick());
	}
}
