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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralevo.guard.android.agent.activity.AddStudentActivity;
import com.bralevo.guard.android.agent.activity.AddStudentAddressActivity1;
import com.bralevo.guard.android.agent.activity.ChangeStudentNameActivity;
import com.bralevo.guard.android.agent.activity.ChangeStudentTelActivity;
import com.bralevo.guard.android.agent.activity.ClassInfoShowActivity;
import com.bralevo.guard.android.agent.activity.DelStudentActivity;
import com.bralevo.guard.android.agent.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.agent.activity.FamilyPhoneActivity;
import com.bralevo.guard.android.agent.activity.SaosaoActivity;
import com.bralevo.guard.android.agent.activity.SearchStudentActivity;
import com.bralevo.guard.android.agent.activity.StudentClassActivity;
import com.bralevo.guard.android.agent.activity.StudentDetailActivity;
import com.bralevo.guard.android.agent.activity.StudentManageActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

@Config(shadows = StudentTest.ShadowPlaces.class)
public class StudentTest extends AppTestBase {

	/** Android's Geocoder over a small table of places (Robolectric's own holds results per object). */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		static final Object[][] PLACES = { { "北京市海淀区中关村大街27号", 39.9837, 116.3164 },
				{ "北京市朝阳区建国路88号", 39.9087, 116.4591 } };

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Object[] near = PLACES[0];
			for (Object[] p : PLACES) {
				if (Math.abs((double) p[1] - latitude) + Math.abs((double) p[2] - longitude)
						< Math.abs((double) near[1] - latitude) + Math.abs((double) near[2] - longitude)) {
					near = p;
				}
			}
			List<Address> found = new ArrayList<>();
			found.add(place(near));
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			for (Object[] p : PLACES) {
				if (((String) p[0]).contains(name.replace("北京市", ""))) {
					found.add(place(p));
				}
			}
			return found;
		}

		static Address place(Object[] p) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, (String) p[0]);
			a.setLocality("北京市");
			a.setLatitude((double) p[1]);
			a.setLongitude((double) p[2]);
			return a;
		}
	}

	private String session;

	@Before
	public void logIn() {
		login();
		MyApplication.getInstance().setSchoolID("1");
		session = null;
	}

	/** A call to the backend's replacement outside the app, as the seed account. */
	private JSONObject api(String path, String... kv) throws Exception {
		if (session == null) {
			HttpURLConnection c = post("user/login", null, "tel", "13800138000", "pwd", "123456");
			session = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		HttpURLConnection c = post(path, session, kv);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static HttpURLConnection post(String path, String cookie, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/weishi/action/" + path)
				.openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		c.getResponseCode();
		return c;
	}

	private void addStudents(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			api("organization/addStudent", "schoolID", "1", "name", "小学生" + i, "phone", "1390000" + (1000 + i));
		}
	}

	private JSONObject detail(String id) throws Exception {
		return api("organization/studentDetail", "id", id, "ishistory", "0").getJSONObject("data");
	}

	/** Lays the list out tall enough for every row and returns the row at that list position. */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ListAdapter data(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView list) {
		return data(list) == null ? 0 : data(list).getCount();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void loadMore(ListView list) {
		View footer = row(list, list.getCount() - 1);
		assertTrue(((ViewGroup) footer).getChildAt(0).performClick());
	}

	/** Taps a row that opens a child screen, lets the user fill it in there, and hands its result back. */
	private static <T extends Activity> T child(Activity parent, int rowId, Class<T> cls, Consumer<T> fill) {
		tap(parent, rowId);
		Intent intent = shadowOf(parent).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = open(intent, cls);
		fill.accept(screen);
		return back(parent, intent, screen);
	}

	private static <T extends Activity> T back(Activity parent, Intent intent, T screen) {
		assertTrue(screen.isFinishing());
		shadowOf(parent).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	private static void standAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** Picks a picture from the gallery through the screen's photo popup; the crop stand-in crops it. */
	private static void pickPhoto(Activity screen, int rowId) throws Exception {
		tap(screen, rowId);
		PopupWindow popup = ShadowApplication.getInstance().getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(R.id.pickPhotoBtn).performClick());
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File file = File.createTempFile("photo", ".png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
		back(screen, crop, cropper);
	}

	@Test
	public void studentListShowsRowsLoadsMoreAndOpensAStudent() throws Exception {
		addStudents(10);
		StudentManageActivity screen = open(StudentManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 10);
		View first = row(list, 1);
		assertEquals("张小明", text(first, R.id.check_name));
		assertEquals("13900000001", text(first, R.id.check_phone));
		assertEquals("一年级一班", text(first, R.id.student_class));
		loadMore(list);
		waitFor(() -> rows(list) == 12);
		assertEquals("小学生9", text(row(list, 12), R.id.check_name));
		assertTrue(list.performItemClick(row(list, 12), 12, 12));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(StudentDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(detail(next.getStringExtra("id")).getString("name"), "小学生9");
		assertEquals("小学生9", next.getStringExtra("name"));
	}

	@Test
	public void searchShowsStudentsAndClassesAndKeepsTheWord() {
		SearchStudentActivity screen = open(SearchStudentActivity.class);
		ListView students = screen.findViewById(R.id.searchStudentLst);
		ListView classes = screen.findViewById(R.id.searchClassLst);
		type(screen, R.id.query, "一年级");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(classes) == 1);
		assertEquals("一年级一班", text(row(classes, 1), R.id.className));
		assertEquals("张伟", text(row(classes, 1), R.id.teacherName));
		type(screen, R.id.query, "小");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(students) == 2);
		assertEquals("no class is named 小", 0, rows(classes));
		assertEquals("李小红", text(row(students, 2), R.id.check_name));
		assertTrue(students.performItemClick(row(students, 2), 2, 2));
		assertEquals("2", shadowOf(screen).getNextStartedActivity().getStringExtra("studentID"));
		assertEquals("一年级,小,", screen.getSharedPreferences("search_history", 0).getString("history", ""));
		type(screen, R.id.query, "不存在");
		tap(screen, R.id.search_btn);
		waitForToast("无搜索结果，请检查后再试");
	}

	@Test
	public void searchLoadsMoreWithoutRepeatingRowsAndANewSearchStartsAtPageOne() throws Exception {
		addStudents(10);
		SearchStudentActivity screen = open(SearchStudentActivity.class);
		ListView students = screen.findViewById(R.id.searchStudentLst);
		type(screen, R.id.query, "小");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(students) == 10);
		loadMore(screen.findViewById(R.id.searchClassLst));
		waitFor(() -> rows(students) >= 12);
		assertEquals(12, rows(students));
		assertEquals("小学生9", text(row(students, 12), R.id.check_name));
		type(screen, R.id.query, "小学生");
		tap(screen, R.id.search_btn);
		waitFor(() -> rows(students) != 12);
		assertEquals(10, rows(students));
		assertEquals("小学生0", text(row(students, 1), R.id.check_name));
	}

	@Test
	public void addStudentWithEveryFieldAndPhotoThenItIsListed() throws Exception {
		standAt(39.9837, 116.3164);
		AddStudentActivity add = open(AddStudentActivity.class);
		pickPhoto(add, R.id.ll_head);
		child(add, R.id.ll_name, com.bralevo.guard.android.agent.activity.AddStudentNameActivity.class, s -> {
			type(s, R.id.et_className, "赵小云");
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_sex, com.bralevo.guard.android.agent.activity.AddStudnetSexActivity.class, s -> {
			((RadioButton) s.findViewById(R.id.woman)).setChecked(true);
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_phone, com.bralevo.guard.android.agent.activity.AddStudentPhoneActivity.class, s -> {
			type(s, R.id.et_phone, "13912345678");
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_tel, com.bralevo.guard.android.agent.activity.AddStudentTelActivity.class, s -> {
			type(s, R.id.et_phone, "010-62345678");
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_address, AddStudentAddressActivity1.class, s -> {
			TextView search = s.findViewById(R.id.et_serchText);
			waitFor(() -> search.getHint() != null && search.getHint().length() > 0);
			tap(s, R.id.submit);
		});
		child(add, R.id.ll_chooseDate, com.bralevo.guard.android.agent.activity.ChooseDateActivity.class,
				s -> tap(s, R.id.submit));
		assertEquals("赵小云", text(add.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("北京市海淀区中关...", text(add.getWindow().getDecorView(), R.id.et_address));
		tap(add, R.id.submit);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		StudentManageActivity screen = open(StudentManageActivity.class);
		ListView list = screen.findViewById(R.id.student_lstview);
		waitFor(() -> rows(list) == 3);
		assertEquals("赵小云", text(row(list, 3), R.id.check_name));
		JSONObject st = detail("4");
		assertEquals("0", st.getString("sex"));
		assertEquals("010-62345678", st.getString("tel"));
		assertEquals("北京市海淀区中关村大街27号", st.getString("address"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), st.getString("enter_time"));
		assertTrue(st.getString("avatar").startsWith("/upload/"));
	}

	@Test
	public void addStudentRefusesAnIncompleteFormAndALandlineAsMobile() {
		AddStudentActivity add = open(AddStudentActivity.class);
		tap(add, R.id.submit);
		assertEquals("资料填写不完整，请检查", ShadowToast.getTextOfLatestToast());
		Intent data = new Intent();
		for (Object[] f : new Object[][] { { 5, "name", "赵小云" }, { 6, "sex", "男" }, { 7, "phone", "010-62345678" },
				{ 8, "phone", "010-62345679" }, { 3, "address", "北京市朝阳区建国路88号" }, { 9, "date", "2025-09-01" } }) {
			shadowOf(add).receiveResult(new Intent(), Activity.RESULT_OK, new Intent(data).putExtra((String) f[1], (String) f[2]));
		}
		tap(add, R.id.submit);
		assertEquals("资料填写不完整，请检查", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressPickerFindsAPlaceAndReturnsItsAddressAndPosition() {
		standAt(39.9837, 116.3164);
		AddStudentAddressActivity1 screen = open(AddStudentAddressActivity1.class);
		TextView search = screen.findViewById(R.id.et_serchText);
		waitFor(() -> "北京市海淀区中关村大街27号".contentEquals(search.getHint()));
		type(screen, R.id.et_serchText, "建国路");
		tap(screen, R.id.iv_serch);
		waitFor(() -> ShadowApplication.getInstance().getLatestPopupWindow() != null
				&& ShadowApplication.getInstance().getLatestPopupWindow().isShowing());
		ListView places = ShadowApplication.getInstance().getLatestPopupWindow().getContentView().findViewById(R.id.clv_address);
		View place = row(places, 0);
		assertEquals("北京市朝阳区建国路88号", text(place, R.id.address_item_address));
		assertTrue(place.findViewById(R.id.address_item_address).performClick());
		tap(screen, R.id.submit);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("北京市朝阳区建国路88号", result.getStringExtra("address"));
		assertEquals(39.9087, result.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals(116.4591, result.getDoubleExtra("longitude", 0), 1e-6);
	}
}
