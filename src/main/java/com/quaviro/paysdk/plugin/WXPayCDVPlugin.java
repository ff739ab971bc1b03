/*
 * Cordova plugin that starts a WeChat payment from a JSON order string and reports the outcome to
 * JavaScript as a serialized Resp. execute stores the callback, registers this plugin with
 * CordovaPayPluginManager and builds a PayReq. Parse errors and a failed send are answered at once
 * with negative codes, while the result of a sent request arrives later through onActivityResult.
 * Both paths go through sendCallback, which chooses success or error by errCode.
 */
package com.quaviro.paysdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quaviro.paysdk.Constants;
import com.quaviro.paysdk.CordovaPayPluginManager;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付插件
 */
public class WXPayCDVPlugin extends CordovaPlugin {

    private static final String TAG = "WXPayCDVPlugin";

    /**
     * Set on every execute call and read by sendCallback, including when onActivityResult fires
     * later; null until execute first runs.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.mCallbackContext = callbackContext;
        // A new API object is created on each call from the configured AppID.
        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), Constants.WX_APP_ID);

        if ("pay".equals(action)) {
            // Registered before the request is sent, so code that reads the manager during the
            // payment finds this plugin.
            CordovaPayPluginManager.getInstance().setCordovaPlugin(this);
            pay(api, args, callbackContext);
        }
        return true;
    }

    /**
     * 判断微信是否安装
     * 
     * @param api
     */
    private boolean isWXAppInstalled(IWXAPI api) {
        // Requires the installed app's supported API level to be above a fixed threshold.
        boolean sIsWXAppInstalledAndSupported = api.getWXAppSupportAPI() > 0x22000001;

        boolean result = api.isWXAppInstalled() && sIsWXAppInstalledAndSupported;

        // If the SDK check fails, the installed package list is scanned, and finding the WeChat
        // package name in any letter case counts as installed, whatever its version.
        if (!result) {
            PackageManager pm = cordova.getActivity().getPackageManager();
            List<PackageInfo> pinfo = pm.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equalsIgnoreCase("com.tencent.mm")) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Answers the callback only on failure; after a successful sendReq the stored callback is left
     * for onActivityResult.
     */
    private void pay(IWXAPI api, JSONArray args, CallbackContext callbackContext) {

        PayReq req = null;

        if (args != null && args.length() > 0) {
            try {
                // The first argument's orderInfo is itself a JSON string and is parsed a second
                // time here; all seven lowercase keys must be present, or getString throws.
                String orderInfo = args.getJSONObject(0).getString("orderInfo");
                JSONObject object = new JSONObject(orderInfo);
                req = new PayReq();
                req.appId = object.getString("appid");
                req.partnerId = object.getString("partnerid");
                req.prepayId = object.getString("prepayid");
                req.nonceStr = object.getString("noncestr");
                req.timeStamp = object.getString("timestamp");
                req.packageValue = object.getString("package");
                req.sign = object.getString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
                req = null;
            }
        }

        // req is null when args are empty or orderInfo is missing, unparsable or lacks a key, and
        // this is reported as errCode -8.
        if (req == null) {
            Resp errResp = new Resp();
            errResp.setErrCode(-8);
            errResp.setErrStr("支付订单信息错误");
            sendCallback(errResp);
            return;
        }

        // A false return is answered as errCode -5, unless the install check below replaces it.
        boolean sendReq = api.sendReq(req);
        if (!sendReq) {
            Resp errResp = new Resp();
            errResp.setErrCode(-5);
            errResp.setErrStr("微信支付失败");
            errResp.setTransaction(null);
            errResp.setOpenId(null);
            // 判断手机是否安装新版微信
            if (!isWXAppInstalled(api)) {
                // -7 replaces -5 when isWXAppInstalled finds neither a supported WeChat app nor
                // its package.
                errResp.setErrCode(-7);
                errResp.setErrStr("您的手机未安装最新版本微信，不支持微信支付，请安装或升级微信版本");
            }
            sendCallback(errResp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "#onActivityResult requestCode = " + requestCode + " and resultCode = " + resultCode);
        // Only RESULT_OK is forwarded, and other result codes leave the callback unanswered. A
        // missing errCode extra defaults to -3, which sendCallback reports as an error.
        if (resultCode == Activity.RESULT_OK) {
            int errCode = data.getIntExtra("errCode", -3);
            String errStr = data.getStringExtra("errStr");
            String transaction = data.getStringExtra("transaction");
            String openId = data.getStringExtra("openId");
            Log.i(TAG, "#onActivityResult errCode = " + errCode + " and errStr = " + errStr + " and transaction = "
                    + transaction + " and openId = " + openId);
            Resp resp = new Resp();
            resp.setErrCode(errCode);
            resp.setErrStr(errStr);
            resp.setTransaction(transaction);
            resp.setOpenId(openId);
            Log.i(TAG, "#onActivityResult mCallbackContext = " + mCallbackContext);
            sendCallback(resp);
        }
    }

    /**
     * Does nothing if no execute call has stored a callback. errCode 0 goes to success and any
     * other value to error, each carrying the Resp fields serialized by Gson.
     */
    private void sendCallback(Resp resp) {
        if (mCallbackContext != null) {
            if (resp.errCode == 0) {
                // 支付成功
                mCallbackContext.success(new Gson().toJson(resp));
            } else {
                // errCode 非0表示支付失败
                mCallbackContext.error(new Gson().toJson(resp));
            }
        }
    }

    /**
     * 微信支付结果
     */
    private class Resp {
        /**
         * The fields are public and read directly by sendCallback, and Gson serializes them as the
         * callback payload; the getters and setters only wrap them.
         */
        public int errCode;
        public String errStr;
        public String transaction;
        public String openId;

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public String getErrStr() {
            return errStr;
        }

        public void setErrStr(String errStr) {
            this.errStr = errStr;
        }

        public String getTransaction() {
            return transaction;
        }

        public void setTransaction(String transaction) {
            this.transaction = transaction;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }
    }
}
