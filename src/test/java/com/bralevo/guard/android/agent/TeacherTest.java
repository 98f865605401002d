/*
 * Drives the teacher screens under Robolectric against the server behind the base class's api and
 * server helpers, logged in with school "1" and an agent name set before each test. Many tests
 * first call hireTen, moving teachers 9 to 18 into school 1; that makes thirteen teachers, so
 * lists need a second page after their first ten rows. Screens are opened from the intents their
 * predecessors start, and helpers such as follow, tapRow, failOnce, refresh and confirmDelete wrap
 * the repeated steps. Several tests also rebind a recycled row view to check that adapters reset
 * it.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.AddTeacherActivity;
import com.bralevo.guard.android.agent.activity.AddTeacherOneActivity;
import com.bralevo.guard.android.agent.activity.DelTeacherActivity;
import com.bralevo.guard.android.agent.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.agent.activity.EducationActivity;
import com.bralevo.guard.android.agent.activity.EducationExperienceActivity;
import com.bralevo.guard.android.agent.activity.EducationExperienceDetailActivity;
import com.bralevo.guard.android.agent.activity.EducationHonorActivity;
import com.bralevo.guard.android.agent.activity.EducationZiliActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.InviteTeacherActivity;
import com.bralevo.guard.android.agent.activity.NoTeacherInfoActivity;
import com.bralevo.guard.android.agent.activity.SaosaoActivity;
import com.bralevo.guard.android.agent.activity.SearchTeacherActivity;
import com.bralevo.guard.android.agent.activity.SearchTeacherWithHisActivity;
import com.bralevo.guard.android.agent.activity.TeacherAllScheduledActivity;
import com.bralevo.guard.android.agent.activity.TeacherDetailActivity;
import com.bralevo.guard.android.agent.activity.TeacherIntroduceActivity;
import com.bralevo.guard.android.agent.activity.TeacherManageActivity;
import com.bralevo.guard.android.agent.fragment.FragmentScenery;
import com.bralevo.guard.android.agent.qr_codescan.MipcaActivityCapture;
import com.bralevo.guard.android.agent.ui.XCFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class TeacherTest extends AppTestBase {

	@Before
	public void signIn() {
		assertTrue(startedHome(login("13800138000", "123456")));
		MyApplication.getInstance().setSchoolID("1");
		// The agent name set here is what the teacher detail shows in its agent field.
		MyApplication.getInstance().setAgentName("阳光第一小学");
	}

	@Test
	public void settingsTabOpensTheTeacherListWhichOpensATeacher() {
		HomeActivity home = open(HomeActivity.class);
		// Home may start other screens too, so started intents are drained until the teacher
		// list's appears. If none matches, next becomes null and the loop throws.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentScenery) {
				assertTrue(f.getView().findViewById(R.id.teacher_manage).performClick());
			}
		}
		Intent next;
		do {
			next = shadowOf(home).getNextStartedActivity();
		} while (!TeacherManageActivity.class.getName().equals(next.getComponent().getClassName()));
		TeacherManageActivity screen = open(next, TeacherManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		// School 1 has three teachers, fewer than a page, so the footer offers no more.
		waitFor(() -> rows(list) == 3);
		View first = row(list, 1);
		assertEquals("王丽华", text(first, R.id.check_name));
		assertEquals("13811110001", text(first, R.id.check_phone));
		assertEquals("班主任", text(first, R.id.student_class));
		assertFalse(canLoadMore(list));
		// Position 0 is the header, so position 2 is the second teacher.
		Intent detail = tapRow(screen, list, 2, TeacherDetailActivity.class);
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("李建国", detail.getStringExtra("name"));
	}

	@Test
	public void teacherListLoadsTheNextPageOnceAndThenStops() {
		// Three teachers plus ten hired make thirteen: a page of ten, then a page of three.
		hireTen();
		TeacherManageActivity screen = open(TeacherManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 10);
		assertTrue(canLoadMore(list));
		failOnce(list);
		// Scrolling to position 10 and laying the list out moves it away from the top, so its last
		// child view on screen is the footer.
		list.setSelection(10);
		assertTrue(shownFrom(list) > 0);
		// The footer's first child is the load-more control, clicked directly.
		assertTrue(((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick());
		waitFor(() -> rows(list) == 13);
		// After the three new rows arrive, the list must still be scrolled, not jumped back to the
		// top.
		assertTrue(shownFrom(list) > 0);
		assertEquals("邓超", name(list, 13));
		// The second page held three rows, fewer than ten, so loading stops there.
		assertFalse(canLoadMore(list));
		assertEquals("18", tapRow(screen, list, 13, TeacherDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void searchForARoleOpensItsListWhichLoadsMoreOpensAndDeletesBySwipe() {
		hireTen();
		SearchTeacherWithHisActivity search = open(SearchTeacherWithHisActivity.class);
		type(search, R.id.query, "班");
		tap(search, R.id.search_btn);
		ListView found = search.findViewById(R.id.searchStudentLst);
		// "班" matches one role row.
		waitFor(() -> rows(found) == 1);
		Intent role = tapRow(search, found, 1, TeacherAllScheduledActivity.class);
		assertEquals("班主任", role.getStringExtra("type"));
		TeacherAllScheduledActivity screen = open(role, TeacherAllScheduledActivity.class);
		ListView list = screen.findViewById(R.id.xlst);
		// Teacher 1 and the ten hired teachers share that role. Eleven teachers make a full page
		// of ten plus one more.
		waitFor(() -> rows(list) == 10);
		assertEquals("王丽华", name(list, 1));
		failOnce(list);
		loadMore(list);
		waitFor(() -> rows(list) == 11);
		assertEquals("吴敏", name(list, 2));
		assertEquals("邓超", name(list, 11));
		Intent detail = tapRow(screen, list, 11, TeacherDetailActivity.class);
		assertEquals("18", detail.getStringExtra("id"));
		assertEquals("邓超", detail.getStringExtra("name"));
		// Swipe-deleting row 11 removes the last teacher, id 18.
		swipeMenu(list, 11);
		waitForToast("删除成功");
		assertEquals(10, rows(list));
		assertFalse(api("organization/myTeacher", "schoolID", "1").toString().contains("邓超"));
		refresh(list);
		// After the header reload, the ten left exactly fill a page, so the footer still offers
		// more.
		assertEquals(10, rows(list));
		assertTrue(canLoadMore(list));
		// Deleting the other ten through the api leaves the role empty, and the next reload shows
		// no rows.
		assertEquals("0", api("organization/deleteTeacher", "schoolID", "1", "teacherIDJSON", "1,9,10,11,12,13,14,15,16,17").optString("code"));
		refresh(list);
		assertEquals(0, rows(list));
	}

	@Test
	public void searchWithHistoryOpensTheTeacherByNameAndShowsTheNewestWords() {
		SharedPreferences words = RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE);
		// Preset history shows whether new searches append to it.
		words.edit().putString("history", "大王,").commit();
		SearchTeacherWithHisActivity search = open(SearchTeacherWithHisActivity.class);
		type(search, R.id.query, "无此人");
		tap(search, R.id.search_btn);
		waitForToast("无搜索结果请重新搜索");
		type(search, R.id.query, "王");
		tap(search, R.id.search_btn);
		ListView list = search.findViewById(R.id.searchStudentLst);
		waitFor(() -> rows(list) == 1);
		Intent detail = tapRow(search, list, 1, TeacherDetailActivity.class);
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("王丽华", detail.getStringExtra("name"));
		// Ten old words go in front of the existing history. The flow shows the ten newest, with
		// the newest search, "王", as the last chip.
		words.edit().putString("history", "旧,旧,旧,旧,旧,旧,旧,旧,旧,旧," + words.getString("history", "")).commit();
		XCFlowLayout history = open(SearchTeacherWithHisActivity.class).findViewById(R.id.flowlayout);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(10, history.getChildCount());
		assertEquals("王", ((TextView) history.getChildAt(9)).getText().toString());
		// The teacher row view is kept before a role search replaces the list contents.
		View teacherRow = row(list, 1);
		type(search, R.id.query, "班");
		tap(search, R.id.search_btn);
		waitFor(() -> "班主任".equals(text(row(list, 1), R.id.check_name)));
		// Rebinding that view to a role row must clear the phone it showed before.
		View reused = list.getAdapter().getView(1, teacherRow, list);
		assertEquals("a reused row keeps no teacher's phone", "", text(reused, R.id.check_phone));
	}

	@Test
	public void searchResultsLoadMoreAndOpenTheTappedTeacher() {
		hireTen();
		SearchTeacherWithHisActivity search = open(SearchTeacherWithHisActivity.class);
		// The phone prefix matches all thirteen teachers, so a second page of three follows the
		// first ten.
		type(search, R.id.query, "1381111");
		tap(search, R.id.search_btn);
		ListView list = search.findViewById(R.id.searchStudentLst);
		waitFor(() -> rows(list) == 10);
		failOnce(list);
		loadMore(list);
		waitFor(() -> rows(list) == 13);
		// Row 12 is the next-to-last teacher, id 17.
		Intent detail = tapRow(search, list, 12, TeacherDetailActivity.class);
		assertEquals("17", detail.getStringExtra("id"));
		assertEquals("唐欣", detail.getStringExtra("name"));
	}

	@Test
	public void teacherPickerLoadsMoreSearchesByItsButtonAndReturnsTheChoice() {
		hireTen();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTeacherActivity.class)
				.putExtra("title", "添加班主任 ").putExtra("teacherType", "headermaster");
		ActivityController<SearchTeacherActivity> controller = Robolectric.buildActivity(SearchTeacherActivity.class, intent).setup();
		SearchTeacherActivity picker = controller.get();
		ListView list = picker.findViewById(R.id.Xlst);
		waitFor(() -> rows(list) == 10);
		type(picker, R.id.query, "138");
		tap(picker, R.id.search_btn);
		// A search shows all thirteen matches at once, with no footer.
		waitFor(() -> rows(list) == 13);
		assertFalse(canLoadMore(list));
		// Restarting the screen drops the search and reloads page one of the unfiltered list.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> rows(list) == 10);
		assertTrue(canLoadMore(list));
		failOnce(list);
		loadMore(list);
		waitFor(() -> rows(list) == 13);
		assertEquals("王丽华", name(list, 1));
		assertEquals("邓超", name(list, 13));
		type(picker, R.id.query, "无此人");
		tap(picker, R.id.search_btn);
		waitFor(() -> rows(list) == 0);
		type(picker, R.id.query, "李");
		tap(picker, R.id.search_btn);
		waitFor(() -> rows(list) == 1);
		// Tapping a row must finish the picker with RESULT_OK and the teacher's name and id.
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("李建国", shadowOf(picker).getResultIntent().getStringExtra("name"));
		assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("teacherId"));
	}

	@Test
	public void teacherPickerStopsLoadingAtAnEmptyPage() {
		// Adding ids 9 to 15 brings school 1 to exactly ten teachers (3 + 7), one full first page.
		// The screen therefore still offers more, and the next page comes back empty.
		for (int id = 9; id <= 15; id++) {
			assertEquals("0", api("organization/addTeacher", "schoolID", "1", "teacherID", "" + id).optString("code"));
		}
		ListView list = open(with(SearchTeacherActivity.class, "title", "添加班主任 "), SearchTeacherActivity.class).findViewById(R.id.Xlst);
		waitFor(() -> rows(list) == 10);
		loadMore(list);
		waitFor(() -> !dialogShowing());
		// The empty page ends loading without changing the ten rows.
		assertFalse(canLoadMore(list));
		assertEquals(10, rows(list));
	}

	@Test
	public void teacherDetailShowsTheTeacherEducationHonoursAndQrCode() {
		TeacherDetailActivity detail = openDetail();
		assertEquals("王丽华", detail.<TextView>findViewById(R.id.title_textView).getText().toString());
		assertEquals("女", text(detail, R.id.tv_sex));
		assertEquals("13811110001", text(detail, R.id.tv_phone));
		assertEquals("班主任", text(detail, R.id.tv_job));
		assertEquals("一年级一班", text(detail, R.id.tv_class));
		// Must match the agent name set in signIn.
		assertEquals("阳光第一小学", text(detail, R.id.tv_agent));
		EducationActivity education = follow(detail, R.id.ll_bg, EducationActivity.class);
		ListView schools = education.findViewById(R.id.check_class_detail_lst);
		waitFor(() -> rows(schools) == 2);
		assertEquals("北京师范大学", text(row(schools, 1), R.id.tv_school));
		assertEquals("汉语言文学", text(row(schools, 1), R.id.tv_major));
		assertEquals("本科", text(row(schools, 1), R.id.tv_education));
		EducationHonorActivity honours = follow(detail, R.id.ll_huojiang, EducationHonorActivity.class);
		ListView awards = honours.findViewById(R.id.check_class_detail_lst);
		waitFor(() -> rows(awards) == 2);
		assertEquals("海淀区优秀班主任", text(row(awards, 1), R.id.tv_name));
		assertEquals("2016-09-10", text(row(awards, 1), R.id.tv_time));
		// The teacher QR screen receives the teacher's phone, the value shown in tv_phone, as its
		// url extra.
		tap(detail, R.id.ll_qrcode);
		Intent qr = shadowOf(detail).getNextStartedActivity();
		assertEquals(SaosaoActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("13811110001", qr.getStringExtra("url"));
	}

	@Test
	public void profilePageShowsYearsExperienceAndIntroduction() {
		TeacherDetailActivity detail = openDetail();
		EducationZiliActivity profile = follow(detail, R.id.ll_exp, EducationZiliActivity.class);
		assertEquals("12", text(profile, R.id.tv_time));
		EducationExperienceActivity jobs = follow(profile, R.id.ll_workExp, EducationExperienceActivity.class);
		ListView list = jobs.findViewById(R.id.education_experience);
		waitFor(() -> rows(list) == 1);
		assertEquals("海淀实验小学", text(row(list, 1), R.id.tv_school));
		assertEquals("2012-08至2018-07", text(row(list, 1), R.id.tv_time));
		Intent one = tapRow(jobs, list, 1, EducationExperienceDetailActivity.class);
		EducationExperienceDetailActivity job = open(one, EducationExperienceDetailActivity.class);
		// The detail screen loads asynchronously, so the test waits for the school field before
		// reading the others.
		waitFor(() -> text(job, R.id.tv_school).length() > 0);
		assertEquals("语文教师", text(job, R.id.tv_zhineng));
		assertEquals("三年级二班", text(job, R.id.tv_class));
		assertEquals("担任班主任六年，带班参加区朗诵比赛获一等奖。", text(job, R.id.tv_introduce));
		TeacherIntroduceActivity intro = follow(profile, R.id.ll_techang, TeacherIntroduceActivity.class);
		assertEquals("语文教学注重阅读习惯的养成，善于和家长沟通，所带班级多次获评优秀班集体。", text(intro, R.id.tv_introduce));
	}

	@Test
	public void workExperienceRowsStillOpenAfterAFailedReload() {
		ActivityController<EducationExperienceActivity> c = Robolectric.buildActivity(EducationExperienceActivity.class,
				with(EducationExperienceActivity.class, "teacherID", "1")).setup();
		ListView list = c.get().findViewById(R.id.education_experience);
		waitFor(() -> rows(list) == 1);
		// With the server failing, restarting the screen reloads it, and that request fails.
		server.fail(true);
		c.pause().stop().restart().start().resume();
		waitFor(() -> !dialogShowing());
		// The row loaded earlier must still open its detail with id "1". A failed reload keeps the
		// earlier rows and their ids.
		assertEquals("1", tapRow(c.get(), list, 1, EducationExperienceDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void addTeacherByPhoneShowsTheTeacherAndAddsThemOnce() {
		AddTeacherActivity add = open(AddTeacherActivity.class);
		// An empty phone and a seven-digit phone are both refused, each with its own toast.
		tap(add, R.id.submit);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_phone, "1381111");
		tap(add, R.id.submit);
		assertEquals("手机号码格式不正确请重新输入", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_phone, "13811110006");
		tap(add, R.id.submit);
		Intent found = waitForStarted(add);
		assertEquals(AddTeacherOneActivity.class.getName(), found.getComponent().getClassName());
		AddTeacherOneActivity one = open(found, AddTeacherOneActivity.class);
		assertEquals("赵磊", text(one, R.id.tv_name));
		// The found teacher's phone is shown split, with the first three and the last four digits
		// in separate fields.
		assertEquals("138", text(one, R.id.tv_phone1));
		assertEquals("0006", text(one, R.id.tv_phone3));
		assertEquals("北京体育大学", text(one, R.id.tv_university));
		tap(one, R.id.submit);
		waitForToast("添加成功");
		assertTrue(one.isFinishing());
		// The found screen's result code is handed back with no data, and the add screen must
		// finish on it.
		shadowOf(add).receiveResult(found, shadowOf(one).getResultCode(), null);
		assertTrue(add.isFinishing());
		assertTrue(api("organization/myTeacher", "schoolID", "1").toString().contains("赵磊"));
		// Opening the found screen again with the same intent and submitting is refused, because
		// the teacher is already in the school. The screen stays open.
		AddTeacherOneActivity again = open(found, AddTeacherOneActivity.class);
		tap(again, R.id.submit);
		waitForToast("该老师已在本校");
		assertFalse(again.isFinishing());
	}

	@Test
	public void unknownPhoneLeadsToInvitingTheTeacher() {
		AddTeacherActivity add = open(AddTeacherActivity.class);
		type(add, R.id.et_phone, "13912345678");
		tap(add, R.id.submit);
		// A phone unknown to the server leads to the no-teacher screen instead of the found one.
		Intent none = waitForStarted(add);
		assertEquals(NoTeacherInfoActivity.class.getName(), none.getComponent().getClassName());
		InviteTeacherActivity invite = follow(open(none, NoTeacherInfoActivity.class), R.id.invite_teacher,
				InviteTeacherActivity.class);
		type(invite, R.id.editText1, "13811110001");
		tap(invite, R.id.submit);
		// Inviting an already registered phone is refused, and the invite screen stays open.
		waitForToast("该手机号已注册，请直接添加");
		assertFalse(invite.isFinishing());
		type(invite, R.id.editText1, "13912345678");
		tap(invite, R.id.submit);
		waitForToast("邀请成功");
		assertTrue(invite.isFinishing());
	}

	@Test
	public void scanningATeachersQrCodeFillsInTheirPhone() throws Exception {
		AddTeacherActivity add = open(AddTeacherActivity.class);
		tap(add, R.id.ll_saosao);
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture capture = open(scan, MipcaActivityCapture.class);
		// A plain white picture holds no code, so the scanner toasts and stays open.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		pickPicture(capture, blank);
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());
		// A 300-pixel code from the app's own generator, encoding a phone, must make the scanner
		// finish with RESULT_OK.
		pickPicture(capture, SaosaoActivity.createQRCode("13811110007", 300));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The scanner's result intent, handed to the add screen, fills its phone field.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("13811110007", text(add, R.id.et_phone));
	}

	@Test
	public void tickedTeachersAreDeletedAfterConfirming() {
		hireTen();
		// With the server failing while the delete screen loads, it has no rows. Submitting still
		// toasts that a teacher must be chosen.
		server.fail(true);
		DelTeacherActivity failed = open(DelTeacherActivity.class);
		waitFor(() -> !dialogShowing());
		tap(failed, R.id.submit);
		assertEquals("请选择老师!", ShadowToast.getTextOfLatestToast());
		server.fail(false);
		DelTeacherActivity screen = open(DelTeacherActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 13);
		tap(screen, R.id.submit);
		assertEquals("请选择老师!", ShadowToast.getTextOfLatestToast());
		// Rows 2, 3 and 13 hold ids 2, 3 and 18, sent in list order. Thirteen minus three leaves
		// ten rows.
		list.performItemClick(row(list, 2), 2, 2);
		list.performItemClick(row(list, 3), 3, 3);
		list.performItemClick(row(list, 13), 13, 13);
		tap(screen, R.id.submit);
		Intent confirm = shadowOf(screen).getNextStartedActivity();
		assertEquals("2,3,18", confirm.getStringExtra("idJSON"));
		confirmDelete(screen, confirm);
		waitFor(() -> rows(list) == 10);
		assertEquals("王丽华", name(list, 1));
	}

	@Test
	public void swipeDeleteInTheTeacherListAsksAndReloads() {
		TeacherManageActivity screen = open(TeacherManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 3);
		// Row 3 is the third teacher, so the confirmation carries only id "3".
		swipeMenu(list, 3);
		Intent confirm = shadowOf(screen).getNextStartedActivity();
		assertEquals("3", confirm.getStringExtra("idJSON"));
		confirmDelete(screen, confirm);
		waitFor(() -> rows(list) == 2);
		assertFalse(api("organization/myTeacher", "schoolID", "1").toString().contains("张伟"));
	}

	@Test
	public void teacherScreensCloseTheirProgressDialogOnARefusalOrWithoutSession() {
		// An unknown school id gets the picker's request refused. Its toast must show and its
		// progress dialog must be closed.
		MyApplication.getInstance().setSchoolID("99");
		open(with(SearchTeacherActivity.class, "title", "添加班主任 "), SearchTeacherActivity.class);
		waitForToast("学校不存在");
		assertFalse(dialogShowing());
		MyApplication.getInstance().setSchoolID("1");
		// After the reset, each listed screen must send the user to login. The search screen sends
		// nothing until a query is submitted.
		server.reset();
		sentToLogin(open(TeacherManageActivity.class));
		sentToLogin(open(DelTeacherActivity.class));
		sentToLogin(open(with(SearchTeacherActivity.class, "title", "添加班主任 "), SearchTeacherActivity.class));
		sentToLogin(open(with(TeacherAllScheduledActivity.class, "type", "班主任"), TeacherAllScheduledActivity.class));
		sentToLogin(open(with(EducationActivity.class, "teacherID", "1"), EducationActivity.class));
		sentToLogin(open(with(EducationHonorActivity.class, "teacherID", "1"), EducationHonorActivity.class));
		sentToLogin(open(with(EducationExperienceActivity.class, "teacherID", "1"), EducationExperienceActivity.class));
		sentToLogin(open(with(EducationExperienceDetailActivity.class, "id", "1"), EducationExperienceDetailActivity.class));
		SearchTeacherWithHisActivity search = open(SearchTeacherWithHisActivity.class);
		type(search, R.id.query, "王");
		tap(search, R.id.search_btn);
		sentToLogin(search);
	}

	/**
	 * Takes the intent the caller already fetched, so the caller can check idJSON first. This
	 * checks the type and prompt, confirms, waits for the success toast and hands the dialog's
	 * result code back with no data.
	 */
	private static void confirmDelete(Activity caller, Intent confirm) {
		assertEquals("delTeacher", confirm.getStringExtra("type"));
		DialogDelStudentActivity dialog = open(confirm, DialogDelStudentActivity.class);
		assertEquals("是否删除教职员？", text(dialog, R.id.tv_tishiyu));
		tap(dialog, R.id.yes_bind);
		waitForToast("删除成功");
		assertTrue(dialog.isFinishing());
		shadowOf(caller).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);
	}

	private static TeacherDetailActivity openDetail() {
		// Opens teacher 1 with both id and name extras, returning once the name field shows the
		// loaded reply.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class)
				.putExtra("id", "1").putExtra("name", "王丽华");
		TeacherDetailActivity detail = open(intent, TeacherDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_name).length() > 0);
		return detail;
	}

	/** Taps a row of the screen and opens the screen it starts. */
	private static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
		// Works for any clickable view, not just list rows. The screen started must be exactly
		// cls, and it is opened from that intent.
		tap(from, id);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(next, cls);
	}

	/** Taps the list row at that position (header = 0) and returns the screen it started. */
	private static Intent tapRow(Activity screen, ListView list, int position, Class<? extends Activity> cls) {
		// The id passed equals the position, and the assertion fails when no listener handled the
		// click.
		assertTrue(list.performItemClick(row(list, position), position, position));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A page that fails to load leaves the footer ready, and the next tap asks for that page again. */
	private static void failOnce(ListView list) {
		// Unlike failedLoadMore in the student tests, this waits for the progress dialog to close
		// rather than settling.
		server.fail(true);
		loadMore(list);
		waitFor(() -> !dialogShowing());
		// The footer is the last row. Its hint text showing again means it is ready for the retry.
		assertEquals("查看更多", ((TextView) ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0)).getText().toString());
		server.fail(false);
	}

	/** Taps the list's header, which reloads it from the first page. */
	private static void refresh(ListView list) {
		// The header sits at position 0, and its first child is the refresh control. Once the
		// dialog closes, the first page has been fetched again.
		assertTrue(((ViewGroup) row(list, 0)).getChildAt(0).performClick());
		waitFor(() -> !dialogShowing());
	}

	/** Lays the list out as tall as a phone screen shows it and returns its first shown position. */
	private static int shownFrom(ListView list) {
		// Measuring and laying out at a fixed 480 by 400 makes the first visible position reflect
		// any scroll applied with setSelection.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		return list.getFirstVisiblePosition();
	}

	private static Intent with(Class<? extends Activity> cls, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
	}

	/** Hands a picture to the scanner as if it had been chosen in the album. */
	private static void pickPicture(Activity capture, Bitmap picture) throws Exception {
		// The album button must start a GET_CONTENT intent. The picture is written to a temp PNG
		// and returned as that intent's data Uri for the scanner to decode.
		tap(capture, R.id.tv_album);
		Intent album = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File file = File.createTempFile("qrcode", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(capture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Adds the ten teachers who are in no school (ids 9-18, all 班主任) to school 1. */
	private static void hireTen() {
		// Ids 9 to 18 inclusive are ten teachers, and each add must answer with code "0".
		for (int id = 9; id <= 18; id++) {
			assertEquals("0", api("organization/addTeacher", "schoolID", "1", "teacherID", String.valueOf(id)).optString("code"));
		}
	}

	/**
	 * getItemAtPosition counts the header, so position 1 is the first teacher. Items must be
	 * HashMaps with a "name" entry; any other item type fails the unchecked cast with a
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static String name(ListView list, int position) {
		return ((HashMap<String, Object>) list.getItemAtPosition(position)).get("name").toString();
	}
}
