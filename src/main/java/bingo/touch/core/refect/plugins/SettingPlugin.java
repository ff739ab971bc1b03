/*
 * Stores and reads key-value settings for JavaScript in Android SharedPreferences. Each action
 * starts from the app's default preferences and, when it is given a file name argument, switches
 * to that private named file. "clear" takes no file name and always works on the defaults. Results
 * go back as plugin results, and a JSONException becomes a JSON_EXCEPTION result instead of
 * propagating to Cordova.
 */
package bingo.touch.core.refect.plugins;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(cordova.getActivity());
		Boolean success = true;

		try {
			if (action.equals("get")) {
				// For get, args[0] is the key, args[1] the default returned when the key is
				// absent, and args[2] an optional file name.
				if (args.length() > 2 && args.getString(2) != null) {
					prefs = cordova.getActivity().getSharedPreferences(
							args.getString(2),
							Activity.MODE_PRIVATE);
				}

				String key = args.getString(0);
				String query;

				if (prefs.contains(key)) {
					// Any stored type is sent back in string form, so a boolean saved by set comes
					// back as "true" or "false".
					query = prefs.getAll().get(key).toString();
				} else {
					query = args.getString(1);
				}

				callbackContext.success(query);
			} else if (action.equals("set")) {
				if (args.length() > 2 && args.getString(2) != null) {
					prefs = cordova.getActivity().getSharedPreferences(
							args.getString(2),
							Activity.MODE_PRIVATE);
				}

				String key = args.getString(0);
				String val = args.getString(1);

				SharedPreferences.Editor editor = prefs.edit();

				// Values equal to true or false in any letter case are saved as booleans, so
				// "TRUE" becomes true; everything else is saved as a string.
				if ("true".equals(val.toLowerCase())
						|| "false".equals(val.toLowerCase())) {
					editor.putBoolean(key, Boolean.parseBoolean(val));

				} else {
					editor.putString(key, val);
				}

				success = editor.commit();
				callbackContext
						.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
			} else if (action.equals("load")) {
				// An optional file name in args[0] selects a private named file.
				if (args.length() > 0 && args.getString(0) != null) {
					prefs = cordova.getActivity().getSharedPreferences(
							args.getString(0),
							Activity.MODE_PRIVATE);
				}

				Map<String, ?> resultMap = prefs.getAll();
				JSONObject json = new JSONObject();

				// Values are flattened with toString, so the returned JSON holds only strings.
				for (Map.Entry<String, ?> entry : resultMap.entrySet()) {
					json.put(entry.getKey(), entry.getValue()
							.toString());
				}

				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
						json));
			} else if (action.equals("clear")) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				success = editor.commit();
				callbackContext
						.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
			} else if (action.equals("remove")) {
				String key = args.getString(0);

				if (args.length() > 1 && args.getString(1) != null) {
					prefs = cordova.getActivity().getSharedPreferences(
							args.getString(1),
							Activity.MODE_PRIVATE);
				}

				// A missing key reports false without writing anything.
				if (prefs.contains(key)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.remove(key);
					editor.commit();
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, editor.commit()));
				} else {
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, false));
				}
			} else {
				// Returning false makes Cordova report the action as invalid.
				return false;
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.JSON_EXCEPTION, e.toString()));
			return true;
		}
		return true;
	}

}
