/*
 * Base for credentials sent to the server as openid form parameters. Subclasses fill the shared
 * params map, and mark adds or removes an optional request flag.
 */
package bingo.sso.client.android;

import java.util.HashMap;
import java.util.Map;

/**
 * 凭证：以 openid 请求参数的形式提交给服务器
 * 
 */
public abstract class Credentials {
	protected Map<String, String> params = new HashMap<String, String>();

	/**
	 * 返回参数的副本，调用方可以再加入自己的参数
	 */
	public Map<String, String> credentialsToMap() {
		// Callers get a copy of the map, so adding their own parameters never changes these
		// credentials.
		return new HashMap<String, String>(params);
	}

	/**
	 * 请求（或取消请求）一项附加内容
	 */
	protected void mark(String request, boolean get) {
		if (get) {
			// A requested extra is sent as the literal value "true". Passing false removes the key
			// entirely rather than sending "false".
			params.put(request, "true");
		} else {
			params.remove(request);
		}
	}
}
