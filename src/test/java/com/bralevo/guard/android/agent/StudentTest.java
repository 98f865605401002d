/*
 * Drives the student screens under Robolectric against the server behind the base class's api and
 * server helpers, logged in with school "1" set before every test. Tests act on a screen's views,
 * take the intent it starts, open the next screen from that intent and hand results back with
 * returnTo. Helpers such as child, chooseAddress, pickPhoto and confirmDelete wrap these
 * multi-screen steps, and api calls seed or read server state directly. ShadowPlaces answers every
 * geocoder lookup from a fixed table, and standAt supplies the position that the address screen
 * geocodes.
 */
package com.bralevo.guard.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.AddStudentActivity;
import com.bralevo.guard.android.agent.activity.AddStudentAddressActivity1;
import com.bralevo.guard.android.agent.activity.AddStudentNameActivity;
import com.bralevo.guard.android.agent.activity.AddStudentPhoneActivity;
import com.bralevo.guard.android.agent.activity.AddStudentTelActivity;
import com.bralevo.guard.android.agent.activity.AddStudnetSexActivity;
import com.bralevo.guard.android.agent.activity.AttendanceHistoryActivity;
import com.bralevo.guard.android.agent.activity.ChangeStudentNameActivity;
import com.bralevo.guard.android.agent.activity.ChangeStudentTelActivity;
import com.bralevo.guard.android.agent.activity.ChooseDateActivity;
import com.bralevo.guard.android.agent.activity.ClassInfoShowActivity;
import com.bralevo.guard.android.agent.activity.DelStudentActivity;
import com.bralevo.guard.android.agent.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.agent.activity.ERPStudentDetailActivity;
import com.bralevo.guard.android.agent.activity.FamilyPhoneActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.SaosaoActivity;
import com.bralevo.guard.android.agent.activity.SearchStudentActivity;
import com.bralevo.guard.android.agent.activity.StudentClassActivity;
import com.bralevo.guard.android.agent.activity.StudentDetailActivity;
import com.bralevo.guard.android.agent.activity.StudentManageActivity;
import com.bralevo.guard.android.agent.fragment.FragmentScenery;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Listing ShadowPlaces in the class Config makes every Geocoder created during these tests answer
 * from PLACES instead of the platform.
 */
@Config(shadows = StudentTest.ShadowPlaces.class)
public class StudentTest extends AppTestBase {

	/** Android's Geocoder over two places (Robolectric's own holds results per Geocoder object). */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		/**
		 * Each row holds an address line, a latitude and a longitude, read back by index with
		 * casts below. The two latitudes are 0.075 apart, more than the 0.03 tolerance of
		 * getFromLocation, so standing at either stored point finds only that one place.
		 */
		static final Object[][] PLACES = { { "北京市海淀区中关村大街27号", 39.9837, 116.3164 }, { "北京市朝阳区建国路88号", 39.9087, 116.4591 } };

		@Implementation
		protected static boolean isPresent() {
			// Returning true lets app code that checks Geocoder.isPresent go on to geocode instead
			// of treating geocoding as unavailable.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Matches on latitude alone, within 0.03 degrees. For example, a latitude of 39.9837
			// is 0 away from the first row and 0.075 from the second, so only the first row comes
			// back.
			return places(p -> Math.abs((double) p[1] - latitude) < 0.03);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// The city prefix is stripped from the query before matching, so a bare street
			// fragment and a fully prefixed query both find the same row.
			return places(p -> ((String) p[0]).contains(name.replace("北京市", "")));
		}

		static List<Address> places(Predicate<Object[]> which) {
			List<Address> found = new ArrayList<>();
			for (Object[] p : PLACES) {
				if (which.test(p)) {
					Address a = new Address(Locale.CHINA);
					a.setAddressLine(0, (String) p[0]);
					a.setLocality("北京市");
					a.setLatitude((double) p[1]);
					a.setLongitude((double) p[2]);
					found.add(a);
				}
			}
			return found;
		}
	}

	/**
	 * Every test starts on the home screen after logging in. School "1" is set on the application,
	 * so requests that send a school id go to the seeded school.
	 */
	@Before
	public void logIn() {
		assertTrue(startedHome(login("13800138000", "123456")));
		MyApplication.getInstance().setSchoolID("1");
	}

	/** Students 4 to 3+n, 小学生0 ... */
	private static void addStudents(int n) {
		// Phone suffixes start at 1000, so each number stays eleven digits long and distinct while
		// i is below 9000. For i = 9 the suffix is 1009.
		for (int i = 0; i < n; i++) {
			api("organization/addStudent", "schoolID", "1", "name", "小学生" + i, "phone", "1390000" + (1000 + i));
		}
	}

	/**
	 * Reads a student straight from the server, bypassing the screens, so a test can check that a
	 * change was stored. getJSONObject throws if the reply has no data object.
	 */
	private static JSONObject detail(String id) throws Exception {
		return api("organization/studentDetail", "id", id, "ishistory", "0").getJSONObject("data");
	}

	/**
	 * View, position and id all come from the same position. The assertion fails when no
	 * item-click listener handled the click.
	 */
	private static void click(ListView list, int position) {
		assertTrue(list.performItemClick(row(list, position), position, position));
	}

	/** Taps a row that opens a child screen, lets the user fill it in there, and hands its result back. */
	private static <T extends Activity> void child(Activity parent, int rowId, Class<T> cls, Consumer<T> fill) {
		// The parent must start exactly cls next. That one intent is used both to build the child
		// and to route the child's result back.
		tap(parent, rowId);
		Intent intent = shadowOf(parent).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the child through create, start and resume, so fill acts on a shown screen.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		fill.accept(controller.get());
		// The result is handed back while the child is still alive, before the controller tears it
		// down, so what the child set can still be read.
		returnTo(parent, intent, controller.get());
		controller.pause().stop().destroy();
	}

	private static void standAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Without this permission grant the last known location set below could not be read by app
		// code that checks for it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix is stamped with the current time. A screen sees it only if this runs before the
		// screen asks for its position, which the recreate test does on purpose by resuming
		// afterwards.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** On the address screen: waits for the located address, then optionally searches a place and picks it. */
	private static void chooseAddress(Activity s, String located, String search) {
		// A hint equal to located shows that the screen has resolved its position through
		// ShadowPlaces.
		waitFor(() -> located.contentEquals(((TextView) s.findViewById(R.id.et_serchText)).getHint()));
		if (search != null) {
			type(s, R.id.et_serchText, search);
			tap(s, R.id.iv_serch);
			// Results appear in a popup. The first row is clicked, which for a name search is the
			// first matching PLACES entry.
			waitFor(() -> popup() != null && popup().isShowing());
			assertTrue(row(popup().getContentView().findViewById(R.id.clv_address), 0).findViewById(R.id.address_item_address).performClick());
		}
		// Without a search, the screen returns whatever its field already holds. On the detail
		// screen that is the stored address, as detailChangesPhotoAndAddress checks.
		tap(s, R.id.submit);
	}

	/** Picks a picture through the screen's photo popup; the crop stand-in crops it and the screen uploads it. */
	private static void pickPhoto(Activity screen, int rowId) throws Exception {
		// The photo row opens a popup whose pick button must start a GET_CONTENT intent. The test
		// answers that intent with a real file.
		tap(screen, rowId);
		assertTrue(popup().getContentView().findViewById(R.id.pickPhotoBtn).performClick());
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 300 by 200 solid blue bitmap is written as PNG to a temp file, so the screen decodes
		// real pixel data from a file Uri.
		File file = File.createTempFile("photo", ".png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		// The crop screen is only created, never resumed. Its result is handed straight back,
		// which sets the screen's upload going.
		returnTo(screen, crop, Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
		// The latest dialog after the crop result is taken as the upload progress dialog. Waiting
		// for it to close waits for the upload reply, whether it succeeded or failed.
		Dialog uploading = ShadowDialog.getLatestDialog();
		waitFor(() -> !uploading.isShowing());
	}

	/** Taps the footer while the server fails: the footer shows its hint again, and the next tap asks for the same page. */
	private void failedLoadMore(ListView list) {
		server.fail(true);
		loadMore(list);
		settle();
		// The footer is the last row, at getCount() - 1. Its first child showing "查看更多" again
		// means the failed request did not leave the footer stuck in a loading state.
		assertEquals("查看更多", ((TextView) ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0)).getText().toString());
		// With the server restored, the caller's next loadMore must fetch the page that failed.
		// Callers check this by counting rows, so a skipped or doubled page shows up.
		server.fail(false);
	}

	@Test
	public void studentListFromTheSettingsTabLoadsMoreAndOpensAStudent() {
		// The two seeded students plus ten added make twelve: a first page of ten and a second
		// page of two.
		addStudents(10);
		HomeActivity home = open(HomeActivity.class);
		// Finds the settings fragment among home's fragments and clicks its student entry. get()
		// throws if no such fragment is attached.
		home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentScenery).findFirst().get()
				.getView().findViewById(R.id.student_manage).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		StudentManageActivity screen = open(intent, StudentManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 10);
		// Position 0 is the list header, so position 1 is the first student.
		View first = row(list, 1);
		assertEquals("张小明", text(first, R.id.check_name));
		assertEquals("13900000001", text(first, R.id.check_phone));
		assertEquals("一年级一班", text(first, R.id.student_class));
		failedLoadMore(list);
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		assertEquals("小学生9", text(row(list, 12), R.id.check_name));
		click(list, 12);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(StudentDetailActivity.class.getName(), next.getComponent().getClassName());
		// Added student i gets id 4 + i, so the student at position 12, number 9, carries id 13.
		assertEquals("13", next.getStringExtra("id"));
		assertEquals("小学生9", next.getStringExtra("name"));
	}

	@Test
	public void expiredSessionOpensLoginAndClosesTheProgressDialog() {
		// The reset comes before any screen opens, so every request below runs against the reset
		// server. The search screen sends nothing until a query is submitted, hence the typing and
		// tap before its check.
		server.reset();
		sentToLogin(open(StudentManageActivity.class));
		sentToLogin(open(DelStudentActivity.class));
		SearchStudentActivity search = open(SearchStudentActivity.class);
		type(search, R.id.query, "小");
		tap(search, R.id.search_btn);
		sentToLogin(search);
	}

	@Test
	public void searchShowsStudentsAndClassesAndKeepsTheWords() {
		SearchStudentActivity screen = open(SearchStudentActivity.class);
		// History is kept as comma-terminated words under "history" in the "search_history"
		// preferences. A preset word shows whether new searches append to it or replace it.
		screen.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("history", "高一年级,").commit();
		ListView students = screen.findViewById(R.id.searchStudentLst);
		ListView classes = screen.findViewById(R.id.searchClassLst);
		type(screen, R.id.query, "一年级");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(classes) == 1);
		assertEquals("一年级一班", text(row(classes, 1), R.id.className));
		assertEquals("王丽华", text(row(classes, 1), R.id.teacherName));
		type(screen, R.id.query, "小");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(students) == 2);
		assertEquals("a new search drops the classes found before", 0, rows(classes));
		assertEquals("李小红", text(row(students, 2), R.id.check_name));
		click(students, 2);
		assertEquals("2", shadowOf(screen).getNextStartedActivity().getStringExtra("studentID"));
		// Each submitted query is appended with a trailing comma, in submission order, after the
		// preset word.
		assertEquals("高一年级,一年级,小,", screen.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", ""));
		type(screen, R.id.query, "不存在");
		tap(screen, R.id.search_btn);
		waitForToast("无搜索结果，请检查后再试");
		assertEquals("the rows found before go too", 0, rows(students));
	}

	@Test
	public void searchHistoryShowsTheTenNewestWordsAndATapSearchesAgain() {
		// Thirteen words are stored, 词0 to 词11 and then "一年级". The flow shows only the ten newest,
		// so it starts at 词3 (13 - 10 = 3), and chip 9 is "一年级".
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			words.append("词").append(i).append(',');
		}
		words.append("一年级,");
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("history", words.toString()).commit();
		SearchStudentActivity screen = open(SearchStudentActivity.class);
		ViewGroup flow = screen.findViewById(R.id.flowlayout);
		assertEquals(10, flow.getChildCount());
		assertEquals("词3", ((TextView) flow.getChildAt(0)).getText().toString());
		// Tapping that chip puts the word back in the query and searches with it; here the search
		// finds one class.
		assertTrue(flow.getChildAt(9).performClick());
		ListView classes = screen.findViewById(R.id.searchClassLst);
		waitFor(() -> rows(classes) == 1);
		assertEquals("一年级", text(screen, R.id.query));
	}

	@Test
	public void searchLoadsMoreWithoutRepeatingRowsAndANewSearchStartsAtPageOne() {
		addStudents(10);
		SearchStudentActivity screen = open(SearchStudentActivity.class);
		ListView students = screen.findViewById(R.id.searchStudentLst);
		type(screen, R.id.query, "小");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(students) == 10);
		// On this screen the load-more footer belongs to the class list. The footer helpers get
		// searchClassLst, while rows are counted in the student list.
		failedLoadMore(screen.findViewById(R.id.searchClassLst));
		loadMore(screen.findViewById(R.id.searchClassLst));
		// Waiting for at least twelve and then asserting exactly twelve catches a page appended
		// twice, which would overshoot.
		waitFor(() -> rows(students) >= 12);
		assertEquals(12, rows(students));
		assertEquals("小学生9", text(row(students, 12), R.id.check_name));
		// "小学生" matches only the ten added students. After the dialog closes, the list must hold
		// those ten from page one, headed by number 0, not the earlier rows plus new ones.
		type(screen, R.id.query, "小学生");
		tap(screen, R.id.search_btn);
		waitFor(() -> !dialogShowing());
		assertEquals(10, rows(students));
		assertEquals("小学生0", text(row(students, 1), R.id.check_name));
	}

	/** Fills the form through its child screens; the address is where the user stands. */
	private static void fill(AddStudentActivity add, String mobile) {
		// Each child screen is opened from its row, filled and submitted, and its result returned
		// before the next row is tapped.
		child(add, R.id.ll_name, AddStudentNameActivity.class, s -> {
			type(s, R.id.et_className, "赵小云");
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_sex, AddStudnetSexActivity.class, s -> {
			((RadioButton) s.findViewById(R.id.woman)).setChecked(true);
			tap(s, R.id.submit);
		});
		// The mobile value comes from the caller, so the refusal test can put a landline here.
		child(add, R.id.ll_phone, AddStudentPhoneActivity.class, s -> {
			type(s, R.id.et_phone, mobile);
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_tel, AddStudentTelActivity.class, s -> {
			type(s, R.id.et_phone, "010-62345678");
			tap(s, R.id.submit);
		});
		// No search is made, so the address is the place where standAt put the user.
		child(add, R.id.ll_address, AddStudentAddressActivity1.class, s -> chooseAddress(s, "北京市海淀区中关村大街27号", null));
		// The date screen is submitted untouched, keeping its default date, which the full-form
		// test expects to be today.
		child(add, R.id.ll_chooseDate, ChooseDateActivity.class, s -> tap(s, R.id.submit));
	}

	@Test
	public void addStudentWithEveryFieldAndPhotoThenItIsListed() throws Exception {
		// Standing at the first PLACES point makes the address screen resolve to that entry.
		standAt(39.9837, 116.3164);
		ActivityController<StudentManageActivity> students = Robolectric.buildActivity(StudentManageActivity.class).setup();
		ListView list = students.get().findViewById(R.id.student_lstview);
		// School 1 starts with two students.
		waitFor(() -> rows(list) == 2);
		tap(students.get(), R.id.add_ll);
		AddStudentActivity add = open(shadowOf(students.get()).getNextStartedActivity(), AddStudentActivity.class);
		pickPhoto(add, R.id.ll_head);
		fill(add, "13912345678");
		assertEquals("赵小云", text(add, R.id.tv_name));
		assertEquals("北京市海淀区中关村...", text(add, R.id.et_address));
		tap(add, R.id.submit);
		// The add screen finishes once its submission is answered.
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Cycling the list screen through stop and restart makes it fetch again, bringing the new
		// student in as the third row.
		students.pause().stop().restart().start().resume();
		waitFor(() -> rows(list) == 3);
		assertEquals("赵小云", text(row(list, 3), R.id.check_name));
		// No students were added before this, and added ids start at 4, so the new student is 4.
		JSONObject st = detail("4");
		// Choosing the woman option stores sex as "0".
		assertEquals("0", st.getString("sex"));
		assertEquals("010-62345678", st.getString("tel"));
		assertEquals("北京市海淀区中关村大街27号", st.getString("address"));
		// The date screen was submitted unchanged, so enter_time is today's date in yyyy-MM-dd
		// form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), st.getString("enter_time"));
		assertTrue(st.getString("avatar").startsWith("/upload/"));
	}

	@Test
	public void addStudentRefusesAnIncompleteFormAndALandlineAsMobile() throws Exception {
		standAt(39.9837, 116.3164);
		AddStudentActivity add = open(AddStudentActivity.class);
		// A blank form is refused with a toast.
		tap(add, R.id.submit);
		assertEquals("资料填写不完整，请检查", ShadowToast.getTextOfLatestToast());
		// A landline in the mobile field gets its own toast. The screen stays open, and the server
		// still lists only the two seeded students.
		fill(add, "010-62345679");
		tap(add, R.id.submit);
		assertEquals("手机号码填写不正确，请检查", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(2, api("organization/myStudent", "schoolID", "1").getJSONArray("data").length());
	}

	private static StudentDetailActivity openDetail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentDetailActivity.class).putExtra("id", id);
		StudentDetailActivity screen = open(intent, StudentDetailActivity.class);
		// The name view fills only once the detail reply is shown, so all fields are loaded when
		// this returns.
		waitFor(() -> text(screen, R.id.name).length() > 0);
		return screen;
	}

	@Test
	public void detailShowsTheStudentAndChangesNameAndHomePhone() throws Exception {
		StudentDetailActivity screen = openDetail("1");
		assertEquals("男", text(screen, R.id.sex));
		assertEquals("010-88886666", text(screen, R.id.tel));
		assertEquals("北京市海淀区知春路18号", text(screen, R.id.address));
		assertEquals("20240001", text(screen, R.id.id));
		assertEquals("一年级一班", text(screen, R.id.className));
		// With the server failing, both edit screens submit, and settle lets their requests
		// finish. Neither screen may close.
		server.fail(true);
		tap(screen, R.id.ll_name);
		ChangeStudentNameActivity name = open(shadowOf(screen).getNextStartedActivity(), ChangeStudentNameActivity.class);
		type(name, R.id.et_name, "张明明");
		tap(name, R.id.submit);
		tap(screen, R.id.ll_tel);
		ChangeStudentTelActivity tel = open(shadowOf(screen).getNextStartedActivity(), ChangeStudentTelActivity.class);
		type(tel, R.id.et_tel, "01012345678");
		tap(tel, R.id.submit);
		settle();
		assertFalse("a change the server didn't take stays on its screen", name.isFinishing() || tel.isFinishing());
		server.fail(false);
		// The name screen opens prefilled with the current name. After a successful save it
		// finishes, and the detail screen shows the new name.
		child(screen, R.id.ll_name, ChangeStudentNameActivity.class, s -> {
			assertEquals("张小明", text(s, R.id.et_name));
			type(s, R.id.et_name, "张晓明");
			tap(s, R.id.submit);
			waitFor(s::isFinishing);
		});
		assertEquals("张晓明", text(screen, R.id.name));
		child(screen, R.id.ll_tel, ChangeStudentTelActivity.class, s -> {
			type(s, R.id.et_tel, "01066668888");
			tap(s, R.id.submit);
			waitFor(s::isFinishing);
		});
		assertEquals("01066668888", text(screen, R.id.tel));
		// Polls the server for up to five seconds until the new phone is stored, because the
		// screen has already shown it. The assertion fails the test if the deadline passes.
		for (long end = System.currentTimeMillis() + 5000; !detail("1").getString("tel").equals("01066668888");) {
			assertTrue(System.currentTimeMillis() < end);
		}
		// A freshly opened detail screen shows the new name, so the name change reached the server
		// too.
		assertEquals("张晓明", text(openDetail("1"), R.id.name));
	}

	@Test
	public void detailChangesPhotoAndAddress() throws Exception {
		// Standing at the second PLACES point makes the located hint that entry.
		standAt(39.9087, 116.4591);
		StudentDetailActivity screen = openDetail("2");
		child(screen, R.id.ll_address, AddStudentAddressActivity1.class, s -> {
			chooseAddress(s, "北京市朝阳区建国路88号", null);
			// With no search, the result carries the student's stored address, not the located
			// place.
			assertEquals("北京市海淀区学院路30号", shadowOf(s).getResultIntent().getStringExtra("address"));
		});
		pickPhoto(screen, R.id.ll_head);
		waitForToast("头像上传成功");
		// The stored avatar path must be "/upload/u", then digits, then ".jpg".
		assertTrue(detail("2").getString("avatar").matches("/upload/u\\d+\\.jpg"));
		child(screen, R.id.ll_address, AddStudentAddressActivity1.class, s -> {
			assertEquals("北京市海淀区学院路30号", text(s, R.id.et_serchText));
			// Searching "中关村" matches only the first PLACES entry. The result therefore carries
			// that entry's coordinates rather than the located second one.
			chooseAddress(s, "北京市朝阳区建国路88号", "中关村");
			assertEquals(39.9837, shadowOf(s).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
			assertEquals(116.3164, shadowOf(s).getResultIntent().getDoubleExtra("longitude", 0), 1e-6);
		});
		// The detail screen shows the chosen place once its update has been answered, and the
		// server holds the same value.
		waitFor(() -> text(screen, R.id.address).equals("北京市海淀区中关村大街27号"));
		assertEquals("北京市海淀区中关村大街27号", detail("2").getString("address"));
	}

	/** The screen is turned before the position is known; the new one shows the position once it comes. */
	@Test
	public void addressScreenTurnedBeforeTheFixShowsIt() {
		// The screen is set up and recreated while no location permission or last known location
		// exists yet.
		ActivityController<AddStudentAddressActivity1> c = Robolectric.buildActivity(AddStudentAddressActivity1.class).setup();
		c.recreate();
		standAt(39.9837, 116.3164);
		// The fix arrives only after recreation. Pausing and resuming gives the new instance its
		// chance to read it, and the following checks require the hint and the latitude to reflect
		// it.
		c.pause().resume();
		chooseAddress(c.get(), "北京市海淀区中关村大街27号", null);
		assertEquals(39.9837, shadowOf(c.get()).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
	}

	private static Intent erp(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), ERPStudentDetailActivity.class).putExtra("id", id);
	}

	/** After a good upload, a failed one sends no avatar change (the earlier reply is not taken for its own) and is told, whether the server refuses it or can't be reached. */
	@Test
	public void failedPhotoUploadSendsNoAvatarChange() throws Exception {
		// Server_busy is the app's busy message. The checks below require that it never shows for
		// these upload failures.
		String busy = RuntimeEnvironment.getApplication().getString(R.string.Server_busy);
		// The same steps run on both detail screens and the add screen. Each must have an imgUrl
		// field, because the last step overwrites it by name.
		for (Activity screen : new Activity[] { openDetail("2"), open(erp("2"), ERPStudentDetailActivity.class), open(AddStudentActivity.class) }) {
			String name = screen.getClass().getSimpleName();
			// Clearing toasts per screen stops one screen's messages from satisfying the next
			// screen's checks.
			ShadowToast.reset();
			pickPhoto(screen, R.id.ll_head);
			// Only the two detail screens are expected to toast a successful upload.
			if (!(screen instanceof AddStudentActivity)) waitForToast("头像上传成功");
			server.fail(true);
			pickPhoto(screen, R.id.ll_head);
			settle();
			// The failing second upload must show the request-failed toast and not the busy
			// message.
			assertFalse(name, ShadowToast.showedToast(busy));
			assertTrue(name, ShadowToast.showedToast("请求URL失败！"));
			server.fail(false);
			ShadowToast.reset();
			// Pointing imgUrl at localhost:1 covers a server that cannot be reached at all, as
			// opposed to one refusing the request.
			ReflectionHelpers.setField(screen, "imgUrl", "http://localhost:1/public/uploadPic");
			pickPhoto(screen, R.id.ll_head);
			assertTrue(name, ShadowToast.showedToast("请求URL失败！"));
		}
	}

	@Test
	public void erpDetailWhoseReplyFailedOpensNoFamilyOrHistory() {
		// The detail request fails on open, so the screen has nothing loaded. Tapping family and
		// history must then start no screen.
		server.fail(true);
		ERPStudentDetailActivity screen = open(erp("1"), ERPStudentDetailActivity.class);
		settle();
		tap(screen, R.id.ll_family);
		tap(screen, R.id.ll_historyCheck);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void detailOpensFamilyClassesAndQrCode() {
		StudentDetailActivity screen = openDetail("1");
		tap(screen, R.id.ll_family);
		ListView parents = open(shadowOf(screen).getNextStartedActivity(), FamilyPhoneActivity.class).findViewById(R.id.family_phone_lst);
		// Two parents are listed, and only the first row shows the admin badge.
		waitFor(() -> rows(parents) == 2);
		assertEquals("爸爸", text(row(parents, 0), R.id.relationship));
		assertEquals("13700000001", text(row(parents, 0), R.id.phone));
		assertEquals(View.VISIBLE, row(parents, 0).findViewById(R.id.admin).getVisibility());
		assertEquals(View.GONE, row(parents, 1).findViewById(R.id.admin).getVisibility());
		// Row 0's view is passed back in as the recycled view for position 1. The badge must be
		// hidden again, not carried over.
		View reused = parents.getAdapter().getView(1, row(parents, 0), parents);
		assertEquals("a reused row", View.GONE, reused.findViewById(R.id.admin).getVisibility());

		tap(screen, R.id.ll_class);
		Intent classesIntent = shadowOf(screen).getNextStartedActivity();
		assertNotNull("the class row opens the student's classes", classesIntent);
		StudentClassActivity classes = open(classesIntent, StudentClassActivity.class);
		// This list has no header, so rows start at position 0.
		ListView list = classes.findViewById(R.id.family_phone_lst);
		waitFor(() -> rows(list) == 1);
		assertEquals("一年级一班", text(row(list, 0), R.id.student_class));
		click(list, 0);
		Intent info = shadowOf(classes).getNextStartedActivity();
		assertEquals(ClassInfoShowActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("1", info.getStringExtra("classID"));

		tap(screen, R.id.ll_qrcode);
		Intent qr = shadowOf(screen).getNextStartedActivity();
		assertEquals(SaosaoActivity.class.getName(), qr.getComponent().getClassName());
		// The student QR screen receives the student id as its url extra.
		assertEquals("1", qr.getStringExtra("url"));

		tap(screen, R.id.ll_historyCheck);
		assertEquals("1", started(screen, AttendanceHistoryActivity.class).getStringExtra("studentID"));
	}

	/** Confirms the delete dialog that the screen started and hands its result back. */
	private static void confirmDelete(Activity screen, String idJSON) {
		// The started intent must carry type "delStudent" and the ticked ids joined by commas in
		// list order.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("delStudent", intent.getStringExtra("type"));
		assertEquals(idJSON, intent.getStringExtra("idJSON"));
		DialogDelStudentActivity dialog = open(intent, DialogDelStudentActivity.class);
		assertEquals("是否删除学生？", text(dialog, R.id.tv_tishiyu));
		tap(dialog, R.id.yes_bind);
		// The dialog finishes only after the delete is answered; the success toast is checked
		// next.
		waitFor(dialog::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Handing the dialog's result back lets the list screen drop the deleted rows.
		returnTo(screen, intent, dialog);
	}

	@Test
	public void deleteTickedStudentsTheyLeaveTheList() throws Exception {
		DelStudentActivity screen = open(DelStudentActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 2);
		tap(screen, R.id.submit);
		// Submitting with nothing ticked only toasts.
		assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
		click(list, 1);
		click(list, 2);
		tap(screen, R.id.submit);
		// Ticking rows 1 and 2 sends "1,2". The list then empties, and the server lists no
		// students.
		confirmDelete(screen, "1,2");
		assertEquals(0, rows(list));
		assertEquals(0, api("organization/myStudent", "schoolID", "1").getJSONArray("data").length());
	}

	@Test
	public void deleteKeepsTicksAcrossLoadMore() {
		addStudents(10);
		DelStudentActivity screen = open(DelStudentActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 10);
		// Row 2 is ticked on page one, before a failed and then a successful load more. The tick
		// must survive the second page being appended.
		click(list, 2);
		failedLoadMore(list);
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.item_cb)).isChecked());
		click(list, 12);
		tap(screen, R.id.submit);
		// Row 12 holds id 13, and ids follow list order, giving "2,13". Twelve rows minus two
		// leaves ten.
		confirmDelete(screen, "2,13");
		assertEquals(10, rows(list));
	}

	@Test
	public void swipeMenuDeletesAStudentFromTheList() {
		StudentManageActivity screen = open(StudentManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 2);
		// Long-pressing row 2 opens a popup whose first child is the delete entry.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2));
		TextView delete = (TextView) ((ViewGroup) popup().getContentView()).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		assertTrue(delete.performClick());
		// The swipe menu uses the same confirmation dialog, carrying only that student's id.
		confirmDelete(screen, "2");
		waitFor(() -> rows(list) == 1);
		assertEquals("张小明", text(row(list, 1), R.id.check_name));
	}
}
