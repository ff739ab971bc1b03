/*
 * Logs in against the SSO provider. login adds the OpenID mode and the client id and secret to the
 * credential's own parameters, posts them to the provider, and parses the reply into a map. On
 * status 200 it builds an Authentication from that map. parseAuthentication fills in the
 * principal, the tokens, and the optional service ticket and app secret, then calls
 * parseExtendAttributes. Subclasses can override that hook and createAuthentication to add fields
 * or return a subtype. Transport and parsing failures all surface as AuthenticationException.
 */
package bingo.sso.client.android.login;

import bingo.sso.client.android.AppSpecifiedSecret;
import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.Principal;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.ServiceTicket;
import bingo.sso.client.android.Token;
import bingo.sso.client.android.utils.HttpClientUtils;
import bingo.sso.client.android.utils.OpenIdUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * 处理{@link Credentials}进行认证
 * 
 */
public class LoginHandler {

	protected SSOClient ssoClient;

	public LoginHandler(SSOClient ssoClient) {
		this.ssoClient = ssoClient;
	}

	/**
	 * Status 200 leads to parsing. Status 400 or 500 throws with the reply's "error" value as the
	 * message. Any other status returns null, so callers must handle a null result.
	 */
	public Authentication login(Credentials credentials) throws AuthenticationException {
		try {
			Map<String, String> params = credentials.credentialsToMap();
			params.put("openid.mode", "checkid_setup");
			params.put("openid.ex.client_id", ssoClient.getClientId());
			params.put("openid.ex.client_secret", ssoClient.getClientSecret());

			HttpResponse response = HttpClientUtils.post(ssoClient.getSsoProviderPath(), params);
			int responseCode = response.getStatusLine().getStatusCode();
			// The body is parsed before the status is checked, so error replies can also supply
			// the message used below.
			Map resultMap = OpenIdUtils.parseResult(response.getEntity().getContent());
			Authentication authentication = null;
			if (responseCode == 200) {
				authentication = this.parseAuthentication(resultMap);
			} else if (responseCode == 400 || responseCode == 500) {
				// TODO 根据错误码定制
				throw new AuthenticationException((String) resultMap.get("error"));
			}

			return authentication;

		} catch (ClientProtocolException e) {
			throw AuthenticationException.causeByException(e);
		} catch (IOException e) {
			throw AuthenticationException.causeByException(e);
		}
	}

	/**
	 * Strips every brace, splits on commas and then on '='; for example "{name=Tom, dept=IT}"
	 * gives name→Tom and dept→IT. A field without '=', including the empty "{}", throws
	 * ArrayIndexOutOfBoundsException, and in "a=b=c" only "b" is kept. Inside parseAuthentication
	 * such exceptions become AuthenticationException.
	 */
	protected Map<String, String> parseMapStr(String mapstr) {
		Map<String, String> map = new HashMap<String, String>();
		mapstr = mapstr.replace("{", "").replace("}", "");
		mapstr = mapstr.trim();
		String[] fields = mapstr.split(",");

		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
			String[] kv = fields[i].split("=");
			map.put(kv[0], kv[1]);
		}

		return map;
	}

	/**
	 * Mode "ok" builds the result, mode "fail" throws with the reply's error text, and any other
	 * mode, including a missing one, throws "Not support mode".
	 */
	protected Authentication parseAuthentication(Map resultMap) throws AuthenticationException {
		try {
			String mode = (String) resultMap.get("mode");
			if ("ok".equals(mode)) {
				String identity = (String) resultMap.get("identity");
				String tokenId = (String) resultMap.get("ex.token");
				String tokenExpires = (String) resultMap.get("ex.token_expires");

				String serviceTicketId = (String) resultMap.get("ex.service_ticket");
				String appSpecifiedSecretKey = (String) resultMap.get("ex.spec_secret");
				String appSpecifiedSecretExpires = (String) resultMap.get("ex.spec_secret_expires");
				String oauthRefreshToken = (String) resultMap.get("ex.oauth_refresh_token");
				// The refresh token's expiry is not read from the reply; it is computed locally as
				// now plus 30 days, which is 2,592,000,000 ms.
				long refreshTokenExpires = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000; // 30 天后过期
				String oauthAccessToken = (String) resultMap.get("ex.oauth_access_token");
				String oauthAccessTokenExpires = (String) resultMap.get("ex.oauth_access_token_expires");
				Map attributes = new HashMap();
				String attributesStr = (String) resultMap.get("attributes");
				if (attributesStr != null) {
					attributes = this.parseMapStr(attributesStr);
				}
				Authentication authentication = this.createAuthentication();
				authentication.setPrincipal(new Principal(identity, attributes));
				// Both expiry fields are required: a missing or non-numeric value makes
				// Long.parseLong throw, and the catch below wraps that failure.
				authentication.setToken(new Token(tokenId, Long.parseLong(tokenExpires)));
				authentication.setAccessToken(new Token(oauthAccessToken, Long.parseLong(oauthAccessTokenExpires)));
				authentication.setRefreshToken(new Token(oauthRefreshToken, refreshTokenExpires));
				authentication.setMode(mode);
				if (serviceTicketId != null) {
					authentication.setServiceTicket(new ServiceTicket(serviceTicketId));
				}

				if (appSpecifiedSecretKey != null) {
					// The secret's expiry is parsed only when a secret key is present, so a key
					// without an expiry fails here.
					authentication.setAppSpecifiedSecret(new AppSpecifiedSecret(appSpecifiedSecretKey, Long.parseLong(appSpecifiedSecretExpires)));
				}

				this.parseExtendAttributes(authentication, resultMap);

				return authentication;
			} else if ("fail".equals(mode)) {
				throw new AuthenticationException((String) resultMap.get("error"));
			} else {
				throw new AuthenticationException("Not support mode :" + mode);
			}
		} catch (AuthenticationException ae) {
			// Failures raised above keep their message unchanged; any other exception, such as
			// NumberFormatException or ClassCastException, is wrapped.
			throw ae;
		} catch (Exception e) {
			throw AuthenticationException.causeByException(e);
		}

	}

	/**
	 * Empty hook that runs last, with the finished Authentication and the raw reply map;
	 * subclasses override it to copy extra reply fields.
	 */
	protected void parseExtendAttributes(Authentication authentication, Map resultMap) {

	}

	/**
	 * Factory hook that lets subclasses return their own Authentication subtype for
	 * parseAuthentication to fill.
	 */
	protected Authentication createAuthentication() {
		return new Authentication();
	}

}
