/*
 * Drives the class screens under Robolectric: listing, adding, deleting, the class details,
 * changing a class's teachers, moving students in and out of a class, paging lists, and the class
 * pickers. Most tests begin with loginAtFirstSchool, which logs in, drops the intents the login
 * started and sets the school on the application. They then open screens from intents, use the
 * server's api calls to add data, and check rows, toasts and started intents. When a test needs
 * lifecycle changes, it keeps an ActivityController and runs pause through resume to make a screen
 * reload. next() and the other steps at the end find started intents and tap through child
 * screens.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.AddClassActivity;
import com.bralevo.guard.android.agent.activity.AddClassNameActivity;
import com.bralevo.guard.android.agent.activity.AddStudentClassActivity;
import com.bralevo.guard.android.agent.activity.AddStudentLstActivity;
import com.bralevo.guard.android.agent.activity.AddStudentWithSkipActivity;
import com.bralevo.guard.android.agent.activity.ChangeAssistantActivity;
import com.bralevo.guard.android.agent.activity.ChangeHeadTeacherActivity;
import com.bralevo.guard.android.agent.activity.ChangescheduledActivity;
import com.bralevo.guard.android.agent.activity.ChooseClassActivity;
import com.bralevo.guard.android.agent.activity.ChooseClassSingleActivity;
import com.bralevo.guard.android.agent.activity.ClassInfoActivity;
import com.bralevo.guard.android.agent.activity.ClassInfoShowActivity;
import com.bralevo.guard.android.agent.activity.ClassManageActivity;
import com.bralevo.guard.android.agent.activity.ClassStudentLstActivity;
import com.bralevo.guard.android.agent.activity.DelClassActivity;
import com.bralevo.guard.android.agent.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.SearchTeacherActivity;
import com.bralevo.guard.android.agent.activity.StudentDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassTest extends AppTestBase {

	@Test
	public void classListOpensAClassAndDeletesOnlyAnEmptyOne() {
		// Home is opened directly, since loginAtFirstSchool has dropped the intents the login
		// started.
		loginAtFirstSchool();
		HomeActivity home = open(HomeActivity.class);
		// Fragment 3 is the settings tab, which holds the class management entry.
		View settings = home.getSupportFragmentManager().getFragments().get(3).getView();
		assertTrue(settings.findViewById(R.id.class_manage).performClick());
		// A controller is kept so that the lifecycle can be stepped later to make the list reload.
		ActivityController<ClassManageActivity> controller = Robolectric.buildActivity(ClassManageActivity.class,
				next(home, ClassManageActivity.class)).setup();
		ClassManageActivity manage = controller.get();
		ListView list = (ListView) manage.findViewById(R.id.class_lst);
		// Row positions start after a header, so the one class is at row 1 and shows 2 students.
		waitFor(() -> rows(list) == 1);
		assertEquals("一年级一班", text(row(list, 1), R.id.agent));
		assertEquals("2", text(row(list, 1), R.id.class_number));

		click(list, 1);
		Intent info = next(manage, ClassInfoActivity.class);
		assertEquals("1", info.getStringExtra("classID"));
		assertEquals("一年级一班", info.getStringExtra("className"));

		// The swipe menu on a class with students is refused with a toast and starts nothing.
		swipeMenu(list, 1);
		assertEquals("学生数量不为零，无法删除", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manage).getNextStartedActivity());

		addClass("二年级一班");
		// Stopping and restarting the screen makes it reload, and the list shows the added class.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> rows(list) == 2);
		swipeMenu(list, 2);
		Intent del = next(manage, DialogDelStudentActivity.class);
		assertEquals("delClass", del.getStringExtra("type"));
		DialogDelStudentActivity dialog = open(del, DialogDelStudentActivity.class);
		assertEquals("是否删除班级？", text(dialog.getWindow().getDecorView(), R.id.tv_tishiyu));
		tap(dialog, R.id.yes_bind);
		waitForToast("删除成功");
		assertTrue(dialog.isFinishing());
		// The list reloads when the dialog returns, even with RESULT_CANCELED, and drops the
		// deleted class.
		shadowOf(manage).receiveResult(del, Activity.RESULT_CANCELED, null);
		waitFor(() -> rows(list) == 1);
	}

	@Test
	public void addClassAsksForEachFieldThenSkipsStudentsAndTheHomeTabShowsIt() {
		loginAtFirstSchool();
		HomeActivity home = open(HomeActivity.class);
		// The home grid is captured before the class is added so its later reload can be observed.
		GridView grid = (GridView) home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		AddClassActivity add = open(AddClassActivity.class);
		// Submitting with no name is refused; the name is asked for on its own screen.
		tap(add, R.id.submit);
		assertEquals("班级名字不能为空", ShadowToast.getTextOfLatestToast());
		tap(add, R.id.add_className);
		Intent ask = next(add, AddClassNameActivity.class);
		AddClassNameActivity name = open(ask, AddClassNameActivity.class);
		tap(name, R.id.submit);
		assertEquals("班级名字不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		type(name, R.id.et_className, "二年级一班");
		tap(name, R.id.submit);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		// The name screen's result is handed to the add screen by hand.
		shadowOf(add).receiveResult(ask, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		assertEquals("二年级一班", text(add.getWindow().getDecorView(), R.id.className));

		// The three arrays are read in step. On pass i the submit is refused with refusals[i], and
		// the row rowsOf[i] then opens the teacher search with teacherType types[i]. Teacher row i
		// + 1 is picked, so the head teacher is 1, the assistant 2, and the third teacher, 张伟, has
		// id 3.
		String[] refusals = {"班主任不能为空", "助教不能为空", "通勤老师不能为空"};
		int[] rowsOf = {R.id.add_headteacher, R.id.add_assistant, R.id.add_safe_teacher};
		String[] types = {"headermaster", "assistant", "safe_teacher"};
		for (int i = 0; i < 3; i++) {
			tap(add, R.id.submit);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			tap(add, rowsOf[i]);
			Intent search = next(add, SearchTeacherActivity.class);
			assertEquals(types[i], search.getStringExtra("teacherType"));
			SearchTeacherActivity teachers = open(search, SearchTeacherActivity.class);
			ListView list = (ListView) teachers.findViewById(R.id.Xlst);
			waitFor(() -> rows(list) == 3);
			click(list, i + 1);
			shadowOf(add).receiveResult(search, Activity.RESULT_OK, shadowOf(teachers).getResultIntent());
		}
		assertEquals("张伟", text(add.getWindow().getDecorView(), R.id.scheduled));
		tap(add, R.id.submit);
		// Submitting once every field is set opens the step that adds students, carrying the
		// chosen teacher ids.
		Intent skipIntent = next(add, AddStudentWithSkipActivity.class);
		assertEquals("1", skipIntent.getStringExtra("headmaster"));
		assertEquals("3", skipIntent.getStringExtra("scheduled"));
		AddStudentWithSkipActivity skip = open(skipIntent, AddStudentWithSkipActivity.class);
		// Skipping creates the class with no students and finishes both screens. The home grid
		// then reloads to two classes.
		tap(skip, R.id.submit);
		waitFor(skip::isFinishing);
		assertTrue(add.isFinishing());
		waitFor(() -> grid.getAdapter().getCount() == 2);

		// The new class has id 2, 王丽华 as head teacher and 0 students.
		ClassInfoActivity info = open(classIntent(ClassInfoActivity.class, "2"), ClassInfoActivity.class);
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.scheduled).length() > 0);
		assertEquals("王丽华", text(info.getWindow().getDecorView(), R.id.headteacher));
		assertEquals("0", text(info.getWindow().getDecorView(), R.id.studentCount));
	}

	@Test
	public void addClassWithChosenStudentsKeepsTheTicksOverAPause() {
		loginAtFirstSchool();
		// addType false, together with the name and teacher ids, makes this screen create the
		// class from the students ticked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddStudentLstActivity.class).putExtra("addType", false)
				.putExtra("name", "二年级一班").putExtra("headmaster", "1").putExtra("assistant", "2").putExtra("scheduled", "3");
		ActivityController<AddStudentLstActivity> controller = Robolectric.buildActivity(AddStudentLstActivity.class, intent).setup();
		AddStudentLstActivity choose = controller.get();
		ListView list = (ListView) choose.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 2);
		// Submitting with nothing ticked is refused.
		tap(choose, R.id.submit);
		assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());

		// Select all ticks both rows. Unticking row 2 clears select all and leaves row 1 ticked.
		CheckBox all = (CheckBox) choose.findViewById(R.id.selectAll);
		assertTrue(all.performClick());
		click(list, 2);
		assertFalse(all.isChecked());
		// The ticks must survive a pause and resume so that the submit still has a student.
		controller.pause().resume();
		tap(choose, R.id.submit);
		waitFor(choose::isFinishing);

		// The new class 2 holds only 张小明, the row that stayed ticked.
		ClassStudentLstActivity students = open(classIntent(ClassStudentLstActivity.class, "2"), ClassStudentLstActivity.class);
		ListView in = (ListView) students.findViewById(R.id.student_lstview);
		waitFor(() -> rows(in) == 1);
		assertEquals("张小明", text(row(in, 1), R.id.check_name));
	}

	@Test
	public void classDetailsShowItsTeachersAndEachCanBeChanged() {
		loginAtFirstSchool();
		ActivityController<ClassInfoActivity> controller = Robolectric.buildActivity(ClassInfoActivity.class,
				classIntent(ClassInfoActivity.class, "1").putExtra("className", "一年级一班")).setup();
		ClassInfoActivity info = controller.get();
		View screen = info.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.headteacher).length() > 0);
		assertEquals("一年级一班", text(screen, R.id.title_textView));
		assertEquals("李建国", text(screen, R.id.assistant));
		assertEquals("张伟", text(screen, R.id.scheduled));
		assertEquals("2", text(screen, R.id.studentCount));

		// Each change swaps the teacher in that role for the grid entry at the given index. After
		// the restart, the reloaded details show the new head teacher, assistant and scheduled
		// teacher.
		change(info, R.id.ll_choose_headteacher, ChangeHeadTeacherActivity.class, "王丽华", 0);
		change(info, R.id.ll_assistant, ChangeAssistantActivity.class, "李建国", 1);
		change(info, R.id.ll_check_teacher, ChangescheduledActivity.class, "张伟", 0);
		controller.pause().stop().restart().start().resume();
		waitFor(() -> text(screen, R.id.scheduled).equals("王丽华"));
		assertEquals("李建国", text(screen, R.id.headteacher));
		assertEquals("张伟", text(screen, R.id.assistant));

		// The show-only screen has the same row, but performClick returning false means no
		// listener is attached.
		ClassInfoShowActivity show = open(classIntent(ClassInfoShowActivity.class, "1"), ClassInfoShowActivity.class);
		waitFor(() -> text(show.getWindow().getDecorView(), R.id.headteacher).equals("李建国"));
		assertFalse(show.findViewById(R.id.ll_choose_headteacher).performClick());
	}

	@Test
	public void theTeacherChangesOfferEveryTeacherOfTheSchool() {
		loginAtFirstSchool();
		// Adds teachers 9 to 18 to school 1.
		for (int id = 9; id <= 18; id++) {
			assertEquals("0", api("organization/addTeacher", "schoolID", "1", "teacherID", "" + id).optString("code"));
		}
		for (Class<? extends Activity> cls : List.of(ChangescheduledActivity.class, ChangeHeadTeacherActivity.class, ChangeAssistantActivity.class)) {
			Activity change = open(classIntent(cls, "1").putExtra("headmasterID", "18"), cls);
			GridView grid = (GridView) change.findViewById(R.id.gv_teacher);
			waitFor(() -> grid.getAdapter() != null);
			assertEquals("邓超", text(change.getWindow().getDecorView(), R.id.headTeacher_name));
			// With these 10 added, each grid offers 12 teachers. In change() the grid offers 2 of
			// the 3, so each grid shows one fewer than the school has.
			assertEquals(12, grid.getAdapter().getCount());
		}
	}

	@Test
	public void aStudentLeavesTheClassAndIsAddedBack() {
		loginAtFirstSchool();
		ActivityController<ClassStudentLstActivity> controller = Robolectric.buildActivity(ClassStudentLstActivity.class,
				classIntent(ClassStudentLstActivity.class, "1")).setup();
		ClassStudentLstActivity students = controller.get();
		ListView list = (ListView) students.findViewById(R.id.student_lstview);
		// Class 1's two students are listed from row 1.
		waitFor(() -> rows(list) == 2);
		// The swipe menu's popup labels the pickPhotoBtn button 退学. Tapping it removes the student
		// from the list.
		swipeMenu(list, 1);
		View popup = popup().getContentView();
		assertEquals("退学", ((TextView) popup.findViewById(R.id.pickPhotoBtn)).getText().toString());
		assertTrue(popup.findViewById(R.id.pickPhotoBtn).performClick());
		waitForToast("操作成功");
		assertEquals(1, rows(list));
		// The remaining row is student 2.
		click(list, 1);
		assertEquals("2", next(students, StudentDetailActivity.class).getStringExtra("id"));

		// The add screen offers only students outside the class, which is now just 张小明.
		tap(students, R.id.iv_new_contact);
		AddStudentLstActivity add = open(next(students, AddStudentLstActivity.class), AddStudentLstActivity.class);
		ListView others = (ListView) add.findViewById(R.id.student_lstview);
		waitFor(() -> rows(others) == 1);
		assertEquals("张小明", text(row(others, 1), R.id.check_name));
		click(others, 1);
		tap(add, R.id.submit);
		waitFor(add::isFinishing);
		// After the restart both students are listed again, in a new order with 李小红 first.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> rows(list) == 2);
		assertEquals("李小红", text(row(list, 1), R.id.check_name));
		// Each of the other two popup buttons removes one row. left is read before each swipe.
		for (int button : new int[] {R.id.takePhotoBtn, R.id.remove}) {
			int left = rows(list) - 1;
			swipeMenu(list, 1);
			assertTrue(popup().getContentView().findViewById(button).performClick());
			waitFor(() -> rows(list) == left);
		}
		// Each of the three actions leaves its own state value in the student's class list: 1 and
		// 3 for student 1 and 2 for student 2.
		JSONArray zhang = api("organization/studentClassList", "studentID", "1", "type", "1").optJSONArray("data");
		assertEquals(1, zhang.optJSONObject(0).optInt("state"));
		assertEquals(3, zhang.optJSONObject(1).optInt("state"));
		assertEquals(2, api("organization/studentClassList", "studentID", "2", "type", "1").optJSONArray("data").optJSONObject(0).optInt("state"));
	}

	@Test
	public void loadMoreKeepsTheEarlierPagesOfAClass() {
		// Adds 11 students to class 1, giving 13. The first page shows 10.
		loginAtFirstSchool();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < 11; i++) {
			JSONObject st = api("organization/addStudent", "schoolID", "1", "name", "学生" + i, "phone", "135000000" + (10 + i))
					.optJSONObject("data");
			ids.append(ids.length() == 0 ? "" : ",").append(st.optString("id"));
		}
		assertEquals("0", api("organization/divideClass", "schoolID", "1", "classID", "1", "studentIDjson", ids.toString()).optString("code"));

		ClassStudentLstActivity students = open(classIntent(ClassStudentLstActivity.class, "1"), ClassStudentLstActivity.class);
		ListView list = (ListView) students.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 10);
		// A failed load-more must keep the first page; the next try appends the last 3.
		failedLoadMore(list);
		loadMore(list);
		waitFor(() -> rows(list) == 13);
		// Thirteen distinct names show that no page was appended twice.
		Set<String> names = new HashSet<>();
		for (int i = 1; i <= 13; i++) {
			names.add(text(row(list, i), R.id.check_name));
		}
		assertEquals(13, names.size());
		click(list, 13);
		assertEquals("学生10", next(students, StudentDetailActivity.class).getStringExtra("name"));
		// Clicking the first child of the header row reloads from the first page, which shows 10
		// rows again. Loading more again adds 3, not a repeat.
		assertTrue(((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick());
		waitFor(() -> rows(list) == 10);
		loadMore(list);
		waitFor(() -> rows(list) == 13);
	}

	@Test
	public void addingToAClassPagesOnAfterAFailureSearchesFromTheFirstPageAndRetriesASubmit() {
		loginAtFirstSchool();
		// Adds 11 students outside any class, so the add screen pages 10 of them and then 1.
		for (int i = 0; i < 11; i++) {
			api("organization/addStudent", "schoolID", "1", "name", "学生" + i, "phone", "135000000" + (10 + i));
		}
		AddStudentLstActivity add = open(classIntent(AddStudentLstActivity.class, "1"), AddStudentLstActivity.class);
		ListView list = (ListView) add.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 10);
		failedLoadMore(list);
		loadMore(list);
		waitFor(() -> rows(list) == 11);

		// Searching for 学生1 matches 学生1 and 学生10. The result replaces the paged rows instead of
		// adding to them.
		type(add, R.id.query, "学生1");
		((EditText) add.findViewById(R.id.query)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(list) == 2);
		click(list, 1);
		// A failing submit must close its dialog and leave the submit button clickable so the user
		// can retry.
		server.fail(true);
		tap(add, R.id.submit);
		waitFor(() -> !dialogShowing());
		server.fail(false);
		assertTrue(add.findViewById(R.id.submit).isClickable());
		tap(add, R.id.submit);
		waitFor(add::isFinishing);
	}

	@Test
	public void classListLoadsTheNextPage() {
		// With 10 more classes there are 11, and the second page adds the 11th.
		loginAtFirstSchool();
		for (int i = 2; i <= 11; i++) {
			assertEquals("0", api("organization/addClass", "schoolID", "1", "name", i + "班", "headmaster", "1", "assistant", "2",
					"scheduled", "3").optString("code"));
		}
		ClassManageActivity manage = open(ClassManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.class_lst);
		waitFor(() -> rows(list) == 10);
		loadMore(list);
		waitFor(() -> rows(list) == 11);
		assertEquals("11班", text(row(list, 11), R.id.agent));
	}

	@Test
	public void pickersReturnTheChosenClasses() {
		loginAtFirstSchool();
		addClass("二年级一班");
		ChooseClassSingleActivity single = open(ChooseClassSingleActivity.class);
		ListView list = (ListView) single.findViewById(R.id.xlst);
		// The single picker keeps only the last click, so class 1 is returned as idJSON and
		// nameJSON.
		waitFor(() -> rows(list) == 2);
		click(list, 2);
		click(list, 1);
		tap(single, R.id.submit);
		assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
		assertEquals("1", shadowOf(single).getResultIntent().getStringExtra("idJSON"));
		assertEquals("一年级一班", shadowOf(single).getResultIntent().getStringExtra("nameJSON"));

		ChooseClassActivity multi = open(ChooseClassActivity.class);
		ListView all = (ListView) multi.findViewById(R.id.xlst);
		waitFor(() -> rows(all) == 2);
		// The multi picker returns every ticked class, comma-joined in list order.
		click(all, 1);
		click(all, 2);
		tap(multi, R.id.submit);
		assertEquals("1,2", shadowOf(multi).getResultIntent().getStringExtra("idJSON"));
		assertEquals("一年级一班,二年级一班", shadowOf(multi).getResultIntent().getStringExtra("nameJSON"));
	}

	@Test
	public void aTakenClassNameIsRefusedAndTheScreenStays() {
		loginAtFirstSchool();
		// Submitting a name that class 1 already uses is refused. The screen stays open and its
		// button can still be clicked.
		AddStudentWithSkipActivity skip = open(skipIntent("一年级一班"), AddStudentWithSkipActivity.class);
		tap(skip, R.id.submit);
		waitForToast("班级名称已存在");
		assertFalse(skip.isFinishing());
		assertTrue(skip.findViewById(R.id.submit).isClickable());
	}

	@Test
	public void withoutSessionTheClassScreensOpenLogin() {
		// Only the school is set, with no login, so every screen must start LoginActivity and
		// close its loading dialog.
		MyApplication.getInstance().setSchoolID("1");
		ChooseClassSingleActivity single = open(ChooseClassSingleActivity.class);
		assertEquals(LoginActivity.class.getName(), waitForStarted(single).getComponent().getClassName());
		List<Class<? extends Activity>> screens = List.of(ClassStudentLstActivity.class, AddStudentLstActivity.class,
				AddStudentClassActivity.class, DelClassActivity.class, ChangescheduledActivity.class,
				ChangeHeadTeacherActivity.class, ChangeAssistantActivity.class);
		for (Class<? extends Activity> cls : screens) {
			Activity screen = open(classIntent(cls, "1"), cls);
			assertEquals(LoginActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
			assertFalse(cls.getSimpleName(), dialogShowing());
		}
	}

	// ---- steps

	private static void loginAtFirstSchool() {
		// startedHome must hold. The loop then drops every intent the login started so that later
		// next() calls see only new ones.
		LoginActivity login = login("13800138000", "123456");
		assertTrue(startedHome(login));
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the started screens are kept as a stack: none of the login's is looked at
		}
		// The school and its name are set on the application singleton, where the class screens
		// are expected to read them.
		MyApplication.getInstance().setSchoolID("1");
		MyApplication.getInstance().setAgentName("阳光第一小学");
	}

	private static Intent classIntent(Class<?> cls, String classID) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("classID", classID);
	}

	private static Intent skipIntent(String name) {
		return new Intent(RuntimeEnvironment.getApplication(), AddStudentWithSkipActivity.class).putExtra("name", name)
				.putExtra("headmaster", "1").putExtra("assistant", "2").putExtra("scheduled", "3");
	}

	/** Creates a class without students, as the last step of adding a class does. */
	private static void addClass(String name) {
		// Submitting the skip step creates the class, and the method waits until that screen
		// finishes.
		AddStudentWithSkipActivity skip = open(skipIntent(name), AddStudentWithSkipActivity.class);
		tap(skip, R.id.submit);
		waitFor(skip::isFinishing);
	}

	/** Opens a teacher-change screen from the class details and picks the grid's teacher at index. */
	private static void change(Activity info, int row, Class<? extends Activity> cls, String current, int index) {
		// The change screen receives the class id. Its header names the current teacher, and its
		// grid offers the other 2 teachers. A pick saves at once, finishes the screen and shows
		// 修改成功.
		tap(info, row);
		Intent intent = next(info, cls);
		assertEquals("1", intent.getStringExtra("classID"));
		Activity screen = open(intent, cls);
		GridView grid = (GridView) screen.findViewById(R.id.gv_teacher);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(current, text(screen.getWindow().getDecorView(), R.id.headTeacher_name));
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		waitFor(screen::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Pops started intents until one is for cls. Intents for other screens before it are dropped,
	 * and fail() throws when none matches, so the null return is never reached.
	 */
	private static Intent next(Activity activity, Class<?> cls) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		fail("not started: " + cls.getSimpleName());
		return null;
	}

	/** Taps the list's footer while every request fails; the footer shows its hint again. */
	private static void failedLoadMore(ListView list) {
		// The footer's first child is its label, which must read 查看更多 again after the failure so
		// that the user can retry.
		server.fail(true);
		loadMore(list);
		waitFor(() -> !dialogShowing());
		server.fail(false);
		assertEquals("查看更多", ((TextView) ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0)).getText().toString());
	}

	/**
	 * The item id is taken from the list so that click handlers reading the id get the adapter's
	 * value.
	 */
	private static void click(ListView list, int position) {
		assertTrue(list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position)));
	}
}
