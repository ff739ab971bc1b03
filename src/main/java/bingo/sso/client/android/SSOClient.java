/*
 * Sends every request to one openid endpoint built from the configured base address. login and
 * logout hand off to a new handler for each call. The token operations share post, which adds the
 * client id, the client secret and the token id to the form. post sends the form through
 * HttpClientUtils and parses the key-value reply with OpenIdUtils.
 */
package bingo.sso.client.android;

import bingo.sso.client.android.login.LoginHandler;
import bingo.sso.client.android.logout.LogoutHandler;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 单点登录客户端：所有请求都以 openid 表单 POST 到服务器的 openid 端点
 * 
 */
public class SSOClient {
	protected String clientId;
	protected String clientSecret;
	protected String ssoBaseEndpoint;

	public SSOClient(String clientId, String clientSecret, String ssoBaseEndpoint) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.ssoBaseEndpoint = ssoBaseEndpoint;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	/**
	 * 服务器地址（去掉末尾的 /）加上 /openid；地址不是 http(s) 地址时抛出{@link AuthenticationException}
	 */
	public String getSsoProviderPath() {
		// The address is checked on every request, not in the constructor, so a bad or null
		// address only fails when the first request is made.
		if (ssoBaseEndpoint == null || !ssoBaseEndpoint.matches("(?i)https?://.+")) {
			throw new AuthenticationException("ssoServerUrl is not an http(s) url: " + ssoBaseEndpoint);
		}
		return ssoBaseEndpoint.replaceAll("/+$", "") + "/openid";
	}

	public Authentication login(Credentials credentials) throws AuthenticationException {
		return new LoginHandler(this).login(credentials);
	}

	public void logout(Token token) throws LogoutException {
		new LogoutHandler(this).logout(token);
	}

	/**
	 * 刷新令牌，返回服务器发出的新令牌
	 */
	public Token refreshTokenExpires(Token token) {
		Map<String, String> resultMap = post("refresh_token_expires", token);
		// A missing "ex.token_expires" key passes null to Long.parseLong, which throws
		// NumberFormatException.
		return new Token(resultMap.get("ex.token"), Long.parseLong(resultMap.get("ex.token_expires")));
	}

	/**
	 * 根据令牌获取登录票据
	 */
	public String issueLoginTicket(Token token) {
		return post("issue_login_ticket", token).get("ex.login_ticket");
	}

	/**
	 * 根据令牌获取服务票据
	 */
	public String issueServiceTicket(Token token) {
		return post("issue_service_ticket", token).get("ex.service_ticket");
	}

	/**
	 * 发送带令牌的请求；只有 200 且 mode 为 ok 的应答才返回，其余抛出{@link TokenException}
	 */
	protected Map<String, String> post(String mode, Token token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid.mode", mode);
		params.put("openid.ex.client_id", clientId);
		params.put("openid.ex.client_secret", clientSecret);
		// token must not be null, because its id is read before anything is sent.
		params.put("openid.ex.token", token.getId());
		try {
			HttpResponse response = HttpClientUtils.post(getSsoProviderPath(), params);
			int responseCode = response.getStatusLine().getStatusCode();
			// The body is parsed before the status is checked, so error replies can still supply
			// an "error" message.
			Map<String, String> resultMap = OpenIdUtils.parseResult(response.getEntity().getContent());
			if (responseCode == 200 && "ok".equals(resultMap.get("mode"))) {
				return resultMap;
			} else if (resultMap.get("error") != null) {
				// A server-supplied "error" takes precedence over the generic unsupported-mode
				// message.
				throw new TokenException(resultMap.get("error"));
			}
			// This is reached when the reply is not 200/ok and has no "error" key. The mode may be
			// null here.
			throw new TokenException("Not support mode :" + resultMap.get("mode"));
		} catch (IOException e) {
			// I/O failures are wrapped unchecked, so callers see SingleSignOnException instead of
			// IOException.
			throw new SingleSignOnException(e);
		}
	}
}
