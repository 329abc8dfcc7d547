/*
 * Asks the shared QuestioningController to show the chapter overview; the controller is fetched
 * when the command is built.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class ShowChapterOverviewCommando extends AbstractMQuestCommand {

    private QuestioningController questioningController;
    
    public ShowChapterOverviewCommando(Activity activity) {
        super(activity);
        questioningController = QuestioningController.getInstance();
    }

    @Override
    public void runCmd() {
        questioningController.showChapterOverview();
    }
}
