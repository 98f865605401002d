/*
 * Shows the signed-in organization's profile (name, phone, address, introduction, avatar and
 * class, student and teacher counts) and lets the user edit it. initData fetches the detail
 * record, fills the views and caches the text values, which onClick passes to the edit screens it
 * starts. Tapping the avatar opens a popup that starts the Crop library's camera or gallery flow.
 * onActivityResult sends each result through cropping into handleCrop, which shows the image,
 * saves it locally and uploads it on a worker thread. The handler then reads the upload reply and
 * changeHead stores the returned URL on the organization. isChangePhoto stops onRestart from
 * reloading data while this flow is running.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.ProgressDialog;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

import org.json.JSONException;
import org.json.JSONObject;

//代理商基本信息
public class AgentAllInfoActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private AgentAllInfoActivity mContext;// 上下文
	private TextView title_text; // 标题
	private String agentID;// 代理商ID
	/**
	 * name, phone, address, avatar and introduction hold the values from the last successful
	 * detail response; they stay null until one arrives, and onClick forwards them unchanged to
	 * the edit screens.
	 */
	private String name;
	private String phone;
	private String address;

	private CircleImageView head;// 头像
	private TextView tv_name;// 名字
	private TextView tv_phone;// 电话
	private TextView tv_address;// 地址
	private TextView tv_classcount;// 管理班级数量
	private TextView tv_studentcount;// 管理学生数量
	private TextView tv_teachercount;// 管理老师数量
	private TextView tv_introduction;// 账号介绍

	/**
	 * A new popup is built on every avatar tap; itemsOnClick dismisses it before acting on the
	 * chosen button.
	 */
	private SelectPicPopupWindow menuWindow;// popupWindow

	/**
	 * These three codes belong to the system-crop path (startPhotoZoom and setPicToView); the Crop
	 * library path uses Crop.REQUEST_PICK, REQUEST_CAMERA and REQUEST_CROP, and onActivityResult
	 * handles all six.
	 */
	private static final int REQUESTCODE_PICK = 4;// 相册选图标记
	private static final int REQUESTCODE_TAKE = 5;// 相机拍照标记
	private static final int REQUESTCODE_CUTTING = 6;// 图片裁切标记
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	final Calendar c = Calendar.getInstance();//创建Calendar的实例
	private static ProgressDialog pd;//网络请求等待
	/**
	 * Set true when a photo source is chosen; cleared on a cancelled result, when the upload reply
	 * is handled, and when the avatar update succeeds or fails.
	 */
	private boolean isChangePhoto;//用来标识是否更换头像,true是需要,false为不需要
	/**
	 * Filled with a fresh target just before the camera starts and read again when
	 * Crop.REQUEST_CAMERA returns, so the camera output can be cropped.
	 */
	private static Uri tempUri;
	private String avatar;
	private String introduction;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_agent_info);

		mContext = this;
		// initView must run first because the detail callback writes into the views it looks up.
		initView();
		initData();
	}

	/**
	 * Posts an empty request to the organization detail endpoint and applies the reply on the UI
	 * thread; it runs from onCreate and again from onRestart.
	 */
	private void initData() {
		RequestParams rp = new RequestParams();
		HttpUtil.startHttp(this, HttpUtil.SERVER + "/app/action/organization/detail", rp, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				Log.d("AgentallInfo", "--------------obj==" + obj);
				// Code "0" means success, "-999" sends the user to login, and any other code shows
				// the server's msg as a toast.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");

				// updateUI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {

							String classCount = data.optString("classCount");
							String studentCount = data
									.optString("studentCount");
							String teacherCount = data
									.optString("teacherCount");

							JSONObject organization = data
									.optJSONObject("organization");

							// Stored in fields as well as shown, because onClick reads them when
							// it starts an edit screen.
							address = organization.optString("address");
							avatar=organization.optString("avatar");
							organization.optString("createTime");
							organization.optString("id");
							introduction = organization.optString("introduction");
							name = organization.optString("name");
							phone = organization.optString("phone");
							organization.optString("userId");

							// The avatar is loaded from HttpUtil.HeadUrl plus the returned path;
							// defaultOptions falls back to image_head when the path is empty or
							// loading fails.
							tv_name.setText(name);
							tv_phone.setText(phone);
							tv_address.setText(address);

							// UpdateHead
							ImageLoader
									.getInstance()
									.displayImage(
											HttpUtil.HeadUrl
													+ avatar,
											head, defaultOptions);
							tv_introduction.setText(introduction);
							tv_studentcount.setText(studentCount);// studentNum
							tv_teachercount.setText(teacherCount);// teacherNum

							tv_classcount.setText(classCount);// classCount

						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(AgentAllInfoActivity.this,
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

	/**
	 * Binds every view field and registers this activity as click listener for the back button,
	 * the avatar row and the QR, name, phone, address and introduction rows.
	 */
	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);// 标题返回键
		fanhui_rl.setOnClickListener(this);
		LinearLayout agent_info_head = (LinearLayout) findViewById(R.id.agent_info_head);
		agent_info_head.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("基本信息");

		head = (CircleImageView) findViewById(R.id.avatar);// 头像
		tv_name = (TextView) findViewById(R.id.tv_name);// 名字
		tv_phone = (TextView) findViewById(R.id.tv_phone);// 电话
		tv_address = (TextView) findViewById(R.id.tv_address);// 地址
		tv_classcount = (TextView) findViewById(R.id.tv_classcount);// 管理班级数量
		tv_studentcount = (TextView) findViewById(R.id.tv_studentcount);// 管理学生数量
		tv_teachercount = (TextView) findViewById(R.id.tv_teachercount);// 管理老师数量
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);

		LinearLayout agent_info_name = (LinearLayout) findViewById(R.id.agent_info_name);// 名字
		LinearLayout ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);// 二维码
		LinearLayout agent_info_phone = (LinearLayout) findViewById(R.id.agent_info_phone);// 电话
		LinearLayout agent_info_address = (LinearLayout) findViewById(R.id.agent_info_address);// 地址
		LinearLayout agent_info_introduce = (LinearLayout) findViewById(R.id.agent_info_introduce);// 介绍
		ll_qrcode.setOnClickListener(this);
		agent_info_name.setOnClickListener(this);
		agent_info_phone.setOnClickListener(this);
		agent_info_address.setOnClickListener(this);
		agent_info_introduce.setOnClickListener(this);
	}
@Override
protected void onRestart() {
	// Returning from an edit screen reloads the data so the new values appear. While a photo
	// change is in progress the reload is skipped, because it would overwrite the freshly picked
	// avatar with the server's old one.
	if(!isChangePhoto){
		initData();//重新请求数据
	}
	super.onRestart();
	
}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agent_info_head:
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(findViewById(R.id.agent_info),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_qrcode:
			// The QR screen receives the school ID from MyApplication under the key "url".
			Intent intent_qrcode = new Intent(this, SaosaoActivity.class);
			String url = MyApplication.getInstance().getSchoolID();
			intent_qrcode.putExtra("url", url);
			startActivity(intent_qrcode);
			break;
		case R.id.agent_info_name:
			Intent intent_name = new Intent(this, ChangeOrganizationNameActivity.class);
			intent_name.putExtra("name", name);
			startActivity(intent_name);
			break;
		case R.id.agent_info_phone:
			Intent intent_phone = new Intent(this, ChangeAgentPhoneFinishWithPwdActivity.class);
			intent_phone.putExtra("schoolID", agentID);
			intent_phone.putExtra("phone", phone);
			startActivity(intent_phone);

			break;
		case R.id.agent_info_address:
			Intent intent_address = new Intent(this, ChangeOrganizationAddressActivity.class);
			intent_address.putExtra("address", address);
			startActivity(intent_address);
			break;
		case R.id.agent_info_introduce:
			Intent intent_intro = new Intent(this, ChangeOrganizationIntroduceActivity.class);
			intent_intro.putExtra("introduction", introduction);
			startActivity(intent_intro);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes before the camera or gallery opens.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				isChangePhoto=true;
				 // The URI must be generated before the camera starts, since the REQUEST_CAMERA
				 // branch crops from this same location.
				 tempUri=CropUtil.generateUri();
	             Crop.cameraImage(AgentAllInfoActivity.this,tempUri);	              
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				isChangePhoto=true;
				// 调用系统的相册
				   Crop.pickImage(AgentAllInfoActivity.this);			
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled step clears the flag so the next onRestart reloads; the switch below still
		// runs for the same result.
		if (resultCode == RESULT_CANCELED) {
			isChangePhoto = false;// 取消了拍照、选图或裁剪
		}
		switch (requestCode) {
		case REQUESTCODE_PICK:// 如果是直接从相册获取
			try {
				// data is null when the picker returns no intent; the resulting
				// NullPointerException is caught and the crop step is skipped.
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			break;
		case REQUESTCODE_TAKE:// 如果是调用相机拍照时
			Log.d("AgentAllInfoAvtivity.java", "---------调用相机拍照-----------"
					+ REQUESTCODE_TAKE+"   resultCode=="+resultCode);
			// The camera result is read from IMAGE_FILE_NAME at the root of external storage and
			// passed to the system cropper.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/" + IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case REQUESTCODE_CUTTING:// 取得裁剪后的图片
			// The system cropper returns its bitmap in the intent extras, which setPicToView
			// reads.
			if (data != null) {
				setPicToView(data);
			}
			break;
		// A gallery pick from the Crop library goes straight into beginCrop with the chosen
		// image's URI.
		case Crop.REQUEST_PICK:
            if (data != null) {
                beginCrop(data.getData());
            }
            break;
        case Crop.REQUEST_CROP:
            if (data != null) {
                handleCrop(resultCode,data);
            }
            break;
        case Crop.REQUEST_CAMERA:// Crop 拍照
        	Log.d("AgentAllInfoAvtivity.java", "---------调用crop拍照-----------"
					+ Crop.REQUEST_CAMERA+"   resultCode=="+resultCode);
        	// A cancelled capture leaves nothing at tempUri, so cropping starts only for other
        	// result codes.
        	if(resultCode!=RESULT_CANCELED){
        		beginCrop(tempUri);
        	}
            break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	 /**
	  * Crops the source to a square of at most 120 by 120 pixels, written to a newly generated
	  * URI; the result comes back as Crop.REQUEST_CROP.
	  */
	 private void beginCrop(Uri source) {
	        Uri destination = CropUtil.generateUri();
	        Crop.of(source, destination).asSquare().withMaxSize(120,120).start(AgentAllInfoActivity.this);
	    }
	    
	    /**
	     * On RESULT_OK this decodes the cropped image, shows it at once, saves it as temphead.jpg
	     * and uploads it in the background. On Crop.RESULT_ERROR it shows the library's error
	     * message, and any other result code does nothing.
	     */
	    private void handleCrop(int resultCode, Intent result) {
	        if (resultCode == RESULT_OK) { 	           
	            try {
	            	System.out.println("result=="+result);
					Uri imgUri=Crop.getOutput(result);					
					Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri); 
					head.setImageBitmap(imgBitmap);
					// urlpath must be set before the thread starts, because uploadImageRunnable
					// opens the file at this path.
					urlpath = FileUtils.saveFile(mContext, "temphead.jpg",
							imgBitmap);
					// The dialog is shown before the upload begins because the handler dismisses
					// it when the upload finishes.
					pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");
					// 上传至服务器
					new Thread(uploadImageRunnable).start();

				} catch (Exception e) {
				    Log.e(TAG, e.getMessage());
				}
	            
	        } else if (resultCode == Crop.RESULT_ERROR) {
	            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
	        }
	    }
	

	/**
	 * 上传服务器代码
	 */
	private String urlpath;// 图片本地路径
	private String TAG=getClass().getSimpleName();
	private String imgUrl = HttpUtil.SERVER + "/app/action/public/uploadPic"; // 上传图片到公共接口的路径


	/**
	 * Runs on a worker thread. It POSTs the saved avatar as a multipart form with one file part
	 * and no text fields, keeps the body of a 200 reply in resultStr, and then always wakes the
	 * handler.
	 */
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
			resultStr = "";// 上传失败时不沿用上一次的返回
			try {
				// 创建一个URL对象
				URL url = new URL(imgUrl);
				textParams = new HashMap<String, String>();
				fileparams = new HashMap<String, File>();
				// 图片
				File file = new File(urlpath);
				// The server reads the image from the form field "image".
				fileparams.put("image", file);
				// 利用HttpURLConnection对象,我们可以从网络中获取网页数据.
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置连接超时为5秒
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);// 允许输出流
				conn.setRequestMethod("POST");// 请求方式
				conn.setUseCaches(false);// 不允许使用缓存
				conn.setRequestProperty("Charset", "UTF-8");// 设置编码
				conn.setRequestProperty("ser-Agent", "Fiddler");
				// The body that NetUtil writes has to use this same boundary, or the server cannot
				// split the parts.
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=--my_boundary--");

				OutputStream os = conn.getOutputStream();
				DataOutputStream ds = new DataOutputStream(os);
				// The order is fixed: text fields, then file parts, then the closing boundary
				// written by paramsEnd.
				NetUtil.writeStringParams(textParams, ds);
				NetUtil.writeFileParams(fileparams, ds);
				NetUtil.paramsEnd(ds);
				// 对文件流操作完,要记得及时关闭
				os.close();
				// 服务器返回的响应码
				int code = conn.getResponseCode();
				// Any status other than 200 leaves resultStr empty and only shows a toast on the
				// UI thread.
				if (code == 200) { // 返回的响应码200,是成功
					// 得到网络返回的输入流
					InputStream is = conn.getInputStream();
					resultStr = NetUtil.readString(is);// 获得返回的数据
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "请求URL失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "请求URL失败！", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Sent whether the try block finished or an Exception was caught, so the progress
			// dialog is always dismissed after an attempt.
			handler.sendEmptyMessage(0);
		}
	};
	private String resultStr = "";
	private String resultUrl = "";
	/**
	 * Created when the activity is constructed, so it runs on the main thread; message 0 is the
	 * only one it handles, and it means the upload finished.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				isChangePhoto=false;
				try {
					// After a failed upload resultStr is "", so this constructor throws
					// JSONException; the exception is only logged, because the failure toast was
					// already shown.
					JSONObject obj = new JSONObject(resultStr);
					final String code = obj.optString("code");
					System.out.println("code:" + code);
					final String message = obj.optString("msg");
					final String data = obj.optString("data");
					System.out.println("data:" + data);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// On code "0" the data field holds the uploaded image's URL, which
							// changeHead saves as the organization's avatar.
							if (code.equals("0")) {
								resultUrl = data;
								changeHead();
							} else {
								ToastUtil.MyToast(AgentAllInfoActivity.this,
										message);
							}							
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage also see the message.
			return false;
		}
	});
	/**
	 * Images are cached in memory and on disk, and the placeholder covers both an empty URI and a
	 * failed load.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.image_head) // resource or
													// drawable
	.showImageOnFail(R.drawable.image_head) // resource or drawable
	.cacheInMemory(true)
	.cacheOnDisc(true)
			.build();

	/**
	 * 裁剪
	 */
	public void startPhotoZoom(Uri uri) {

		// Starts the platform's crop action with a 1:1 aspect ratio and a 300 by 300 output.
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
		// return-data makes the cropped bitmap come back inline under "data" instead of as a file,
		// which is why setPicToView reads the extras.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUESTCODE_CUTTING);

	}

	/**
	 * 处理裁剪后的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// With no extras, nothing is saved or uploaded and the dialog is never shown.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");// 缩略图
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			// Saved to the same temphead.jpg name as handleCrop, so each upload replaces the
			// previous local file.
			urlpath = FileUtils.saveFile(mContext, "temphead.jpg", photo);
			head.setImageDrawable(drawable);// 设置到控件上
			pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");
			// 上传至服务器
			new Thread(uploadImageRunnable).start();
		}
	}

	/**
	 * Sends a key/value update that sets avatarUrl to resultUrl; it must run only after the
	 * handler has set resultUrl from a successful upload.
	 */
	private void changeHead() {
		RequestParams rp = new RequestParams();
		rp.put("key", "avatarUrl");
		rp.put("value", resultUrl);
		HttpUtil.startHttp(this, HttpUtil.SERVER + "/app/action/organization/update", rp, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONObject("data");

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(AgentAllInfoActivity.this, "头像上传成功");
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(AgentAllInfoActivity.this,
									message);
						}

					}
				});
				
				// Cleared after any server reply, whatever its code, so later restarts reload the
				// profile again.
				isChangePhoto=false;
			}

			@Override
			public void onFail() {
				isChangePhoto=false;
			}
		});
	}
}
