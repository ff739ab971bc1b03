/*
 * Cordova plugin whose "pay" action hands an Alipay order string to the Alipay SDK on a background
 * thread. It answers the JavaScript callback with the SDK's result map serialized as JSON. Input
 * is checked first, so a missing order string is answered at once and no task is started.
 */
package com.quaviro.paysdk.plugin;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPayCDVPlugin extends CordovaPlugin {

    private static final String TAG = "AliPayPlugin";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("pay".equals(action)) {
            aliPay(args, callbackContext);
        }
        // Every action is reported as handled, but only "pay" does any work.
        return true;
    }

    protected void aliPay(JSONArray args, final CallbackContext callbackContext) {
        String orderInfo = null;
        if (args != null && args.length() > 0) {
            try {
                JSONObject object = args.getJSONObject(0);
                orderInfo = object.getString("orderInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached when args are null or empty, the first element is not an object, orderInfo is
        // absent, or orderInfo is an empty string.
        if (TextUtils.isEmpty(orderInfo)) {
            callbackContext.error(new Gson().toJson(buildErrorResult("-1", "", "缺少必要参数")));
            return;
        }

        new AsyncTask<String, Integer, Map<String, String>>() {

            // The SDK call runs here on a worker thread; onPostExecute then answers the callback
            // on the main thread.
            @Override
            protected Map<String, String> doInBackground(String... params) {
                String orderInfo = params[0];
                PayTask alipay = new PayTask(cordova.getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                // A null result leaves the callback unanswered.
                if (result == null) {
                    return;
                }

                String resultStatus = result.get("resultStatus");
                // Only "9000" counts as success; any other status, or a missing one, goes to error
                // with the whole map as JSON.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    callbackContext.success(new Gson().toJson(result));
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    callbackContext.error(new Gson().toJson(result));
                }
            }

        }.execute(orderInfo);

    }

    /**
     * Error payload with resultStatus, result and memo keys; for missing input it carries
     * resultStatus "-1", an empty result and the memo text.
     */
    private Map<String, String> buildErrorResult(String resultStatus, String result, String memo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
