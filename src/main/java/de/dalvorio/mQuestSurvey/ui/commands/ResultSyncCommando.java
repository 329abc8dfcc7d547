/*
 * Uploads the stored results of each named questionnaire to the server, one after another, once
 * isConnected has found a stored login and a reachable server. The wait screen names the
 * questionnaire being uploaded. A success dialog follows the last upload, and an error dialog
 * takes its place when an upload fails.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Uploads the results of the questionnaires to the server.
 */
public class ResultSyncCommando extends AbstractMQuestConnectionCommand {

    private final String[] qnnaireNames;

    /**
     * @param mode the kind of upload; the app uploads the results only (1), the questionnaires stay on the device
     */
    public ResultSyncCommando(Activity activity, String[] qnnaireNames, int mode) {
        super(activity);
        this.qnnaireNames = qnnaireNames;
    }

    @Override
    public void runCmd() {
        // False means the login dialog or a failure dialog is already shown; the login dialog runs
        // this command again once the login works.
        if (!isConnected()) {
            return;
        }
        try {
            // An MQuestServiceException ends the loop, so no questionnaire after the failing one
            // is uploaded; an empty array goes straight to the success dialog.
            for (String qnnaireName : qnnaireNames) {
                LocalBroadcastUtils.startWaitScreen(activity, I18NTexts.getI18NText("SYNC_WAIT_RESULT_LABEL") + " - " + qnnaireName);
                MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().syncResults(qnnaireName, false);
            }
            LocalBroadcastUtils.stopWaitScreen(activity);
            DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_TITLE"),
                    I18NTexts.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_SUCCESS_MSG"), 2, null);
        } catch (MQuestServiceException e) {
            LocalBroadcastUtils.stopWaitScreen(activity);
            DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), 1, null);
        }
    }
}
