/*
 * Hosts a stack of Cordova web views inside one activity and switches between them with paired
 * slide animations. onCreate reads launch options from the intent extras through propertyHelper,
 * sets window flags and builds the root layout, and the first loadUrl call creates, attaches and
 * shows the first web view. Page events come back through onMessage, which either reveals the
 * first view or animates from the current appView to the web view on top of pageStack; the back
 * key pops that stack and animates back, destroying the popped view. Lifecycle callbacks forward
 * pause, resume and destroy to appView, gated by activityState. Results of started activities go
 * to the file chooser callback and to a plugin.
 */
package bingo.touch.core.refect;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bingo.touch.core.AnimationManager;
import bingo.touch.core.AnimationType;
import bingo.touch.core.PairAnimation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class BTActivity extends Activity implements CordovaInterface {
    private String TAG = "BTActivity";
    /**
     * Drawable resource used as the splash dialog background in showSplashScreen; 0 means no
     * resource has been set.
     */
    protected int splashscreen = 0;
    protected int splashscreenTime = 3000;
    private int backgroundColor;
    /**
     * Handed to plugins through getThreadPool; a cached pool creates threads as needed and reuses
     * idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The top element is the most recent page; switchWebview animates to its web view, and onKeyUp
     * treats a size of one or less as the last page.
     */
    public final Stack<PageInfo> pageStack = new Stack<PageInfo>();
    /**
     * While true, onPageFinished only makes appView visible instead of animating a switch; nothing
     * in this class sets it to false.
     */
    public boolean isFirstWebview = true;
    private static int ACTIVITY_STARTING = 0;
    private static int ACTIVITY_RUNNING = 1;
    private static int ACTIVITY_EXITING = 2;
    /**
     * Moves from starting to running on the first onResume and to exiting in endActivity; onPause
     * skips its work once exiting.
     */
    private int activityState = ACTIVITY_STARTING; // 0=starting, 1=running (after 1st resume),
    // 2=shutting down
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Passed to appView on pause and resume; loadUrl rereads it from the "keepRunning" property,
     * and startActivityForResult clears it while a plugin waits for a result.
     */
    protected boolean keepRunning = true;
    /**
     * Copy of keepRunning taken in startActivityForResult and copied back into keepRunning by
     * onResume.
     */
    protected boolean activityResultKeepRunning;
// 获取当前webview
    public CordovaWebView appView;
    /**
     * Plugin class name restored from saved state, used by onActivityResult when no callback is
     * held.
     */
    private String initCallbackClass;
    protected Dialog splashDialog;
    protected ProgressDialog spinnerDialog = null;
    public PropertyHelper propertyHelper;


    /**
     * Screen size in pixels, filled by setupLayout and used for the root layout and the splash
     * dialog's minimum size.
     */
    public int screenHeight;
    public int screenWidth;
    public RelativeLayout root;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Config is initialised before anything else here runs, since later methods query its URL
        // whitelist and subclasses its start URL.
        Config.init(this);
        // Every option below (background colour, title, fullscreen, and later debug and overscroll
        // flags) comes from the intent extras with a default when absent.
        propertyHelper = new PropertyHelper(getIntent().getExtras());

        this.backgroundColor = propertyHelper.getIntegerProperty("backgroundColor", Color.BLACK);
        LOG.d(TAG, "BTActivity onCreated()");
        super.onCreate(savedInstanceState);

        WindowManager mWindowManager =
                (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Puts the application context's window manager into the web view's static config
        // callback; see setConfigCallback.
        setConfigCallback(mWindowManager);

        if (savedInstanceState != null) {
            // The "callbackClass" key is the one written by onSaveInstanceState.
            initCallbackClass = savedInstanceState.getString("callbackClass");
        }

        // requestFeature must run before any content view is set; setContentView only happens
        // later in init, so this call is in time.
        if (!propertyHelper.getBooleanProperty("showTitle", false)) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Fullscreen
        if (propertyHelper.getBooleanProperty("setFullscreen", false)) {
            // FLAG_FULLSCREEN hides the status bar; otherwise FLAG_FORCE_NOT_FULLSCREEN keeps it
            // shown even if the theme asks for fullscreen.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // The root is built here but only attached to the window by init.
        setupLayout();

        // Hardware volume keys adjust the media stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to the running activity can ask the current page to run a
        // callback.
        String clickAction = intent.getStringExtra("clickAction");
        String clickActionParams = intent.getStringExtra("clickActionParams");

        // Only a function name is run, and its argument must be a JSON object, so the extras
        // cannot carry other script.
        if (clickAction != null && clickAction.matches("[\\w$.]+") && clickActionParams != null) {
            try {
                // The argument is the reparsed object, so "{ \"id\" : 1 }" becomes "{"id":1}", and
                // clickAction "app.onPush" loads "javascript:app.onPush({"id":1})"; text that does
                // not parse as an object only logs an error.
                appView.loadUrl("javascript:"+clickAction+"("+new JSONObject(clickActionParams)+")");
            } catch (JSONException e) {
                LOG.e(TAG, "clickActionParams is not a JSON object");
            }
        }

    }

    /**
     * Measures the display and creates the full-screen root layout with the configured background
     * colour.
     */
    public void setupLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenHeight=dm.heightPixels; //屏幕高（像素，如：800p）
        this.screenWidth=dm.widthPixels; //屏幕宽（像素，如：480p）
        LOG.d(TAG,"width:"+screenWidth+" height:"+screenHeight);
        // The root gets the measured width and height; all web views are added to it as children.
        this.root = new RelativeLayoutSoftKeyboardDetect(this,screenWidth,screenHeight);
        this.root.setBackgroundColor(backgroundColor);
        this.root.setLayoutParams(new RelativeLayoutSoftKeyboardDetect.LayoutParams(RelativeLayoutSoftKeyboardDetect.LayoutParams.MATCH_PARENT,
                RelativeLayoutSoftKeyboardDetect.LayoutParams.MATCH_PARENT));
    }


    /**
     * Walks the private WebView fields mWebViewCore, then mBrowserFrame, then the static
     * sConfigCallback, and sets that callback's mWindowManager. Any missing field throws and the
     * empty catch makes the whole call do nothing; a null static callback returns early. onDestroy
     * calls it with null to drop the window manager again.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field web = WebView.class.getDeclaredField("mWebViewCore");
            Class core = web.getType();
            Field bf = core.getDeclaredField("mBrowserFrame");
            Class frame = bf.getType();
            Field callback = frame.getDeclaredField("sConfigCallback");
            callback.setAccessible(true);
            Object configCallback = callback.get(null);
            if (configCallback == null) {
                return;
            }
            Class callbackClass = callback.getType();
            Field windowManagerField = callbackClass.getDeclaredField("mWindowManager");
            windowManagerField.setAccessible(true);
            windowManagerField.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    /**
     * Load the url into the webview.
     *
     * @param url
     */
    public void loadUrl(String url, JSONObject options) {

        // The first call creates, attaches and sets the content view; later calls reuse whatever
        // appView is current.
        if (this.appView == null) {
            init();
        }

        // Set the background color so that it's not white
        this.appView.setBackgroundColor(this.backgroundColor);

        // Reread on every load, defaulting to true when the extra is absent.
        this.keepRunning = this.propertyHelper.getBooleanProperty("keepRunning", true);
        // Empty hook that subclasses can fill; it runs after the background is set and before the
        // URL loads.
        startSetting();

        appView.loadUrl(url);
        // While isInputUrl is true the load is not recorded, so the stack keeps its size;
        // otherwise the current view is pushed with its URL and options.
        if (!isInputUrl) {
            pageStack.add(new PageInfo(this.appView, url, options, null,
                    null));
        }
        LOG.d(TAG, "Current Webview Count:" + pageStack.size());
    }

    /**
     * Messages posted before the first web view exists are dropped.
     */
    public void postMessage(String id, Object data) {
        if (this.appView != null) {
            this.appView.postMessage(id, data);
        }
    }

    /**
     * Called for each JavaScript console message the chrome client receives; every one is logged
     * at error level.
     */
    public void doConsoleMessage(String url, int line, String msg) {
        LOG.e(TAG, "url:" + url + "  line:" + line + "  msg:" + msg);
    }
    /**
     * Construct the default web view object. Override this to customize the
     * webview that is used.
     *
     * @return
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CordovaWebView createWebView() {
        // One-element array so the web view subclass can reach the client, which is created only
        // after the view and stored at the end of this setup.
        final CordovaWebViewClient[] webViewClientHolder = new CordovaWebViewClient[1];
        CordovaWebView view = new CordovaWebView(BTActivity.this, getApplicationContext()){
            public boolean onTouchEvent(MotionEvent event) {
                // On each touch down, onScrollChanged is called with old and new positions equal,
                // giving scroll listeners a notification at the current offset.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    //FIXME:鸡汤的解决办法是因为google并未提供onScrollChanged
                    onScrollChanged(getScrollX(),getScrollY(),getScrollX(),getScrollY());
                }
                return super.onTouchEvent(event);
            }
            // Clears mCallbackProxy on the client; getDeclaredField only searches the client's own
            // runtime class, and a missing field or any other exception is ignored.
            protected void removeCallbackProxy(){
                try {
                    CordovaWebViewClient webViewClient=webViewClientHolder[0];
                    Field callbackProxy=webViewClient.getClass().getDeclaredField("mCallbackProxy");
                    callbackProxy.setAccessible(true);
                    callbackProxy.set(webViewClient,null);
                } catch (Exception ignore) {
                }
            };

            @Override
            public void destroy() {
                // The proxy is cleared on a background thread after 1000 * 10 ms, that is ten
                // seconds, while super.destroy below runs at once.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(1000 * 10);
                            removeCallbackProxy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                super.destroy();
            }
        };
        CordovaWebViewClient webViewClient;
        // Below Honeycomb the plain client is used, otherwise the IceCreamCordovaWebViewClient
        // subclass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            webViewClient = new CordovaWebViewClient(this,view);
        } else {
            webViewClient = new IceCreamCordovaWebViewClient(this,view);
        }
        webViewClientHolder[0] = webViewClient;
        // Console messages go to doConsoleMessage first, then to the default handling.
        CordovaChromeClient chromeClient = new CordovaChromeClient(this,view) {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message();
                int line =consoleMessage.lineNumber();
                String url=consoleMessage.sourceId();
                BTActivity.this.doConsoleMessage(url,line,msg);
                return super.onConsoleMessage(consoleMessage);
            };
        };

        // 给生成的webview设置id
        view.setId(webviewIdTag);
        // Ids increase by one per created view: the first gets 100, the second 101.
        webviewIdTag++;

        // 设置cache，加速web
        view.getSettings().setRenderPriority(RenderPriority.HIGH);
        WebSettings settings = view.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 bytes is 8,388,608 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M
        String appCachePath = null;
        try {
            // The path is built from the package name, so package a.b gives
            // "/data/data/a.b/app_database/"; on NameNotFoundException the stack trace is printed
            // and the database path is left unset.
            appCachePath = "/data/data/"
                    + getPackageManager().getPackageInfo(
                    getPackageName(), 0).packageName
                    + "/app_database/";
            settings.setDatabasePath(appCachePath);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        view.setWebViewClient(webViewClient);
        view.setWebChromeClient(chromeClient);

        // Both clients are also given the view, in addition to being installed on it.
        webViewClient.setWebView(view);
        chromeClient.setWebView(view);

        //设置调试模式为不缓存
        if (propertyHelper.getBooleanProperty("IsDebugMode", false)) {
            // With "IsDebugMode" set, every resource is fetched again rather than read from cache.
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Fills the parent in both directions with a weight of 1.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,1.0f));

        //重叠滚动效果在9以上的版本才有
        if (propertyHelper.getBooleanProperty("disallowOverscroll", false)) {
            // setOverScrollMode exists from API 9, so older devices keep the default when
            // "disallowOverscroll" is set.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                view.setOverScrollMode(CordovaWebView.OVER_SCROLL_NEVER);
            }
        }

        // New views start invisible; onMessage or switchWebview makes them visible after the page
        // finishes.
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Create the first webview and attach it to the root layout.
     */
    public void init() {
        // Called once from loadUrl when no view exists; the content view is set here, after
        // onCreate's window feature requests.
        this.appView = createWebView();
        root.addView(appView);
        this.setContentView(root);
    }

    /**
     * Hook run by loadUrl before each page loads; the base version does nothing.
     */
    public void startSetting() {
    }

    /**
     * Get Activity context.
     *
     * @return Activity
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Get the ThreadPool that we can use to run plugin routines on
     *
     * @return ExecutorService
     */
    @Override
    public ExecutorService getThreadPool() {
        return this.threadPool;
    }

    /**
     * Send a message to all plugins.
     *
     * @param id
     *            The message id
     * @param data
     *            The message data
     * @return Object or null
     */
    public Object onMessage(String id, Object data) {
        // Dispatches events from the web view by id; unknown ids and "onPageStarted" do nothing,
        // and the result is always null.
        if ("onPageFinished".equals(id)) {
            LOG.d(TAG, "开始切换页面:" + System.currentTimeMillis());
            // 若认为刷新状态，则设置参数为false后返回
            if (this.isRefresh) {
                // A refresh sets the flag, so the next finished page is swallowed once and the
                // flag reset, avoiding a page switch for a reload.
                this.isRefresh = false;
                return null;
            }

            // With isFirstWebview false and isInputUrl false the finished page triggers an
            // animated switch to the stack's top; in every other case appView is just shown.
            if (!this.isFirstWebview && !isInputUrl) {
                // 处理多个webview之间的切换，替换 appView 栈顶元素
                this.switchWebview(data.toString());
            } else {
                // 第一次加载界面时候，直接显示
                this.appView.setVisibility(View.VISIBLE);
            }

        } else if ("onPageStarted".equals(id)) {

        } else if ("isRefresh".equals(id)) {
            // data must be a Boolean; any other type throws ClassCastException here.
            this.isRefresh = (Boolean) data;
            LOG.d(TAG, "isRefresh:" + data.toString());
        } else if ("isInputUrl".equals(id)) {
            this.isInputUrl = (Boolean) data;
            LOG.d(TAG, "isInputUrl:" + data.toString());
        } else if("onReceivedError".equals(id)){
            // Expects a JSONObject with "errorCode", "description" and "url"; a missing key prints
            // the JSONException and no error handling runs.
            JSONObject jsonObject=(JSONObject) data;
            try {
                this.onReceivedError(jsonObject.getInt("errorCode"),jsonObject.getString("description"),jsonObject.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isRefresh = false;
    public boolean isInputUrl = false;
    protected void switchWebview(String url) {

        // The incoming view is the top of pageStack and the outgoing one is the current appView.
        PageInfo pageInfo = this.pageStack.lastElement();
        LOG.d(TAG, "Start to switch webview");
        String slideType = pageInfo.getSlideType();
        // A page without a slide type slides "left"; the string must equal an AnimationType
        // constant name, or valueOf throws IllegalArgumentException.
        slideType = TextUtils.isEmpty(slideType) ? "left" : slideType;

        PairAnimation animations = AnimationManager.getPairAnimation(BTActivity.this, AnimationType.valueOf(slideType), true);
        Animation inAnimation = animations.getInAnimation();
        Animation outAnimation = animations.getOutAnimation();

        final CordovaWebView inWebView = pageInfo.getWebView();

        inAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LOG.d(TAG, "开始In动画:" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            @SuppressLint("NewApi")
            public void onAnimationEnd(Animation animation) {
                LOG.d(TAG, "结束In动画:" + System.currentTimeMillis());
                // appView is swapped only when the in animation ends, so until then it still names
                // the outgoing view.
                appView.setVisibility(View.GONE);
                inWebView.setVisibility(View.VISIBLE);
                inWebView.setFocusable(true);
                inWebView.requestFocus();

                appView = inWebView;

                Log.e(TAG, appView.isHardwareAccelerated()+"");

            }
        });

        // Clearing first drops any animation still attached to the view before the new one starts.
        inWebView.clearAnimation();
        inWebView.startAnimation(inAnimation);

        outAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LOG.d(TAG, "开始Out动画:" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LOG.d(TAG, "结束Out动画:" + System.currentTimeMillis());
            }
        });

        // This runs before either listener fires, so appView is still the outgoing view here.
        appView.clearAnimation();
        appView.startAnimation(outAnimation);
    }

    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin and the current keepRunning are remembered so onActivityResult and onResume
        // can use and restore them.
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;

        // If multitasking turned on, then disable it for activities that return
        // results
        if (command != null) {
            // While a plugin waits for a result, keepRunning is false for the pause that follows.
            this.keepRunning = false;
        }

        // Start activity
        super.startActivityForResult(intent, requestCode);

    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     *
     * @param requestCode
     *            The request code originally supplied to startActivityForResult(),
     *            allowing you to identify who this result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * @param intent
     *            An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result");
        super.onActivityResult(requestCode, resultCode, intent);
        
        // 对上传到web资源的处理
        Log.d(TAG, "Request code = " + requestCode);
        // The file chooser callback is taken from the chrome client before the request code is
        // checked.
        ValueCallback<Uri> callback = appView.getWebChromeClient().getValueCallback();
        if(requestCode == CordovaChromeClient.FILECHOOSER_RESULTCODE) {
          Log.d(TAG, "did we get here?");
          if (null == callback) {
                return;
            }
            // A cancelled result or a missing intent gives null, so the callback still receives a
            // value, for example null when resultCode is RESULT_CANCELED.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            Log.d(TAG, "result = " + result);
            callback.onReceiveValue(result);
        }
        
        // After the file chooser step the result is also offered to a plugin: the recorded one, or
        // after recreation the plugin found by the saved class name.
        CordovaPlugin resultCallback = this.activityResultCallback;
        if (resultCallback == null) {
            if (initCallbackClass != null) {
                // The application was restarted, but had defined an
                // initial callback
                // before being shut down.
                this.activityResultCallback =appView.pluginManager.getPlugin(initCallbackClass);
                resultCallback = this.activityResultCallback;
                LOG.d(TAG, "We have a callback to send this result to");
                resultCallback.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            LOG.d(TAG, "We have a callback to send this result to");
            resultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Report an error to the host application. These errors are unrecoverable
     * (i.e. the main resource is unavailable). The errorCode parameter
     * corresponds to one of the ERROR_* constants.
     *
     * @param errorCode
     *            The error code corresponding to an ERROR_* value.
     * @param description
     *            A String describing the error.
     * @param failingUrl
     *            The url that failed to load.
     */
    public void onReceivedError(final int errorCode,final String description, final String failingUrl) {
        final BTActivity me = this;

        // If errorUrl specified, then load it
        final String errorUrl = this.propertyHelper.getStringProperty("errorUrl", null);
        if ((errorUrl != null) && (errorUrl.startsWith("file://") || Config.isUrlWhiteListed(errorUrl))
                && (!failingUrl.equals(errorUrl))) {

            // Load URL on UI thread
            me.runOnUiThread(new Runnable() {
                public void run() {
                    me.appView.showWebPage(errorUrl, false, true, null);
                }
            });
        }
        // If not, then display error dialog
        else {
            // exit is true for every code except ERROR_HOST_LOOKUP; a host lookup failure shows no
            // dialog and leaves the view as it is.
            final boolean exit = errorCode != WebViewClient.ERROR_HOST_LOOKUP;
            me.runOnUiThread(new Runnable() {
                public void run() {
                    if (exit) {
                        me.appView.setVisibility(View.GONE);
                        me.displayError("Application Error", description + " (" + failingUrl + ")", "OK", exit);
                    }
                }
            });
        }

    }

    /**
     * Display an error dialog and optionally exit application.
     *
     * @param title
     * @param message
     * @param button
     * @param exit
     */
    public void displayError(final String title, final String message, final String button, final boolean exit) {
        final BTActivity me = this;
        // Runs on the UI thread; the dialog cannot be dismissed without its button, and if
        // building or showing it throws, the activity finishes.
        me.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(me);
                    dlg.setMessage(message);
                    dlg.setTitle(title);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(button, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (exit) {
                                me.endActivity();
                            }
                        }
                    });
                    dlg.create();
                    dlg.show();
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    /**
     * Set the plugin to be called when a sub-activity exits.
     *
     * @param plugin            The plugin on which onActivityResult is to be called
     */
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    /**
     * Static, so all instances share one last-press time.
     */
    private static long lastClickTime = 0L;

    /**
     * Returns true within 1000 ms after the last accepted press; only accepted presses update the
     * time. Accepted at 5000, a press at 5600 is rejected, one at 6200 gives 1200 and is accepted
     * and stored. A difference of 0 counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Counts back presses on the last page; reset to 0 three seconds after the first press.
     */
    private int backFlag = 0;
    /**
     * Called when a key is released.
     *
     * @param keyCode
     * @param event
     *            return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Capture the back button and check if the browser should go back
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 有时按返回键会有两次调用的问题，做如下处理
            if(isFastDoubleClick()) return false;

            LOG.d(TAG, "Activity开始处理返回键");
            // On the last page the first press shows a toast and the second within three seconds
            // ends the whole application.
            if (this.pageStack.size() <= 1) {
                if (backFlag == 0) {
                    Toast.makeText(this, "再按一次将退出应用!",
                            Toast.LENGTH_SHORT).show();
                    backFlag++;

                    root.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backFlag = 0;
                        }
                    }, 3000);
                } else {
                    endActivity();
                }

            } else {

                // 先把当前栈顶的webview从stack pop出来
                final PageInfo currentPageInfo = this.pageStack.pop();
                // The page is popped before animating, so the stack already shows the previous
                // page; size was above one, so lastElement below has an element.
                final CordovaWebView currentWebView = currentPageInfo
                        .getWebView();

                final CordovaWebView prevWebView = this.pageStack.lastElement()
                        .getWebView();


                runOnUiThread(new Runnable() {
                    public void run() {
                        // The back animation type comes from AnimationManager.getOptSlideType,
                        // applied to the slide type the popped page was shown with.
                        String slidetype = AnimationManager.getOptSlideType(currentPageInfo.getSlideType());
                        PairAnimation animations = AnimationManager.getPairAnimation(BTActivity.this, AnimationType.valueOf(slidetype), true);

                        Animation inAnimation = animations.getInAnimation();
                        Animation outAnimation = animations.getOutAnimation();
                        inAnimation.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 先显示，再删除
                                appView.setVisibility(View.GONE);
                                prevWebView.setVisibility(View.VISIBLE);
                                prevWebView.setFocusable(true);
                                prevWebView.requestFocus();

                                // From here appView is the previous page's view.
                                appView = prevWebView;
                                appView.requestFocus();


                            }
                        });

                        prevWebView.startAnimation(inAnimation);

                        outAnimation.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Once the outgoing view has slid out, it is removed from root and
                                // then destroyed on the UI thread.
                                BTActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 先删除webview，后回收
                                        root.removeView(currentWebView);
                                        currentWebView.removeAllViews();
                                        currentWebView.destroy();


                                    }
                                });

                            }
                        });

                        // Runs before the in animation ends, so appView is still the popped page's
                        // view.
                        appView.startAnimation(outAnimation);
                    }
                });

            }
            // The back key counts as handled even while the animation is still running; other keys
            // return false.
            return true;

        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.d(TAG,"Paused the application!");

        // Don't process pause if shutting down, since onDestroy() will be
        // called
        if (this.activityState == ACTIVITY_EXITING) {
            return;
        }

        // Before the first loadUrl there is no web view to pause.
        if (this.appView == null) {
            return;
        }
        // keepRunning decides how the web view handles the pause; any splash dialog is dismissed
        // too.
        this.appView.handlePause(this.keepRunning);
        removeSplashScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.d(TAG,"Resuming the App");

        // The first resume only marks the activity as running; the web view is not resumed, since
        // it has just been created.
        if (this.activityState == ACTIVITY_STARTING) {
            this.activityState = ACTIVITY_RUNNING;
            return;
        }

        if (this.appView == null) {
            return;
        }
        // handleResume gets both flags; afterwards a keepRunning saved during
        // startActivityForResult is restored once and then cleared.
        this.appView.handleResume(this.keepRunning, this.activityResultKeepRunning);

        if (this.keepRunning || this.activityResultKeepRunning) {

            // this property is reset in handleResume above.
            if (this.activityResultKeepRunning) {
                this.keepRunning = this.activityResultKeepRunning;
                this.activityResultKeepRunning = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        LOG.d(TAG, "onDestroy()");
        super.onDestroy();
        removeSplashScreen();
        // With a web view it is told to clean up; without one, endActivity finishes and exits the
        // process.
        if (this.appView != null) {
            appView.handleDestroy();
        } else {
            this.endActivity();
        }
        // Removes the window manager placed in the web view's config callback during onCreate.
        setConfigCallback(null);

    }


    /**
     * Called when the system is about to start resuming a previous activity.
     *
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.activityResultCallback != null) {
            // Only the class name is stored; onActivityResult looks the plugin up again through
            // the plugin manager.
            outState.putString("callbackClass", this.activityResultCallback.getClass().getName());
        }
    }

    public void endActivity() {
        // Marking the activity as exiting makes a later onPause return early.
        this.activityState = ACTIVITY_EXITING;

        // Destroys every WebView that is a direct child of root, then finishes and ends the whole
        // process with System.exit(0).
        for (int i = 0; i < root.getChildCount(); i++) {
            View tmpView = root.getChildAt(i);
            if (tmpView instanceof WebView) {
                ((WebView) tmpView).destroy();
            }
        }

        super.finish();
        System.exit(0);

    }

    /**
     * Shows the splash screen over the full Activity
     */

    protected void showSplashScreen(final int time) {
        // Builds a full-screen dialog on the UI thread, using the splashscreen resource as
        // background and the activity's fullscreen flag.
        final BTActivity that = this;
        runOnUiThread(new Runnable() {
            public void run() {
                // Create the layout for the dialog
                LinearLayout root = new LinearLayout(that);
                root.setMinimumHeight(screenHeight);
                root.setMinimumWidth(screenWidth);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(that.backgroundColor);
                root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));
                root.setBackgroundResource(that.splashscreen);

                // Create and show the dialog
                that.splashDialog = new Dialog(that, android.R.style.Theme_Translucent_NoTitleBar);
                // check to see if the splash screen should be full screen
                if ((BTActivity.this.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    that.splashDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                that.splashDialog.setContentView(root);
                that.splashDialog.setCancelable(false);
                that.splashDialog.show();

                // Set Runnable to remove splash screen just in case
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        that.removeSplashScreen();
                    }
                }, time);
            }
        });
    }

    /**
     * Removes the Dialog that displays the splash screen
     */
    public void removeSplashScreen() {
        // Only a showing dialog is dismissed and cleared; one that exists but is hidden stays
        // referenced.
        if (this.splashDialog != null && this.splashDialog.isShowing()) {
            this.splashDialog.dismiss();
            this.splashDialog = null;
        }
    }

    /**
     * Shows the custom spinner.
     */
    public void startSpinner(String title, String message) {

        // At most one spinner exists: an old one is dismissed first. The new one is indeterminate
        // and cancelable, and cancelling clears the field.
        if (this.spinnerDialog != null) {
            this.spinnerDialog.dismiss();
            this.spinnerDialog = null;
        }
        final BTActivity me = this;

        this.spinnerDialog = ProgressDialog.show(this, title, message, true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        me.spinnerDialog = null;
                    }
                });
    }

    public void stopSpinner() {
        // Does nothing if no spinner is showing.
        if (this.spinnerDialog != null && this.spinnerDialog.isShowing()) {
            this.spinnerDialog.dismiss();
            this.spinnerDialog = null;
        }
    }

    // 新建webview的id，从100开始递增
    int webviewIdTag = 100;
    /**
     * Per-activity store of named values, kept only in memory and not written to saved instance
     * state.
     */
    public Map<String,Object> runtimeVariable = new HashMap<String,Object>();
    public Object getRuntimeVariable(String key,Object defaultValue){
        // containsKey is checked rather than comparing with null, so a key stored with null
        // returns null, not the default.
        if(runtimeVariable.containsKey(key)){
            return runtimeVariable.get(key);
        }else{
            return defaultValue;
        }
    }
    public void setRuntimeVariable(String key,Object value){
        runtimeVariable.put(key, value);
    }

    /**
     * Checks a URL against the whitelist held by Config.
     */
    public boolean isUrlWhiteListed(String url){
        return Config.isUrlWhiteListed(url);
    }
}
