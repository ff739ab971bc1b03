/*
 * Cordova plugin that handles five page actions by name and passes any other action to
 * CordovaPlugin.execute. Opening a page creates a new WebView, adds it to activity.root and pushes
 * a PageInfo onto activity.pageStack. Going back pops the top entry, animates it out while the
 * previous view animates in, makes the previous view the activity's appView, optionally runs a
 * script there, and then destroys the popped view. getPageParams reads the stack top, while
 * refresh and getCurrentUri act on appView. The activity field is re-read from this.cordova in
 * each handler.
 */
package bingo.touch.core.refect;

import android.view.View;
import android.view.animation.Animation;

import bingo.touch.core.AnimationManager;
import bingo.touch.core.AnimationType;
import bingo.touch.core.PairAnimation;

import java.util.UUID;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面操作：load、back、refresh、getPageParams等操作
 * 
 * 
 */
public class PagePlugin extends CordovaPlugin {

	// 当前Activity的对象
	private BTActivity activity = null;
	private String TAG = "PagePlugin";
	private int backFlag = 0;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("loadUrl")) {
			this.loadPage(args);
			return true;
		} else if (action.equals("getPageParams")) {
			this.getPageParams(callbackContext);
			return true;
		} else if (action.equals("back")) {
			this.loadBack(args, callbackContext);
			return true;
		} else if (action.equals("refresh")) {
			this.refreshPage();
			return true;
		} else if (action.equals("getCurrentUri")) {
			this.getUri(callbackContext);
			return true;
		}
		// Unknown actions fall through to the base class.
		return super.execute(action, args, callbackContext);
	}

	/**
	 * Static, so the one-second window is shared by every instance and by both loadUrl and back: a
	 * back within a second of a load is dropped.
	 */
	private static long lastClickTime;

	/**
	 * 
	 * 防止用户快速的连续单击
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: an accepted call at 10000 ms and another at 10600 gives timeD 600, so the
		// second is rejected and lastClickTime stays 10000. A call at 11000 is accepted. The first
		// ever call compares against 0 and passes.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 
	 * 页面加载
	 * 
	 * @param args
	 */
	private void loadPage(JSONArray args) {

		if (isFastDoubleClick()) {
			return;
		}
		try {
			// 1、获取参数（即下一个页面的URL地址）
			JSONObject param = args.getJSONObject(0);
			// A missing "url" throws JSONException, which is caught below, and no page is opened.
			String url = param.getString("url");
			final JSONObject data = param.optJSONObject("params");
			String slideTypeString = param.optString("slideType");
			// Example: page.html becomes page.html?randomId=<uuid>, and page.html?a=1 becomes
			// page.html?a=1&randomId=<uuid>.
			final String randomId = UUID.randomUUID().toString();

			// 给URL地址追加唯一的randomId
			url = (url.indexOf("?") > 0) ? url + "&randomId=" + randomId : url
					+ "?randomId=" + randomId;

			// 赋值
			final String nextUrl = url;

			// 若用户输入的动画类型名称不在规定范围内，则默认使用LEFT
			try {
				// Any name that is not an exact AnimationType constant, including the "" that
				// optString returns for an absent key, is replaced by "left".
				AnimationType.valueOf(slideTypeString);
			} catch (Exception e) {
				LOG.d(TAG, "Cannot found this kind of AnimationType:"
						+ slideTypeString);
				slideTypeString = "left";
			}

			// 动画效果类型
			final String slideType = slideTypeString;

			// 2、创建新的WebView

			activity = (BTActivity) this.cordova;
			// View creation, adding to root and loading must happen on the UI thread.
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final CordovaWebView webView = activity.createWebView();

					// 将页面切换标识重置为false
					activity.postMessage("isInputUrl", false);
					activity.root.addView(webView);

					webView.loadUrl(nextUrl);
					// Pushed after loading starts, so the stack top is always the newest page,
					// which getPageParams and back read.
					activity.pageStack.add(new PageInfo(webView, nextUrl, data,
							randomId, slideType)); // 将生成的新的WebView放入到栈中

					activity.isFirstWebview = false;

					LOG.d(TAG,
							"Current Webview Count:" + activity.pageStack.size());

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 页面后退
	 * 
	 * @param backArgs
	 * @param callbackContext
	 */
	private void loadBack(final JSONArray backArgs,
			final CallbackContext callbackContext) {

		if (isFastDoubleClick()) {
			return;
		}

		activity = (BTActivity) this.cordova;

		if (activity.isFinishing()) {
			return;
		}

		LOG.d(TAG, "Page back,current size:" + activity.pageStack.size());

		// With zero or one entries, back finishes the activity, destroying the last WebView first
		// if one exists.
		if (activity.pageStack.size() <= 1) {

			if (activity.pageStack.size() == 1) {

				final PageInfo currentPageInfo = activity.pageStack.pop();
				final CordovaWebView currentWebView = currentPageInfo
						.getWebView();
				currentWebView.destroy();
			}
			activity.getActivity().finish();
			return;
		}

		// 用户后退页面业务操作
		final PageInfo currentPageInfo = activity.pageStack.pop(); // 返回前一个页面，清除当前页面信息
		final CordovaWebView currentWebView = currentPageInfo.getWebView();
		final CordovaWebView prevWebView = activity.pageStack.lastElement()
				.getWebView(); // 返回前一个页面
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The animation comes from the slide type stored when the page being left was
				// opened.
				String animationTypeString = AnimationManager
						.getOptSlideType(currentPageInfo.getSlideType());
				AnimationType animationType = AnimationType
						.valueOf(animationTypeString);
				PairAnimation pairAnimation = AnimationManager
						.getPairAnimation(activity, animationType, true);
				Animation inAnimation = pairAnimation.getInAnimation();
				Animation outAnimation = pairAnimation.getOutAnimation();
				inAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// appView still points at the leaving view here; it is hidden before
						// appView is switched to the previous one.
						activity.appView.setVisibility(View.GONE);
						prevWebView.setVisibility(View.VISIBLE);
						prevWebView.setFocusable(true);
						prevWebView.requestFocus();
						activity.appView = prevWebView;
						try {
							// A missing first argument throws JSONException, caught below, so no
							// script runs; a blank script is skipped.
							String script = backArgs.getString(0);
							if (script.trim().length() > 0) {
								LOG.d(TAG, "script:" + script);
								activity.appView.sendJavascript(script);
								activity.appView
										.sendJavascript("window.callbackWakeUp="
												+ Math.random());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});

				prevWebView.startAnimation(inAnimation);
				outAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// The popped view is detached and destroyed only after its out-animation
						// ends, so it stays on screen during the transition.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.root.removeView(currentWebView);
								currentWebView.removeAllViews();
								currentWebView.destroy();
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});
				// Both animations are started in the same UI-thread pass, so the in and out
				// transitions play together.
				activity.appView.startAnimation(outAnimation);
			}
		});
	}

	/**
	 * 
	 * 获取页面参数信息
	 * 
	 * @param callbackContext
	 */
	private void getPageParams(CallbackContext callbackContext) {
		// 获取当前页面信息
		activity = (BTActivity) this.cordova;
		// An empty stack makes lastElement throw.
		PageInfo info = activity.pageStack.lastElement();
		if (info.getParams() != null) {
			callbackContext.success(info.getParams());
		} else {
			// Without params, the string "{}" is returned rather than a JSON object.
			callbackContext.success("{}");
		}
	}

	/**
	 * 重新加载当前页面
	 */
	private void refreshPage() {
		activity = (BTActivity) this.cordova;
		// 设置WebView的标识为要进行刷新业务操作
		activity.appView.postMessage("isRefresh", true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.appView.reload();
			}
		});
	}

	/**
	 * 
	 * 获取当前页面地址
	 * 
	 * @param cc
	 */
	private void getUri(final CallbackContext cc) {
		activity = (BTActivity) this.cordova;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The URL is read on the UI thread and returned asynchronously through the
				// callback.
				cc.success(activity.appView.getUrl());
			}
		});

	}

}
