/*
 * Stand-in for the outside push service, which can't be had here. It keeps the app's subscriber and
 * hands it each message sent to it, with a Context, as a messaging service would.
 */
package pushservice;

import android.content.Context;

public final class PushService {
	public interface Subscriber {
		void onMessage(Context context, String title, String text, String webLink);
	}

	private static Subscriber sSubscriber;

	public static void subscribe(Subscriber subscriber) {
		sSubscriber = subscriber;
	}

	public static void send(Context context, String title, String text, String webLink) {
		if (sSubscriber != null) {
			sSubscriber.onMessage(context, title, text, webLink);
		}
	}
}
