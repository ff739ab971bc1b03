/*
 * Repeatedly runs a JavaScript string in the activity's current appView, using a Handler, at most
 * maxCount times and loopTime milliseconds apart. startTask runs the first pass at once or after
 * one interval, depending on isImmediate. Each pass sends the script if it is non-empty, schedules
 * the next pass and increments flag. Once flag exceeds maxCount, or sending throws, stopTask
 * cancels pending passes. It also deletes the activity's runtimeVariable entry whose key equals
 * this task's id.
 */
package bingo.touch.core.refect;

import android.os.Handler;

import java.util.Iterator;

public class BTTimeTask {
    /**
     * 任务ID
     */
    public String id;

    /**
     * 循环最大次数
     */
    public int maxCount;

    /**
     * 任务对应的执行操作
     */
    public String taskAction;

    /**
     * 循环的时间间隔(ms)
     */
    public int loopTime;

    /**
     * 是否立即执行任务对应的操作
     */
    public boolean isImmediate;

    /**
     * 执行间隔的时间(ms)
     */
    public int delayTime;

    /**
     * 当前已经执行的次数
     */
    public int flag = 1;

    public BTActivity activity;

    public BTTimeTask(BTActivity activity,String id, int maxCount, String taskAction, int loopTime,
            boolean isImmediate) {
        this.id = id;
        this.maxCount = maxCount;
        this.taskAction = taskAction;
        this.loopTime = loopTime;
        this.isImmediate = isImmediate;
        this.activity = activity;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the task, and every
     * pass runs on that thread.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // flag starts at 1, so maxCount 3 gives sends at flag 1, 2 and 3; the fourth pass
                // sees flag 4 and stops. That makes exactly maxCount sends, and 0 or a negative
                // count sends nothing.
                if (flag <= maxCount) {
                    // An empty action still consumes a count and keeps the loop going.
                    if (taskAction.length() > 0 ){
                        BTTimeTask.this.activity.appView.sendJavascript(taskAction);
                    }
                    handler.postDelayed(this, loopTime);
                    flag++;
                } else {
                    stopTask();
                }
            } catch (Exception e) {
                stopTask();
                e.printStackTrace();
            }
        }
    };

    public void startTask() {
        if (!isImmediate) {
            handler.postDelayed(runnable, loopTime);
        } else {
            handler.post(runnable);
        }
    }

    public void stopTask() {
        handler.removeCallbacks(runnable);
        Iterator<String> it = this.activity.runtimeVariable.keySet().iterator();
        
        while(it.hasNext()){
            String k = it.next();
            // Null-safe key match, so a task with a null id removes a null key.
            if(k == null ? this.id == null : k.equals(this.id)){
                it.remove();
                this.activity.runtimeVariable.remove(k);
            }
        }
    }
}
