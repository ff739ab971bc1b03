/*
 * Lets JavaScript lock the screen to landscape or portrait, or hand orientation back to the user
 * setting, through "setRotation" with the direction in args[0].
 */
package bingo.touch.core.refect.plugins;

import android.content.pm.ActivityInfo;

import bingo.touch.core.refect.BTActivity;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class RotationPlugin extends CordovaPlugin {
	
	private BTActivity activity;

	public boolean execute(String command, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// The cast requires the host activity to be a BTActivity.
		activity = (BTActivity) this.cordova.getActivity();
		if (command.equals("setRotation")) {
			String direction = args.getString(0);
			// Any other direction leaves the orientation unchanged; the call still returns true
			// and never answers the callback.
			if (direction.equals("landscape"))
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (direction.equals("portrait"))
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (direction.equals("user"))
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}

		return true;
	}

}
