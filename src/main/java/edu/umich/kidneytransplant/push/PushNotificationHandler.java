package edu.umich.kidneytransplant.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import edu.umich.kidneytransplant.MenuActivity;
import edu.umich.kidneytransplant.R;
import pushservice.PushService;

/**
 * Subscribes the app to the push service and shows each message it delivers as a notification that
 * opens MenuActivity with the message's web link as the "weblink" extra.
 */
public enum PushNotificationHandler implements PushService.Subscriber {
	INSTANCE;

	private static final String CHANNEL_ID = "push";
	private boolean mStarted;
	private int mNextId;

	public void start() {
		if (!mStarted) {
			mStarted = true;
			PushService.subscribe(this);
		}
	}

	@Override
	public void onMessage(Context context, String title, String text, String webLink) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, MenuActivity.class).putExtra("weblink", webLink)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each notification has its own request code, so each keeps its own link.
		int id = mNextId++;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build());
	}
}
