/*
 * Shows one student's record, fetched from the server by the "id" intent extra, and lets the user
 * replace the student's avatar. onCreate binds the views and then calls initData, whose reply
 * fills the labels and stores the hasfamily and hasAttent flags that onClick later checks before
 * opening the family or attendance-history screens. Tapping the head opens a popup whose buttons
 * start the camera or gallery through the Crop library; onActivityResult sends the chosen image
 * into a square crop, and handleCrop saves it, sets urlpath, shows the shared progress dialog and
 * starts uploadImageRunnable on a new thread. That thread fills resultStr and posts message 0 to
 * handler, which dismisses the dialog, parses the reply and, on code "0", sends the returned image
 * URL to the student update endpoint.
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
import com.bralevo.guard.android.agent.utils.NetUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
 * 学生信息详情界面
 */
public class ERPStudentDetailActivity extends UIFragmentActivity implements View.OnClickListener {

    /**
     * Labels filled from the studentDetail reply in initData; tvHomeMember and tvHistoryCheck are
     * only written when the matching flag is "0".
     */
    private TextView tv_sex, tv_tel, tv_address, tv_id, tv_device_id, tvHomeMember, tvHistoryCheck, tv_className;

    private TextView title_text, tv_phone, tv_name;
    private CircleImageView avatarImg;
    private ERPStudentDetailActivity mContext;

    /**
     * studentID comes from the "id" extra and is sent with every request and passed to every child
     * screen; hasfamily and hasAttent hold the server's strings, and only the value "1" lets
     * onClick open the matching screen.
     */
    private String studentID, hasfamily, hasAttent;
    /**
     * Static, so one dialog reference is shared by all instances; it is assigned just before the
     * upload thread starts and dismissed by handler on message 0.
     */
    private static ProgressDialog pd;
    /**
     * resultUrl is set by handler from the upload reply's "data" and read by changeHead; jingDu,
     * weiDu and className are taken from the detail reply.
     */
    private String jingDu, weiDu, className, resultUrl;
    private int tel;
    private ImageView mImageView, ivHistory, ivHomeMember, ivClassName;
    /**
     * Set from FileUtils.saveFile before the upload thread starts, because the thread reads it to
     * build the "image" file part.
     */
    private String urlpath;// 图片本地路径

    /**
     * Built in onCreate as getSDCardPath() plus "/temp.jpg".
     */
    private Uri imageUri;// 照相机拍照得到的图片
    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框

    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 头像文件名称

    /* 请求识别码 */
    private static final int REQUESTCODE_PICK = 0; // 相册选图标记
    /**
     * Request codes 0–6 share one switch in onActivityResult with the Crop library's request
     * codes, so their values must stay distinct from those.
     */
    private static final int REQUESTCODE_TAKE = 1; // 相机拍照标记
    private static final int REQUESTCODE_CUTTING = 2; // 图片裁切标记
    private static final int REQUESTCODE_NAME = 3; // 姓名
    private static final int REQUESTCODE_TEL = 4; // 电话
    private static final int REQUESTCODE_ADDRESS = 5; // 地址
    private static final int REQUESTCODE_CLASS = 6; // 班级

    /* 上传Url */
    private String imgUrl = HttpUtil.URL + "/public/uploadPic";
    /**
     * Written on the upload thread and read by handler on the main thread; the hand-off is the
     * sendEmptyMessage call made after the write.
     */
    private String resultStr = "";// 服务器返回的结果
    /**
     * Static Uri the camera writes into; it is set before the camera starts and read again when
     * Crop.REQUEST_CAMERA comes back.
     */
    private static Uri tempUri;

    private static final int RESULT_ALBUM_ONLY_THROUGH_DATA = 200;// 相册回来，从data里面取出bitmap
    private static final int RESULT_ALBUM_ONLY_THROUGH_URI = 201;// 相册回来，去拿到uri再重新压缩

    private static final int RESULT_ALBUM_CROP_URI = 301;// 返回相册数据
    private static final int RESULT_ALBUM_CROP_PATH = 302;

    private static final int RESULT_CAMERA_CROP_PATH_RESULT = 401;// 返回相机裁剪之后的结果
    // 配置通用图片配置
    private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_head)
            .showImageOnFail(R.drawable.image_head).cacheInMemory(true).cacheOnDisc(true).build();

    /* 点击弹出框内容进行对应操作 */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed first so it does not stay over the camera or gallery screen.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn: // 拍照上传图片
                    // A fresh Uri is generated before launching, because the camera result carries
                    // no data and onActivityResult must crop from tempUri.
                    tempUri = CropUtil.generateUri();
                    Crop.cameraImage(ERPStudentDetailActivity.this, tempUri);
                    break;
                case R.id.pickPhotoBtn: // 从相册中选择图片
                    // The chosen image comes back under Crop.REQUEST_PICK with its Uri in the
                    // result intent.
                    Crop.pickImage(ERPStudentDetailActivity.this);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Log tag used when handleCrop fails.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_erpstudent_detail);
        /* 添加出当前Activity到Activity集合 */
        AppManager.getAppManager().addActivity(this);
        mContext = ERPStudentDetailActivity.this;

        // check sd card
        String path = getSDCardPath();
        // The file is not created here; only its Uri is kept in imageUri.
        File file = new File(path + "/temp.jpg");
        imageUri = Uri.fromFile(file);
        initView();
        initData();
    }

    /**
     * Runs "cat /proc/mounts" and scans its lines; the first line containing both "sdcard" and
     * ".android_secure" with at least five space-separated fields yields its second field minus
     * "/.android_secure". For example, a second field of "/mnt/sdcard/.android_secure" returns
     * "/mnt/sdcard". If no line matches, or any exception is thrown, the external storage
     * directory path from Environment is returned.
     */
    private String getSDCardPath() {
        String cmd = "cat /proc/mounts";
        Runtime run = Runtime.getRuntime();
        BufferedInputStream in = null;
        BufferedReader inBr = null;
        try {
            Process p = run.exec(cmd);
            in = new BufferedInputStream(p.getInputStream());
            inBr = new BufferedReader(new InputStreamReader(in));

            String lineStr;
            while ((lineStr = inBr.readLine()) != null) {
                // 获得命令执行后在控制台的输出信息
                if (lineStr.contains("sdcard") && lineStr.contains(".android_secure")) {
                    String[] strArray = lineStr.split(" ");
                    if (strArray != null && strArray.length >= 5) {
                        return strArray[1].replace("/.android_secure", "");
                    }
                }
                if (p.waitFor() != 0 && p.exitValue() == 1) {
                    // 检查命令是否执行失败。
                }

            }
            inBr.close();
            in.close();
            // 否则使用系统默认路径
        } catch (Exception e) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Requests the student's record with ishistory "0" and fills the screen from the reply; it
     * runs after initView, because the callback writes to the views bound there.
     */
    private void initData() {
        studentID = getIntent().getStringExtra("id");

        RequestParams params = new RequestParams();
        params.put("id", studentID);
        params.put("ishistory", "0");

        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/studentDetail", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                final JSONObject data = obj.optJSONObject("data");
                // Views are only touched inside runOnUiThread, so this works on whatever thread
                // HttpUtil calls onOk.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "0" means success; "-999" sends the user to login; any other code shows
                        // the server's msg.
                        if (code.equals("0")) {
                            String id = data.optString("id");
                            String school_id = data.optString("school_id");
                            String name = data.optString("name");
                            hasfamily = data.optString("hasfamily");
                            hasAttent = data.optString("hasAttent");
                            tv_name.setText(name);
                            String sex = data.optString("sex");
                            // Sex "0" shows 女, "1" shows 男, and any other value, including a
                            // missing field (optString gives ""), shows 无.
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
                            String code = data.optString("code");
                            tv_id.setText(code);
                            String avatar = data.optString("avatar");
                            // 显示头像
                            ImageLoader.getInstance().displayImage("http://images.example/" + avatar, avatarImg, defaultOptions);
                            String device_id = data.optString("device_id");
                            tv_device_id.setText(device_id);
                            String state = data.optString("state");
                            String enter_time = data.optString("enter_time");
                            String leave_time = data.optString("leave_time");
                            jingDu = data.optString("x1");
                            weiDu = data.optString("y1");
                            className = data.optString("className");

                            // An empty className shows 无 and hides the arrow; a comma-separated
                            // list shows its entry count, so "A,B,C" displays "3"; a single name
                            // is shown as is.
                            if (TextUtils.isEmpty(className)) {
                                ivClassName.setVisibility(View.INVISIBLE);
                                tv_className.setText("无");
                            } else if (className.split(",").length > 1) {
                                tv_className.setText(className.split(",").length + "");
                            } else {
                                tv_className.setText(className);
                            }

                            // With hasfamily "0" the row reads 无 and loses its arrow; onClick
                            // ignores the tap in that case.
                            if (hasfamily.equals("0")) {
                                tvHomeMember.setText("无");
                                ivHomeMember.setVisibility(View.INVISIBLE);
                            }

                            // Same rule for attendance history, driven by hasAttent.
                            if (hasAttent.equals("0")) {
                                tvHistoryCheck.setText("无");
                                ivHistory.setVisibility(View.INVISIBLE);
                            }

                            String device_time = data.optString("device_time");
                        } else if (code.equals("-999")) {
                            toLogin();

                        } else {
                            ToastUtil.MyToast(ERPStudentDetailActivity.this, message);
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
     * Binds the views and registers this activity as click listener on the back bar and on the
     * head, QR code, class, family and history rows; it must run before initData.
     */
    private void initView() {
        title_text = (TextView) findViewById(R.id.title_textView);
        // The title is the "name" extra, shown before the server reply arrives.
        title_text.setText(getIntent().getStringExtra("name"));

        LinearLayout ll_historyCheck, ll_family;
        ll_historyCheck = (LinearLayout) findViewById(R.id.ll_historyCheck);
        ll_family = (LinearLayout) findViewById(R.id.ll_family);

        RelativeLayout liner = (RelativeLayout) findViewById(R.id.fanhui_rl);
        liner.setOnClickListener(this);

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

        LinearLayout ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        LinearLayout ll_class = (LinearLayout) findViewById(R.id.ll_class);
        LinearLayout ll_head = (LinearLayout) findViewById(R.id.ll_head);

        ll_class.setOnClickListener(this);
        ll_qrcode.setOnClickListener(this);
        ll_head.setOnClickListener(this);

        ll_family.setOnClickListener(this);
        ll_historyCheck.setOnClickListener(this);
    }

    /**
     * Closes the screen, the same effect as the fanhui_rl case in onClick.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head: // 修改头像
                // A new popup is built on each tap and kept in menuWindow so itemsOnClick can
                // dismiss it.
                menuWindow = new SelectPicPopupWindow(mContext, itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation(findViewById(R.id.student_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ll_qrcode:// 二维码
                Intent sao = new Intent(mContext, SaosaoActivity.class);
                // The student id is passed under the extra name "url".
                sao.putExtra("url", studentID);
                startActivity(sao);
                break;

            case R.id.ll_family:// 家庭成员
                // Before initData's reply arrives, hasfamily is null and "1".equals(null) is
                // false, so early taps do nothing.
                if ("1".equals(hasfamily)) {
                    Intent intent = new Intent(this, FamilyPhoneActivity.class);
                    intent.putExtra("studentId", studentID);
                    startActivity(intent);
                }

                break;

            case R.id.ll_class:// 学生班级
                Intent classIntent = new Intent(mContext, StudentClassActivity.class);
                classIntent.putExtra("studentId", studentID);
                // Started for a result under REQUESTCODE_CLASS.
                startActivityForResult(classIntent, REQUESTCODE_CLASS);

                break;

            case R.id.ll_historyCheck:// 考勤历史
                if ("1".equals(hasAttent)) {
                    Intent attendanceHistoryActivity = new Intent(this, AttendanceHistoryActivity.class);
                    attendanceHistoryActivity.putExtra("studentID", studentID);
                    startActivity(attendanceHistoryActivity);
                }
                break;

            case R.id.fanhui_rl:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Routes each returned result by request code: codes 0–5 belong to the system crop and edit
     * flows, and the three Crop codes drive the camera or gallery, then crop, then upload chain;
     * super is called last for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_PICK:
                try {
                    // On cancel the result intent can be null; the resulting NullPointerException
                    // is caught and only printed.
                    startPhotoZoom(data.getData());

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_TAKE:
                // Reads the fixed file avatarImage.jpg in the external storage root, the same path
                // getImageFromCamer tells the camera to write.
                File temp = new File(Environment.getExternalStorageDirectory() + "/avatarImage.jpg");
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case REQUESTCODE_CUTTING:
                // A null intent means the crop was cancelled, so nothing is shown or uploaded.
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
            case REQUESTCODE_ADDRESS:
                if (data != null) {
                    final String address = data.getStringExtra("address");

                    // The address label is updated by sub only after the server accepts the
                    // change.
                    sub(address);

                }
                break;

            case Crop.REQUEST_CAMERA: // 相机拍照返回
                // The camera returns no data, so only resultCode is checked and the crop starts
                // from tempUri.
                if (resultCode != RESULT_CANCELED) {
                    beginCrop(tempUri);
                }
                break;

            case Crop.REQUEST_PICK: // 相册选图返回
                // A cancelled pick returns no intent, so no crop is started.
                if (data != null) {
                    beginCrop(data.getData());
                }
                break;

            case Crop.REQUEST_CROP: // 裁剪返回
                // handleCrop still checks resultCode, so a cancelled crop that returns an intent
                // does nothing.
                if (data != null) {
                    handleCrop(resultCode, data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a square crop of the source into a newly generated Uri, limited to 120 by 120 pixels;
     * the result returns under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = CropUtil.generateUri();

        Crop.of(source, outputUri).asSquare().withMaxSize(120, 120).start(this);
    }

    /**
     * On RESULT_OK it loads the cropped bitmap from Crop's output Uri, shows it in the avatar,
     * saves it as "temphead.jpg" into urlpath, shows the dialog and starts the upload. urlpath and
     * pd must be set before the thread starts, because the thread reads the one and handler
     * dismisses the other. Any exception is logged, and then no dialog is shown and no upload is
     * started.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                System.out.println("result==" + result);
                Uri imgUri = Crop.getOutput(result);

                Bitmap imgBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                // 将Bitmap设定到ImageView
                avatarImg.setImageBitmap(imgBitmap);
                urlpath = FileUtils.saveFile(mContext, "temphead.jpg", imgBitmap);
                pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");

                new Thread(uploadImageRunnable).start();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Opens a content picker limited to images under request code RESULT_ALBUM_CROP_PATH.
     */
    protected void takeAlbumCropPath() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_ALBUM_CROP_PATH);
    }

    /**
     * Sends key "address" with the new value to updateStudent; tv_address changes only on code
     * "0", so a rejected value never reaches the screen.
     */
    private void sub(final String address) {
        RequestParams params = new RequestParams();
        params.put("studentID", studentID);
        params.put("key", "address");
        params.put("value", address);
        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/updateStudent", params, new HttpUtil.HttpCallBack() {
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
                            ToastUtil.MyToast(ERPStudentDetailActivity.this, message);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    /* 裁剪图片 */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 300 by 300, with return-data
        // false; the result comes back under REQUESTCODE_CUTTING.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("uri", uri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Takes the bitmap under the "data" extra, saves it as "temphead.jpg", shows it and starts the
     * upload just as handleCrop does; with no extras nothing happens.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);
            urlpath = FileUtils.saveFile(mContext, "temphead.jpg", photo);
            avatarImg.setImageDrawable(drawable);

            pd = ProgressDialog.show(mContext, null, "正在上传图片，请稍候...");

            new Thread(uploadImageRunnable).start();
        }
    }

    /**
     * 上传图片
     */
    Runnable uploadImageRunnable = new Runnable() {

        // Runs on the worker thread started by handleCrop or setPicToView, posting the image at
        // urlpath as multipart form data to imgUrl.
        @Override
        public void run() {

            if (TextUtils.isEmpty(imgUrl)) {
                Toast.makeText(mContext, "还没有设置上传服务器的路径！", Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> params = new HashMap<String, String>();
            Map<String, String> textParams = new HashMap<String, String>();
            Map<String, File> fileparams = new HashMap<String, File>();
            // Clearing resultStr means that a failed request leaves "" for handler to parse; that
            // throws JSONException there, so an earlier reply is never reused.
            resultStr = ""; // 失败时不沿用上次的返回

            try {
                URL url = new URL(imgUrl);
                textParams = params;
                // The file part is named "image" and read from urlpath.
                fileparams.put("image", new File(urlpath));

                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connection attempts give up after 5000 ms and land in the catch below.
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("ser-Agent", "Fiddler");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--my_boundary--");

                OutputStream os = conn.getOutputStream();
                DataOutputStream ds = new DataOutputStream(os);
                // NetUtil writes the body in order: text fields (empty here), then the file
                // fields, then the closing marker.
                NetUtil.writeStringParams(textParams, ds);
                NetUtil.writeFileParams(fileparams, ds);
                NetUtil.paramsEnd(ds);

                os.close();

                // 判读请求是否成功
                if (conn.getResponseCode() == 200) {

                    // 获取返回的数据
                    InputStream is = conn.getInputStream();

                    resultStr = NetUtil.readString(is);
                } else {
                    // Toasts are posted to the main thread because this code runs on the worker
                    // thread.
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

            // Sent on every path past the URL check, so the dialog is dismissed after both success
            // and failure.
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * too.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Dismissed before parsing so the dialog closes even when the reply is empty
                    // or not JSON.
                    pd.dismiss();
                    try {

                        // An empty or non-JSON resultStr throws here, and the catch below only
                        // prints it.
                        JSONObject json = new JSONObject(resultStr);
                        JSONObject obj = new JSONObject(resultStr);
                        final String code = obj.optString("code");
                        final String message = obj.optString("msg");
                        final String data = obj.optString("data");

                        // Already on the main thread, so runOnUiThread runs this right away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On code "0" the upload reply's "data" string is taken as the new
                                // avatar URL.
                                if (code.equals("0")) {
                                    resultUrl = data;
                                    changeHead();
                                } else {
                                    ToastUtil.MyToast(ERPStudentDetailActivity.this, message);
                                }
                            }

                            // 修改头像
                            private void changeHead() {
                                // Sends key "avatarUrl" with resultUrl to updateStudent for this
                                // studentID.
                                RequestParams params = new RequestParams();

                                params.put("key", "avatarUrl");
                                params.put("studentID", studentID);
                                params.put("value", resultUrl);

                                HttpUtil.startHttp(ERPStudentDetailActivity.this, HttpUtil.URL + "/organization/updateStudent", params, new HttpUtil.HttpCallBack() {
                                    @Override
                                    public void onOk(JSONObject obj) {
                                        final String code = obj.optString("code");
                                        final String message = obj.optString("msg");
                                        final JSONObject object = obj.optJSONObject("data");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (code.equals("0")) {
                                                    ToastUtil.MyToast(ERPStudentDetailActivity.this, "头像上传成功");
                                                } else if (code.equals("-999")) {
                                                    // "-999" sends the user to login.
                                                    toLogin();
                                                } else {
                                                    ToastUtil.MyToast(ERPStudentDetailActivity.this, message);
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
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets Handler also call its own handleMessage.
            return false;
        }
    });

    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        try {
            return MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 相机拍照获取照片
     */
    public File getImageFromCamer(Context context, File cameraFile, int requestCodeCamera, Intent intent) {
        // Starts the camera, telling it to write avatarImage.jpg in the external storage root, and
        // returns that file at once, before the photo exists.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(captureIntent, requestCodeCamera);
        return imageFile;
    }

    /**
     * 调用本地相册获取照片
     */
    public void getImageFromPhoto(Context context, int requestCodePhoto) {
        // Opens the gallery picker over external images; the result comes back under the given
        // request code.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCodePhoto);
    }

}
