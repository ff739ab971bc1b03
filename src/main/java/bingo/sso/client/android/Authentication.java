/*
 * Collects the pieces of a login result: the principal, the token, a separate OAuth access token
 * and refresh token, the mode string, a service ticket and an application-specific secret. Each
 * field starts null and is filled through its setter. Only token and accessToken can be read back
 * through getters.
 */
package bingo.sso.client.android;

/**
 * 认证结果
 * 
 */
public class Authentication {
	protected Principal principal;
	protected Token token;
	protected Token accessToken;
	protected Token refreshToken;
	protected String mode;
	protected ServiceTicket serviceTicket;
	protected AppSpecifiedSecret appSpecifiedSecret;

	public Token getToken() {
		return token;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public void setAccessToken(Token accessToken) {
		this.accessToken = accessToken;
	}

	public void setRefreshToken(Token refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setServiceTicket(ServiceTicket serviceTicket) {
		this.serviceTicket = serviceTicket;
	}

	public void setAppSpecifiedSecret(AppSpecifiedSecret appSpecifiedSecret) {
		this.appSpecifiedSecret = appSpecifiedSecret;
	}
}
