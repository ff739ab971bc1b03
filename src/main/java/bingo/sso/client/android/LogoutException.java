/*
 * Logout failure type that carries a string code alongside the message, with a helper that unwraps
 * or wraps other exceptions into it.
 */
package bingo.sso.client.android;

/**
* Title: LogoutException.java
* Description: 登出异常
* 
*/
public class LogoutException extends Exception {
	private static final long serialVersionUID = 6527241816388234901L;
	protected String code;
	public static LogoutException EMPTY_RESPONSE = new LogoutException("logout.empty_response","服务器返回空！");

	/**
	 * 登出异常
	 * 
	 * @param code
	 * @param message
	 */
	public LogoutException(String code, String message) {
		super(message);
		this.code = code;
	}

	public LogoutException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * Returns e, or its direct cause, if either is already this type; otherwise it wraps e with
	 * code "unknow" and a null message.
	 */
	public static LogoutException causeByException(Exception e) {
		if (e instanceof LogoutException) {
			return (LogoutException) e;
		} else if (e.getCause() instanceof LogoutException) {
			return (LogoutException) e.getCause();
		}
		
		return new LogoutException("unknow",null, e);
	}

	public final String getCode() {
		return code;
	}

	/**
	 * Returns only the code, so printing the exception shows, for example, "logout.failed" without
	 * the message text.
	 */
	@Override
	public final String toString() {
		return getCode();
	}

}
