/*
 * Hands phone actions from JavaScript to Android's own apps. "sms" opens the messaging composer
 * for the number in args[0] with args[1] as the body, and "dial" opens the dialer with args[0]
 * filled in. execute answers no callback; only its return value reaches Cordova.
 */
package bingo.touch.core.refect.plugins;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhonePlugin extends CordovaPlugin  {
	public final String ACTION_SEND_SMS = "SendSMS";

	public boolean execute(String command, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (command.equals("sms")) {
			try {
				Uri smsUri = Uri.parse("smsto:" + args.getString(0));
				Intent smsSendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
				smsSendIntent.putExtra("sms_body", args.getString(1));
				this.cordova.getActivity().startActivity(smsSendIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (command.equals("dial")) {
			String phoneNumber = args.getString(0);
			// An empty number returns false, while any other command, known or not, falls through
			// to true.
			if (!phoneNumber.equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phoneNumber));
				this.cordova.getActivity().startActivity(intent);
				return true;
			} else {
				return false;
			}

		}

		return true;
	}

	/**
	 * Sends the text directly through SmsManager instead of a composer, passing pi as the
	 * sent-report intent.
	 */
	private void sendSms(String number, String message_body) {
		PendingIntent pi = PendingIntent.getActivity(this.cordova.getActivity(),
				0, new Intent(), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(number, null, message_body, pi, null);
	}
}
