/*
 * Robolectric tests drive the history screens: the former-student and former-teacher lists, their
 * class, time and job filters, paging through the list footer, and the home search screen with its
 * hot words and stored search history. Most tests sign in through signIn, which logs in first and
 * then sets school "1". They read list contents through rows, which waits until the list has an
 * adapter and the latest dialog has closed. Filters are chosen from the right-button popup through
 * filter. Tests that filter keep an ActivityController and cycle it pause/stop/restart/resume
 * before reading the rows again. server.fail switches request failures on and off, to check that a
 * failed page or search leaves the shown rows in place.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.AttendanceActivity;
import com.bralevo.guard.android.agent.activity.AttendanceHistoryActivity;
import com.bralevo.guard.android.agent.activity.DelStudentHistoryClassActivity;
import com.bralevo.guard.android.agent.activity.HistoryActivity;
import com.bralevo.guard.android.agent.activity.HistoryChooseClassActivity;
import com.bralevo.guard.android.agent.activity.HistoryStudentActivity;
import com.bralevo.guard.android.agent.activity.HistoryStudentDetailActivity;
import com.bralevo.guard.android.agent.activity.HistoryTeacherActivity;
import com.bralevo.guard.android.agent.activity.ImageTimeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.SaosaoActivity;
import com.bralevo.guard.android.agent.activity.SearchActivity;
import com.bralevo.guard.android.agent.activity.SearchActivity1;
import com.bralevo.guard.android.agent.activity.TeacherDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends AppTestBase {

	@Test
	public void formerStudentOpensWithDetailAndClasses() {
		// The school ID is set before the menu opens, so every request the history screens make
		// targets school 1.
		HistoryActivity menu = signedIn(HistoryActivity.class);
		tap(menu, R.id.student_history);
		// started returns the intent the tap launched, and open builds the activity from that
		// intent, so the list gets the extras the menu passed.
		HistoryStudentActivity list = open(started(menu, HistoryStudentActivity.class), HistoryStudentActivity.class);
		assertEquals(List.of("王小刚 一年级一班"), rows(list));
		// Position 1 is the first data row, because rows treats position 0 as a header.
		list.<ListView>findViewById(R.id.Xlst).performItemClick(null, 1, 1);
		Intent detail = started(list, HistoryStudentDetailActivity.class);
		assertEquals("王小刚", detail.getStringExtra("name"));
		HistoryStudentDetailActivity one = open(detail, HistoryStudentDetailActivity.class);
		waitFor(() -> text(one, R.id.tv_name).equals("王小刚"));
		assertEquals("退学", text(one, R.id.tv_state));
		assertEquals("20240003", text(one, R.id.tv_dangan));
		tap(one, R.id.ll_qrcode);
		assertEquals("3", started(one, SaosaoActivity.class).getStringExtra("url"));
		tap(one, R.id.ll_class);
		DelStudentHistoryClassActivity classes = open(started(one, DelStudentHistoryClassActivity.class),
				DelStudentHistoryClassActivity.class);
		ListView lv = classes.findViewById(R.id.class_list);
		// The class list fills after its reply arrives, so the test polls for an adapter before
		// building row 0 by hand.
		waitFor(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("一年级一班", text(row, R.id.tv_class));
		// The time cell joins the start and end of the membership with 至, and seconds are kept.
		assertEquals("2024-09-01 08:00:00至2025-01-15 10:00:00", text(row, R.id.tv_time));
		assertEquals("退学", text(row, R.id.tv_state));
	}

	/** 张小明 finishes a second class today; the class and time filters each keep one of the two leavers. */
	@Test
	public void formerStudentsFilteredByClassAndByTime() {
		signIn();
		// The new class gets student 1, whose id comes back in data.id and is used to end that
		// membership below.
		JSONObject added = api("organization/addClass", "schoolID", "1", "name", "二年级一班", "studentIDjson", "1");
		assertEquals("0", added.optString("code"));
		String cls = added.optJSONObject("data").optString("id");
		// State "2" ends the student's place in the new class, so the former-student list then has
		// two leavers.
		assertEquals("0", api("organization/NotdivideClass", "classID", cls, "studentIDjson", "1", "state", "2").optString("code"));
		ActivityController<HistoryStudentActivity> c = Robolectric.buildActivity(HistoryStudentActivity.class).setup();
		HistoryStudentActivity list = c.get();
		assertEquals(2, rows(list).size());

		Intent pick = filter(list, R.id.filter_class, HistoryChooseClassActivity.class);
		HistoryChooseClassActivity classes = open(pick, HistoryChooseClassActivity.class);
		ListView lv = classes.findViewById(R.id.xlst);
		// The chooser has four adapter positions, and position 2 holds the class added above.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		assertEquals("二年级一班", text(lv.getAdapter().getView(2, null, lv), R.id.tv_className));
		lv.performItemClick(null, 2, 2);
		// Picking a class finishes the chooser and returns to the list.
		assertTrue(classes.isFinishing());
		// The list is cycled through restart and resume so it reloads with the chosen class before
		// rows reads it.
		c.pause().stop().restart().resume();
		assertEquals(List.of("张小明 二年级一班"), rows(list));

		ImageTimeActivity time = open(filter(list, R.id.filter_time, ImageTimeActivity.class), ImageTimeActivity.class);
		// DatePicker months are zero-based: month 1 is February, so a begin of 2025-02-01 after an
		// end of 2025-01-31 must raise the toast below.
		pickDate(time, R.id.beginTime, 2025, 1, 1);
		pickDate(time, R.id.endTime, 2025, 0, 31);
		tap(time, R.id.find);
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		// Moving the begin date to 2025-01-01 makes the range valid, so find closes the time
		// screen.
		pickDate(time, R.id.beginTime, 2025, 0, 1);
		tap(time, R.id.find);
		assertTrue(time.isFinishing());
		c.pause().stop().restart().resume();
		// Only the leaver whose class ran from September 2024 to January 2025 falls inside the
		// January 2025 range.
		assertEquals(List.of("王小刚 一年级一班"), rows(list));
	}

	/** Twelve former students: a keyword's second page keeps the keyword, a new search starts at page 1. */
	@Test
	public void formerStudentSearchLoadsMoreWithTheKeyword() {
		signIn();
		List<String> ids = new ArrayList<>();
		// Each phone is "139100000" followed by 10 + i, so i = 1 gives 13910000011, and the eleven
		// numbers stay distinct.
		for (int i = 1; i <= 11; i++) {
			JSONObject added = api("organization/addStudent", "schoolID", "1", "name", "测试" + i, "phone", "139100000" + (10 + i));
			assertEquals("0", added.optString("code"));
			ids.add(added.optJSONObject("data").optString("id"));
		}
		// All eleven ids go to one delete call, joined with commas, which turns them into former
		// students.
		assertEquals("0", api("organization/deleteStudent", "schoolID", "1", "idJSON", String.join(",", ids)).optString("code"));
		HistoryStudentActivity list = open(HistoryStudentActivity.class);
		// The first page holds ten rows even though twelve former students exist.
		assertEquals(10, rows(list).size());
		search(list, "测试");
		assertEquals(10, rows(list).size());
		// With the server failing, the load-more request gets no page.
		server.fail(true);
		loadMore(list);
		settle();
		ListView lv = list.findViewById(R.id.Xlst);
		// After the failure, the last adapter position is still the footer and its first child
		// still reads 查看更多, so it can be tapped again.
		assertEquals("查看更多", ((TextView) ((ViewGroup) row(lv, lv.getCount() - 1)).getChildAt(0)).getText().toString());
		server.fail(false);
		loadMore(list);
		List<String> found = rows(list);
		// The second page adds the eleventh match, and every row starts with the keyword, so page
		// 2 was requested with the keyword.
		assertEquals(11, found.size());
		assertTrue(found.stream().allMatch(r -> r.startsWith("测试")));
		// A new keyword starts again from page 1 and shows only the one matching seed student.
		search(list, "王小刚");
		assertEquals(List.of("王小刚 一年级一班"), rows(list));
		server.fail(true);
		// A failed search leaves the previous single row on screen.
		search(list, "测试");
		settle();
		// Position 1 must resolve to the row still shown, not to a result of the failed search.
		list.<ListView>findViewById(R.id.Xlst).performItemClick(null, 1, 1);
		assertEquals("the row still shown opens", "王小刚", started(list, HistoryStudentDetailActivity.class).getStringExtra("name"));
	}

	@Test
	public void formerTeachersFilteredByJobOpenTheirDetails() {
		HistoryActivity menu = signedIn(HistoryActivity.class);
		// Teacher 1 is removed from the school before the menu is used, so it shows up as a former
		// teacher.
		assertEquals("0", api("organization/deleteTeacher", "schoolID", "1", "teacherIDJSON", "1").optString("code"));
		tap(menu, R.id.teacher_history);
		// A controller is kept here so the list can later be restarted to apply the time filter.
		ActivityController<HistoryTeacherActivity> c = Robolectric.buildActivity(HistoryTeacherActivity.class,
				started(menu, HistoryTeacherActivity.class)).setup();
		HistoryTeacherActivity list = c.get();
		assertEquals(List.of("王丽华 班主任", "周涛 助教"), rows(list));
		tap(list, R.id.right_button);
		// The job filter applies at once, with no restart before the rows are read.
		popup().getContentView().findViewById(R.id.job_headmaster).performClick();
		assertEquals(List.of("王丽华 班主任"), rows(list));
		list.<ListView>findViewById(R.id.Xlst).performItemClick(null, 1, 1);
		Intent detail = started(list, TeacherDetailActivity.class);
		assertEquals("1", detail.getStringExtra("id"));
		// The detail intent is marked with isHistory "1" as well as the teacher's id.
		assertEquals("1", detail.getStringExtra("isHistory"));
		ImageTimeActivity time = open(filter(list, R.id.filter_time, ImageTimeActivity.class), ImageTimeActivity.class);
		// Month 6 is July, so the range covers 2024-07-01 to 2024-07-31.
		pickDate(time, R.id.beginTime, 2024, 6, 1);
		pickDate(time, R.id.endTime, 2024, 6, 31);
		tap(time, R.id.find);
		c.pause().stop().restart().resume();
		// After the restart the list reloads with the July range and shows a single assistant row.
		assertEquals(List.of("周涛 助教"), rows(list));
	}

	/** Eleven former teachers: a second page that failed is asked for again, and a tap on it opens that row's teacher. */
	@Test
	public void formerTeacherOnTheSecondPageOpensThatTeacher() {
		signIn();
		List<String> ids = new ArrayList<>();
		for (int id = 9; id <= 18; id++) {
			// Teacher ids 9 to 18 are linked to school 1 and then all deleted at once, adding ten
			// former teachers.
			assertEquals("0", api("organization/addTeacher", "schoolID", "1", "teacherID", "" + id).optString("code"));
			ids.add("" + id);
		}
		assertEquals("0", api("organization/deleteTeacher", "schoolID", "1", "teacherIDJSON", String.join(",", ids)).optString("code"));
		HistoryTeacherActivity list = open(HistoryTeacherActivity.class);
		assertEquals(10, rows(list).size());
		server.fail(true);
		loadMore(list);
		// The failed second page leaves the first ten rows as they were.
		assertEquals(10, rows(list).size());
		server.fail(false);
		loadMore(list);
		List<String> all = rows(list);
		assertEquals(11, all.size());
		// Position 11 is the eleventh data row because position 0 is the header, which is why it
		// matches all.get(10).
		list.<ListView>findViewById(R.id.Xlst).performItemClick(null, 11, 11);
		// The name extra must equal the first word of that row, the part before the space.
		assertEquals(all.get(10).split(" ")[0], started(list, TeacherDetailActivity.class).getStringExtra("name"));
	}

	@Test
	public void formerTeachersRefusalClosesTheProgressDialog() {
		signIn();
		// School "99" makes the server refuse the list with 学校不存在, and the test checks that the
		// progress dialog closes on that reply.
		MyApplication.getInstance().setSchoolID("99");
		open(HistoryTeacherActivity.class);
		waitForToast("学校不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeSearchShowsHotWordsAndOpensResults() {
		SearchActivity search = signedIn(SearchActivity.class);
		ViewGroup hot = search.findViewById(R.id.flowlayout1);
		// Five hot words arrive from the server, and the history layout stays hidden while no
		// history is stored.
		waitFor(() -> hot.getChildCount() == 5);
		assertEquals(View.GONE, search.findViewById(R.id.flowlayout).getVisibility());
		// History is stored after the screen opens and before the tap, so the search appends to
		// this existing string.
		history().edit().putString("history", "高一年级,").commit();
		hot.getChildAt(1).performClick();
		ListView students = search.findViewById(R.id.searchStudentLst);
		waitFor(() -> students.getAdapter() != null);
		assertEquals(1, students.getAdapter().getCount());
		students.performItemClick(null, 0, 0);
		// A student result opens that student's attendance history, keyed by studentID.
		assertEquals("1", started(search, AttendanceHistoryActivity.class).getStringExtra("studentID"));
		type(search, R.id.query, "一年级");
		tap(search, R.id.search_btn);
		ListView classes = search.findViewById(R.id.searchClassLst);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1);
		classes.performItemClick(null, 0, 0);
		Intent cls = started(search, AttendanceActivity.class);
		assertEquals("1", cls.getStringExtra("classID"));
		assertEquals("一年级一班", cls.getStringExtra("ClassName"));
		// Each search appends its word followed by a comma: first the tapped hot word, then the
		// typed word.
		assertEquals("高一年级,张小明,一年级,", history().getString("history", ""));
		// answer replaces the searchStudent reply with code "1", and the app shows the reply's msg
		// as a toast.
		answer("organization/searchStudent", "{\"code\":\"1\",\"msg\":\"学校不存在\"}");
		tap(search, R.id.search_btn);
		waitForToast("学校不存在");
	}

	@Test
	public void searchHistoryShowsTheTenNewestWordsAndClears() {
		StringBuilder words = new StringBuilder();
		// Twelve words are stored as 词1 to 词12, each followed by a comma.
		for (int i = 1; i <= 12; i++) {
			words.append("词").append(i).append(",");
		}
		history().edit().putString("history", words.toString()).commit();
		SearchActivity search = open(SearchActivity.class);
		ViewGroup flow = search.findViewById(R.id.flowlayout);
		// Only the ten newest are shown, 12 - 10 = 2 words are dropped, so the row runs from 词3 to
		// 词12, oldest first.
		assertEquals(10, flow.getChildCount());
		assertEquals("词3", ((TextView) flow.getChildAt(0)).getText().toString());
		assertEquals("词12", ((TextView) flow.getChildAt(9)).getText().toString());
		// Clearing empties the stored string and hides the history row.
		tap(search, R.id.history_clear);
		assertEquals("", history().getString("history", ""));
		assertEquals(View.GONE, flow.getVisibility());
	}

	@Test
	public void theOlderSearchScreenOpensWithItsWords() {
		SearchActivity1 search = open(SearchActivity1.class);
		assertEquals(11, search.<GridView>findViewById(R.id.hot_gv).getAdapter().getCount());
		assertEquals(11, search.<GridView>findViewById(R.id.history_gv).getAdapter().getCount());
	}

	@Test
	public void homeSearchWithoutSessionOpensLogin() {
		// A school is set but no login is made, so the search button leads to the login screen
		// with a 请登录 toast.
		MyApplication.getInstance().setSchoolID("1");
		SearchActivity search = open(SearchActivity.class);
		tap(search, R.id.search_btn);
		started(search, LoginActivity.class);
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
	}

	private <T extends Activity> T signedIn(Class<T> cls) {
		signIn();
		return open(cls);
	}

	private void signIn() {
		login();
		MyApplication.getInstance().setSchoolID("1");
	}

	/** The rows of a history list, as "name class", once its reply is shown. */
	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(R.id.Xlst);
		// The wait requires a dialog that has been shown and then closed, so it also waits out the
		// progress dialog of a reload, not just the first adapter.
		waitFor(() -> lv.getAdapter() != null && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		List<String> out = new ArrayList<>();
		// Positions 0 and count - 1 are the header and the footer, so only the rows between them
		// are read.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(text(row, R.id.check_name) + " " + text(row, R.id.student_class));
		}
		return out;
	}

	private static void search(Activity a, String word) {
		type(a, R.id.query, word);
		tap(a, R.id.search_btn);
	}

	private static void loadMore(Activity a) {
		loadMore((ListView) a.findViewById(R.id.Xlst));
	}

	/** Opens the list's filter popup, taps one of its rows and returns the screen it starts. */
	private static Intent filter(Activity list, int row, Class<?> cls) {
		tap(list, R.id.right_button);
		popup().getContentView().findViewById(row).performClick();
		return started(list, cls);
	}

	private static void pickDate(Activity a, int field, int year, int month, int day) {
		// Tapping the field opens its date dialog; the picker is set with a zero-based month and
		// then confirmed with submit.
		tap(a, field);
		Dialog d = ShadowDialog.getLatestDialog();
		d.<DatePicker>findViewById(R.id.datepicker).updateDate(year, month, day);
		d.findViewById(R.id.submit).performClick();
	}

	private static SharedPreferences history() {
		// This is the private preferences file whose "history" key the search screen reads and
		// writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE);
	}
}
