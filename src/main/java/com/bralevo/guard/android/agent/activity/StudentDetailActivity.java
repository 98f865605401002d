/*
 * Shows one student's record, fetched from the server by the id in the launching intent, and lets
 * the user edit the name, phone, address, class or avatar. Text fields are edited on other screens
 * opened with startActivityForResult, and onActivityResult sends each result back by request code.
 * The address is written to the server through sub() before its label changes. An avatar goes from
 * the popup to the camera or gallery, then to a crop and a saved file, and uploadImageRunnable
 * posts that file on a worker thread. The runnable stores the reply in resultStr and signals
 * handler, which sends the returned URL to the server in a second request.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.SelectPicPopupWindow;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.FileUtils;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.agent.utils.NetUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows registered in initView send their taps to onClick here, so that one switch on view id
 * handles every row.
 */
public class StudentDetailActivity extends UIFragmentActivity implements
		OnClickListener {
	private ImageView mImageView;
	private CircleImageView avatarImg;
	private TextView title_text, tv_name, tv_sex, tv_tel, tv_address,
			tv_phone, tv_id, tv_className, tv_device_id;
	/**
	 * Set in onCreate to this same instance and used as the context for intents, saved files and
	 * dialogs, so it is null until onCreate runs.
	 */
	private StudentDetailActivity mContext;

	/* 用来标识请求照相功能的activity */
	private static final int REQUESTCODE_TAKE = 1;

	/* 用来标识请求gallery的activity */
	private static final int REQUESTCODE_PICK = 0;

	/* 用来标识请求裁剪图片后的activity */
	private static final int REQUESTCODE_CUTTING = 2;
	/**
	 * These request codes share one switch in onActivityResult with the Crop.REQUEST_* labels, so
	 * a value clashing with one of those would not compile.
	 */
	private static final int REQUESTCODE_NAME = 3;
	private static final int REQUESTCODE_TEL = 4;
	private static final int REQUESTCODE_ADDRESS = 5;
	private static final int REQUESTCODE_CLASS = 6;

	private static final int RESULT_ALBUM_ONLY_THROUGH_URI = 201;
	private static final int RESULT_ALBUM_ONLY_THROUGH_DATA = 200;
	private static final int RESULT_CAMERA_CROP_PATH_RESULT = 401;

	private static final int RESULT_ALBUM_CROP_PATH = 302;
	private static final int RESULT_ALBUM_CROP_URI = 301;
	/**
	 * Read from the intent extra "id" in initData, then sent with every update request and passed
	 * to the child screens.
	 */
	private String studentID;

	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	private Uri imageUri;
	/**
	 * Shown before each upload thread starts and dismissed by handler on message 0.
	 */
	private static ProgressDialog pd;
	private String urlpath; // 图片本地路径
	private String imgUrl = HttpUtil.URL + "/public/uploadPic"; // 上传服务器的路径
	/**
	 * Written by the upload thread and read by handler on the main thread once message 0 arrives,
	 * so it must be filled before that message is sent.
	 */
	private String resultStr = ""; // 服务器返回的标识
	private String resultUrl; // 服务器返回的图片路径
	/**
	 * Filled from the x1 and y1 fields of the detail response and passed on to the address screen
	 * as its starting coordinates.
	 */
	private String jingDu;
	private String weiDu;
	private String className;
	private ImageView ivClassName;
	private ImageView ivHistory;
	private ImageView ivHomeMember;
	/**
	 * Both flags hold the raw server strings. onClick opens the family or attendance screen only
	 * when its flag equals "1", and a tap before the response arrives finds null and does nothing.
	 */
	private String hasfamily;
	private String hasAttent;
	private TextView tvHomeMember;
	private TextView tvHistoryCheck;

	/**
	 * A static field, so every instance shares it. It is set when the camera is chosen and read
	 * back when Crop.REQUEST_CAMERA returns.
	 */
	private static Uri tempUri;

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {

			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照

				// A new target URI is made before the camera starts, so the matching result case
				// can crop that same file.
				tempUri = CropUtil.generateUri();
				Crop.cameraImage(StudentDetailActivity.this, tempUri);
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				Crop.pickImage(StudentDetailActivity.this);
				break;
			default:
				break;
			}

		}

	};
	private String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_detail);
		AppManager.getAppManager().addActivity(this);
		mContext = StudentDetailActivity.this;
		// 获取SD卡路径
		String path = getSDCardPath();
		// 创建一个临时文件，用来存储拍照后的照片
		File file = new File(path + "/temp.jpg");
		// Points at temp.jpg under the storage root found by getSDCardPath.
		imageUri = Uri.fromFile(file);
		// initView must run first because initData's response callback writes into the views that
		// initView looks up.
		initView();
		initData();
	}

	/**
	 * Runs "cat /proc/mounts" and looks for a line with both "sdcard" and ".android_secure". It
	 * takes the second space-separated field and cuts off the "/.android_secure" suffix. For
	 * example, "/dev/x /mnt/sdcard/.android_secure vfat ro 0 0" splits into 6 fields and gives
	 * "/mnt/sdcard". With no match, or on any exception, it falls back to the external storage
	 * directory.
	 */
	private String getSDCardPath() {
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();// 返回与当前 Java 应用程序相关的运行时对象
		try {
			Process p = run.exec(cmd);// 启动另一个进程来执行命令
			BufferedInputStream in = new BufferedInputStream(p.getInputStream());
			BufferedReader inBr = new BufferedReader(new InputStreamReader(in));

			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				// 获得命令执行后在控制台的输出信息
				if (lineStr.contains("sdcard")
						&& lineStr.contains(".android_secure")) {
					String[] strArray = lineStr.split(" ");
					// The line needs at least 5 fields; shorter matches are skipped and the scan
					// goes on.
					if (strArray != null && strArray.length >= 5) {
						return strArray[1].replace("/.android_secure",
								"");
					}
				}
				// 检查命令是否执行失败。
				if (p.waitFor() != 0) {
					// p.exitValue()==0表示正常结束，1：非正常结束
					p.exitValue();
				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Posts the id with ishistory "0". The reply handling is moved to the UI thread: code "0"
	 * fills the screen, "-999" sends the user to login, and any other code shows the server's msg.
	 * Network failure changes nothing.
	 */
	private void initData() {
		studentID = getIntent().getStringExtra("id");
		RequestParams params = new RequestParams();
		params.put("id", studentID);
		params.put("ishistory", "0");
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/studentDetail", params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									String id = data.optString("id");
									String school_id = data
											.optString("school_id");
									String name = data.optString("name");
									hasfamily = data.optString("hasfamily");
									hasAttent = data.optString("hasAttent");
									tv_name.setText(name);
									String sex = data.optString("sex");
									// Maps "0" to female and "1" to male. Anything else, including
									// a missing field (optString gives ""), shows 无.
									if (sex.equals("0")) {
										tv_sex.setText("女");
									} else if (sex.equals("1")) {
										tv_sex.setText("男");
									} else {
										tv_sex.setText("无");
									}

									String phone = data.optString("phone");
									tv_phone.setText(phone);
									String tel = data.optString("tel");
									tv_tel.setText(tel);

									String address = data.optString("address");
									tv_address.setText(address);

									// This local is the student's own "code" field inside data,
									// not the response status code tested above, and it is what
									// tv_id displays.
									String code = data.optString("code");
									tv_id.setText(code);
									String avatar = data.optString("avatar");
									// The avatar field holds a path that is appended to
									// HttpUtil.HeadUrl to form the full image address.
									ImageLoader
											.getInstance()
											.displayImage(
													HttpUtil.HeadUrl
															+ avatar,
													avatarImg);
									String device_id = data
											.optString("device_id");
									tv_device_id.setText(device_id);
									String state = data.optString("state");
									String enter_time = data
											.optString("enter_time");
									String leave_time = data
											.optString("leave_time");
									jingDu = data.optString("x1");
									weiDu = data.optString("y1");
									className = data.optString("className");
									// With no class, the arrow is hidden and 无 is shown. onClick
									// checks the same field, so the class row then does nothing.
									if (TextUtils.isEmpty(className)) {
										ivClassName.setVisibility(View.INVISIBLE);
										tv_className.setText("无");
									} else {
										tv_className.setText(className);
									}

									// A flag of "0" hides the row's arrow. Only "1" makes the
									// matching row open its screen in onClick.
									if (hasfamily.equals("0")) {
										tvHomeMember.setText("无");
										ivHomeMember.setVisibility(View.INVISIBLE);
									}
									if (hasAttent.equals("0")) {
										tvHistoryCheck.setText("无");
										ivHistory.setVisibility(View.INVISIBLE);
									}
									String device_time = data
											.optString("device_time");

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											StudentDetailActivity.this, message);
								}
							}

						});
					}

					@Override
					public void onFail() {
					}
				});

	}

	/**
	 * Looks up every view the rest of the class writes to and registers this activity as the tap
	 * listener for the editable rows and the back area.
	 */
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		// The title comes from the intent extra "name", so it shows before the detail response
		// arrives.
		title_text.setText(getIntent().getStringExtra("name"));
		LinearLayout ll_family = (LinearLayout) findViewById(R.id.ll_family);
		LinearLayout ll_historyCheck = (LinearLayout) findViewById(R.id.ll_historyCheck);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		avatarImg = (CircleImageView) findViewById(R.id.head);
		tv_name = (TextView) findViewById(R.id.name);
		tv_sex = (TextView) findViewById(R.id.sex);
		tv_tel = (TextView) findViewById(R.id.tel);
		tv_address = (TextView) findViewById(R.id.address);
		tv_phone = (TextView) findViewById(R.id.phone);
		tv_id = (TextView) findViewById(R.id.id);
		tv_className = (TextView) findViewById(R.id.className);
		tv_device_id = (TextView) findViewById(R.id.device_id);
		ivClassName = (ImageView) findViewById(R.id.iv_className);
		ivHistory = (ImageView) findViewById(R.id.iv_history);
		ivHomeMember = (ImageView) findViewById(R.id.iv_home_member);
		tvHomeMember = (TextView) findViewById(R.id.tv_home_member);
		tvHistoryCheck = (TextView) findViewById(R.id.tv_no_history);

		LinearLayout ll_name = (LinearLayout) findViewById(R.id.ll_name);
		LinearLayout ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		LinearLayout ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
		RelativeLayout ll_address = (RelativeLayout) findViewById(R.id.ll_address);
		LinearLayout ll_class = (LinearLayout) findViewById(R.id.ll_class);
		LinearLayout ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_class.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_head.setOnClickListener(this);
		ll_family.setOnClickListener(this);
		ll_historyCheck.setOnClickListener(this);
	}

	/**
	 * Does the same as a tap on fanhui_rl: it closes the screen.
	 */
	public void back(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The popup is anchored to the bottom centre of the student_detail root view. Its buttons
		// go to itemsOnClick.
		case R.id.ll_head:// 头像更换
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(StudentDetailActivity.this,
					itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(
					StudentDetailActivity.this.findViewById(R.id.student_detail),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.ll_name:// 姓名更换
			// Passes the current name. The edit screen returns the new value in the "name" extra
			// under REQUESTCODE_NAME, and onActivityResult only copies it into the label.
			Intent intent = new Intent(mContext, ChangeStudentNameActivity.class);
			intent.putExtra("studentId", studentID);
			intent.putExtra("name", tv_name.getText());
			startActivityForResult(intent, REQUESTCODE_NAME);
			break;
		case R.id.ll_tel:
			Intent telIntent = new Intent(mContext, ChangeStudentTelActivity.class);
			telIntent.putExtra("studentId", studentID);
			telIntent.putExtra("tel", tv_tel.getText());
			startActivityForResult(telIntent, REQUESTCODE_TEL);
			break;
		case R.id.ll_address:
			// Passes the stored coordinates and the trimmed current address. The returned address
			// goes through sub(), so the label changes only once the server accepts it.
			Intent addressIntent = new Intent(mContext, AddStudentAddressActivity1.class);
			addressIntent.putExtra("jingDu", jingDu); // 经度
			addressIntent.putExtra("weiDu", weiDu); // 纬度
			addressIntent.putExtra("address", tv_address.getText().toString()
					.trim());
			startActivityForResult(addressIntent, REQUESTCODE_ADDRESS);
			break;
		case R.id.ll_qrcode:
			// The student id is passed under the extra key "url".
			Intent sao = new Intent(mContext, SaosaoActivity.class);
			sao.putExtra("url", studentID);
			startActivity(sao);
			break;
		case R.id.ll_family:
			if ("1".equals(hasfamily)) {
				Intent familyIntent = new Intent(this, FamilyPhoneActivity.class);
				familyIntent.putExtra("studentId", studentID);
				startActivity(familyIntent);
			}
			break;
		case R.id.ll_class:
			if (!TextUtils.isEmpty(className)) {
				Intent classIntent = new Intent(mContext,
						StudentClassActivity.class);
				classIntent.putExtra("studentId", studentID);
				startActivityForResult(classIntent, REQUESTCODE_CLASS);
			}
			break;
		case R.id.ll_historyCheck:
			if ("1".equals(hasAttent)) {
				Intent historyIntent = new Intent(this,
						AttendanceHistoryActivity.class);
				historyIntent.putExtra("studentID", studentID);
				startActivity(historyIntent);
			}
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// When the user cancels, data is null and data.getData() throws; the catch turns that into
		// a printed stack trace.
		case REQUESTCODE_PICK:// 直接从相册获取
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用户点击取消操作
			}
			break;
		case Crop.REQUEST_PICK:
			if (data != null) {
				beginCrop(data.getData());
			}
			break;
		case REQUESTCODE_TAKE:// 调用相机拍照
			// Reads avatarImage.jpg at the storage root, the same file getImageFromCamer asks the
			// camera to write.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/" + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case Crop.REQUEST_CAMERA:
			beginCrop(tempUri);
			break;
		// handleCrop also checks resultCode, so a cancelled crop does nothing.
		case Crop.REQUEST_CROP:
			if (data != null) {
				handleCrop(resultCode, data);
			}
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			if (data != null) {
				setPicToView(data);
			}
			break;
		case REQUESTCODE_NAME:
			if (data != null) {
				String name = data.getStringExtra("name");
				tv_name.setText(name);
			}
			break;
		case REQUESTCODE_TEL:
			if (data != null) {
				String tel = data.getStringExtra("tel");
				tv_tel.setText(tel);
			}
			break;
		// The address is not shown here; sub() shows it after the server replies with code "0".
		case REQUESTCODE_ADDRESS:
			if (data != null) {
				String address = data.getStringExtra("address");
				sub(address);
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Crops into a freshly generated URI as a square of at most 120 by 120 pixels. The result
	 * returns under Crop.REQUEST_CROP.
	 */
	private void beginCrop(Uri source) {
		/** 参数字段参考名称：
		 * 最大化 maxSize（int,int） 
		 * 输出类型 asSquare() asRect() 
		 * 输出文件的压缩质量 withOutPutQuality
		 */
		Crop.of(source, CropUtil.generateUri()).asSquare().withMaxSize(120,120).start(this);
	}

	/**
	 * Acts only on RESULT_OK. It decodes the cropped image, shows it right away and saves it as
	 * temphead.jpg, then shows the progress dialog and starts the upload thread. If any step
	 * throws, the error is logged and no upload starts.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				System.out.println("result=="+result);
				Uri imgUri = Crop.getOutput(result);
				Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), imgUri);
				avatarImg.setImageBitmap(imgBitmap);
				// urlpath has to be set before the thread starts because uploadImageRunnable
				// builds its File from it.
				urlpath = FileUtils.saveFile(mContext, "temphead.jpg",
						imgBitmap);
				pd = ProgressDialog
						.show(mContext, null, "正在上传图片，请稍候...");
				new Thread(uploadImageRunnable).start();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Opens a generic content picker for images, with its result under RESULT_ALBUM_CROP_PATH.
	 */
	protected void takeAlbumCropPath() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_ALBUM_CROP_PATH);
	}

	/**
	 * Sends an updateStudent request with key "address". On code "0" the label takes the new text,
	 * on "-999" the user goes to login, and otherwise msg is toasted.
	 */
	private void sub(final String address) {
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("key", "address");
		params.put("value", address);
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/updateStudent", params, new HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									tv_address.setText(address);
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											StudentDetailActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail() {
					}
				});

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop sized 300 by 300. The result comes back
		// under REQUESTCODE_CUTTING, where setPicToView handles it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("uri", uri);
		intent.putExtra("return-data", false);// 不直接返回数据
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			urlpath = FileUtils
					.saveFile(mContext, "temphead.jpg", photo);
			avatarImg.setImageDrawable(drawable);
			pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");
			new Thread(uploadImageRunnable).start();
		}
	}

	// 将图片上传到服务器
	Runnable uploadImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(imgUrl)) {
				Toast.makeText(mContext, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Map<String, String> textParams = new HashMap<String, String>();
			Map<String, File> fileparams = new HashMap<String, File>();
			resultStr = ""; // 失败时不沿用上次的返回
			try {
				// 创建一个URL对象
				URL url = new URL(imgUrl);
				textParams = new HashMap<String, String>();
				fileparams = new HashMap<String, File>();
				// 要上传的图片文件
				File file = new File(urlpath);
				fileparams.put("image", file);
				// 利用HttpURLConnection对象向服务器发送数据
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				// 设置请求类型为POST类型
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// 禁止Cache
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("ser-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");
				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// The text parts are written first, then the file parts, and paramsEnd writes the
				// closing part of the multipart body.
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);

				os.close();
				// 判断请求url是否成功
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is); // 获取返回的数据
				} else {
					// Toast只能在主线程中显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "请求URL失败！", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "请求URL失败！", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// Sits after the try/catch so the dialog is closed through handler whether the upload
			// worked or not.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Built as a field while the activity is constructed, so it runs on the main thread's looper
	 * and can touch views directly.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is dismissed before parsing so it closes even when the reply cannot
				// be parsed.
				pd.dismiss();
				try {
					// An empty or non-JSON resultStr throws JSONException here. The exception is
					// only printed, so neither the success path nor the failure toast runs.
					JSONObject jsonObject = new JSONObject(resultStr);
					JSONObject obj = new JSONObject(resultStr);
					final String code = obj.optString("code");
					final String message = obj.optString("msg");
					final String data = obj.optString("data");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// On code "0" the data field holds the server path of the uploaded
							// image. changeHead then stores that path as the student's avatarUrl.
							if (code.equals("0")) {
								resultUrl = data;
								changeHead();
							} else {
								ToastUtil.MyToast(StudentDetailActivity.this,
										message);
							}
						}

						// A second request, separate from the upload: updateStudent with key
						// "avatarUrl" links the uploaded file to this student.
						private void changeHead() {
							RequestParams params = new RequestParams();
							params.put("key", "avatarUrl");
							params.put("studentID", studentID);
							params.put("value", resultUrl);
							HttpUtil.startHttp(
									StudentDetailActivity.this,
									HttpUtil.URL + "/organization/updateStudent",
									params, new HttpCallBack() {

										@Override
										public void onOk(JSONObject obj) {
											final String code = obj
													.optString("code");
											final String message = obj
													.optString("msg");
											JSONObject data = obj
													.optJSONObject("data");
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if (code.equals("0")) {
														ToastUtil
																.MyToast(
																		StudentDetailActivity.this,
																		"头像上传成功");
													} else if (code
															.equals("-999")) {
														toLogin();
													} else {
														ToastUtil
																.MyToast(
																		StudentDetailActivity.this,
																		message);
													}
												}
											});
										}

										@Override
										public void onFail() {
										}
									});
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler fall through to its own handleMessage once this
			// callback has run.
			return false;
		}
	});

	/***
	 * 根据Uri 获取图片
	 * 
	 * @param uri
	 * @param mContext
	 * @return
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/****
	 * 从相机获取图片
	 * 
	 * @param context
	 *            ：当前上下文
	 * @param cameraFile
	 *            :一个空的文件
	 * @param REQUE_CODE_CAMERA
	 *            : 请求码
	 * @return
	 */
	public File getImageFromCamer(Context context, File cameraFile, int REQUE_CODE_CAMERA, Intent intent) {
		// 创建路径
		Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动相机
		cameraFile = new File(Environment.getExternalStorageDirectory(), "avatarImage.jpg");
		imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(imgIntent, REQUE_CODE_CAMERA);
		return cameraFile;
	}

	/***
	 * 从相册获取图片
	 * 
	 * @param context
	 * @param REQUE_CODE_PHOTO
	 */
	public void getImageFromPhoto(Context context, int REQUE_CODE_PHOTO) {
		Intent imgIntent = new Intent(Intent.ACTION_PICK, null); // 打开本地图片
		imgIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); // 选择图标的路径
		startActivityForResult(imgIntent, REQUE_CODE_PHOTO);
	}

}
