package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Starts the questioning screen.
 */
public class SurveyStarter {

    private static final SurveyStarter INSTANCE = new SurveyStarter();

    public static SurveyStarter instance() {
        return INSTANCE;
    }

    /**
     * Continues a paused questioning at its paused question.
     *
     * @param finishCaller true if the calling screen (a choice list) is to be closed
     */
    public void continueSurvey(String taskId, int pausedResultId, String questionnaire, final Activity caller,
            final boolean finishCaller) {
        if (!QuestioningController.getInstance().continueQuestioning(questionnaire, pausedResultId)) {
            LocalBroadcastUtils.stopWaitScreen(caller);
            DialogFactory.displayOkDialog(caller, I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_TITLE"),
                    I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES"), 1, null);
            return;
        }
        caller.runOnUiThread(new Runnable() {
            public void run() {
                caller.startActivity(new Intent(caller, QuestionActivity.class));
                LocalBroadcastUtils.stopWaitScreen(caller);
                if (finishCaller) {
                    caller.finish();
                }
            }
        });
    }
}
