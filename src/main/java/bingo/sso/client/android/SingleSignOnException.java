/*
 * Unchecked base type for the client's errors. Its constructors take a message, a cause, or both.
 */
package bingo.sso.client.android;

/**
 * 单点登录异常的基类（非受检异常）
 * 
 */
public class SingleSignOnException extends RuntimeException {
	private static final long serialVersionUID = -3317459374117226617L;

	public SingleSignOnException(String message) {
		super(message);
	}

	public SingleSignOnException(Throwable cause) {
		super(cause);
	}

	public SingleSignOnException(String message, Throwable cause) {
		super(message, cause);
	}
}
