/*
 * Opened by WeChat with a payment result, it hands the intent to the SDK, which calls onResp, and
 * then closes. onResp passes the result to the plugin that CordovaPayPluginManager holds as
 * current, as an activity result.
 */
package bingo.touch.template.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviro.paysdk.Constants;
import com.quaviro.paysdk.CordovaPayPluginManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.api.CordovaPlugin;

/**
 * 微信支付结果页: 把支付结果交给发起支付的插件, 然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		CordovaPlugin plugin = CordovaPayPluginManager.getInstance().getCurrentCordovaPlugin();
		// Other response types, or no waiting plugin, are dropped without notice.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && plugin != null) {
			Intent data = new Intent();
			data.putExtra("errCode", resp.errCode);
			data.putExtra("errStr", resp.errStr);
			data.putExtra("transaction", resp.transaction);
			data.putExtra("openId", resp.openId);
			// Request code 0 and RESULT_OK are sent whatever the outcome, so the plugin must read
			// errCode (0 means success in WeChat's SDK) to tell payment from failure or cancel.
			plugin.onActivityResult(0, RESULT_OK, data);
		}
	}
}
