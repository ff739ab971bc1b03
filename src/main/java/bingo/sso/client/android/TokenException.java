/*
 * Unchecked token error, carrying only a message.
 */
package bingo.sso.client.android;

/**
 * 令牌异常：服务器拒绝了令牌（未知、已过期）或无法识别的应答
 * 
 */
public class TokenException extends SingleSignOnException {
	private static final long serialVersionUID = 2712870497420961380L;

	public TokenException(String message) {
		super(message);
	}
}
