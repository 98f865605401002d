/*
 * Collects a new student's details on one form and posts them to the server's addStudent endpoint,
 * with an optional avatar uploaded first. Each form row opens a child screen for one field, and
 * onActivityResult copies the returned value into a String field and its TextView. The avatar runs
 * through camera or gallery, a 120x120 square crop, a background multipart upload, and a Handler
 * on the main thread that keeps the returned URL in resultUrl. On submit, getData validates the
 * stored fields, maps sex to sexType and calls submitData, which sends everything including
 * resultUrl. The submit button is disabled while a submit is in progress and re-enabled on every
 * path that does not finish the screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.SelectPicPopupWindow;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.FileUtils;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.NetUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStudentActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private AddStudentActivity mContext;
	private TextView title_text, submit, et_address;
	private TextView tv_name, tv_tel, tv_phone, tv_sex, tv_date;
	private CircleImageView avatarImg;
	private SelectPicPopupWindow menuWindow;

	private static Uri tempUri;
	/**
	 * Each request code tells onActivityResult which child screen answered, so each one routes its
	 * result to its own field.
	 */
	private static final int REQUESTCODE_ADDRESS = 3;
	private static final int REQUESTCODE_NAME = 5;
	private static final int REQUESTCODE_SEX = 6;
	private static final int REQUESTCODE_PHONE = 7;
	private static final int REQUESTCODE_TEL = 8;
	private static final int REQUESTCODE_TIME = 9;
	private static final int REQUESTCODE_DIALOG = 10;

	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";

	final Calendar c = Calendar.getInstance();
	/**
	 * Upload endpoint for the avatar image, built from the shared HttpUtil base URL.
	 */
	private String imgUrl = HttpUtil.URL + "/public/uploadPic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with AppManager, which the back-key handler in onKeyDown also goes
		// through.
		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.activity_add_student);
		mContext = this;
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加学员");
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		avatarImg = (CircleImageView) findViewById(R.id.avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		LinearLayout ll_address = (LinearLayout) findViewById(R.id.ll_address);
		LinearLayout ll_name = (LinearLayout) findViewById(R.id.ll_name);
		LinearLayout ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		LinearLayout ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		LinearLayout ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		LinearLayout ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_phone.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_head.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_address.setOnClickListener(this);

        tv_phone= (TextView) findViewById(R.id.tv_phone);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_address= (TextView) findViewById(R.id.et_address);
		tv_date= (TextView) findViewById(R.id.tv_date);
		tv_sex = (TextView) findViewById(R.id.tv_sex);

		LinearLayout ll_chooseDate=(LinearLayout) findViewById(R.id.ll_chooseDate);
		ll_chooseDate.setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head:
			// 头像
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.add_student),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_name:
			Intent nameIntent = new Intent(mContext, AddStudentNameActivity.class);
			startActivityForResult(nameIntent, REQUESTCODE_NAME);
			break;

		case R.id.ll_sex:
			Intent sexIntent = new Intent(mContext, AddStudnetSexActivity.class);
			// The current sex is passed to the picker only when a value has already been chosen,
			// so a first visit opens it with no preselection.
			String text = tv_sex.getText().toString();
			if (text != null && !text.equals("")) {
				sexIntent.putExtra("sex", sex);
			}
			startActivityForResult(sexIntent, REQUESTCODE_SEX);
			break;

		case R.id.ll_phone:
			Intent phoneIntent = new Intent(mContext,
					AddStudentPhoneActivity.class);
			startActivityForResult(phoneIntent, REQUESTCODE_PHONE);
			break;
			// The landline screen answers under REQUESTCODE_TEL, but its value comes back in the
			// "phone" extra, read in onActivityResult.
			case R.id.ll_tel:
			Intent telIntent = new Intent(mContext, AddStudentTelActivity.class);
			startActivityForResult(telIntent, REQUESTCODE_TEL);
			break;
		case R.id.ll_address:
			// 地址
			Intent addressIntent = new Intent(mContext,
					AddStudentAddressActivity1.class);
			startActivityForResult(addressIntent, REQUESTCODE_ADDRESS);
			break;
		case R.id.ll_chooseDate:
			Intent dateIntent = new Intent(mContext,
					ChooseDateActivity.class);
			startActivityForResult(dateIntent, REQUESTCODE_TIME);
			break;

		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Disabling the button blocks double submits; getData and submitData turn it back on
			// for every outcome that leaves the screen open.
			submit.setClickable(false);
			getData();
			break;
		
		}

	}

	/**
	 * Checks run in order: any empty field first, then the mobile number, then the landline, each
	 * showing its own toast. Only when all pass is sex mapped ("男" to 1, "女" to 0) and the request
	 * sent. Any other sex text leaves sexType at its previous value, which starts as 0.
	 */
	private void getData() {
		
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)
				|| TextUtils.isEmpty(tel)||TextUtils.isEmpty(address)
				|| TextUtils.isEmpty(date) || TextUtils.isEmpty(sex)
				) {
			submit.setClickable(true);
			ToastUtil.MyToast(AddStudentActivity.this, "资料填写不完整，请检查");
		} else if (!isPhoneNumber(phone)) {
			submit.setClickable(true);
			ToastUtil.MyToast(AddStudentActivity.this, "手机号码填写不正确，请检查");
		} else if (!isCorrectPhoneNum(tel)) {
			submit.setClickable(true);
			ToastUtil.MyToast(AddStudentActivity.this, "家庭电话填写不正确，请检查");
		}
		
		else {
			if(sex.equals("男")){
			 sexType = 1;
			}else if(sex.equals("女")){
				sexType=0;
			}
		 submitData();	
	}
	}

	/**
	 * resultUrl is whatever the last successful avatar upload returned, or null if no upload has
	 * succeeded.
	 */
	private void submitData() {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("name", name);
		params.put("avatarUrl", resultUrl);
		params.put("sex", sexType);
		params.put("phone", phone);
		params.put("tel", tel);
		params.put("address", address);
		params.put("enterTime", date);
		HttpUtil.startHttp(AddStudentActivity.this,
				HttpUtil.URL + "/organization/addStudent",
				params, new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						// A code of "0" means success. The screen then returns RESULT_OK to its
						// caller and closes. "-999" sends the user to toLogin. Any other code
						// shows the server's msg and lets the user try again.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							public void run() {
								if (code.equals("0")) {
									setResult(RESULT_OK);
									finish();
								} else
									if(code.equals("-999")){
										toLogin();
									}else {
										submit.setClickable(true);
										ToastUtil.MyToast(
												AddStudentActivity.this, message);
									}
							}
						});
					}
					@Override
					public void onFail() {
						// A failed request only re-enables the button. No message is shown here.
						submit.setClickable(true);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 上传照片
		case Crop.REQUEST_CAMERA:
			// The camera wrote to tempUri, which itemsOnClick generated just before launching it,
			// so that Uri is the crop source.
			beginCrop(tempUri);
			break;
		case Crop.REQUEST_PICK:
			if (data != null) {
				beginCrop(data.getData());
			}
			break;
			case Crop.REQUEST_CROP:
				if (data != null) {
					// A crop result with no data Intent is ignored. handleCrop itself decides
					// between success and Crop.RESULT_ERROR.
					handleCrop(resultCode, data);
				}
		
			break;
		// 地址
		case REQUESTCODE_ADDRESS:
			if (data != null) {
				address = data.getStringExtra("address");
				// Only the display is shortened. A 12-character address shows its first 9
				// characters plus "...", while the full text stays in address for submission.
				if(address.length()>9){
				et_address.setText(address.substring(0, 9)+"...");
				} else {
					et_address.setText(address);
				}
			}
			break;
		case REQUESTCODE_NAME:
			if (data != null) {
				name = data.getStringExtra("name");
				tv_name.setText(name);
			}
			break;

		case REQUESTCODE_SEX:
			if (data != null) {
				sex = data.getStringExtra("sex");
				tv_sex.setText(sex);
			}
			break;

		case REQUESTCODE_PHONE:
			if (data != null) {
				phone = data.getStringExtra("phone");
				tv_phone.setText(phone);
			}
			break;

		case REQUESTCODE_TEL:
			if (data != null) {
				tel = data.getStringExtra("phone");
				tv_tel.setText(tel);
			}
			break;

			case REQUESTCODE_TIME:
				if (data != null) {
					date = data.getStringExtra("date");
					tv_date.setText(date);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Values returned by the child screens. All must be non-empty before getData will submit.
	 */
	private String name,phone,tel,address,date,sex;
	private String resultUrl;
	private int sexType;



	// 拍照或选择照片
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				// tempUri is static, so the camera target survives until the camera result reaches
				// onActivityResult.
				tempUri = CropUtil.generateUri();
				Crop.cameraImage(AddStudentActivity.this, tempUri);
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				Crop.pickImage(AddStudentActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private static ProgressDialog pd;

	private String TAG = this.getClass().getSimpleName();
	private String urlpath;

	private void beginCrop(Uri source) {
		// A fresh destination Uri is used for each crop. The crop result comes back under
		// Crop.REQUEST_CROP.
		Uri destination = CropUtil.generateUri();
		Crop.of(source, destination).asSquare().withMaxSize(120, 120)
				.start(this);
	}

	/**
	 * On success the cropped bitmap is shown in the avatar view, saved via FileUtils as
	 * temphead.jpg (its path kept in urlpath), and uploaded on a new thread while a progress
	 * dialog is showing. Any exception is only logged, which skips the upload and leaves the
	 * previous avatar URL in place.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			try {
				System.out.println("result==" + result);
				Uri imgUri = Crop.getOutput(result);
				Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), imgUri);
				avatarImg.setImageBitmap(imgBitmap);
				urlpath = FileUtils.saveFile(mContext, "temphead.jpg", imgBitmap);

				// The dialog is dismissed only by the handler's message 0, which the upload thread
				// sends once it finishes.
				pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");

				new Thread(uploadImageRunnable).start();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Log.e("crop Error", Crop.getError(result).getMessage());
		}
	}

	/**
	 * Same display, save and upload sequence as handleCrop, but the bitmap comes from the "data"
	 * extra of the result Intent.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(getResources(), photo);

			urlpath = FileUtils.saveFile(mContext, "temphead.jpg", photo);
			System.out.println(avatarImg);
			System.out.println(drawable);
			avatarImg.setImageDrawable(drawable);

			pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");

			new Thread(uploadImageRunnable).start();
		}
	}

	/**
	 * Runs off the main thread. It posts the saved image as the "image" part of a multipart POST,
	 * and the NetUtil helpers write the parts and the closing boundary. A 200 response body goes
	 * into resultStr; any other status or exception shows a toast on the UI thread.
	 */
	Runnable uploadImageRunnable = new Runnable() {

		@Override
		public void run() {

			if (TextUtils.isEmpty(imgUrl)) {
				Toast.makeText(mContext, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> textParams = new HashMap<String, String>();
				Map<String, File> fileparams = new HashMap<String, File>();

				try {
					// 服务器的域名
					URL url = new URL(imgUrl);
					File file = new File(urlpath);
					fileparams.put("image", file);

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5000);
					// 设置可输出
					conn.setDoOutput(true);
					// 设置请求方式为POST
					conn.setRequestMethod("POST");
					// POST请求不能使用缓存
					conn.setUseCaches(false);
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("ser-Agent", "Fiddler");
					// 设置RequestParams类型
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=--my_boundary--");
					OutputStream os = conn.getOutputStream();
					DataOutputStream ds = new DataOutputStream(os);
					// 传递文本参数
					NetUtil.writeStringParams(textParams, ds);
					// 上传文件，传递文件参数
					NetUtil.writeFileParams(fileparams, ds);
					// 最后添加参数结束标志
					NetUtil.paramsEnd(ds);
					os.close();

					// 判断请求是否成功
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();// 接受数据
						resultStr = NetUtil.readString(is);
					} else {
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
				// Sent whether or not the upload succeeded, so the progress dialog is always
				// dismissed.
				handler.sendEmptyMessage(0);
			}
		}
	};
	private String resultStr = "";
	/**
	 * Created in a field initializer during construction on the main thread, so handleMessage runs
	 * there and can touch the views. If resultStr does not parse as JSON, for example when it is
	 * still the initial empty string, the JSONException is caught and resultUrl keeps its value.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();

				JSONObject obj;
				try {
					obj = new JSONObject(resultStr);
					final String code = obj.optString("code");
					 System.out.println("code:" + code);

					final String message = obj.optString("msg");
					final String data = obj.optString("data");
					System.out.println("data:" + data);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (code.equals("0")) {
								// The server's "data" string is taken as the avatar URL and sent
								// later as avatarUrl by submitData.
								resultUrl = data;
							} else {
								ToastUtil.MyToast(mContext, message);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
			return false;
		}
	});

	private boolean isPhoneNumber(String num) {
		// Pattern.matches needs the whole string to match: 11 digits starting with 1 followed by 3
		// to 9, so "13812345678" passes and "12812345678" fails.
		String regex = "^1[3-9](\\d{9})$";
		return Pattern.matches(regex, num);
	}

	/* 验证固定电话（可带区号，区号后可插入“-”）或手机号码 */
	static boolean isCorrectPhoneNum(String phone) {
		// Pattern.matches needs the whole input to fit one alternative: an area code of 0 plus 2
		// to 4 digits, an optional "-", then 7 or 8 digits ("010-12345678"); a bare 7 or 8 digits;
		// or an 11-digit number starting 13, 15, 17 or 18.
		String regexp = "^(0\\d{2,4}-{0,1}\\d{7,8})|(\\d{7,8})|1[3578]\\d{9}$";
		return Pattern.matches(regexp, phone);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to AppManager.finishActivity. Returning true stops the default back
		// handling from also running.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 移除当前的Activity
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
