/*
 * Shows a dialog listing the questionnaire's languages with the current one checked, and switches
 * the questioning language when the dialog's command runs. The view and the language data are kept
 * in fields, so the click handlers and the switch command can read them later. Child i of the
 * container corresponds to questionnaireLanguages[i]. On confirm, a changed language first lets
 * the callback prepare its response and then passes the new code to QuestioningController.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class ChangeLanguageCommando extends AbstractMQuestCommand {

    private QuestioningController questioningController;
    private IQuestionTypeActivityCallback callback;
    /**
     * Rebuilt each time the dialog view is built, with its children in the same order as
     * questionnaireLanguages.
     */
    private LinearLayout changeLanguageContainer;
    private String currentLanguage;
    private String[] questionnaireLanguages;

    public ChangeLanguageCommando(Activity activity, IQuestionTypeActivityCallback callback) {
        super(activity);
        this.questioningController = QuestioningController.getInstance();
        this.callback = callback;
    }

    @Override
    public void runCmd() {
        View view = initChangeLangaugeView();
        DialogFactory.displayDialogWithView(activity, I18NTexts.getI18NText("QUESTIONING_LANG_SWITCH_TITLE"), 
                6, view, switchLangaugeCommand());
    }

    private View initChangeLangaugeView() {
        // The current language and the language list are read once per dialog, so the initial
        // check mark and the later comparison use the same snapshot.
        currentLanguage = questioningController.getCurrentLanguage();
        questionnaireLanguages = questioningController.getQuestionnaireLanguages();
        
        ScrollView changeLanguageScroller = (ScrollView) activity.getLayoutInflater().inflate(R.layout.qntype_changelanguage, null);
        changeLanguageContainer = changeLanguageScroller.findViewById(R.id.qntype_changelangauge_container);
        
        for (int i = 0; i < questionnaireLanguages.length; i++) {
            View changeLanguageItemContainer = activity.getLayoutInflater().inflate(R.layout.qntype_changelanguage_listitem, null);
            CheckedTextView changeLanguageItem = changeLanguageItemContainer.findViewById(R.id.qntype_changelanguage_item);
            // The row shows the full language name, while comparisons use the raw code from
            // questionnaireLanguages.
            changeLanguageItem.setText(AbstractEnvAdaptorFactory.getInstance().getFullLangauageSpec(questionnaireLanguages[i]));
            if (questionnaireLanguages[i].equals(currentLanguage)) {
                changeLanguageItem.setChecked(true);
            }
            changeLanguageItemContainer.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    // The clicked view is the row container, so the checked text view is looked up
                    // inside it.
                    CheckedTextView changeLanguageItem = v.findViewById(R.id.qntype_changelanguage_item);
                    changeLanguageItem.setChecked(true);
                    deselectOtherLanguages(changeLanguageItem);
                }
            });
            changeLanguageContainer.addView(changeLanguageItemContainer);
        }
        
        return changeLanguageScroller;
    }
    
    private void deselectOtherLanguages(CheckedTextView changeLanguageItem) {
        // Unchecks every row except the clicked one, so exactly one row stays checked after any
        // click.
        for (int i = 0; i < changeLanguageContainer.getChildCount(); i++) {
            CheckedTextView checkedTextView = changeLanguageContainer.getChildAt(i).findViewById(R.id.qntype_changelanguage_item);
            if (checkedTextView.isChecked() && !checkedTextView.equals(changeLanguageItem)) {
                checkedTextView.setChecked(false);
            }
        }
    }
    
    private AbstractMQuestCommand switchLangaugeCommand() {
        return new AbstractMQuestCommand(activity) {
            
            @Override
            public void runCmd() {
                LocalBroadcastUtils.startWaitScreen(activity, "");
                // Example: with languages {"de", "en"}, current "de", and the second row checked,
                // i is 1, so the callback prepares its response and "en" is set.
                for(int i = 0; i < changeLanguageContainer.getChildCount(); i++) {
                    CheckedTextView checkedTextView = changeLanguageContainer.getChildAt(i).findViewById(R.id.qntype_changelanguage_item);
                    if (checkedTextView.isChecked()) {
                        if(!questionnaireLanguages[i].equals(currentLanguage)) {
                            callback.prepareResponse();
                            questioningController.setNewLang(questionnaireLanguages[i]);
                        }
                        else {
                            // No switch is needed when the checked language is already the current
                            // one, so the wait screen started above is stopped here.
                            LocalBroadcastUtils.stopWaitScreen(activity);
                        }
                        break;
                    }
                }
            }
        };
    }
}
