/*
 * Drives the launcher activity through its whole start-up with Robolectric. It prints the app name
 * and, for each view in the start screen's command layout, its label and tag; nothing is asserted.
 */
package de.dalvorio.mQuestSurvey;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher under Robolectric and prints what the start screen shows
 * (README: mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() runs the activity through creation, start and resume, so its views are inflated
        // before findViewById is called.
        MQuestInitializeActivity activity = Robolectric.buildActivity(MQuestInitializeActivity.class).setup().get();
        System.out.println("Start screen of " + activity.getString(R.string.app_name) + ":");
        LinearLayout commands = activity.findViewById(R.id.start_screen_commands);
        for (int i = 0; i < commands.getChildCount(); i++) {
            View child = commands.getChildAt(i);
            // The cast assumes every child of the layout is a Button, and any other view type
            // would throw ClassCastException.
            System.out.println("  [" + ((Button) child).getText() + "]  (" + child.getTag() + ")");
        }
    }
}
