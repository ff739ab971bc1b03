/*
 * Holds an application-specific secret key and its expiry time in milliseconds.
 */
package bingo.sso.client.android;

/**
 * 应用专属密钥及其过期时间（毫秒）
 * 
 */
public class AppSpecifiedSecret {
	protected String key;
	protected long expires;

	public AppSpecifiedSecret(String key, long expires) {
		this.key = key;
		this.expires = expires;
	}
}
