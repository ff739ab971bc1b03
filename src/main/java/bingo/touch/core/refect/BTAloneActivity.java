/*
 * Starts the app: after the base setup it takes the start URL from Config unless a "startUrl"
 * extra overrides it, copies an optional "extraParams" map into the page options, keeps the
 * "params" extra as runtime variable "caiyunInfo", and loads the URL as the first page.
 */
package bingo.touch.core.refect;

import android.os.Bundle;
import android.widget.Toast;

import java.util.Map;
import java.util.Set;

import org.apache.cordova.Config;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the main Activity
 */
public class BTAloneActivity extends BTActivity {
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 启动页面显示
		String startUrl = Config.getStartUrl();
        Bundle extras = getIntent().getExtras();

        JSONObject options = new JSONObject();

        if (extras != null) {
            if (null != extras.getString("startUrl")) {
                startUrl = extras.getString("startUrl");

                // "extraParams" is only read when a "startUrl" extra is also present.
                if (null != extras.get("extraParams")) {
                    Map<String,Object> extraParams = (Map<String,Object>)extras.get("extraParams");

                    // Keys copied before a JSONException stay in options; the error only shows a
                    // toast and loading continues.
                    try {
                        Set<String> s = extraParams.keySet();
                        for (String key : s) {
                            options.put(key, extraParams.get(key));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "传入的参数格式不正确",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // 设置运行时变量
            if(null != extras.getString("params")) {
            	// Stored even without "startUrl", so the page can read it.
            	super.setRuntimeVariable("caiyunInfo", extras.getString("params"));
            }
        }

        super.loadUrl(startUrl,options);
	}
}
