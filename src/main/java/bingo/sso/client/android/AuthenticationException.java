/*
 * Authentication failure type for the single sign-on client, with two prebuilt shared instances
 * and a helper that turns any exception into this type.
 */
package bingo.sso.client.android;

/**
 * 认证异常
 * 
 */
public class AuthenticationException extends SingleSignOnException {
	private static final long serialVersionUID = 6527241816388234901L;
	public static AuthenticationException UNSUPPORT = new AuthenticationException("不支持的凭证！");
	public static AuthenticationException EMPTY_RESPONSE = new AuthenticationException("服务器返回空！");

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Returns e itself if it is already this type, else its direct cause if that is one (one level
	 * only), else a new instance wrapping e as its cause.
	 */
	public static AuthenticationException causeByException(Exception e) {
		if (e instanceof AuthenticationException) {
			return (AuthenticationException) e;
		} else if (e.getCause() instanceof AuthenticationException) {
			return (AuthenticationException) e.getCause();
		}

		return new AuthenticationException(e);
	}

}
