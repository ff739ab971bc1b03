/*
 * Fluent builder for SSOClient. Each setter returns the builder for chaining. build does no
 * validation: any value left unset reaches the client as null, and a bad endpoint is only rejected
 * when a request is sent.
 */
package bingo.sso.client.android;

/**
 * 构造{@link SSOClient}
 * 
 */
public class SSOClientBuilder {
	protected String clientId;
	protected String clientSecret;
	protected String ssoBaseEndpoint;

	public SSOClientBuilder setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public SSOClientBuilder setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
		return this;
	}

	/**
	 * 单点登录服务器地址，如 http://127.0.0.1:8080/sso
	 */
	public SSOClientBuilder setSsoBaseEndpoint(String ssoBaseEndpoint) {
		this.ssoBaseEndpoint = ssoBaseEndpoint;
		return this;
	}

	public SSOClient build() {
		return new SSOClient(clientId, clientSecret, ssoBaseEndpoint);
	}
}
