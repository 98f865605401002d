/*
 * Lets the user pick a place on a Baidu map and hands its bd09ll latitude, longitude and address
 * back to the starting activity. initView reads optional preset coordinates and address from the
 * intent, then sets up the map, the reverse geocoder, the POI search, the shared location client
 * and an SDK broadcast receiver. The first location fix centres the map on the device, or on the
 * preset coordinates if any. After that, map taps and picks from the POI search popup move the
 * single marker through popWin, which records mLatLng, while reverse geocoding fills in the
 * address. The location client runs between onResume and onPause, and the submit button returns
 * mLatLng and address with RESULT_OK.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ListItemAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.ScreenUtils;

import java.util.List;

public class AddStudentAddressActivity1 extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * MapView 是地图主控件
	 */
	static MapView mMapView = null;
	FrameLayout mMapViewContainer = null;
	/**
	 * 用于显示当前的位置
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	public NotifyLister mNotifyer = null;

	private BaiduMap mBaiduMap;
	EditText indexText = null;
	int index = 0;
	// 是否是第一次定位
	private boolean is_first_dingwei = true;
	// 当前定位的模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	@SuppressWarnings("unused")
	private String jingDu, weiDu, address = "";
	private String setAddress;
	private GeoCoder mSearch;
	private PoiSearch mPoiSearch;

	private RelativeLayout ll_serch;
	private EditText et_serchText;
	private ImageView iv_serch;
	private TextView title_text;
	private TextView right_button;

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 未找到结果
				showToast("未搜索到结果");
				return;
			}
			// Each reverse-geocode result replaces the returned address and the search box text,
			// so both follow the last point marked.
			address = result.getAddress();
			et_serchText.setText(address);
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 未找到结果
				showToast("未搜索到结果");
				return;
			}
		}

	};
	/**
	 * A tap on empty map or on a map POI does the same two things: it moves the marker at once and
	 * starts a reverse geocode whose result arrives later in listener.
	 */
	private BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng point) {
			popWin(point);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			popWin(poi.getPosition());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(poi
					.getPosition()));
			return true;
		}
	};
	private List<PoiInfo> allPoi = null;
	private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// The list is kept in allPoi because both a newly built popup's adapter and the row
			// click handler read it.
			allPoi = poiResult.getAllPoi();
			if (allPoi != null && allPoi.size() > 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// getPopupWindow builds a new popup whose adapter holds the just-stored
						// allPoi, shown under the search bar and shifted 6 dp to the right.
						getPopupWindow().showAsDropDown(ll_serch,
								ScreenUtils.dp2px(
										AddStudentAddressActivity1.this, 6.0f), 0);
					}
				});
			} else {
				showToast("未搜索到结果");
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		}
	};
	private LatLng mLatLng = null;
	private Marker mMarker = null;
	/**
	 * Used as the POI search city until the first location fix replaces it with the device's city.
	 */
	private String city = "北京";

	private PopupWindow mPopupWindow = null;
	private ListView popupList = null;
	private PopupListAddressAdapter mPopupListAddressAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_choose_address);
		initView();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择地址");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		right_button = (TextView) findViewById(R.id.submit);
		right_button.setText("完成");
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(this);
		iv_serch = (ImageView) findViewById(R.id.iv_serch);
		iv_serch.setOnClickListener(this);
		et_serchText = (EditText) findViewById(R.id.et_serchText);
		ll_serch = (RelativeLayout) findViewById(R.id.ll_serch);

		Intent mIntent = getIntent();
		jingDu = mIntent.getStringExtra("jingDu");
		weiDu = mIntent.getStringExtra("weiDu");
		setAddress = mIntent.getStringExtra("address");
		// initMapView must run first because it assigns mBaiduMap, which the next line uses.
		initMapView();
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));
		// Only configures the client; location updates begin when onResume calls start.
		showMapWithLocationClient();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new BaiduSDKReceiver();
		// 注册 SDK 广播监听者
		this.registerReceiver(mBaiduReceiver, iFilter);
		// Builds mPopupWindow now so the field is set before any search; at this point its list is
		// null.
		getPopupWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_serch: {
			String keyWord = et_serchText.getText().toString().trim();
			hideSoftInput();
			// A blank or all-space keyword only shows a prompt; otherwise the first results page
			// is searched in city and the answer arrives in poiListener.
			if (TextUtils.isEmpty(keyWord)) {
				Toast.makeText(this, "请输入搜索地址", Toast.LENGTH_LONG).show();
			} else {
				mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
						.keyword(keyWord).pageNum(0));
			}
			break;
		}
		case R.id.fanhui_rl:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.submit:
			// The results go into the intent that started this screen; latitude and longitude are
			// the marker position that popWin last stored in mLatLng.
			Intent intent = getIntent();
			intent.putExtra("latitude", mLatLng.latitude);
			intent.putExtra("longitude", mLatLng.longitude);
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMapView() {

		mMapView = (MapView) findViewById(R.id.choose_address_map);
		mMapView.showZoomControls(false);
		mMapView.setLongClickable(true);
		// 移除地图自带的子控件
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);
		mMapView.removeViewAt(1);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		mBaiduMap = mMapView.getMap();
		// <b>级别越大，地图越精细<b>
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setOnMapClickListener(onMapClickListener);

		// Both search objects and their listeners are set up before any click handler can use
		// mSearch or mPoiSearch.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	/**
	 * 在地图上显示
	 */
	private void showMap(double latitude, double longtitude, String address) {
		// The input is treated as COMMON coordinates and converted to Baidu's system before the
		// marker is placed and the map zooms to level 15.
		LatLng llA = new LatLng(latitude, longtitude);
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(llA);
		converter.from(CoordinateConverter.CoordType.COMMON);
		LatLng convertLatLng = converter.convert();

		popWin(convertLatLng);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng,
				15.0f);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 使用 LocationClient 进行定位
	 */
	LocationClient mLocClient;

	private void showMapWithLocationClient() {
		// The progress dialog stays until the first non-null location callback dismisses it.
		DialogUtil.showProgressDialog(this);
		// The client comes from the application object; this listener stays registered until
		// onDestroy removes it.
		mLocClient = MyApplication.getInstance().mLocationClient;
		mLocClient.registerLocationListener(myListener);

		// 配置定位SDK的相关参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span is in milliseconds, so the client asks for a fix about every 100 seconds.
		option.setScanSpan(100000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			} else {
				DialogUtil.dismissDialog();
			}

			// onPause clears lastLocation, so the first fix after each resume always passes this
			// check.
			if ((lastLocation != null)
					&& (lastLocation.getLatitude() == location.getLatitude())
					&& (lastLocation.getLongitude() == location.getLongitude())) {
				Log.d("map", "same location, skip refresh");
				return;
			}

			if (is_first_dingwei) {
				address = location.getAddrStr();
				et_serchText.setHint(address);
				city = location.getCity();

				lastLocation = location;
				// Removes existing overlays before the marker is placed.
				mBaiduMap.clear();

				LatLng llA;
				// With a preset, weiDu is parsed as latitude and jingDu as longitude; "39.9" and
				// "116.4" give LatLng(39.9, 116.4). They are also copied into lastLocation, so
				// later fixes are compared with the preset point.
				if (TextUtils.isEmpty(jingDu)) {
					llA = new LatLng(lastLocation.getLatitude(),
							lastLocation.getLongitude());
				} else {
					double weiDuD = Double.parseDouble(weiDu);
					double jingDuD = Double.parseDouble(jingDu);
					lastLocation.setLatitude(weiDuD);
					lastLocation.setLongitude(jingDuD);
					et_serchText.setText(setAddress);
					address = setAddress;
					llA = new LatLng(weiDuD, jingDuD);
				}

				// 定位按 bd09ll 取得，与地图、搜索结果及本页返回的坐标同一坐标系，不再转换
				popWin(llA);

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
						llA, 17.0f);
				mBaiduMap.animateMapStatus(u);
				is_first_dingwei = false;
			}
		}

	}

	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	/**
	 * Static and shared like mMapView; it is reset to null in every onPause.
	 */
	static BDLocation lastLocation = null;

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "network error" shows a message; the "permission check error" action is
			// received but ignored.
			if (action.equals("network error")) {
				Toast.makeText(MyApplication.getInstance(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private BaiduSDKReceiver mBaiduReceiver;

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Stopping here and starting in onResume keeps location updates to the time the screen is
		// in the foreground.
		if (mLocClient != null)
			mLocClient.stop();
		super.onPause();
		lastLocation = null;
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mLocClient != null)
			mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		mMapView.onDestroy();
		// Pairs with the registration in initView.
		unregisterReceiver(mBaiduReceiver);
		super.onDestroy();
	}

	/**
	 * Keeps at most one marker: the old one is removed before the new one is added, and mLatLng
	 * always matches the marker that submit reports.
	 */
	public void popWin(LatLng point) {
		mLatLng = point;
		if (mMarker != null) {
			mMarker.remove();
		}
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.maker);
		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);
		mMarker = (Marker) (mBaiduMap.addOverlay(option));
	}

	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	private PopupWindow getPopupWindow() {
		// Each call builds a new popup, list and adapter and replaces mPopupWindow, so the row
		// click dismisses whichever popup was built last.
		mPopupWindow = new PopupWindow(getApplicationContext());
		View mMenuView = View.inflate(this, R.layout.popupwindow_address, null);
		popupList = (ListView) mMenuView.findViewById(R.id.clv_address);
		mPopupListAddressAdapter = new PopupListAddressAdapter(this);
		popupList.setAdapter(mPopupListAddressAdapter);
		mPopupListAddressAdapter.setList(allPoi);

		mPopupWindow.setContentView(mMenuView);
		// Sized to the search box's width as measured at the time of the call.
		mPopupWindow.setWidth(et_serchText.getMeasuredWidth());
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside touch setting can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		return mPopupWindow;
	}

	private class PopupListAddressAdapter extends ListItemAdapter<PoiInfo> {

		public PopupListAddressAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int index, View v, ViewGroup parent) {
			TextView tv = null;
			// The row's TextView is stored in its tag so a recycled row skips the findViewById
			// lookup.
			if (v == null) {
				v = View.inflate(context,
						R.layout.activity_choose_address_item, null);
				tv = (TextView) v.findViewById(R.id.address_item_address);
				v.setTag(tv);
			} else {
				tv = (TextView) v.getTag();
			}
			PoiInfo pi = myList.get(index);
			tv.setText(pi.address);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the same index from allPoi, which is the list this adapter was given
					// when its popup was built.
					PoiInfo mPoiInfo = allPoi.get(index);
					serchMapResultShow(mPoiInfo);
					mPopupWindow.dismiss();
				}
			});

			return v;
		}

	}

	/**
	 * Fills in the address, centres the map on the POI at zoom 16, then moves the marker there.
	 */
	private void serchMapResultShow(PoiInfo mPoiInfo) {
		address = mPoiInfo.address;
		et_serchText.setText(address);
		mapCenterPoint(mPoiInfo.location.latitude, mPoiInfo.location.longitude);
		popWin(mPoiInfo.location);
	}

	private void mapCenterPoint(double la, double lo) {
		LatLng latlng = new LatLng(la, lo);
		MapStatus mapStatus = new MapStatus.Builder().target(latlng).zoom(16.0f)
				.build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

}
