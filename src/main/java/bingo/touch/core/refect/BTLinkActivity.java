/*
 * Starts the app's web pages inside a BTActivity, using Config's start address unless the
 * launching intent supplies its own. When the intent has "startUrl", an optional "extraParams" map
 * is copied into the JSONObject passed with that load. An "accessToken" extra is stored as the
 * runtime variable SSO_ACCESSTOKEN. After the base startSetting, a splash dialog built from the
 * static startImage is shown on the UI thread. It is removed after splashscreenTime milliseconds
 * (3000 if unset), and the spinner started in onCreate is stopped at that moment.
 */
package bingo.touch.core.refect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import bingo.touch.core.SplashDialog;

import java.util.Map;
import java.util.Set;

import org.apache.cordova.Config;
import org.json.JSONException;
import org.json.JSONObject;

public class BTLinkActivity extends BTActivity {

	public SplashDialog customSplashDialog;

	// 保存第一个启动的APP截屏图，用于启动页面
	public static Bitmap startImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Default entry address, kept unless the intent extras carry a non-null "startUrl".
		String startUrl = Config.getStartUrl();

		// 获取APP的入口地址，如果是SSO启动，则配置SSO的AccessToken
		// 传入的参数是Map<String,Object>,启动地址 : startUrl
		// ssotoken : accessToken

		Bundle bundle = getIntent().getExtras();
		// Stays empty unless a startUrl with extraParams is passed, so a plain launch loads with
		// {}.
		JSONObject params = new JSONObject();
		if (bundle != null) {
			if (bundle.getString("startUrl") != null) {

				// 使用传入的启动地址
				startUrl = bundle.getString("startUrl");
				// extraParams is read only when startUrl is also present; passed alone it is
				// ignored.
				if (bundle.get("extraParams") != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> paramMap = (Map<String, Object>) bundle
							.get("extraParams");
					// 拼装JSONObject
					try {
						// If put throws partway, the keys already copied stay in params and the
						// page still loads with that partial object after the toast.
						Set<String> keys = paramMap.keySet();
						for (String key : keys) {
							params.put(key, paramMap.get(key));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "传入的参数格式不正确",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// Checked independently of startUrl, so a token can be set while Config's default
			// address is used.
			if (bundle.getString("accessToken") != null) {
				super.setRuntimeVariable("SSO_ACCESSTOKEN", bundle
						.getString("accessToken"));
			}

		}

		// load your application
		super.loadUrl(startUrl, params);

		// Stays visible until the delayed task in showCustomSplashScreen calls stopSpinner.
		super.startSpinner("", "应用启动中");
	}

	public void refreshAccessToken() {
	}

	public void setSSOToken(String accessToken) {
		super.setRuntimeVariable("SSO_ACCESSTOKEN", accessToken);
	}

	// configSetting
	@Override
	public void startSetting() {
		super.startSetting();
		// Example: with no splashscreenTime property the dialog is shown for 3000 ms.
		showCustomSplashScreen(propertyHelper.getIntegerProperty("splashscreenTime", 3000));
	}

	// 去掉自定义的自定义启动画面
	public void removeCustomSplashScreen() {

		// Skips dismissal once the activity is finishing.
		if (this.isFinishing()) {
			return;
		}

		if (customSplashDialog != null && customSplashDialog.isShowing()) {
			customSplashDialog.dismiss();
			// Clearing the reference makes a second call a no-op.
			customSplashDialog = null;
		}
	}

	protected void showCustomSplashScreen(final int time) {
		// Captured so the nested runnables can pass the activity to the dialog and stop its
		// spinner.
		final BTLinkActivity that = this;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customSplashDialog = new SplashDialog(that, "", startImage);
				customSplashDialog.showSplashScreen();

				// 延迟指定时间后隐藏启动画面
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The Handler is created inside the UI-thread runnable, so this delayed
						// cleanup also runs on the UI thread.
						removeCustomSplashScreen();
						that.stopSpinner();
					}
				}, time);

			}
		});
	}

}
