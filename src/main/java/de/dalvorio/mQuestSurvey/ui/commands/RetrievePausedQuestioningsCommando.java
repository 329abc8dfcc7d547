/*
 * Looks up a task and its paused questionings. It either continues the only one directly or opens
 * ShowPausedQnings so the user can choose. The controller returns a map from display text to
 * paused result ID, and its keys become the list the user sees. With several entries, the sorted
 * keys and the task ID go to ShowPausedQnings, which later looks the chosen key up in the same
 * map. A missing task, or a null or empty map, ends in an error dialog.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.ShowPausedQnings;
import de.dalvorio.mQuestSurvey.ui.activities.SurveyStarter;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.Enumeration;
import java.util.Hashtable;

public class RetrievePausedQuestioningsCommando extends AbstractMQuestCommand {

    private ManagementController managementController;
    private String    taskId;
    private String[]  list;
    /**
     * Stays -1 unless exactly one paused questioning is found.
     */
    private int  pausedResultID  = -1;

    public RetrievePausedQuestioningsCommando(Activity activity, String taskId) {
        super(activity);
        this.taskId = taskId;
        managementController = ManagementController.getInstance(activity);
    }

    @Override
    public void runCmd() {
        IBTask task = MQuest.getInstance(activity).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
        if (task != null) {
            Hashtable<String, Integer> pausedDateAndID = managementController.getPausedQningsOfTask(taskId);
            if (pausedDateAndID != null && !pausedDateAndID.isEmpty()) {
                list = new String[pausedDateAndID.size()];
                // Hashtable key order is unspecified, so the keys are copied here and sorted only
                // when a choice list is shown.
                Enumeration<String> keys  = pausedDateAndID.keys();
                int i = 0;
                while  (keys.hasMoreElements()) {
                   list[i] = keys.nextElement();
                   i++;
                }

                // a single paused questioning is continued directly, otherwise the user has to choose
                if (list.length == 1) {
                    pausedResultID = pausedDateAndID.get(list[0]).intValue();

                    LocalBroadcastUtils.setWaitLabel(activity,
                            I18NTexts.getI18NText("QUESTIONING_WAIT_SCREEN_PREPARING_QUESTIONING_MSG"));
                    EventLog.logContinueSurvey(701, task.getId(), pausedResultID);
                    // Passes false here, whereas ShowPausedQnings passes true when the user picked
                    // an entry.
                    SurveyStarter.instance().continueSurvey(task.getId(), pausedResultID, task.getQuestionnaire(), activity,
                            false);

                } else {
                Intent showPausedQnings = new Intent(activity, ShowPausedQnings.class);
                list = StringUtil.sortStrings(list, true, true);
                showPausedQnings.putExtra(ShowPausedQnings.PAUSED_QNINGS, list);
                showPausedQnings.putExtra(ShowPausedQnings.TASK, taskId);
                // Started for a result with request code 209; ShowPausedQnings answers 508 on
                // cancel or back.
                activity.startActivityForResult(showPausedQnings, 209);
                }

            } else {
                showNoPausedQningsError();
            }
        } else {
            showFatalError();
        }

    }

    private void showNoPausedQningsError() {
        DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("CHOICE_DIALOG_NO_PAUSED_QUESTIONINGS_ON_DEVICE_TITLE"),
                I18NTexts.getI18NText("CHOICE_DIALOG_NO_PAUSED_QUESTIONINGS_ON_DEVICE_MSG"), 2, null);
    }

    private void showFatalError() {
        DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_TITLE"), I18NTexts
                .getI18NText("QUESTIONING_FATAL_ERROR_MES"), 1, null);
    }
}
