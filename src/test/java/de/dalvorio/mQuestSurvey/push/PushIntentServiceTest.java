/*
 * Runs a push message through the broadcast receiver and the intent service it starts, then reads
 * the notifications that were posted. setUp enables push, sets the gateway host, and stores a push
 * configuration with a token through PushRegistrator. The tests check the localized text for a
 * task event, plain alerts passed through as they came, and no notification when push is off or
 * the gateway host differs from the stored one.
 */
package de.dalvorio.mQuestSurvey.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    private Context app;
    private AbstractQuestioningBaseFactory factory;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
        factory = MQuest.getInstance(app).getBaseFactory();
        // The host is set before storePushConfig runs; the last test changes it afterwards to make
        // the stored configuration stale.
        factory.getMQuestPropertiesDAO().setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "localhost", true);
        factory.getMQuestPropertiesDAO().setBoolean("push_enabled", true, false);
        PushRegistrator.storePushConfig("token", app, factory);
    }

    /** Hands a GCM message with the alert to the receiver and lets the service handle what it was given. */
    private List<Notification> push(String alert) {
        // Only the "alert" extra is set; the receiver must pass it on by starting
        // PushIntentService rather than post anything itself.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert);
        new PushBroadcastReceiver().onReceive(app, gcm);
        Intent started = shadowOf(application()).getNextStartedService();
        assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
        // The service is created and onHandleIntent is called on the test thread, so its
        // notification is posted before the shadow is read.
        Robolectric.buildService(PushIntentService.class, started).create().get().onHandleIntent(started);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static android.app.Application application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void aTaskEventIsShownAsTheLocalizedTaskUpdateThatOpensTheApp() {
        // A NEW_TASK alert is replaced by the app's localized text and title, and the notification
        // opens MQuestInitializeActivity.
        Notification notification = push("NEW_TASK").get(0);

        assertEquals("Your tasks have changed. Please synchronize.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("mQuest Survey", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MQuestInitializeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anotherAlertIsShownAsItCame() {
        // Any other alert text is shown unchanged.
        assertEquals("Meeting at 10", push("Meeting at 10").get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void nothingIsShownWhenPushIsOffOrTheConfigurationChanged() {
        factory.getMQuestPropertiesDAO().setBoolean("push_enabled", false, false);
        assertTrue(push("NEW_TASK").isEmpty());

        factory.getMQuestPropertiesDAO().setBoolean("push_enabled", true, false);
        // Push is on again, yet changing the gateway host after the configuration was stored is
        // enough to suppress the notification.
        factory.getMQuestPropertiesDAO().setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "other", true);
        assertTrue(push("NEW_TASK").isEmpty());
    }
}
