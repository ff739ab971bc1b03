package bingo.touch.core.refect.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bingo.touch.core.R;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DialogPlugin extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("showPic")) {
			showPicture(args);
		}
		// Every action is reported as handled, including ones that do nothing.
		return true;
	}

	private void showPicture(JSONArray args) {

		try {
			String uri = args.getString(0);
			if (uri.startsWith("file://")) {
				uri = uri.substring("file://".length());
			}
			File f = new File(uri);
			if (!f.exists()) {
				Toast.makeText(cordova.getActivity(), "Cannot open file or it is not exist.", Toast.LENGTH_SHORT).show();
				return;
			}
			// A second argument other than "dialog" or "system" shows nothing.
			if (args.getString(1) != null) {
				if (args.getString(1).equals("dialog")) {
					Uri pic = Uri.fromFile(f);
					PictureDialog td = new PictureDialog(cordova.getActivity(), pic);
					td.show();
				} else if (args.getString(1).equals("system")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f), "image/*");
					cordova.getActivity().startActivity(intent);
				}
			} else {
				Uri pic = Uri.fromFile(f);
				PictureDialog td = new PictureDialog(cordova.getActivity(), pic);
				td.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates R.layout.picturedialog and loads the image into its innerImg view; the close button
	 * has no listener, so a click just dismisses the dialog.
	 */
	private class PictureDialog extends AlertDialog {
		protected PictureDialog(Context context, Uri uri) {
			super(context);
			View dialogView = getLayoutInflater().inflate(R.layout.picturedialog, null);
			ImageView imageView = (ImageView) dialogView.findViewById(R.id.innerImg);
			imageView.setImageURI(uri);
			setButton("关闭", (DialogInterface.OnClickListener) null);
			setView(dialogView);
		}

	}
}
