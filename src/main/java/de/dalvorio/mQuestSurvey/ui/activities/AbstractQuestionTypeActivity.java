package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.text.Html;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Base of the questioning screens: shows the current question of the QuestioningController.
 */
public abstract class AbstractQuestionTypeActivity extends AbstractMQuestBaseActivity implements IQuestionTypeActivityCallback {

    protected QuestioningController questioningController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questioningController = QuestioningController.getInstance();
        showQuestion();
    }

    /** Shows the current question with its response. */
    protected abstract void showQuestion();

    /** @return the text with its HTML markup rendered */
    public CharSequence getHtmlText(String text) {
        return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }
}
