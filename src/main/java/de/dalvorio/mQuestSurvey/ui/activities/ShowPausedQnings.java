/*
 * Lets the user pick one of a task's paused questionings and continue it. The list texts and the
 * task ID arrive as intent extras, and the list is filled only when both are present. On OK, the
 * chosen text is looked up again in the controller's map of paused questionings for that task to
 * get the result ID. A wait screen is then shown, the continuation is logged, and SurveyStarter
 * resumes the survey with the task's questionnaire. Cancel and the back key both finish with
 * result code 508.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.util.Hashtable;

public class ShowPausedQnings extends AbstractManagementListActivity {

    /**
     * These are the intent extra keys; a caller must store the task ID and the paused list under
     * these names.
     */
    public static final String TASK                 = "task";
    public static final String PAUSED_QNINGS        = "pausedQuestionings";

    private String    taskId;

    @Override
    protected void initManagementListView() {
        setTitle(I18NTexts.getI18NText("CHOICE_DIALOG_CONTINUE_QUESTIONING_TITLE"));
        setInfoText();
        showListView();
    }

    private void setInfoText() {
        infoView.setText(I18NTexts.getI18NText("CHOICE_DIALOG_INTERNAL_CONTINUE_QUESTIONING_INFO"));
    }

    private void showListView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(PAUSED_QNINGS) && extras.containsKey(TASK)) {
                listData = extras.getStringArray(PAUSED_QNINGS);
                ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.mquest_list_view_item_ss, listData);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(adapter);
                taskId = extras.getString(TASK);
            }
        }
    }

    @Override
    protected void onOkSubmit() {
        // Nothing happens unless exactly one entry is selected. The selected text must be a key of
        // the map returned by getPausedQningsOfTask.
        if (getSelectedItems().length == 1) {
            Hashtable<String, Integer> pausedDateAndID = managementController.getPausedQningsOfTask(taskId);
            int pausedResultID = pausedDateAndID.get(getSelectedItems()[0]).intValue();

            showWaitscreen(I18NTexts.getI18NText("QUESTIONING_WAIT_SCREEN_PREPARING_QUESTIONING_MSG"));
            EventLog.logContinueSurvey(701, taskId, pausedResultID);

            String questionnaire = MQuest.getInstance(this).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId).getQuestionnaire();
            SurveyStarter.instance().continueSurvey(taskId, pausedResultID, questionnaire, this, true);
        }
    }

    @Override
    protected void onCancelSubmit() {
        returnToTaskDetails();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed here so that it ends with the same result code as cancel, instead of
        // being passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToTaskDetails();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void returnToTaskDetails() {
        // result code telling the caller to show the task details again
        setResult(508);
        this.finish();
    }
}
