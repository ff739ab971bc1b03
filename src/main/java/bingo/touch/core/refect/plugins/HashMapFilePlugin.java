/*
 * Key-value store on Android SharedPreferences: every call names a preferences file in args[0],
 * opened in private mode, and the action selects one operation on it. Only string values are
 * written; get answers in the order the keys were asked, and the read actions return all keys, all
 * values or a key-to-value object. set, remove and clear commit synchronously and send no
 * callback. The fields are reassigned on every execute call.
 */
package bingo.touch.core.refect.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HashMapFilePlugin extends CordovaPlugin {
	
	Context cx;
	String TAG = "HashMapFilePlugin";
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		cx = this.cordova.getActivity();
		String name = args.getString(0);
		// Each distinct name in args[0] is a separate store.
		sp = cx.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (action.equals("set")) {
			String key = args.getString(1);
			String value = args.getString(2);
			editor = sp.edit();
			editor.putString(key, value);
			// commit writes to disk before returning, so a following get sees the value.
			editor.commit();
			Log.i(TAG, "key:" + key + ",value:" + value);
		}else if(action.equals("get")){
			JSONArray keys = args.getJSONArray(1);
			JSONArray returnValues = new JSONArray();
			// Results line up with the requested keys: asking for ["a","b"] when only b is stored
			// yields [null, b's value].
			for(int i=0; i<keys.length(); i++) {
				String key = keys.getString(i);
				if(sp.contains(key))
					returnValues.put(sp.getString(key,""));
				else
					returnValues.put(JSONObject.NULL); // 缺少的键占位，值与键的位置一一对应
			}
			
			callbackContext.success(returnValues);
		}else if(action.equals("remove")) {
			JSONArray keys = args.getJSONArray(1);
			editor = sp.edit();
			for(int i=0; i<keys.length(); i++) {
				String key = keys.getString(i);
				if(sp.contains(key))
					editor.remove(key);
			}
			editor.commit();
		}else if(action.equals("clear")) {
			editor = sp.edit();
			editor.clear();
			editor.commit();
		}else if(action.equals("readKeys")) {
			// Keys come in the iteration order of the map from getAll, which the code does not
			// sort.
			Iterator its = sp.getAll().keySet().iterator();
			JSONArray keys = new JSONArray();
			while(its.hasNext()) {
				keys.put(its.next().toString());
			}
			callbackContext.success(keys);
		}else if(action.equals("readValues")){
			Iterator its = sp.getAll().keySet().iterator();
			JSONArray values = new JSONArray();
			while(its.hasNext()) {
				String key = its.next().toString();
				// getString expects every stored value to be a String, as set writes them.
				values.put(sp.getString(key,""));
			}
			
			callbackContext.success(values);
		}else if(action.equals("readAll")){
			Iterator its = sp.getAll().keySet().iterator();
			JSONObject map = new JSONObject();
			while(its.hasNext()) {
				String key = its.next().toString();
				map.put(key, sp.getString(key,""));
			}
			
			callbackContext.success(map);
		}
		return true;
	}
}
