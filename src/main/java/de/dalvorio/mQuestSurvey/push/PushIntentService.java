/*
 * Handles incoming GCM push intents on the IntentService worker thread and turns a message-type
 * push into a system notification. It builds the base factory once, then acts only if push is
 * enabled and the gateway settings still match those saved at registration, both checked through
 * PushRegistrator. The "alert" extra becomes the notification text, and task-related codes are
 * replaced by a localized text. The intent is handed back to PushBroadcastReceiver at the end so
 * its wake lock is released.
 */
package de.dalvorio.mQuestSurvey.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;

public class PushIntentService extends IntentService {

	private static IMQuestLoggingAdaptor cat;
	private static final String NEW_TASK = "NEW_TASK";
	private static final String TASK_UPDATE = "TASK_UPDATE";
	private static final String TASK_REMOVED = "TASK_REMOVED";

	private static final String PUSH_CONTENT_ALERT = "alert";
	private static final String PUSH_CONTENT_USER_DATA = "user-data";
	private static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_CHANNEL = "push";

	private AbstractQuestioningBaseFactory baseFactory;

	public PushIntentService() {
		super("PushIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Work runs only above API level 8 (Froyo); on older devices the intent is just released.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			initBasefactory(getApplicationContext());
			// A push that arrives after the gateway settings changed, before re-registration, is
			// dropped without a notification.
			if (PushRegistrator.isPushEnabled(baseFactory) && !PushRegistrator.hasConfigurationChanged(baseFactory)) {
				Bundle pushContent = intent.getExtras();
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				String messageType = gcm.getMessageType(intent);

				// Empty extras and other GCM types, such as deleted or send-error messages, are
				// ignored.
				if (!pushContent.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					String msg = "";
					// Keys are matched case-insensitively; if several keys match "alert", the last
					// one iterated wins, and msg stays "" when none matches.
					for (String key : pushContent.keySet()) {
						if (key.equalsIgnoreCase(PUSH_CONTENT_ALERT)) {
							msg = pushContent.getString(key);
						} else if (key.equalsIgnoreCase(PUSH_CONTENT_USER_DATA)) {
						}
					}

					// Example: an alert of "TASK_UPDATE" is shown as the text stored under
					// PUSH_TASK_UPDATE, while any other alert is shown as sent.
					if (TASK_REMOVED.equals(msg) || TASK_UPDATE.equals(msg) || NEW_TASK.equals(msg)) {
						msg = I18NTexts.getI18NText("PUSH_TASK_UPDATE");
					}
					createAndShowNotification(msg);
				}
			}
		}
		// Reached on every normal return, including skipped messages, so the receiver's wake lock
		// does not stay held.
		PushBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * The fixed NOTIFICATION_ID means a newer push replaces the shown notification instead of
	 * adding a second one.
	 */
	public void createAndShowNotification(String msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens MQuestInitializeActivity through request code 0, with no
		// extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MQuestInitializeActivity.class), PendingIntent.FLAG_IMMUTABLE);

		// since Android 8 a notification is shown only in a channel
		mNotificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// BigTextStyle lets long messages expand beyond one line, and auto cancel removes the
		// notification once tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL).setSmallIcon(R.drawable.icon).setContentTitle(getString(R.string.app_name))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * The factory is cached in the field, so later intents handled by the same service instance
	 * reuse it.
	 */
	private void initBasefactory(Context context) {
		if (baseFactory == null) {
			baseFactory = MQuest.initializeForBackgroundMode(context);
		}
	}
}
