/*
 * Turns the text entries of a manning dialog for one stop into integers and hands them to the
 * shared CountController for storage. Each entry keeps its position, so the stored array has the
 * same length and order as the input strings.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

public class StoreManningCommand extends AbstractMQuestCommand {

    private int stopIdx;
    private String[] values;

    private CountController controller;

    public StoreManningCommand(Activity context, int stopIdx, String[] values) {
        super(context);
        this.stopIdx = stopIdx;
        this.values = values;
        controller = CountController.getInstance(activity);
    }

    @Override
    public void runCmd() {
        // Example: {"3", "", "x"} becomes {3, -1, -1}, and only the "x" produces a logged error.
        int[] intValues = new int[values.length];
        for (int i =0; i < values.length; i++) {
            // empty or invalid entries are stored as -1
            int result = -1;
            if (!StringUtil.isNullOrEmptyString(values[i])) {
                try {
                   result = Integer.parseInt(values[i]);
                } catch (NumberFormatException ne) {
                    log.error("Invalid value in manning dialog", ne);
                }
            }
            intValues[i] = result;
        }
        controller.storeManningValues(stopIdx, intValues);
    }
}
