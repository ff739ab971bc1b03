/*
 * A token id paired with its expiry time in milliseconds.
 */
package bingo.sso.client.android;

/**
 * 令牌：编号及过期时间（毫秒）
 * 
 */
public class Token {
	protected String id;
	protected long expires;

	public Token(String id, long expires) {
		this.id = id;
		this.expires = expires;
	}

	public String getId() {
		return id;
	}
}
