package de.dalvorio.mQuestSurvey.ui.activities;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuestSurvey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The questioning screen of a choice question: header, text and the choices, the chosen ones checked.
 */
public class QuestionActivity extends AbstractQuestionTypeActivity {

    private ListView choicesView;
    private BChoiceAnswer[] choices;

    @Override
    protected void showQuestion() {
        setContentView(R.layout.qntype_question);
        BQuestion question = (BQuestion) questioningController.getCurrentQuestion();
        ((TextView) findViewById(R.id.qntype_header)).setText(getHtmlText(question.getHeader()));
        ((TextView) findViewById(R.id.qntype_text)).setText(getHtmlText(question.getText()));

        choices = question.getDirectAnswers() == null ? new BChoiceAnswer[0] : question.getDirectAnswers();
        String[] labels = new String[choices.length];
        for (int i = 0; i < choices.length; i++) {
            labels[i] = choices[i].getText();
        }
        choicesView = findViewById(R.id.qntype_choices);
        choicesView.setChoiceMode(question.getMaxchoice() == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        choicesView.setAdapter(new ArrayAdapter<String>(this, question.getMaxchoice() == 1
                ? R.layout.mquest_list_view_item_ss : R.layout.mquest_list_view_item, labels));

        IBResponse response = questioningController.getCurrentResponse();
        if (response != null && response.getSelectedChoices() != null) {
            for (IChoice selected : response.getSelectedChoices()) {
                for (int i = 0; i < choices.length; i++) {
                    if (selected.isSelected() && choices[i].getChoiceId() == selected.getChoiceId()) {
                        choicesView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    public void prepareResponse() {
        List<IChoice> selected = new ArrayList<IChoice>();
        for (int i = 0; i < choices.length; i++) {
            if (choicesView.isItemChecked(i)) {
                BChoiceAnswer choice = new BChoiceAnswer();
                choice.setChoiceAnswerId(choices[i].getChoiceId());
                choice.setQuestionId(questioningController.getCurrentQuestion().getQuestionId());
                choice.setSelected(true);
                selected.add(choice);
            }
        }
        IBResponse response = new BResponse();
        response.setQuestionId(questioningController.getCurrentQuestion().getQuestionId());
        response.setStarttime(System.currentTimeMillis());
        response.setEndtime(System.currentTimeMillis());
        response.setSelectedChoices(selected.toArray(new IChoice[selected.size()]));
        questioningController.storeResponse(response);
    }
}
