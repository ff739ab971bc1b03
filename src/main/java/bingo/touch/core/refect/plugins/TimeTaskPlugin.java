/*
 * Starts and stops timed tasks that are keyed by a caller-chosen id. Each BTTimeTask is stored as
 * a runtime variable on the hosting BTActivity, so a later taskStop call can find it by the same
 * id. Both actions always answer through callback success with a JSON object holding id, status
 * ("success" or "fail") and desc, even when they fail.
 */
package bingo.touch.core.refect.plugins;

import bingo.touch.core.refect.BTActivity;
import bingo.touch.core.refect.BTTimeTask;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTaskPlugin extends CordovaPlugin{

	private BTActivity activity;
	
	@Override
	public boolean execute(String service, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		// Looked up again on every call; the host activity must be a BTActivity, or the cast
		// throws.
		activity = (BTActivity)cordova.getActivity();
		
		if(service.equals("taskStart")){
			startTask(args,callbackContext);
		}else if(service.equals("taskStop")){
			stopTask(args,callbackContext);
		}
		// Any other service name returns false without touching the callback.
		return service.equals("taskStart") || service.equals("taskStop");
	}
	
	protected void startTask(JSONArray args,CallbackContext callback) throws JSONException {
		JSONObject result = new JSONObject();
		String id = null;
		try{
			// Expects args[0] to be an object with id, maxCount, taskAction, loopTime and
			// isImmediate. A missing or mistyped field jumps to the catch, with id still null if
			// "id" itself was missing.
			JSONObject params = args.getJSONObject(0);
			id = params.getString("id");
			int maxCount = params.getInt("maxCount");
			String taskAction = params.getString("taskAction");
			int loopTime = params.getInt("loopTime");
			boolean isImmediate = params.getBoolean("isImmediate");
			
			
			// An id that is already registered blocks a duplicate start. A new task is started
			// before it is stored under its id.
			if(activity.getRuntimeVariable(id, null) == null){
				BTTimeTask task = new BTTimeTask(activity,id,maxCount,taskAction,loopTime,isImmediate);
				task.startTask();
				activity.setRuntimeVariable(id, task);
				result.put("id", id);
				result.put("status", "success");
				result.put("desc", "");
			}else{
				result.put("id", id);
				result.put("status", "fail");
				result.put("desc", "已经存在该任务");
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			result.put("id", id);
			result.put("status", "fail");
			result.put("desc", e.getMessage());
		}
		
		callback.success(result);
	}
	
	protected void stopTask(JSONArray args,CallbackContext callback) throws JSONException {
		JSONObject result = new JSONObject();
		String id = null;
		try{
			// For stop, args[0] is the id string itself, not an object.
			id = args.getString(0);
			BTTimeTask task = (BTTimeTask)activity.getRuntimeVariable(id, null);

			if(task != null){
				task.stopTask();
				result.put("id", id);
				result.put("status", "success");
				result.put("desc", "");
			}else{
				result.put("id", id);
				result.put("status", "fail");
				result.put("desc", "指定的任务不存在");
			}
		}catch(Exception e){
			e.printStackTrace();
			result.put("id", id);
			result.put("status", "fail");
			result.put("desc", e.getMessage());
		}
		
		callback.success(result);
	}

}
