/*
 * Lists uploadable results passed in an intent extra and uploads the chosen ones after
 * confirmation. On OK, a command shows a wait screen and builds a message that names each selected
 * entry. It then shows a yes/no dialog that is handed a ResultSyncCommando over the same
 * selection. No choice mode is set here, and the command accepts any non-zero number of selected
 * entries.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ResultSyncCommando;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class UploadResults extends AbstractManagementListActivity {

    public static final String UPLOADABLE_RESULTS    = "uploadable_results";

    @Override
    protected void initManagementListView() {
        setTitle(I18NTexts.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_TITLE"));
        setInfoText();
        showUploadableQnaires();
    }

    private void setInfoText() {
        infoView.setText(I18NTexts.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_INFO"));
    }

    private void showUploadableQnaires() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(UPLOADABLE_RESULTS)) {
                listData = extras.getStringArray(UPLOADABLE_RESULTS);
                // Uses the mquest_list_view_item layout, not the _ss layout used by the
                // single-choice lists.
                ListAdapter listAdapter = new ArrayAdapter<String>(this, R.layout.mquest_list_view_item, listData);
                listView.setAdapter(listAdapter);
            }
        }
    }

    @Override
    protected void onOkSubmit() {
        new AbstractMQuestCommand(this) {

            @Override
            public void runCmd() {
                if (UploadResults.this.getSelectedItems().length > 0) {
                    UploadResults.this.showWaitscreen("");
                    // confirm upload
                    final StringBuffer confirmMessage = new StringBuffer();
                    final String[] selectQnaires = UploadResults.this.getSelectedItems();
                    for (String qnaires : selectQnaires) {
                        confirmMessage.append(qnaires + "\n");
                    }
                    // The sync command is built with the selection as it stood at OK, and it is
                    // handed to the dialog rather than run here.
                    ResultSyncCommando syncResultsCommando = new ResultSyncCommando(UploadResults.this, selectQnaires,
                            1);
                    DialogFactory.displayYesOrNoDialog(activity, I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_TITLE"),
                            I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_UPLOAD_RESULTS") + "\n\n" + confirmMessage,
                            3, syncResultsCommando, null);
                }
            }
        }.startCommand();
    }
}
