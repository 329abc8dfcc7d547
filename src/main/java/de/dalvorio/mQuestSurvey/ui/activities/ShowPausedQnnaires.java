/*
 * Shows a single-choice list of entries taken from the intent extra under TASKS. On OK, it hands
 * the chosen entry to RetrievePausedQuestioningsCommando behind a blank wait screen.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.commands.RetrievePausedQuestioningsCommando;

public class ShowPausedQnnaires extends AbstractManagementListActivity {

    /**
     * This is the intent extra key under which the caller supplies the list entries.
     */
    public static final String TASKS = "pausedQuestionnaires";

    @Override
    protected void initManagementListView() {
        setTitle(I18NTexts.getI18NText("CHOICE_DIALOG_CONTINUE_QUESTIONING_TITLE"));
        setInfoText();
        showListView();
    }

    private void setInfoText() {
        infoView.setText(I18NTexts.getI18NText("CHOICE_DIALOG_CONTINUE_QUESTIONING_INFO"));
    }

    private void showListView() {
        Bundle extras = getIntent().getExtras();
        // Without extras or without the TASKS key, no adapter is set and the list stays empty.
        if (extras != null) {
            if (extras.containsKey(TASKS)) {
                listData = extras.getStringArray(TASKS);
                ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.mquest_list_view_item_ss, listData);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onOkSubmit() {
        // Requires exactly one selected entry, since only the first selected item is passed on.
        if (getSelectedItems().length == 1) {
            showWaitscreen("");
            // The selected text is passed on as a task ID, so entries under TASKS must be
            // task IDs. The command then continues directly or opens a choice list.
            new RetrievePausedQuestioningsCommando(this, getSelectedItems()[0]).startCommand();
        }
    }

}
