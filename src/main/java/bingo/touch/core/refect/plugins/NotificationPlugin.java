/*
 * Posts a status-bar notification for JavaScript and can remove it again after a delay. execute
 * handles only "notify" and passes the argument array to addNotification. Index 0 is the title and
 * ticker, 1 the text, 2 whether it disappears, 3 the delay in ms, and 4 and 5 the click action and
 * its JSON parameters. The click action and parameters are put on the intent that relaunches the
 * activity. cx, nm and notificationId are refreshed on each call, so delNotification cancels only
 * the most recent notification.
 */
package bingo.touch.core.refect.plugins;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import bingo.touch.core.R;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NotificationPlugin extends CordovaPlugin {

	Context cx;
	int notificationId;
	long disappearTime = 0;

	NotificationManager nm = null;

	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		cx = cordova.getActivity();
		if (action.equals("notify")) {
			this.addNotification(args, callbackContext);
		}

		return action.equals("notify");
	}

	@SuppressLint("NewApi")
	public void addNotification(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// A random id in 0 to 9999 serves as both the notification id and the PendingIntent
		// request code, so each notification keeps its own click extras under FLAG_UPDATE_CURRENT.
		final int id = (int) (Math.random() * 10000);
		notificationId = id;
		try {
			nm = (NotificationManager) cordova.getActivity().getSystemService(
					Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(cx, cordova.getActivity().getClass());
			intent.putExtra("clickAction", args.getString(4));
			intent.putExtra("clickActionParams", args.getJSONObject(5)
					.toString());

			PendingIntent pendingIntent = PendingIntent.getActivity(cx,
					id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification;

			// Jelly Bean and later build through Notification.Builder, while older releases use
			// the constructor with setLatestEventInfo.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = new Notification.Builder(cx).setAutoCancel(true)
						.setTicker(args.getString(0))
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(args.getString(0))
						.setContentText(args.getString(1))
						.setWhen(System.currentTimeMillis())
						.setContentIntent(pendingIntent).build();
			} else {
				notification = new Notification(R.drawable.icon,
						args.getString(0), System.currentTimeMillis());
				notification.setLatestEventInfo(cx, args.getString(0),
						args.getString(1), pendingIntent);
			}

			nm.notify(notificationId, notification);
			callbackContext.success();
			if (args.getBoolean(2)) {
				this.disappearTime = args.getLong(3);
				// The runnable cancels the captured id, not the field, so later notifications do
				// not change which one it removes; for example, with args[3] of 5000 it goes five
				// seconds after posting.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						nm.cancel(id);
					}
				}, this.disappearTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}

	public void delNotification() {
		nm.cancel(this.notificationId);
	}
}
