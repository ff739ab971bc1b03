/*
 * Exposes device location to JavaScript through Cordova using the Baidu location client, with
 * Android's last known location as a fallback. initialize creates the client and registers the
 * inner listener. Each execute stores the callback in cc and, on the UI thread, applies the
 * options and starts the client. The listener answers the stored callback for each fix it receives
 * and writes into one JSONObject kept across calls. Because cc holds only the latest callback, a
 * second call made before a fix arrives takes over the answer.
 */
package bingo.touch.core.refect.plugins;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPlugin extends CordovaPlugin {
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	public CallbackContext cc = null;
	/**
	 * Reused by every answer, so keys set by an earlier fix stay until they are overwritten or
	 * removed.
	 */
	private JSONObject result = new JSONObject();

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {

		super.initialize(cordova, webView);
		// The client is tied to the activity and the listener is registered once here, so
		// onDestroy stops and unregisters this same pair.
		mLocationClient = new LocationClient(cordova.getActivity());
		mLocationClient.registerLocationListener(myListener);
	}

	// 准备就绪,等待js调用
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		cc = callbackContext;
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setLocationOption();
				mLocationClient.start();
			}
		});
		return true;
	}

	/**
	 * Builds a fresh option set and applies it to the client; execute calls this each time before
	 * start, so every start runs with these settings.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// Each answer stops the client, so a call gets one fix; the next call starts it again.
		option.setScanSpan(3000); // 设置定时定位的时间间隔。单位ms
		option.setPriority(1); // 设置定位模式
		option.setPoiNumber(10); // 最多返回POI个数
		option.disableCache(true); // 禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}

	/** 百度定位SDK监听接口 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationClient.stop();
			if (location == null) {
				cc.error("定位失败，请检查定位服务是否开启");
				return;
			}
			int locType = location.getLocType();
			Log.w("Location", "location type:"+locType);

			// GPS, network and cache fixes count as success. A cache fix reports no locType.
			if (locType == BDLocation.TypeGpsLocation
					|| locType == BDLocation.TypeNetWorkLocation
					|| locType == BDLocation.TypeCacheLocation) {
				try {
					result.put("longitude", location.getLongitude());
					result.put("latitude", location.getLatitude());
					result.put("locFrom", "baidu");

					if (BDLocation.TypeGpsLocation == locType) {
						result.put("locType", "gps");
					} else if (BDLocation.TypeNetWorkLocation == locType) {
						result.put("locType", "network");
					} else {
						// The shared result may still carry locType from an earlier GPS or network
						// fix, and removing it keeps a cache fix from reporting that type.
						result.remove("locType");
					}

					cc.success(result);
				} catch (JSONException e) {
					cc.error(e.getMessage());
					e.printStackTrace();
				}
			} else if (locType >= 162
					&& locType <= 167) {
				Log.w("Location", "Baidu locate failed.");

				LocationManager locationManager = (LocationManager) cordova
						.getActivity().getSystemService(
								Context.LOCATION_SERVICE);

				// GPS is checked before network, and only the first enabled provider is used: if
				// its last known location is null the call fails without trying the other
				// provider.
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Location loc = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (loc != null) {
						try {
							result.put("longitude", loc.getLongitude());
							result.put("latitude", loc.getLatitude());
							result.put("locFrom", "native");
							result.put("locType", "gps");

							cc.success(result);
						} catch (JSONException e) {
							cc.error(e.getMessage());
							e.printStackTrace();
						}
					} else {
						cc.error("定位失败，请检查定位服务是否开启");
					}
				} else if (locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					Location loc = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (loc != null) {
						try {
							result.put("longitude", loc.getLongitude());
							result.put("latitude", loc.getLatitude());
							result.put("locFrom", "native");
							result.put("locType", "network");

							cc.success(result);
						} catch (JSONException e) {
							cc.error(e.getMessage());
							e.printStackTrace();
						}
					} else {
						cc.error("定位失败，请检查定位服务是否开启");
					}
				} else {
					cc.error("定位失败，请检查定位服务是否开启");
				}
			} else {
				cc.error("定位失败，请检查定位服务是否开启");
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}

}
