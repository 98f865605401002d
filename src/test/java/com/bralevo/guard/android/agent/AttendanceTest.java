/*
 * Drives the attendance and patrol screens under Robolectric against the server that AppTestBase
 * sets up. Each test logs in, opens activities from intents, waits for asynchronous loads to
 * settle, and then checks the shown text, the intents started and the dialogs against the data the
 * server returns. The private steps at the end hold the shared paths: reaching a home screen whose
 * first tab has counted two students, switching to the patrol tab, tapping a calendar cell by its
 * pixel position, and running a child screen for a result. Tests that turn on server.fail check
 * that loading dialogs close and that the rows loaded earlier can still be clicked.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralevo.guard.android.agent.activity.AttendanceActivity;
import com.bralevo.guard.android.agent.activity.AttendanceDetailActivity;
import com.bralevo.guard.android.agent.activity.AttendanceHistoryActivity;
import com.bralevo.guard.android.agent.activity.ChangeCheckTaskActivity;
import com.bralevo.guard.android.agent.activity.CheckClassDetailActivity;
import com.bralevo.guard.android.agent.activity.CheckStudentDetailActivity;
import com.bralevo.guard.android.agent.activity.CheckTaskActivity;
import com.bralevo.guard.android.agent.activity.ChooseClassActivity;
import com.bralevo.guard.android.agent.activity.ChooseClassSingleActivity;
import com.bralevo.guard.android.agent.activity.ChooseDateActivity;
import com.bralevo.guard.android.agent.activity.ChooseMultDateActivity;
import com.bralevo.guard.android.agent.activity.ChooseTeacherActivity;
import com.bralevo.guard.android.agent.activity.ChooseTimeActivity;
import com.bralevo.guard.android.agent.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.SearchActivity;
import com.bralevo.guard.android.agent.fragment.FragmentHistory1;
import com.bralevo.guard.android.agent.fragment.FragmentHistory2;
import com.bralevo.guard.android.agent.fragment.FragmentHistory3;
import com.bralevo.guard.android.agent.fragment.FragmentHistory4;
import com.bralevo.guard.android.agent.timessquare.MultiSampleTimesSquareActivity;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.maxwin.view.XListView;

public class AttendanceTest extends AppTestBase {

	@Test
	public void homeTabShowsTodaysTotalsAndOpensAClassTheSearchAndTheAbsence() {
		// home() returns only after the first tab's allCount reads 2, so the figures below are
		// already loaded.
		HomeActivity home = home();
		View tab = home.getSupportFragmentManager().getFragments().get(0).getView();
		// The server's data gives one student present and one absent, and the grid holds the one
		// class with both figures.
		assertEquals("1", text(tab, R.id.allAttentCount));
		assertEquals("1", text(tab, R.id.absence));
		GridView grid = (GridView) tab.findViewById(R.id.class_gv);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("一年级一班", text(row(grid, 0), R.id.className_tv));
		assertEquals("1", text(row(grid, 0), R.id.attentCount));
		assertEquals("2", text(row(grid, 0), R.id.studentcount));
		// A click on a class cell must start AttendanceActivity carrying that class's id and name
		// as the classID and ClassName extras.
		grid.performItemClick(row(grid, 0), 0, 0);
		Intent day = started(home, AttendanceActivity.class);
		assertEquals("1", day.getStringExtra("classID"));
		assertEquals("一年级一班", day.getStringExtra("ClassName"));
		// performClick returns true only when the view has a click listener, so each of these
		// asserts also proves that a handler is wired.
		assertTrue(tab.findViewById(R.id.title_bar_btn_search).performClick());
		started(home, SearchActivity.class);
		assertTrue(tab.findViewById(R.id.absence).performClick());
		started(home, CheckClassDetailActivity.class);
		// From here every request fails, and the grid must still hold the row it loaded before.
		server.fail(true);
		home.sendBroadcast(new Intent("updateClass"));
		// Idling the main looper delivers the updateClass broadcast, so the failing reload has
		// started before waitFor polls for its dialog to close.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> !dialogShowing());
		// The failed reload leaves the old cell in place, and clicking it still opens class 1.
		grid.performItemClick(row(grid, 0), 0, 0);
		assertEquals("1", started(home, AttendanceActivity.class).getStringExtra("classID"));
	}

	@Test
	public void aClassDayAnotherDayAndOneRecord() {
		assertTrue(startedHome(login("13800138000", "123456")));
		AttendanceActivity day = classDay();
		assertEquals("2", text(day, R.id.studentCount));
		assertEquals("1", text(day, R.id.attentCount));
		assertEquals("1", text(day, R.id.absence));
		ListView list = (ListView) day.findViewById(R.id.attendance_listview);
		assertEquals("张小明", text(row(list, 0), R.id.tv_name));
		assertEquals("阳光第一小学南门", text(row(list, 0), R.id.tv_address));
		// The second student's row has no address, so its address view is hidden instead of
		// showing an empty line.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_address).getVisibility());
		// The second row opens nothing, so no activity is queued.
		list.performItemClick(row(list, 1), 1, 1);
		assertNull(shadowOf(day).getNextStartedActivity());
		list.performItemClick(row(list, 0), 0, 0);
		AttendanceDetailActivity record = open(started(day, AttendanceDetailActivity.class), AttendanceDetailActivity.class);
		// The record screen fetches its data after it opens, so the test waits until the name is
		// filled.
		waitFor(() -> text(record, R.id.name).length() > 0);
		assertEquals("指纹详情", text(record, R.id.title_textView));
		assertEquals("张小明", text(record, R.id.name));
		assertEquals("阳光第一小学南门", text(record, R.id.address));
		// Only the time of day is fixed; the date part depends on when the test runs.
		assertTrue(text(record, R.id.time).endsWith("07:52:00"));

		// The class day's submit button opens the date picker. Picking yesterday and submitting
		// hands the date back, and the class day reloads for that date.
		child(day, R.id.submit, ChooseDateActivity.class, date -> {
			pickDay(date, -1);
			tap(date, R.id.submit);
		});
		// For yesterday the server reports both students present, so attentCount is 2 and absence
		// is 0.
		waitFor(() -> text(day, R.id.attentCount).equals("2"));
		assertEquals(day(-1), text(day, R.id.time));
		assertEquals("0", text(day, R.id.absence));
		// A reload that fails must close its dialog and leave the rows shown earlier clickable.
		server.fail(true);
		child(day, R.id.submit, ChooseDateActivity.class, date -> tap(date, R.id.submit));
		waitFor(() -> !dialogShowing());
		list.performItemClick(row(list, 0), 0, 0);
		started(day, AttendanceDetailActivity.class);
	}

	@Test
	public void everyStudentOfTheClassIsListedInItsDayWithOrWithoutPhoto() throws Exception {
		// A code of "0" in the reply means the call succeeded.
		JSONObject student = api("organization/addStudent", "schoolID", "1", "name", "赵小东", "phone", "13900000009");
		assertEquals("0", student.optString("code"));
		// Builds a comma-joined id list: the new student's id first, then nine more students with
		// phones 13500000010 to 13500000018.
		StringBuilder ids = new StringBuilder(student.getJSONObject("data").getString("id"));
		for (int i = 0; i < 9; i++) {
			ids.append(',').append(api("organization/addStudent", "schoolID", "1", "name", "学生" + i, "phone", "135000000" + (10 + i))
					.getJSONObject("data").getString("id"));
		}
		// Puts the ten new students into class 1, which already has two, so its day lists 12.
		assertEquals("0", api("organization/divideClass", "classID", "1", "studentIDjson", ids.toString()).optString("code"));
		assertTrue(startedHome(login("13800138000", "123456")));
		AttendanceActivity day = classDay();
		ListView list = (ListView) day.findViewById(R.id.attendance_listview);
		assertEquals(12, list.getCount());
		// The new students follow the two existing ones, so the first one added sits at row 2.
		assertEquals("赵小东", text(row(list, 2), R.id.tv_name));
		assertEquals("12", text(day, R.id.studentCount));
		// Row 0 is drawn first and its photo load is awaited. That view is then passed as the
		// convertView for position 2, and the check requires the recycled row to get a different
		// drawable rather than keep the previous student's avatar.
		ImageView photo = row(list, 0).findViewById(R.id.civ_people);
		waitFor(() -> photo.getDrawable() != null);
		Drawable avatar = photo.getDrawable();
		list.getAdapter().getView(2, row(list, 0), list);
		assertNotSame(avatar, photo.getDrawable());
	}

	@Test
	public void aStudentsHistoryPagesOpenTheirRecords() {
		assertTrue(startedHome(login("13800138000", "123456")));
		AttendanceHistoryActivity history = open(new Intent().putExtra("studentID", "1"), AttendanceHistoryActivity.class);
		// The first history page lists all 13 of the student's records. Tapping type1, type2 and
		// type3 shows the other three pages.
		assertEquals(13, rows(page(history, FragmentHistory1.class)));
		tap(history, R.id.type1);
		XListView present = page(history, FragmentHistory2.class);
		// Row positions start after a leading header row, so rows 1 to 11 are the eleven records.
		assertEquals(11, rows(present));
		assertEquals("张伟", text(row(present, 1), R.id.tv_teacher));
		// Row 2 opens nothing.
		present.performItemClick(row(present, 2), 2, 2);
		assertNull(shadowOf(history).getNextStartedActivity());
		// Row 1 is a patrol check, so it opens CheckStudentDetailActivity with record id 2, whose
		// details load asynchronously.
		present.performItemClick(row(present, 1), 1, 1);
		Intent patrol = started(history, CheckStudentDetailActivity.class);
		assertEquals("2", patrol.getStringExtra("id"));
		CheckStudentDetailActivity check = open(patrol, CheckStudentDetailActivity.class);
		waitFor(() -> text(check, R.id.tv_teacher).equals("张伟"));
		assertEquals("一年级一班教室", text(check, R.id.tv_address));
		// Row 5 opens the record screen with id 6 and type "4". The type extra tells the record
		// screen which kind of record to load.
		present.performItemClick(row(present, 5), 5, 5);
		Intent byTeacher = started(history, AttendanceDetailActivity.class);
		assertEquals("6", byTeacher.getStringExtra("id"));
		assertEquals("4", byTeacher.getStringExtra("type"));
		tap(history, R.id.type2);
		XListView pickUps = page(history, FragmentHistory3.class);
		assertEquals(2, rows(pickUps));
		// The pick-up page has two records; its row 2 opens a record of type "5".
		pickUps.performItemClick(row(pickUps, 2), 2, 2);
		assertEquals("5", started(history, AttendanceDetailActivity.class).getStringExtra("type"));
		tap(history, R.id.type3);
		XListView patrols = page(history, FragmentHistory4.class);
		assertEquals(2, rows(patrols));
		// The patrol page's first record opens record 2 with type "2".
		patrols.performItemClick(row(patrols, 1), 1, 1);
		Intent record = started(history, AttendanceDetailActivity.class);
		assertEquals("2", record.getStringExtra("id"));
		assertEquals("2", record.getStringExtra("type"));
	}

	@Test
	public void aHistoryRecordShowsItsAddressInARowThatHadNoTime() {
		assertTrue(startedHome(login("13800138000", "123456")));
		// Replaces the reply for this endpoint with two records: the first has an empty
		// createTime, and the second has a time and an address.
		answer("organization/attentByStudent", "{\"code\":\"0\",\"data\":[{\"id\":\"1\",\"type\":\"1\",\"createTime\":\"\"},"
				+ "{\"id\":\"2\",\"type\":\"1\",\"createTime\":\"2025-01-02 07:50:00\",\"address\":\"南门\"}]}");
		AttendanceHistoryActivity history = open(new Intent().putExtra("studentID", "1"), AttendanceHistoryActivity.class);
		XListView all = page(history, FragmentHistory1.class);
		// Builds the view for the record with no time at position 1, then reuses it as the
		// convertView for the record at position 2. The second record's address must be set and
		// made visible on the reused view.
		View recycled = all.getAdapter().getView(2, all.getAdapter().getView(1, null, all), all);
		assertEquals("南门", text(recycled, R.id.address));
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.address).getVisibility());
	}

	/**
	 * Refusals without data and an ended session leave no loading dialog on the class pickers, the class day, the
	 * history pages and the home tab.
	 */
	@Test
	public void refusalsAndAnEndedSessionCloseTheLoadingDialogs() {
		// Each class picker gets a refusal reply that carries no data, which must raise the
		// reply's msg as a toast and leave no loading dialog open.
		HomeActivity home = home();
		for (Class<? extends Activity> cls : List.of(ChooseClassActivity.class, ChooseClassSingleActivity.class)) {
			answer("organization/myClass", "{\"code\":\"1\",\"msg\":\"学校不存在\"}");
			ShadowToast.reset();
			open(cls);
			waitForToast("学校不存在");
			assertFalse(dialogShowing());
		}
		// After server.reset, each screen opened below is expected to send the user to
		// LoginActivity.
		server.reset();
		home.sendBroadcast(new Intent("updateClass"));
		waitForLogin(home);
		// Each waitForLogin call consumes that screen's login intent.
		waitForLogin(open(new Intent().putExtra("classID", "1"), AttendanceActivity.class));
		waitForLogin(open(ChooseClassActivity.class));
		waitForLogin(open(ChooseClassSingleActivity.class));
		AttendanceHistoryActivity history = open(new Intent().putExtra("studentID", "1"), AttendanceHistoryActivity.class);
		// Tapping type1 and type2 makes the history pages load. All four pages then start a login,
		// and waitForLogin runs four times because each call pops only one intent.
		tap(history, R.id.type1);
		tap(history, R.id.type2);
		for (int page = 0; page < 4; page++) {
			waitForLogin(history);
		}
		// No dialog shown during the test may still be open.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void patrolTabByDayAndAChosenDate() {
		// The patrol tab's group 0 shows today's task: the class, its teacher, and 1 of its 2
		// students checked.
		HomeActivity home = home();
		ExpandableListView list = patrols(home);
		assertEquals("一年级一班", groupText(list, R.id.check_class));
		assertEquals("张伟", groupText(list, R.id.teacher));
		assertEquals("1", groupText(list, R.id.studentNumber));
		assertEquals("2", groupText(list, R.id.totalStudent));
		// Going to yesterday reloads the list with 2 students checked, and the date label moves to
		// yesterday.
		reload(list, R.id.yesterday);
		assertEquals("2", groupText(list, R.id.studentNumber));
		assertEquals(day(-1), text(tab(home, 1), R.id.now));
		// From yesterday, the first tomorrow returns to today and the second reaches tomorrow,
		// where 0 students are checked.
		reload(list, R.id.tomorrow);
		reload(list, R.id.tomorrow);
		assertEquals("0", groupText(list, R.id.studentNumber));
		// The day after tomorrow has no tasks, so the list is hidden.
		reload(list, R.id.tomorrow);
		assertEquals(View.GONE, list.getVisibility());
		// The date label opens ChooseDateActivity. Picking yesterday and returning reloads the
		// tab, and the list is shown again with 2 checked.
		tab(home, 1).findViewById(R.id.now).performClick();
		Intent choose = shadowOf(home).getNextStartedActivity();
		ChooseDateActivity date = open(choose, ChooseDateActivity.class);
		pickDay(date, -1);
		tap(date, R.id.submit);
		returnTo(home, choose, date);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("2", groupText(list, R.id.studentNumber));
		// The failed reload keeps yesterday's groups. Flat position 1 is the first child of
		// expanded group 0, and its patrolId ends with yesterday's date, not tomorrow's.
		server.fail(true);
		reload(list, R.id.tomorrow);
		list.expandGroup(0);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertEquals("1_3_" + day(-1), started(home, CheckClassDetailActivity.class).getStringExtra("patrolId"));
	}

	@Test
	public void theOtherDatePickersReturnTodayAndTheChosenRange() {
		// Submitting without picking a day returns today's date.
		ChooseTimeActivity time = open(ChooseTimeActivity.class);
		tap(time, R.id.submit);
		assertEquals(day(0), shadowOf(time).getResultIntent().getStringExtra("date"));
		// Picking today and then yesterday returns the range with the earlier day first, joined by
		// "-".
		ChooseMultDateActivity range = open(ChooseMultDateActivity.class);
		pickDay(range, 0);
		pickDay(range, -1);
		tap(range, R.id.submit);
		assertEquals(day(-1) + "-" + day(0), shadowOf(range).getResultIntent().getStringExtra("date"));
	}

	@Test
	public void addAPatrolTaskFromThePatrolTab() {
		HomeActivity home = home();
		ExpandableListView list = patrols(home);
		// On the patrol tab the title bar's search button opens CheckTaskActivity for a new task.
		assertTrue(tab(home, 1).findViewById(R.id.title_bar_btn_search).performClick());
		Intent add = shadowOf(home).getNextStartedActivity();
		CheckTaskActivity task = open(add, CheckTaskActivity.class);
		// Submitting before a class is chosen is refused with a toast.
		tap(task, R.id.submit);
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		// The single class picker lists one class at row 1 after the header; its name comes back
		// to the task screen.
		child(task, R.id.ll_chooseClass, ChooseClassSingleActivity.class, pick -> {
			XListView classes = (XListView) pick.findViewById(R.id.xlst);
			waitFor(() -> rows(classes) == 1);
			classes.performItemClick(row(classes, 1), 1, 1);
			tap(pick, R.id.submit);
		});
		assertEquals("一年级一班", text(task, R.id.tv_className));
		// 86400000 ms is one day. Selecting tomorrow on the calendar, added to what the picker
		// already holds, makes the task's date label read 2天.
		child(task, R.id.ll_chooseDate, MultiSampleTimesSquareActivity.class, pick -> {
			((CalendarPickerView) pick.findViewById(R.id.calendar_view)).selectDate(new Date(System.currentTimeMillis() + 86400000L));
			tap(pick, R.id.submit);
		});
		assertEquals("2天", text(task, R.id.tv_date));
		// Teacher row 2 is 李建国.
		child(task, R.id.ll_chooseTeacher, ChooseTeacherActivity.class, pick -> chooseTeacher(pick, 2));
		assertEquals("李建国", text(task, R.id.tv_teacher));
		tap(task, R.id.submit);
		waitForToast("保存成功");
		// Returning to home reloads the patrol tab, which now shows two groups. The second group's
		// first child is a map whose teachername is the chosen teacher.
		returnTo(home, add, task);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("李建国", ((Map<?, ?>) list.getExpandableListAdapter().getChild(1, 0)).get("teachername"));
	}

	@Test
	public void changeAPatrolTasksClassTeacherThenDeleteIt() {
		// Adds 一年级二班 and classes 3 to 11, ten in all, so the picker below lists 11 classes with
		// the existing one.
		assertEquals("0", api("organization/addClass", "schoolID", "1", "name", "一年级二班").optString("code"));
		for (int i = 3; i <= 11; i++) {
			assertEquals("0", api("organization/addClass", "schoolID", "1", "name", "一年级" + i + "班").optString("code"));
		}
		HomeActivity home = home();
		ExpandableListView list = patrols(home);
		// The arrow of group 0 opens ChangeCheckTaskActivity for patrol task 1.
		assertTrue(group(list, 0).findViewById(R.id.check_enter).performClick());
		Intent change = shadowOf(home).getNextStartedActivity();
		assertEquals("1", change.getStringExtra("patrolId"));
		ChangeCheckTaskActivity task = changeTask(change);
		assertEquals("张伟", text(task, R.id.tv_teacher));
		assertEquals("3天", text(task, R.id.tv_date));
		child(task, R.id.ll_chooseClass, ChooseClassActivity.class, pick -> {
			XListView classes = (XListView) pick.findViewById(R.id.xlst);
			waitFor(() -> rows(classes) == 11);
			// Row 2 is 一年级二班, the first class added above.
			classes.performItemClick(row(classes, 2), 2, 2);
			tap(pick, R.id.submit);
		});
		// Teacher row 1 is 王丽华.
		child(task, R.id.ll_chooseTeacher, ChooseTeacherActivity.class, pick -> chooseTeacher(pick, 1));
		tap(task, R.id.submit);
		// A successful save finishes the screen. Reopening it with the same intent must show the
		// saved class and teacher.
		waitFor(task::isFinishing);
		ChangeCheckTaskActivity again = changeTask(change);
		assertEquals("一年级二班", text(again, R.id.tv_className));
		assertEquals("王丽华", text(again, R.id.tv_teacher));

		// Delete opens the confirm dialog with type delCheck. Confirming shows 删除成功 and finishes
		// the task screen as well.
		child(again, R.id.btn_delete, DialogDelStudentActivity.class, dialog -> {
			assertEquals("delCheck", dialog.getIntent().getStringExtra("type"));
			tap(dialog, R.id.yes_bind);
			waitForToast("删除成功");
		});
		assertTrue(again.isFinishing());
		returnTo(home, change, again);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		// With today's only task deleted, the reloaded list is hidden.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void theTeacherPickerWithoutSessionOpensLoginAndClosesItsDialog() {
		// A school is set but no one has logged in, so the picker must send the user to login and
		// close its dialog.
		MyApplication.getInstance().setSchoolID("1");
		ChooseTeacherActivity pick = open(ChooseTeacherActivity.class);
		sentToLogin(pick);
	}

	@Test
	public void onePatrolAndItsRecords() {
		HomeActivity home = home();
		ExpandableListView list = patrols(home);
		// Expanding group 0 makes flat position 1 its first child, whose patrolId ends with
		// today's date.
		list.expandGroup(0);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent patrol = shadowOf(home).getNextStartedActivity();
		assertEquals("1_3_" + day(0), patrol.getStringExtra("patrolId"));
		CheckClassDetailActivity detail = open(patrol, CheckClassDetailActivity.class);
		waitFor(() -> text(detail, R.id.shouldnum).length() > 0);
		assertEquals("张伟", text(detail, R.id.teacher_name));
		assertEquals("2", text(detail, R.id.shouldnum));
		assertEquals("1", text(detail, R.id.realnum));
		assertEquals("1", text(detail, R.id.absence));
		ListView students = (ListView) detail.findViewById(R.id.check_class_detail_lst);
		assertEquals("李小红", text(row(students, 1), R.id.check_name));
		// The first checked student's row opens record 2 with type "2".
		students.performItemClick(row(students, 0), 0, 0);
		Intent record = started(detail, AttendanceDetailActivity.class);
		assertEquals("2", record.getStringExtra("id"));
		assertEquals("2", record.getStringExtra("type"));
	}

	@Test
	public void theEditArrowOfAScrolledRowOpensItsOwnTask() {
		// Adds eleven more tasks for today, giving 12 groups.
		for (int i = 0; i < 11; i++) {
			assertEquals("0", api("organization/addPatrolTask", "schoolID", "1", "classID", "1", "date", day(0), "teacherIDJSON", "2")
					.optString("code"));
		}
		HomeActivity home = home();
		ExpandableListView list = patrols(home);
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());
		// Measuring and laying out the list at 480 by 300 creates only the rows that fit.
		// Scrolling eight row heights then makes the list reuse row views for later groups.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 300);
		for (int i = 0; i < 8; i++) {
			list.scrollListBy(list.getChildAt(0).getHeight());
		}
		// The assert expects the group at position p to have patrolId p + 1. Checking the last
		// visible, reused row proves that its arrow uses its own position, not that of the row the
		// view first showed.
		int last = list.getLastVisiblePosition();
		assertTrue(last > 8);
		View row = list.getChildAt(last - list.getFirstVisiblePosition());
		assertTrue(row.findViewById(R.id.check_enter).performClick());
		assertEquals(String.valueOf(last + 1), shadowOf(home).getNextStartedActivity().getStringExtra("patrolId"));
	}

	// ---- steps

	private static HomeActivity home() {
		// Login must have started HomeActivity; that intent is opened as the home screen.
		LoginActivity login = login("13800138000", "123456");
		HomeActivity home = open(shadowOf(login).getNextStartedActivity(), HomeActivity.class);
		View tab = home.getSupportFragmentManager().getFragments().get(0).getView();
		waitFor(() -> text(tab, R.id.allCount).equals("2"));
		return home;
	}

	/**
	 * The fragment at index 0 is the home tab and the one at 1 is the patrol tab.
	 */
	private static View tab(HomeActivity home, int index) {
		return home.getSupportFragmentManager().getFragments().get(index).getView();
	}

	/**
	 * The adapter is set only after the patrol tab's first load, so waiting for it means the
	 * groups are loaded.
	 */
	private static ExpandableListView patrols(HomeActivity home) {
		tap(home, R.id.tab_check);
		ExpandableListView list = (ExpandableListView) tab(home, 1).findViewById(R.id.expandable_list_view);
		waitFor(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	/**
	 * The day buttons sit in the list's parent view. The latest dialog is taken to be the loading
	 * dialog the click opened, and the method returns once it closes.
	 */
	private static void reload(ExpandableListView list, int button) {
		assertTrue(((View) list.getParent()).findViewById(button).performClick());
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/**
	 * Turns a group index into its flat list position so that the row of an expanded list can
	 * still be found.
	 */
	private static View group(ExpandableListView list, int group) {
		return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
	}

	/**
	 * Always reads group 0.
	 */
	private static String groupText(ExpandableListView list, int id) {
		return text(group(list, 0), id);
	}

	/**
	 * The screen is ready once the student count has text; the title must show the ClassName
	 * extra.
	 */
	private static AttendanceActivity classDay() {
		AttendanceActivity day = open(new Intent().putExtra("classID", "1").putExtra("ClassName", "一年级一班"),
				AttendanceActivity.class);
		waitFor(() -> text(day, R.id.studentCount).length() > 0);
		assertEquals("一年级一班", text(day, R.id.title_textView));
		return day;
	}

	/**
	 * The screen has loaded once the class name is filled.
	 */
	private static ChangeCheckTaskActivity changeTask(Intent intent) {
		ChangeCheckTaskActivity task = open(intent, ChangeCheckTaskActivity.class);
		waitFor(() -> text(task, R.id.tv_className).length() > 0);
		return task;
	}

	/**
	 * Idling the looper commits pending fragment changes from the tab taps before the page is
	 * looked up. findFirst().get() throws when no fragment of that class exists.
	 */
	private static XListView page(AttendanceHistoryActivity history, Class<? extends Fragment> cls) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View page = history.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get().getView();
		XListView list = (XListView) page.findViewById(R.id.attendance_listview_history);
		waitFor(() -> rows(list) > 0);
		return list;
	}

	/**
	 * The school has three teachers. The chosen row is clicked and submitted, which hands the
	 * choice back to the screen that opened the picker.
	 */
	private static void chooseTeacher(ChooseTeacherActivity pick, int position) {
		XListView teachers = (XListView) pick.findViewById(R.id.xlst);
		waitFor(() -> rows(teachers) == 3);
		teachers.performItemClick(row(teachers, position), position, position);
		tap(pick, R.id.submit);
	}

	/** Taps the day `offset` days from today on the calendar, going back a month when it lies there. */
	private static void pickDay(Activity screen, int offset) {
		// Dates in the previous month need one tap on calendarLeft; only a move back by one month
		// is handled.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		if (c.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			tap(screen, R.id.calendarLeft);
		}
		// The calendar is laid out at 700 by 700, and the coordinates below treat that as
		// 100-pixel cells with one row above the days.
		View calendar = screen.findViewById(R.id.calendar);
		calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		calendar.layout(0, 0, 700, 700);
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The cell index is the weekday column of the 1st (0 for Sunday) plus day - 1. For
		// example, if the 1st falls on a Wednesday (column 3), day 10 is cell 12, which sits at
		// column 5 and row 1. That gives x = 550 and y = 250.
		int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		float x = (cell % 7 + 0.5f) * 100, y = (cell / 7 + 1.5f) * 100;
		// A down and an up at the same point make one tap.
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps a row that opens a child screen for a result, lets the user act there, and hands its result back. */
	private static <T extends Activity> void child(Activity parent, int rowId, Class<T> cls, Consumer<T> act) {
		// started() returns the intent the tap started for cls, and returnTo passes the child's
		// result back to the parent.
		tap(parent, rowId);
		Intent intent = started(parent, cls);
		T screen = open(intent, cls);
		act.accept(screen);
		returnTo(parent, intent, screen);
	}

	/** Waits until the screen sends the user to log in. */
	private static void waitForLogin(Activity screen) {
		// Each poll pops one started intent, so intents for other screens that come first are
		// dropped.
		waitFor(() -> {
			Intent next = shadowOf(screen).getNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	private static String day(int offset) {
		// offset * 86400000L is computed as a long, so day(-1) is the date 24 hours ago, in the
		// yyyy-MM-dd form the screens show.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}
}
