package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.Activity;
import android.widget.Toast;

import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;

/**
 * Tells a screen of the app, from any thread, to show or end its wait screen or to show a toast.
 */
public class LocalBroadcastUtils {

    public static void startWaitScreen(Activity activity, String label) {
        if (activity instanceof AbstractMQuestBaseActivity) {
            ((AbstractMQuestBaseActivity) activity).showWaitScreen(label);
        }
    }

    public static void setWaitLabel(Activity activity, String label) {
        startWaitScreen(activity, label);
    }

    public static void stopWaitScreen(Activity activity) {
        if (activity instanceof AbstractMQuestBaseActivity) {
            ((AbstractMQuestBaseActivity) activity).hideWaitScreen();
        }
    }

    public static void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
