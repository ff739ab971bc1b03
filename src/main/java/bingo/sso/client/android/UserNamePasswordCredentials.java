/*
 * Username and password credentials. The constructor puts both values into the params map, and
 * each mark method turns one optional openid extra on or off.
 */
package bingo.sso.client.android;

/**
 * 用户名密码凭证
 * 
 */
public class UserNamePasswordCredentials extends Credentials {

	public UserNamePasswordCredentials(String username, String password) {
		params.put("openid.ex.username", username);
		params.put("openid.ex.password", password);
	}

	/**
	 * Calling mark with false removes the flag rather than sending "false".
	 */
	public void markGetAppSpecifiedSecret(boolean get) {
		mark("openid.ex.get_spec_secret", get);
	}

	public void markGetServiceTicket(boolean get) {
		mark("openid.ex.get_service_ticket", get);
	}

	public void markGetOauthAccessToken(boolean get) {
		mark("openid.ex.get_oauth_access_token", get);
	}
}
