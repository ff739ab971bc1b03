package bingo.touch.core.refect.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays audio or video streams in a dedicated activity.
 */
public class StreamingMediaPlugin extends CordovaPlugin {
	public static final String ACTION_PLAY_AUDIO = "playAudio";  
    public static final String ACTION_PLAY_VIDEO = "playVideo";
    /**
     * Request code that links the launched activity to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int ACTIVITY_CODE_PLAY_MEDIA = 7;
    
    private static final String TAG = "StreamingMediaPlugin";  
    
	/**
	 * Holds the callback of the most recent execute call; each call overwrites it, so
	 * onActivityResult answers whichever call came last.
	 */
	private CallbackContext callbackContext;

    /**
     * Expects args as [url, options object, orientation int]; indexes 0 and 2 throw JSONException
     * if missing or of the wrong type. Returns true for both play actions even when the address
     * check fails, because that failure is reported through the callback.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext = callbackContext; 
        
        // Options are optional; a missing or invalid object leaves them null.
        JSONObject optns = null;  
        try {
        	// A JSON null or a non-object value at index 1 throws here, is swallowed, and leaves
        	// the options null.
        	optns = args.getJSONObject(1);
        } catch(JSONException e) {
        	
        }
        
        if (ACTION_PLAY_AUDIO.equals(action)) {
        	this.playAudio(args.getString(0), optns, args.getInt(2));  
            return true;  
        }
        else if (ACTION_PLAY_VIDEO.equals(action)) {
        	this.playVideo(args.getString(0), optns, args.getInt(2));  
            return true;  
        }
        else {  
            // Returning false tells Cordova the action is not handled.
            callbackContext.error("streamingMedia." + action + " is not a supported method.");
            return false;
        }
    }
    
    private void playAudio(String url, JSONObject options, int orientation) {
    	if(checkUrlIsValid(url)){
        	this.play(SimpleAudioStream.class, url, options, orientation);
        } else {
        	callbackContext.error("音频文件地址有误");
        }
    	
    }
    
    private void playVideo(String url, JSONObject options, int orientation) {
    	if(checkUrlIsValid(url)){
        	this.play(SimpleVideoStream.class, url, options, orientation);
        } else {
        	callbackContext.error("视频文件地址有误");
        }
    	
    }
    
    private boolean checkUrlIsValid(String url) {
    	boolean isValid = false;
    	if (url.startsWith("file://")) {
    		isValid = new File(url.substring("file://".length())).exists();
        } else {
        	try{
        		// The connection is opened and awaited on the thread that called execute, before
        		// any activity is launched.
        		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	            connection.connect();
	            if(200 == connection.getResponseCode()) {
	            	isValid = true;
	            }
	            connection.disconnect();
        	} catch(IOException e) {
        		e.printStackTrace();
        	}
        }
    	return isValid;
    }
	
	/**
	 * Building and starting the intent is posted to the UI thread, so this returns true before the
	 * activity actually starts.
	 */
	private boolean play(final Class activityClass, final String url, final JSONObject options, final int orientation) {
		this.cordova.getActivity().runOnUiThread(new Runnable() { 
            public void run() {  
                Intent streamIntent = new Intent(cordova.getActivity().getApplicationContext(), activityClass);  
                Bundle extras = new Bundle();  
                extras.putString("mediaUrl", url);
                extras.putInt("orientation", orientation);
                
                // Add all of our various customization options to the Intent extras.  
                if (options != null) {  
                    // Only String and Boolean option values are copied, under their own keys;
                    // numbers, nested objects and nulls are skipped. A String option named
                    // "mediaUrl" would replace the URL put above.
                    Iterator<String> iter = options.keys();
                    while (iter.hasNext()) {  
                        try {  
                            String key = iter.next();
                            if (options.get(key).getClass().equals(String.class)) {  
                                extras.putString(key, (String)options.get(key));
                                Log.v(TAG, "Added option: " + key + " -> " + options.get(key));
                            } else if (options.get(key).getClass().equals(Boolean.class)) {  
                                extras.putBoolean(key, (Boolean)options.get(key));
                                Log.v(TAG, "Added option: " + key + " -> " + options.get(key));
                            }  
                        } catch (JSONException e) {  
                            Log.e(TAG, "JSONException while trying to read options. Skipping option.");
                        }  
                    }
                }   
                streamIntent.putExtras(extras);  
                // Passing this plugin as the result receiver routes the finished activity back to
                // onActivityResult below.
                cordova.startActivityForResult(StreamingMediaPlugin.this, streamIntent, ACTIVITY_CODE_PLAY_MEDIA);  
            }  
        });
		return true;
	}
	
	
	/**  
     * Called when the media activity exits.  
     *  
     * @param requestCode The request code originally supplied to startActivityForResult(),  
     *                    allowing you to identify who this result came from.  
     * @param resultCode  The integer result code returned by the child activity through its setResult().  
     * @param intent  An Intent, which can return result data to the caller (various data can be attached to Intent "extras").  
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // Result codes other than RESULT_OK and RESULT_CANCELED leave the stored callback
        // unanswered.
        if(ACTIVITY_CODE_PLAY_MEDIA == requestCode) {
            if(Activity.RESULT_OK == resultCode) {
                callbackContext.success();
            } else if(resultCode == Activity.RESULT_CANCELED) {
                // Default text, used when the activity returned no intent or no "message" extra.
                String errMsg = "Error";
                if(null != intent && intent.hasExtra("message")) {
                    errMsg = intent.getStringExtra("message");
                }
                callbackContext.error(errMsg);
            }
        }
    }
}
