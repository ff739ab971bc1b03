/*
 * Posts a notification whenever started, then stops itself; it keeps no state and refuses binding.
 */
package bingo.touch.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用切换到后台时的告警服务：发出一条通知提醒用户，然后停止自身
 */
public class AlarmService extends Service {
	/**
	 * One fixed id, so each new notification replaces the one still shown instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 5172;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("您当前应用正在切换，请谨慎输入敏感内容")
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		// Stops only if no newer start has arrived; not sticky, so the system does not recreate it
		// after killing it.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
