package bingo.touch.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import bingo.touch.core.refect.BTAloneActivity;

/**
 * 模板页面
 */
public class TemplateActivity extends BTAloneActivity {
	/**
	 * Cleared by the back or home key, so leaving the app that way shows no warning on pause. Set
	 * again once the key is handled and the app stays.
	 */
	private boolean needAlarm = true;
	private String alarmTips = "您当前应用正在切换，请谨慎输入敏感内容";
	private String TAG = TemplateActivity.class.getName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// **********层初始化
	public void startSetting() {
		super.startSetting();
		splashscreen = R.drawable.splash; // 设置启动图
		splashscreenTime = propertyHelper.getIntegerProperty("splashscreenTime", 3000); // 设置启动图停留时间
																						// 3s

		showSplashScreen(splashscreenTime); // 显示加载界面
		// 检查签名信息，不一致则退出
		String sha = propertyHelper.getStringProperty("dexSHA", ""); // 签名信息
		// The signature check runs only when the checkSHA property is true, and it defaults to
		// false.
		boolean checkSHA = propertyHelper.getBooleanProperty("checkSHA", false); // 是否进行签名验证
		if (checkSHA) { // 启动验证
			AppSignCheck schecker = new AppSignCheck(this, sha);
			boolean result = schecker.check();
			if (!result) { // 签名不通过，退出系统
				// A failed check finishes the activity and then ends the whole process.
				super.finish();
				System.exit(0);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press of a held key counts.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
			// 按下 home 键或返回键时离开应用属正常操作
			this.needAlarm = false; // 不告警
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyUp(keyCode, event);
		this.needAlarm = !isFinishing(); // 未离开应用时恢复告警
		return handled;
	}

	

	@Override
	protected void onPause() { // 应用状态切换到后台
		if (this.needAlarm) {
			Toast.makeText(this, this.alarmTips, Toast.LENGTH_SHORT).show();
			// 告警
			Intent service = new Intent(this, AlarmService.class);
			startService(service);
		}
		super.onPause();
	}
}
