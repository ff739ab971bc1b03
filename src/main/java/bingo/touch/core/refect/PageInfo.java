/*
 * Records one entry of the activity's page stack: the WebView showing a page, its URL including
 * the appended randomId, the JSON params given when it was opened, that randomId, and the slide
 * animation name. PagePlugin reads the slide type again when the page is left.
 */
package bingo.touch.core.refect;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * 
 * 页面信息
 * 
 */
public class PageInfo {

	private CordovaWebView webView;
	private String url;
	private JSONObject params;
	private String randomId;

	public PageInfo(CordovaWebView webView, String url, JSONObject params,
			String randomId, String slideType) {
		this.url = url;
		this.webView = webView;
		this.params = params;
		this.randomId = randomId;
		this.slideType = slideType;
	}

	public CordovaWebView getWebView() {
		return webView;
	}

	public void setWebView(CordovaWebView webView) {
		this.webView = webView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	public String getSlideType() {
		return slideType;
	}

	public void setSlideType(String slideType) {
		this.slideType = slideType;
	}

	/**
	 * Declared after its accessors but assigned in the constructor like the other fields.
	 */
	private String slideType;

	public String getRandomId() {
		return randomId;
	}

	public void setRandomId(String randomId) {
		this.randomId = randomId;
	}
}
