/*
 * Lazily builds one HttpClient that is shared process-wide for single sign-on requests.
 */
package bingo.sso.client.android.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;

/**
 * 提供发送单点登录请求的 HttpClient
 * 
 */
public class HttpUtils {
	/**
	 * Stays null until the first getHttpClient call, and is then reused for the life of the
	 * process.
	 */
	private static HttpClient httpClient;

	/**
	 * 所有请求共用一个客户端（可多线程使用），登录后的请求带着同一会话的 cookie
	 */
	public static synchronized HttpClient getHttpClient() {
		// The class lock makes concurrent first calls create only one client.
		if (httpClient == null) {
			SchemeRegistry schemes = SchemeRegistryFactory.createDefault();
			// Android 自带的旧 SSLSocketFactory 会顶替 httpclient 的同名类，两者共有的只有旧的
			// LayeredSocketFactory 接口，所以 https 用旧接口的构造方法注册
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The pooling connection manager lets threads share this client concurrently.
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
		}
		return httpClient;
	}
}
