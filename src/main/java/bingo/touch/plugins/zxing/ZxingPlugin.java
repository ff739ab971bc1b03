/*
 * Cordova plugin whose "scan" action opens a barcode capture activity and passes that activity's
 * string "result" extra back to the JavaScript callback. The callback is kept in a field from
 * execute until onActivityResult, so a later execute call replaces it before an earlier scan
 * returns.
 */
package bingo.touch.plugins.zxing;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.CaptureActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ZxingPlugin extends CordovaPlugin {

	/**
	 * Tags the capture request so onActivityResult can tell its result apart from other
	 * activities' results.
	 */
	public static final int REQUEST_CODE = 195543262;
	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		this.callbackContext = callbackContext;
		if (action.equals("scan")) {
			try {
				Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
				// Registered before the activity starts so that its result is delivered to this
				// plugin.
				cordova.setActivityResultCallback(this);
				cordova.getActivity().startActivityForResult(intent, REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error(e.getMessage());
			}
		}

		// An unknown action is reported as unhandled.
		return action.equals("scan");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled scan answers an error; any other request code sends nothing to the callback.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			String str = intent.getStringExtra("result");
			if (!str.isEmpty()) {
				callbackContext.success(str);
			} else {
				callbackContext.error("抱歉,什么都没扫描到!");
			}
		} else if (requestCode == REQUEST_CODE) {
			callbackContext.error("扫描已取消");
		}
	}
}
