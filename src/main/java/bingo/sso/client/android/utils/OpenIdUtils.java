/*
 * Parses openid key-value replies into a map of strings.
 */
package bingo.sso.client.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * openid 应答的解析
 * 
 */
public class OpenIdUtils {

	/**
	 * 读取 openid 键值格式（每行 "键:值"，UTF-8）的应答，读完后关闭流；没有冒号的行被忽略
	 */
	public static Map<String, String> parseResult(InputStream inputStream) throws IOException {
		// Duplicate keys keep the last value read.
		Map<String, String> resultMap = new HashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// A colon at index 0 would give an empty key, so such lines are skipped as well.
				if (colon > 0) {
					// The line is split at the first colon only, so values may contain colons:
					// "a:b:c" maps key "a" to "b:c".
					resultMap.put(line.substring(0, colon), line.substring(colon + 1));
				}
			}
		} finally {
			reader.close();
		}
		return resultMap;
	}
}
