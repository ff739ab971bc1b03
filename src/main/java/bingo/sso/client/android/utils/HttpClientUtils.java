/*
 * Sends form-encoded POST requests through the client returned by HttpUtils and keeps that
 * client's cookie store in a public static field after each call. post turns the map into
 * name/value pairs, sets an X-Requested-With header and a UTF-8 element charset on the client
 * parameters, runs the request, and returns the raw response for the caller to read. The other
 * helpers build a query-style string from a map or read a stream into text.
 */
package bingo.sso.client.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class HttpClientUtils {
	/**
	 * Reassigned after every post call to the store of the client used, so it reflects the latest
	 * request's cookies.
	 */
	public static CookieStore cookieStore;

	public static HttpResponse post(String url, Map<String, String> params)
			throws ClientProtocolException, IOException {
		HttpClient httpClient = HttpUtils.getHttpClient();
		HttpPost httppost = new HttpPost(url);
		// A null or empty map sends the POST with no body; this check also keeps
		// toNameValuePairList from returning null here.
		if (params != null && !params.isEmpty()) {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(toNameValuePairList(params));
			httppost.setEntity(formEntity);
		}
		List<BasicHeader> headerList = new ArrayList<BasicHeader>();
		headerList.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
		// The header and charset are set on the client's parameters rather than on this request,
		// so they stay in place for later requests made through the same client.
		httpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headerList);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8");
		// The response entity is left unread; callers consume its content stream themselves.
		HttpResponse response =httpClient.execute(httppost);
		// 备份cookiestore
		cookieStore =((AbstractHttpClient) httpClient).getCookieStore(); 
		return response;
	}

	private static List<NameValuePair> toNameValuePairList(
			Map<String, String> params) {
		// Returns null for an empty map; post avoids this case by checking for emptiness before
		// calling.
		if (params.isEmpty()) {
			return null;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Set<String> keys = params.keySet();
		for (String key : keys) {

			nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
		}

		return nameValuePairs;

	}

	/**
	 * Joins each URL-encoded (UTF-8) key and value with '=' and the pairs with '&' in the map's
	 * iteration order; for example, {a="x y"} gives "a=x+y". A null value makes URLEncoder throw.
	 */
	private String toFormUrlencode(Map<String, String> params) {
		if (params.isEmpty()) {
			return "";
		}
		StringBuilder form = new StringBuilder();
		boolean isFirst = true;
		try {

			for (String key : params.keySet()) {
				if (isFirst) {
					isFirst = false;
				} else {
					form.append("&");
				}
				form.append(URLEncoder.encode(key, "UTF-8"));
				form.append("=");
				form.append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
		return form.toString();
	}

	/**
	 * Concatenates lines without separators, so line breaks in the body are dropped; the stream is
	 * not closed here.
	 */
	private static String toString(InputStream inputStream) throws IOException {
		StringBuffer sb = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

}
