/*
 * Runs a started, unbindable service that shows an ongoing foreground notification only while two
 * sides, "float" and "main", both report being in the foreground. Callers send intents whose
 * action says which side started or stopped. onStartCommand updates that side's static flag. It
 * shows the notification if the other flag is already set, or stops foreground and the service if
 * the other flag is still set. The flags are static, so they outlive each service instance within
 * the process.
 */
package zenririo.player.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import zenririo.player.video.R;

public class DummyNotification extends Service {

	private Notification foregroundNotification;
	private static boolean floatForeground;
	private static boolean mainForeground;

	private void showForegroundNotification() {
		RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.dummy_notification_bar);
		Notification.Builder builder;
		// From Android O a notification must name a channel. Channel "102" is created silently,
		// with no sound or vibration, before the builder uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("102", "Video Player State", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("Needed to keep video player alive");
			channel.setSound(null, null);
			channel.setVibrationPattern(null);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
			builder = new Notification.Builder(this, "102");
		} else {
			builder = new Notification.Builder(this);
		}
		foregroundNotification = builder.build();
		foregroundNotification.contentView = contentViews;
		foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT;
		foregroundNotification.icon = R.drawable.audio_icon;
		// The notification id 102 is separate from the channel id string "102".
		startForeground(102, foregroundNotification);
	}

	private void stopForegroundNotification() {
		// Removes the notification and stops the service; the static flags outlive it.
		stopForeground(true);
		stopSelf();
	}

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action == null) {
			return Service.START_NOT_STICKY;
		}
		// Example trace: mainstart sets main true and shows nothing, because float is false. A
		// later floatstart sees main true and shows the notification. Then mainstop sees float
		// true and stops the service.
		switch (action) {
			case "action.floatstopforeground":
				floatForeground = false;
				if (mainForeground) {
					stopForegroundNotification();
				}
				break;
			case "action.floatstartforeground":
				floatForeground = true;
				if (mainForeground) {
					showForegroundNotification();
				}
				break;
			case "action.mainstopforeground":
				mainForeground = false;
				if (floatForeground) {
					stopForegroundNotification();
				}
				break;
			case "action.mainstartforeground":
				mainForeground = true;
				if (floatForeground) {
					showForegroundNotification();
				}
				break;
			// Any other action leaves both flags unchanged.
			default:

		}
		return Service.START_NOT_STICKY;
	}
}
