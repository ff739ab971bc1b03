/*
 * Bridges JavaScript HTTP and SOAP calls. "ajax" copies headers from args[5], then sendHttpRequest
 * builds a GET or POST with the HttpRequest library, adds a bearer token read from the activity's
 * runtime variables, and replies with an object holding code and returnValue. "ajaxWSDL" builds a
 * ksoap2 envelope and calls it through HttpTransportSE. Either may run on the Cordova thread pool
 * when its async flag is set. Each reply sent from sendHttpRequest or callWSDL is preceded by
 * stopProgress and followed by wakeupMessage, both of which use the activity field set on every
 * execute.
 */
package bingo.touch.core.refect.plugins;

import android.util.Log;

import bingo.touch.core.refect.BTActivity;
import bingo.touch.core.refect.BTLinkActivity;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpRequestPlugin extends CordovaPlugin{
	private String TAG = "HttpRequestPlugin";
	private BTActivity activity;
	public static int RETRY_TIME = 3;	
	
	@Override
	public boolean execute(final String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		
		// The cast requires the hosting activity to be a BTActivity; any other activity throws
		// ClassCastException here.
		activity = (BTActivity) this.cordova.getActivity();
		if(action.equals("ajax")){
			// Argument layout: 0 url, 1 data, 2 method, 3 async flag, 4 body type, 5 headers, 6
			// timeout in milliseconds, used for both connect and read.
			final String url = args.getString(0);
			final JSONObject data = args.getJSONObject(1);
			final String method = args.getString(2);
			boolean isAsync = args.getBoolean(3);
			JSONObject headerJson  = args.getJSONObject(5);
			final String body_type = args.getString(4);
			final int timeout = args.getInt(6);
			
			Iterator<String> its = headerJson.keys();
			final Map<String, String> header = new HashMap<String, String>();
			while( its.hasNext() ) {
				String key = its.next();
				header.put(key, headerJson.getString(key));
			}
			
			if(isAsync) 
			{
				cordova.getThreadPool().execute(new Runnable() {
		            public void run() {
		        		try {
		        			sendHttpRequest(url, data, method, body_type, header, timeout, callbackContext, RETRY_TIME);
		        		} catch (JSONException e) {
		        			e.printStackTrace();
		        			callbackContext.error(e.getMessage());
		        		}         
		            }
		          });
			}
			else
			{
				sendHttpRequest(url, data,method,body_type,header,timeout,callbackContext,RETRY_TIME);
			}
			return true;
		}else if (action.equals("ajaxWSDL")){
			callWSDL(args,callbackContext);
			return true;
		}
		// Unmatched actions return false, which Cordova reports to JavaScript as an invalid
		// action.
		return false;
	}

	private void callWSDL(final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		// Argument layout: 0 method, 1 params, 2 namespace, 3 url, 4 async flag, 5 timeout in
		// milliseconds.
		String method = args.getString(0);
		String namespace = args.getString(2);
		String url = args.getString(3);
		// SOAPAction is plain concatenation, so namespace "urn:svc/" and method "Ping" give
		// "urn:svc/Ping".
		final String soapAction = namespace + method;
		SoapObject soapObject = new SoapObject(namespace, method);							
					
		JSONObject params = args.getJSONObject(1);
		
		if (!params.equals(null)) {
			Iterator<String> its = params.keys();
			while (its.hasNext()) {
				String key = its.next();
				soapObject.addProperty(key, params.getString(key));
			}
		}
		
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = soapObject;
		
		// A URL containing ".asmx" switches ksoap2 to its .NET-compatible encoding.
		if(url.contains(".asmx"))
		{
			envelope.dotNet = true;
		}
		
		envelope.setOutputSoapObject(soapObject);
		int timeout = args.getInt(5);
		
		final HttpTransportSE httpTransportSE = new HttpTransportSE(url, timeout);
		
		if(args.getBoolean(4)){
			//isAsync = true
			cordova.getThreadPool().execute(new Runnable() {
	            public void run() {
	        		try {
	        			httpTransportSE.call(soapAction, envelope);
	        			// The first property of the response body is taken as the result; a failed
	        			// cast or missing property throws and is reported by the catch.
	        			SoapObject so = (SoapObject) envelope.bodyIn;
						//返回值
						String result = so.getProperty(0).toString();
						Log.i(TAG, result);
						stopProgress();
						Log.i(TAG, "开始执行回调...");
						callbackContext.success(result);
						wakeupMessage();
						Log.i(TAG, "结束执行回调...");
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			stopProgress();
	        			callbackContext.error(e.getMessage());
	        			wakeupMessage();
	        		}         
	            }
	          });
			
		}else{
			
			try {
				httpTransportSE.call(soapAction, envelope);
				SoapObject so = (SoapObject) envelope.bodyIn;
				//返回值
				String result = so.getProperty(0).toString();
				Log.i(TAG, result);
				Log.i(TAG, "开始执行回调。。。");
				stopProgress();
				callbackContext.success(result);
				wakeupMessage();
			} catch (Exception e) {
    			e.printStackTrace();
    			stopProgress();
    			callbackContext.error(e.getMessage());
    			wakeupMessage();
    		} 
		}
		
	}

	private void logReq(String url, String message) {
		// Timestamps use the device's local time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate); 
		LOG.d(TAG, message +" Request:" +url+ " at :" + str); 
		
	}
	
	private void sendHttpRequest(String url, JSONObject data, String type, String body_type, Map<String, String> header, int timeout,
			CallbackContext callbackContext, int max_retry_count) throws JSONException {

		logReq(url, "Start");
		 
    	// The same object carries code and returnValue for success and for both error paths.
    	JSONObject json = new JSONObject();
		Map<String, String> parameters = new HashMap<String, String>();			
		Iterator<String> its = data.keys();
		while( its.hasNext())
		{
			String key = its.next();
			parameters.put(key, data.getString(key));
		}
			
		// Sets the Authorization header on the shared header map, replacing any value the caller
		// passed.
		header.put("Authorization", "Bearer " + activity.getRuntimeVariable("SSO_ACCESSTOKEN", null));	
		HttpRequest req = null;
		int code = 0;
		try{
			if (type.equalsIgnoreCase("GET")) {
				// With encode true, the data fields are URL-encoded into the query string.
				req = HttpRequest.get(url,parameters,true).connectTimeout(timeout).readTimeout(timeout)
						.headers(header);
				
			}else if (type.equalsIgnoreCase("POST")) {
            // A data field "orgin" equal to "stream" forces a JSON body whatever body type was
            // requested.
            if(data.optString("orgin","").equals("stream")){
              body_type="application/json";
            }
				if (body_type.equalsIgnoreCase("application/x-www-form-urlencoded")) {
					
					req = HttpRequest.post(url).
							connectTimeout(timeout).readTimeout(timeout).headers(header).
							contentType("application/x-www-form-urlencoded","UTF-8").
							form(parameters, "UTF-8");
					
				}else if (body_type.equalsIgnoreCase("application/json")) {
					// The body is data serialized as JSON, turned into bytes with the platform
					// default charset.
					req = HttpRequest.post(url).
							connectTimeout(timeout).readTimeout(timeout).headers(header).
							contentType("application/json","UTF-8").
							send(new ByteArrayInputStream(data.toString().getBytes()));
				}else {
					// Any other body type is also sent as the JSON text of data.
					req = HttpRequest.post(url).
							connectTimeout(timeout).readTimeout(timeout).headers(header).
							contentType("application/json","UTF-8").send(data.toString());
				}
			}else {
				// An unsupported method is thrown as HttpRequestException so it reaches the catch
				// below with code still 0.
				throw new HttpRequest.HttpRequestException(new IOException("Unsupported method: " + type));
			}
			// code() performs the request and body() reads the response.
			code = req.code();
			String body = req.body();
			json.put("code", code);
			json.put("returnValue", body);
		
	        // Only 2xx codes count as success; every other code returns the same object through
	        // error.
	        if (code >= 200 && code < 300) {
	          stopProgress();
	          logReq(url, "End");
	          
	          callbackContext.success(json);
	          logReq(url, "Callback");
	          wakeupMessage();
	        }else {
	          // A 401 also asks a linked activity for a new access token; the call still fails.
	          if (code == 401 && cordova.getActivity() instanceof BTLinkActivity){
				  ((BTLinkActivity)cordova.getActivity()).refreshAccessToken();
	          }
	          stopProgress();
	          callbackContext.error(json);
	          
	          wakeupMessage();
	        }
		}catch(HttpRequest.HttpRequestException e){
			// code stays 0 when the failure happened before a response code was read, and
			// returnValue carries the full stack trace.
			json.put("code", code);
			json.put("returnValue", getStackMessage(e));
			
			e.printStackTrace();
			stopProgress();
			callbackContext.error(json);
			
			wakeupMessage();
		}
		}

	
	/**
	 * Has an empty body here; it is protected so a subclass can supply behaviour that runs before
	 * each reply.
	 */
	protected void stopProgress() {

	}

	protected void wakeupMessage() {
	    // A fresh random number makes each call assign a different value to window.callbackWakeUp.
	    activity.appView.sendJavascript("window.callbackWakeUp=" + Math.random());
	}
	
	/**
	 * Returns the full printed stack trace as text.
	 */
	protected String getStackMessage(Throwable ex) {
		  StringWriter sw = new StringWriter();
		  ex.printStackTrace(new PrintWriter(sw));
		  return sw.toString();
		}

	
}
