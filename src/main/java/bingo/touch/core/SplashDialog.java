/*
 * Full-screen, translucent, non-cancelable dialog that shows a splash image: the bitmap given at
 * construction, or else the splash drawable resource. showSplashScreen builds a vertical layout
 * with a minimum size equal to the display, sets the background, and shows the dialog.
 * removeSplashScreen has an empty body.
 */
package bingo.touch.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

public class SplashDialog extends Dialog {
	/**
	 * 启动界面Dialog
	 */
	private Context _context = null;
	private String _from="";
	private Bitmap _startImage=null;
	
	/**
	 * The context must be an Activity, because showSplashScreen casts it to read the display size.
	 * A null bitmap leaves the field null, which selects the resource image.
	 */
	public SplashDialog(Context context,String from,Bitmap startImage) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		_context = context;
		_from=from;
		if(startImage!=null)
		{
			_startImage=startImage;
		}
	}

	/** 显示启动屏幕 */
	public void showSplashScreen() {
		// A non-Activity context throws ClassCastException here.
		Display display = ( (Activity)_context).getWindowManager()
				.getDefaultDisplay();
		// Create the layout for this dialog
		LinearLayout root = new LinearLayout(_context);
		root.setMinimumHeight(display.getHeight());
		root.setMinimumWidth(display.getWidth());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0.0F));
		// 有启动图片为背景
		if(_startImage!=null)
		{
			Log.e("SplashDialog",_startImage.toString());
			// The field is cleared after use, so a second call falls back to the resource image;
			// the bitmap itself stays referenced by the drawable.
			root.setBackgroundDrawable(new BitmapDrawable(_startImage));
			//回收掉
			_startImage=null;
		}else{
			root.setBackgroundResource(R.drawable.splash);
		}
		
		setContentView(root);
		// The back key cannot dismiss the splash screen.
		setCancelable(false);
		show();

	}

	/** 消除启动屏幕 */
	public void removeSplashScreen() {
		
	}

}
