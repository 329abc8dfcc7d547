/*
 * Opens the manning screen for one stop and one category by passing both indexes to
 * ManningActivity as intent extras. The command keeps no other state and only launches the screen.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

public class EditManningCommand extends AbstractMQuestCommand {

    private int stopIdx;
    private int categoryIdx;

    public EditManningCommand(Activity context, int stopIdx, int categoryIdx) {
        super(context);
        this.stopIdx = stopIdx;
        this.categoryIdx = categoryIdx;
    }

    @Override
    public void runCmd() {
        Intent manningScreen = new Intent(activity, ManningActivity.class);
        // The receiving screen can only read these values back under exactly these key strings.
        manningScreen.putExtra("stopIdx", stopIdx);
        manningScreen.putExtra("categoryIdx", categoryIdx);
        activity.startActivity(manningScreen);
    }

}
