/*
 * Asks the user how previous results should be taken over, offering two mutually exclusive
 * options, and passes the chosen mode to QuestioningController. Building the view resets adoptMode
 * to 1 with the first option checked. Each option's click handler sets the mode and flips both
 * check marks. The command from adoptCommand reads the field only when it runs, so it sees the
 * last click. A business error while adopting is logged and shown in an OK dialog built from the
 * exception's title, message and type.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ShowAdoptResultsDialogCommando extends AbstractMQuestCommand {

    private QuestioningController controller;
    // 1 = duplicate previous results, 2 = adopt previous results
    private int adoptMode;
    
    public ShowAdoptResultsDialogCommando(Activity activity) {
        super(activity);
        controller = QuestioningController.getInstance();
    }

    @Override
    public void runCmd() {
        View view = initAdoptResultDialog();
        DialogFactory.displayDialogWithView(activity, I18NTexts.getI18NText("ADOPT_DATA_TITLE"), 6, view, adoptCommand(), null);
    }

    private View initAdoptResultDialog() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        
        ScrollView dialog = (ScrollView) layoutInflater.inflate(R.layout.qntype_dialoglist, null);
        final LinearLayout container = dialog.findViewById(R.id.qntype_dialoglist_container);
        
        View duplicateItemView = layoutInflater.inflate(R.layout.qntype_dialoglist_listitem, null);
        final CheckedTextView duplicateTextView = duplicateItemView.findViewById(R.id.qntype_dialoglist_item);
        duplicateTextView.setText(I18NTexts.getI18NText("ADOPT_DATA_DUPLICATE"));
        duplicateTextView.setChecked(true);
        // Reset together with the check mark, so the shown option and the stored mode match
        // whenever the dialog is built.
        adoptMode = 1;
        
        View initializeItemView = layoutInflater.inflate(R.layout.qntype_dialoglist_listitem, null);
        final CheckedTextView initializeTextView = initializeItemView.findViewById(R.id.qntype_dialoglist_item);
        initializeTextView.setText(I18NTexts.getI18NText("ADOPT_DATA_ADOPT"));
        initializeTextView.setChecked(false);
        
        // Both handlers set both check marks explicitly, so exactly one option is checked after
        // any click.
        duplicateItemView.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                adoptMode = 1;
                duplicateTextView.setChecked(true);
                initializeTextView.setChecked(false);
            }
        });
        
        initializeItemView.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                adoptMode = 2;
                duplicateTextView.setChecked(false);
                initializeTextView.setChecked(true);
            }
        });
        
        container.addView(duplicateItemView);
        container.addView(initializeItemView);
        
        return dialog;
    }

    private AbstractMQuestCommand adoptCommand() {
        return new AbstractMQuestCommand(activity) {
            
            @Override
            public void runCmd() {
                try {
                    // Reads adoptMode when the command runs rather than when it is created, so the
                    // mode picked in the open dialog is the one used.
                    controller.adoptResults(adoptMode);
                } catch (MQuestBusinessException e) {
                    log.error("Error when loading previous results", e);
                    DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), e.getType(), null);
                }                
            }
        };
    }
}
