/*
 * Bridges JavaScript single sign-on actions (login, logout, token refresh, login and service
 * tickets, login check) to an SSO client. The result of a successful login is kept as a runtime
 * variable on the hosting BTActivity, and every other action reads it back through
 * getAuthentication, so login must come first or they answer "Authentication is missing". Each
 * network call goes through getSsoClient, which builds a fresh client whose server URL comes from
 * shared preferences in debug mode and from the app's configuration otherwise. Success and error
 * results are sent through the Cordova callback of the request.
 */
package bingo.touch.plugins.sso;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.LogoutException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;
import bingo.sso.client.android.SingleSignOnException;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.TokenException;
import bingo.sso.client.android.UserNamePasswordCredentials;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.touch.core.refect.BTActivity;
import bingo.touch.core.utils.JsonSerializer;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsoPlugin extends CordovaPlugin {
    /**
     * Keys under which the access token and the authentication are stored as runtime variables on
     * the BTActivity.
     */
    private static String SSO_ACCESSTOKEN = "SSO_ACCESSTOKEN";
    private static String SSO_AUTHENTICATION = "SSO_AUTHENTICATION";
    /**
     * Overwritten by every getSsoClient call; the methods here use the returned value rather than
     * reading this field.
     */
    private static SSOClient ssoClient;
    private static String TAG = "SSOPlugin";
    private static String SSO_URL = "ssoServerUrl";// 配置属性名

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("login")) {
            ssoLogin(args, callbackContext);
        } else if (action.equals("logout")) {
            ssoLogout(args, callbackContext);
        } else if (action.equals("refreshToken")) {
            ssoRefreshToken(args, callbackContext);
        } else if (action.equals("loginTicket")) {
            ssoLoginTicket(args, callbackContext);
        } else if (action.equals("serviceTicket")) {
            ssoServiceTicket(args, callbackContext);
        } else if (action.equals("isLogined")) {
            isLogined(callbackContext);
        }
        // Returns true for every action, so an unrecognised action gets no result on its callback.
        return true;
    }

    /**
     * 根据 Authentication是否为空，判断是否已登录。
     *
     * @param callbackContext
     */
    public void isLogined(CallbackContext callbackContext) {
        Authentication authentication = getAuthentication();
        if (authentication == null) {
            // Answers with the strings "true" or "false", not JSON booleans.
            callbackContext.success("false");
        } else {
            callbackContext.success("true");
        }
    }


    /**
     * SSO登录
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    public void ssoLogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A missing options object or credential_type throws JSONException out to Cordova instead
        // of answering the callback.
        JSONObject options = args.getJSONObject(0);
        String type = options.getString("credential_type");
        try {
            // Only the "password" type is handled; any other type returns without answering the
            // callback.
            if (type.equalsIgnoreCase("password")) {
                UserNamePasswordCredentials credentials = new UserNamePasswordCredentials(options.getString("username"), options.getString("password"));
                boolean markGetSpecSecret = false;
                // Both optional flags default to false when absent, while an OAuth access token is
                // always requested, so authentication.getAccessToken() below has a value to read.
                if (options.has("get_spec_secret")) {
                    markGetSpecSecret = options.getBoolean("get_spec_secret");
                }
                credentials.markGetAppSpecifiedSecret(markGetSpecSecret);

                boolean markGetServiceTicket = false;
                if (options.has("get_service_ticket")) {
                    markGetServiceTicket = options.getBoolean("get_service_ticket");
                }
                credentials.markGetServiceTicket(markGetServiceTicket);

                credentials.markGetOauthAccessToken(true);
                try {
                    Authentication authentication = getSsoClient().login(credentials);
                    setAuthentication(authentication);
                    // Access token id and cookie store are saved as separate runtime variables so
                    // other native code can reuse the login session.
                    setAccessToken(authentication.getAccessToken().getId()); //把accessToken存储到运行时变量中
                    setCookieStore(HttpClientUtils.cookieStore); //会话保持
                    callbackContext.success(JsonSerializer.toJSON(authentication));
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                    // The error text is built as {'msg':'...'} with single quotes around the
                    // exception message.
                    callbackContext.error("{'msg':'" + e.getMessage() + "'}");
                }
            }
        } catch (AuthenticationException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error("{'msg':'" + e.getMessage() + "'}");
        }
    }

    /**
     * 注销
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    public void ssoLogout(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            Authentication authentication = getAuthentication();
            if (authentication == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // The server is told to end the session before the local record is cleared; if
                // logout throws, the stored authentication remains.
                getSsoClient().logout(authentication.getToken());
                // Only the authentication is cleared; the access token and cookie store runtime
                // variables keep their values.
                setAuthentication(null);
                callbackContext.success("logout success");
            }
        } catch (LogoutException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 刷新令牌
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    public void ssoRefreshToken(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            Authentication authentication = getAuthentication();
            if (authentication == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // The new token is set on the object returned by getRuntimeVariable and is not
                // stored again through setAuthentication.
                Token newToken = getSsoClient().refreshTokenExpires(authentication.getToken());
                authentication.setToken(newToken);
                // Only the new token's id is returned to JavaScript.
                callbackContext.success(newToken.getId());
            }
        } catch (TokenException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (AuthenticationException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (SingleSignOnException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 根据令牌获取登录票据
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    public void ssoLoginTicket(JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            Authentication authentication = getAuthentication();
            if (authentication == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // The login ticket from the SSO client is passed straight to the callback as the
                // success result.
                callbackContext.success(getSsoClient().issueLoginTicket(authentication.getToken()));
            }
        } catch (TokenException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (AuthenticationException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (SingleSignOnException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 根据令牌获取服务票据
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     * @throws AuthenticationException
     */
    public void ssoServiceTicket(JSONArray args, CallbackContext callbackContext) throws JSONException, AuthenticationException {
        // AuthenticationException is a SingleSignOnException, so the last catch below answers it.
        try {
            Authentication authentication = getAuthentication();
            if (authentication == null) {
                Log.e(TAG, "Authentication is missing");
                callbackContext.error("Authentication is missing");
            } else {
                // Same flow as ssoLoginTicket, but asks the client for a service ticket for the
                // current token.
                callbackContext.success(getSsoClient().issueServiceTicket(authentication.getToken()));
            }
        } catch (TokenException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        } catch (SingleSignOnException e) {
            Log.e(TAG, e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 获取SSOClient
     *
     * @return
     */
    private SSOClient getSsoClient() {
        // Builds a new client on every call, so a changed server URL takes effect on the next
        // request.
        SSOClientBuilder builder = new SSOClientBuilder();
        String url = "";
        // 判断当前是否处于debug模式
        boolean isDebugMode = ((BTActivity) this.cordova.getActivity()).propertyHelper.getBooleanProperty("IsDebugMode", false);

        // 为开发模式切换服务器提供支持
        if (isDebugMode) {
            // 获取应用共享参数中的ssoServerUrl
            SharedPreferences settings = this.cordova.getActivity().getSharedPreferences(this.cordova.getActivity().getPackageName(), Activity.MODE_PRIVATE);
            // In debug mode the URL comes from the app's private shared preferences under the
            // package name, keyed "ssoServerUrl", with an empty string if unset.
            url = settings.getString(SSO_URL, "");
        } else {
            // 从配置属性中获取
            url = ((BTActivity) this.cordova.getActivity()).propertyHelper.getStringProperty(SSO_URL, "");
        }

        // The client is configured with fixed client id and secret strings and the URL chosen
        // above.
        builder
                .setClientId("clientId")
                .setClientSecret("clientSecret")
                .setSsoBaseEndpoint(url);

        ssoClient = builder.build();
        return ssoClient;
    }

    /**
     * 获取认证信息
     *
     * @return
     */
    private Authentication getAuthentication() {
        // Anything stored under the key that is not an Authentication is treated as not logged in.
        Object value = ((BTActivity) this.cordova.getActivity()).getRuntimeVariable(SSO_AUTHENTICATION, null);
        if ((value != null) && Authentication.class.isInstance(value))
            return (Authentication) value;

        return null;
    }

    /**
     * 设置认证信息
     *
     * @param authentication
     */
    private void setAuthentication(Authentication authentication) {
        ((BTActivity) this.cordova.getActivity()).setRuntimeVariable(SSO_AUTHENTICATION, authentication);
    }

    private String getAccessToken() {
        Object value = ((BTActivity) this.cordova.getActivity()).getRuntimeVariable(SSO_ACCESSTOKEN, null);
        if ((value != null)) {
            // Cast without a type check, so a non-string value under this key throws
            // ClassCastException.
            return (String) value;
        }
        return null;
    }

    private void setAccessToken(String accessToken) {
        ((BTActivity) this.cordova.getActivity()).setRuntimeVariable(SSO_ACCESSTOKEN, accessToken);
    }

    /**
     * Stored under "OauthCookieObject" so the HTTP session from login can be kept alive.
     */
    private void setCookieStore(CookieStore cookieStore) {
        ((BTActivity) this.cordova.getActivity()).setRuntimeVariable("OauthCookieObject", cookieStore);
    }
}
