package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ChangeLanguageCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowAdoptResultsDialogCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowChapterOverviewCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowHintOrHelpCommando;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import java.util.Hashtable;

/**
 * Base of the questioning screens: shows the current question of the QuestioningController and
 * offers in its options menu the commands that the question has active (help, hint, language,
 * chapter overview, adopt results), each under the text the questionnaire gives it.
 */
public abstract class AbstractQuestionTypeActivity extends AbstractMQuestBaseActivity implements IQuestionTypeActivityCallback {

    private static final String[] MENU_COMMANDS = {CommandType.HELP, CommandType.HINT, CommandType.LANGUAGE,
            CommandType.CHAPTER_OVERVIEW, CommandType.ADOPT_RESULTS};

    protected QuestioningController questioningController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questioningController = QuestioningController.getInstance();
        questioningController.setScreen(this);
        showQuestion();
    }

    @Override
    protected void onDestroy() {
        questioningController.releaseScreen(this);
        super.onDestroy();
    }

    /** Shows the current question with its response. */
    protected abstract void showQuestion();

    /** Shows the current question again, e.g. in a new language, and ends the wait screen; from any thread. */
    public void refreshQuestion() {
        runOnUiThread(new Runnable() {
            public void run() {
                showQuestion();
                invalidateOptionsMenu();
            }
        });
        hideWaitScreen();
    }

    /** @return the text with its HTML markup rendered */
    public CharSequence getHtmlText(String text) {
        return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A command is active for the question if its text in the question's command table is not
     * empty; help and hint only if the question has one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        BQuestion question = (BQuestion) questioningController.getCurrentQuestion();
        Hashtable commands = question.getDisabledCommands() == null ? new Hashtable() : question.getDisabledCommands();
        for (int i = 0; i < MENU_COMMANDS.length; i++) {
            int id = CommandType.matchType(MENU_COMMANDS[i]);
            String text = (String) commands.get(Integer.valueOf(id));
            if (text == null || text.length() == 0
                    || (CommandType.HELP.equals(MENU_COMMANDS[i]) && isEmpty(question.getHelp()))
                    || (CommandType.HINT.equals(MENU_COMMANDS[i]) && isEmpty(question.getHint()))) {
                continue;
            }
            menu.add(Menu.NONE, id, i, text);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AbstractMQuestCommand command = null;
        int id = item.getItemId();
        if (id == CommandType.matchType(CommandType.HELP) || id == CommandType.matchType(CommandType.HINT)) {
            command = new ShowHintOrHelpCommando(this, (BQuestion) questioningController.getCurrentQuestion(), id);
        } else if (id == CommandType.matchType(CommandType.LANGUAGE)) {
            command = new ChangeLanguageCommando(this, this);
        } else if (id == CommandType.matchType(CommandType.CHAPTER_OVERVIEW)) {
            command = new ShowChapterOverviewCommando(this);
        } else if (id == CommandType.matchType(CommandType.ADOPT_RESULTS)) {
            command = new ShowAdoptResultsDialogCommando(this);
        }
        if (command == null) {
            return super.onOptionsItemSelected(item);
        }
        command.startCommand();
        return true;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
