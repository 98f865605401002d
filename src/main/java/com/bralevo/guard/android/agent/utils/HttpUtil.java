/*
 * Sends form POSTs and turns each JSON reply into one of several callback shapes: a whole object,
 * the code as an int, the data field as a string, an array, or its first item. The startHttp*
 * methods post through the shared client held by MyApplication. On a transport failure, each of
 * them calls onFail, shows a server-busy toast and dismisses DialogUtil's dialog. The class also
 * builds a lazily created client with a persistent cookie store, keeps an in-memory cookie list
 * and checks connectivity.
 */
package com.bralevo.guard.android.agent.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	
	// 服务器地址（协议、主机、端口），启动时读一次：系统属性 agent.server，默认本机
	public static final String SERVER=System.getProperty("agent.server", "http://127.0.0.1:8099");
	/**
	 * SERVER is read once at class load, so the derived URLs keep that value for the whole
	 * process; ImageUrl sits under URL, not under HeadUrl.
	 */
	public static final String URL=SERVER+"/weishi/action";//服务器端
	public static final String HeadUrl=SERVER+"/weishi";//服务器端头
	public static final String ImageUrl=URL+"/public/uploadPic";//图片服务器端
	
	public static final String get_access_token = "https://api.weixin.qq.com/sns/oauth2/access_token";
	public static final String refresh_token = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
	public static final String get_userInfo = "https://api.weixin.qq.com/sns/userinfo";
	public static final String check_access_token = "https://api.weixin.qq.com/sns/auth";
	
	private static List<Cookie> cookies;
	private static AsyncHttpClient client;

	/**
	 * When no list has been set, this returns a fresh empty list on each call, so anything added
	 * to it is not kept.
	 */
	public static List<Cookie> getCookies() {
		if(cookies!=null){
			return cookies;
		}else{
			return new ArrayList<Cookie>();
		}
		
	}

	public static void setCookies(List<Cookie> cookies) {
		HttpUtil.cookies = cookies;
	}

	/**
	 * Creates the client on the first call only, with a 10000 ms timeout and a cookie store built
	 * from that first context; later contexts are ignored.
	 */
	public static AsyncHttpClient getInstance(Context context){

		if(client==null){
			client = new AsyncHttpClient();
			client.setTimeout(10000);
			PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
			client.setCookieStore(myCookieStore);
		}
		return client;
	}

	public static void post(String urlString,RequestParams params,AsyncHttpResponseHandler res){
		// Uses the client field, so getInstance must have run first; startHttp and the other start
		// methods use MyApplication's client instead.
		client.post(urlString, params, res);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing manager or network array
	 * gives false.
	 */
	public static boolean netState(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo[] infos = conn.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo info : infos) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;

	}
	
	public static void startHttp(final Context context,String url, RequestParams postParams,final HttpCallBack httpCallBack){

		MyApplication.getInstance().asyncHttpClient.post(url,postParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					// The body is decoded with the platform default charset; a reply that is not a
					// JSON object goes to onFail instead of onOk.
					String jsonStr = new String(bytes);
					httpCallBack.onOk(new JSONObject(jsonStr));
				} catch (JSONException e) {
					e.printStackTrace();
					httpCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				httpCallBack.onFail();
				ToastUtil.MyToast(context, context.getResources().getString(R.string.Server_busy));
				DialogUtil.dismissDialog();
			}
		});
	}


	public static void startHttp(final Context context,String url,RequestParams request,final HttpCallBackCode httpCallBackCode){
		startHttp(context, url, request, new HttpCallBack() {
			@Override
			public void onOk(JSONObject jsonObject) {
				if(httpCallBackCode!=null){
					// The code field is parsed as an int, and msg is shown as a toast after every
					// reply that parses, whatever the code. A null callback still gets the toast.
					httpCallBackCode.onOk(Integer.parseInt(jsonObject.optString("code")));
				}
				ToastUtil.MyToast(context, jsonObject.optString("msg"));
			}

			@Override
			public void onFail() {
				if(httpCallBackCode!=null){
					// HttpCallBackCode has no failure method, so a failed call is reported as code
					// -1.
					httpCallBackCode.onOk(-1);
				}
			}
		});
	}

	public static void startHttpObject(final Context context,String url, RequestParams postParams,
			final HttpMyCallBack httpMyCallBack){

		MyApplication.getInstance().asyncHttpClient.post(url, postParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String jsonStr = new String(bytes);
				JSONObject obj =null;
				try {
					obj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					httpMyCallBack.onFail();
					return;
				}
				// optString gives "" when code is missing, so only a code of exactly "0" counts as
				// success. Any other code toasts msg and calls onFail.
				if(TextUtils.equals(obj.optString("code"),"0")){
					String data = obj.optString("data");
					httpMyCallBack.onOk(data);
				}else{
					String message = obj.optString("msg");
					ToastUtil.MyToast(context, message);
					httpMyCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				httpMyCallBack.onFail();
				ToastUtil.MyToast(context, context.getResources().getString(R.string.Server_busy));
				DialogUtil.dismissDialog();
			}
		});

	}

	public static void startHttpList(final Context context,String url, RequestParams postParams,
			final HttpListCallBack httpListCallBack){

		MyApplication.getInstance().asyncHttpClient.post(url, postParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String jsonStr = new String(bytes);
				JSONObject obj =null;
				try {
					obj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					httpListCallBack.onFail();
					return;
				}
				//{"code":"0", "data":[{"searchOnly":"true","type":"1"}]} -->[{"searchOnly":"true","type":"1"}]
				if(TextUtils.equals(obj.optString("code"),"0")){
					try {
						// data must itself parse as a JSON array; an object or a missing field
						// goes to onFail.
						JSONArray array = new JSONArray(obj.optString("data"));
						httpListCallBack.onOk(array);
					} catch (JSONException e) {
						httpListCallBack.onFail();
					}
				}else{
					String message = obj.optString("msg");
					ToastUtil.MyToast(context, message);
					httpListCallBack.onFail();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				httpListCallBack.onFail();
				ToastUtil.MyToast(context, context.getResources().getString(R.string.Server_busy));
				DialogUtil.dismissDialog();
			}
		});

	}

	public static void startHttpList(final Context context,String url,RequestParams params,
				final HttpListCallBackItem httpListCallBackItem){

		startHttpList(context, url, params, new HttpListCallBack(){
			@Override
			public void onOk(JSONArray data) {
				if(httpListCallBackItem!=null){
					// optJSONObject(0) gives null when the array is empty or its first element is
					// not an object, so onOk can receive null.
					httpListCallBackItem.onOk(data.optJSONObject(0));
				}
			}

			@Override
			public void onFail() {
				if(httpListCallBackItem!=null){
					httpListCallBackItem.onFail();
				}
			}
		});
	}

	public static interface HttpCallBack{
		public void onOk(JSONObject returnJson);
		public void onFail();
	}

	public static interface HttpMyCallBack{
		public void onOk(String data);
		public void onFail();
	}

	public static interface HttpListCallBack{
		public void onOk(JSONArray data);
		public void onFail();
	}

	public static interface HttpListCallBackItem{
		public void onOk(JSONObject data);
		public void onFail();
	}

	/**
	 * Only success is modelled here; failures come through onOk as -1.
	 */
	public static interface HttpCallBackCode{
		public void onOk(int code);
	}

}
