/*
 * Speaks text aloud for JavaScript callers through Android's TextToSpeech engine and reports the
 * result to the Cordova callback that asked for it. initialize starts the engine, and onInit later
 * either drops it on failure or warms it up and sets ttsInitialized. speak only queues an
 * utterance whose id is the caller's callback id; the progress listener then rebuilds a
 * CallbackContext from that id to answer success or failure. Until onInit has run successfully,
 * speak answers with an error code instead of speaking.
 */
package bingo.touch.plugin;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsPlugin extends CordovaPlugin implements TextToSpeech.OnInitListener{
	/**
	 * Set to null by onInit when the engine fails to start, so speak can tell a failed start from
	 * one not yet finished.
	 */
	TextToSpeech tts = null;
	/**
	 * Becomes true only after a successful onInit; speak refuses to run until then.
	 */
	boolean ttsInitialized = false;
	
	public static final String ERR_ERROR_INITIALIZING = "ERR_ERROR_INITIALIZING";
	public static final String ERR_UNKNOWN = "ERR_UNKNOWN";
	public static final String ERR_NOT_INITIALIZED = "ERR_NOT_INITIALIZED";
	public static final String ERR_INVALID_OPTIONS = "ERR_INVALID_OPTIONS";
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// Uses the application context rather than the activity so the engine is not bound to one
		// activity; this object receives onInit once the engine is ready.
		tts = new TextToSpeech(cordova.getActivity().getApplicationContext(), this);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			
			@Override
			public void onStart(String utteranceId) {
			
			}
			
			@Override
			public void onError(String utteranceId) {
				// An empty id marks the warm-up utterance from onInit, which has no JavaScript
				// caller to answer.
				if (!utteranceId.equals(""))
					new CallbackContext(utteranceId, webView).error(ERR_UNKNOWN);
			}
			
			@Override
			public void onDone(String utteranceId) {
				// For real requests the id is the callback id stored by speak, so this answers the
				// original JavaScript call after playback ends.
				if (!utteranceId.equals(""))
					new CallbackContext(utteranceId, webView).success();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		if (tts != null) tts.shutdown();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("speak")) {
			speak(args, callbackContext);
			return true;
		}
		// Returning false for any other action lets Cordova report it as unknown.
		return false;
	}
	
	@Override
	public void onInit(int status) {
		if(status != TextToSpeech.SUCCESS) tts = null;
		else {
			HashMap<String, String> ttsParams = new HashMap<String, String>();
			ttsParams.put("utteranceId", "");
			tts.setLanguage(new Locale("en", "US"));
			// Speaking an empty string with an empty utterance id exercises the engine once
			// without triggering a JavaScript callback.
			tts.speak("", TextToSpeech.QUEUE_FLUSH, ttsParams);
			ttsInitialized = true;
		}
	}
	
	private void speak(JSONArray args, CallbackContext callbackContext) throws JSONException,NullPointerException {
		JSONObject options = args.getJSONObject(0);
		
		if(options == null){
			callbackContext.error(ERR_INVALID_OPTIONS);
			return;
		}
		
		if(options.isNull("text")){
			callbackContext.error(ERR_INVALID_OPTIONS);
			return;
		}
		
		String text = options.getString("text");
		// Defaults to "en-US" and 1.0 (normal speed) when the caller omits locale or rate.
		String locale = (options.isNull("locale")) ? "en-US" : options.getString("locale");
		double rate = (options.isNull("rate")) ? 1 : options.getDouble("rate");
		
		if(tts == null){
			callbackContext.error(ERR_ERROR_INITIALIZING);
			return;
		}
		
		if(!this.ttsInitialized){
			callbackContext.error(ERR_NOT_INITIALIZED);
			return;
		}
		
		
		HashMap<String, String> ttsParams = new HashMap<String, String>();
		// The callback id travels with the utterance so the progress listener can answer this call
		// later; speak itself sends no success result.
		ttsParams.put("utteranceId", callbackContext.getCallbackId());
		
		// Expects "language-COUNTRY" or "language", for example "zh-CN" becomes Locale("zh", "CN").
		String[] localeSplit = locale.split("-");
		int langAvailable = tts.setLanguage(new Locale(localeSplit[0], localeSplit.length > 1 ? localeSplit[1] : ""));
		
		// A negative setLanguage result (language missing or not supported) is answered with the
		// error text below.
		if (langAvailable >= TextToSpeech.LANG_AVAILABLE) {
			tts.setSpeechRate((float) rate);
			// QUEUE_FLUSH discards any utterance still queued or playing before this one starts.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, ttsParams);
		} else {
			callbackContext.error("不支持当前语言！");
		}
	}
}
