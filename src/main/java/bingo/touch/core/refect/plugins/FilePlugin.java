package bingo.touch.core.refect.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.WindowManager;

import bingo.touch.core.utils.GraphicsHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		
		if (action.equals("readAsString")){
			readAsString(args,callbackContext);
		}
		else if (action.equals("writeAsString"))
		{
			writeAsString(args,callbackContext);
		}
		else if(action.equals("removeFile")){
			deleteFile(args,callbackContext);
		}
		else if (action.equals("imageCompress")){
			
			// Image compression replies later from a pool thread, so its callback arrives after
			// execute has already returned.
			cordova.getThreadPool().execute(new Runnable() {
	            public void run() {
	        		imageCompress(args, callbackContext);       
	            }
	        });
			
		
		}
		else if (action.equals("getImageInfo")){
			getImageInfo(args,callbackContext);
		}
		// Reports every action as handled; the handlers send their own results.
		return true;
	}

	private void readAsString(JSONArray args,
			CallbackContext callbackContext) {
		try{
			String sourcePath = args.getString(0);
			if (sourcePath.startsWith("file://"))
				{
					sourcePath = sourcePath.substring("file://".length());
				}
			File file = new File(sourcePath);
			// Missing paths and directories both fall to the error branch.
			if ( file.exists() && file.isFile())
							{
							   // Bytes are decoded as GBK, the same encoding writeAsString uses.
							   InputStreamReader read = new InputStreamReader(
							   new FileInputStream(file),"GBK");
							   BufferedReader bufferedReader = new BufferedReader(read);
							   char[] line = new char[1024];
							   int n;
							   String result = "";
							   // Reads in chunks of up to 1024 chars and appends only the n chars
							   // read, so a 2500-char file arrives as 1024, 1024 and 452.
							   while ((n = bufferedReader.read(line)) != -1)
							       
							        result += new String(line, 0, n);
							
							    callbackContext.success(result);
							    read.close();
							}else {
					callbackContext.error("Can not find the file.");
				}
		}catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}

	private void writeAsString(JSONArray args,
			CallbackContext callbackContext) {
		
		try{
			String sourcePath = args.getString(0);
			String content = args.getString(1);
			
			if (sourcePath.startsWith("file://"))
			{
				sourcePath = sourcePath.substring("file://".length());
			}
	        File file = new File(sourcePath);
	        
	        // createNewFile makes only the file itself; a missing parent directory makes it throw,
	        // which the catch reports.
	        if (!file.exists()) {
	           file.createNewFile();
	        }

	        // Opening in non-append mode replaces any existing content with the new text.
	        FileOutputStream fos = new FileOutputStream(file);	
	        fos.write(content.getBytes("GBK"));
	        callbackContext.success("ok");
	        fos.close();
        
		}catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}
	
	private void deleteFile(JSONArray args,
			CallbackContext callbackContext) {
		
		try{
			String sourcePath = args.getString(0);
			if (sourcePath.startsWith("file://"))
			{
				sourcePath = sourcePath.substring("file://".length());
			}
	        File file = new File(sourcePath);
	        
	        // Three outcomes: no such path, deleted, or File.delete refused, which happens for
	        // example with a non-empty directory.
	        if (!file.exists()) {
	           callbackContext.error("Can not find the file.");
	        } else if (file.delete()) {
	           callbackContext.success("ok");
	        } else {
	           callbackContext.error("Can not delete the file.");
	        }

        
		}catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}
	
	@SuppressLint("NewApi")
	private void getImageInfo(JSONArray args,
			CallbackContext callbackContext) {
		try{
			String sourcePath = args.getString(0);
			
			if (sourcePath == "") {
				callbackContext.error("Can not find the image.");
				return;
			}
			
			if (sourcePath.startsWith("file://"))
			{
				sourcePath = sourcePath.substring("file://".length());	
			}

			File file = new File(sourcePath);
			if (!file.exists()) {
				callbackContext.error("Can not find the image.");
				return;
			}

			// decodeFile returns null when the file exists but is not a decodable image.
			Bitmap bmp = BitmapFactory.decodeFile(sourcePath);
			if (bmp == null) {
				callbackContext.error("Can not decode the image.");
				return;
			}
			
				JSONObject jObject = new JSONObject();
				jObject.put("width", bmp.getWidth());
				jObject.put("height", bmp.getHeight());
				// size is the decoded bitmap's memory in bytes, not the file size; a 100x50 image
				// at 4 bytes per pixel gives 20000.
				jObject.put("size", bmp.getByteCount());
				callbackContext.success(jObject);
		}catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}
	
	private void imageCompress(JSONArray args,
			CallbackContext callbackContext) {
		
		try{
			
			JSONObject options = args.getJSONObject(0);
			String sourcePath = options.getString("source");
			// An empty savePath means the result is never written to disk.
			String savePath = options.optString("savePath", "");

			// Width and height arrive as strings and are parsed with Integer.parseInt; non-numeric
			// text throws NumberFormatException, which the last catch reports.
			String reqWidth = options.optString("width", "");
			String reqHeight = options.optString("height", "");
			boolean isSaved = options.optBoolean("isSaved", true);
			String returnType = options.optString("returnType", "uri");

			if (sourcePath.startsWith("file://"))
			{
				sourcePath = sourcePath.substring("file://".length());	
			}
			if (savePath.startsWith("file://"))
			{
				savePath = savePath.substring("file://".length());	
			}
			File file = new File(sourcePath);
			if (!file.exists()) {
				callbackContext.error("Can not find the image.");
				return;
			}

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// This pass only fills opts.outWidth and opts.outHeight without allocating pixels,
			// which calculateInSampleSize needs.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourcePath, opts);

			// Calculate inSampleSize
			
			if (!reqWidth.equals("") && !reqHeight.equals("")) {
				// Sampling targets the requested size only when both width and height are given.
				opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts,
						Integer.parseInt(reqWidth), Integer.parseInt(reqHeight));
				
			} else {
				// Otherwise the default display's width and height become the target size.
				WindowManager wm = (WindowManager) this.cordova.getActivity().getSystemService(Context.WINDOW_SERVICE);
				opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts,wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
			}

			// Second pass decodes the real pixels at the sample size chosen above.
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(sourcePath, opts);
			
			if (isSaved && savePath != "" ){
				GraphicsHelper.saveBitmap(bmp, savePath);
			}
			
			// "base64" returns the downsampled bitmap as JPEG text; "uri" returns savePath, which
			// is empty when nothing was saved.
			if (returnType.equals("base64")) {
				callbackContext.success(bitmapToBase64(bmp));
			} else if (returnType.equals("uri")) {
				callbackContext.success(savePath);
			}
				
		}catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}catch (IOException e1) {
			e1.printStackTrace();
			callbackContext.error(e1.getMessage());
		}catch (Exception e2) {
			e2.printStackTrace();
			callbackContext.error(e2.getMessage());
		}
	}
	
	/**
	 * Encodes as JPEG at quality 50; Base64.DEFAULT inserts line breaks. Returns null for a null
	 * bitmap or when an IOException occurs.
	 */
	@SuppressLint("NewApi")
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// Base64字符串转Bitmap
	@SuppressLint("NewApi")
	public static Bitmap base64ToBitmap(String base64Data) {
		// Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
		// returns null if the bytes are not an image.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	
}
