/*
 * Tests the menu commands of QuestionActivity while paused result 2 is continued: switching
 * language, adopting or duplicating earlier responses, the chapter overview, help and hint. setUp
 * stores the test questionnaire and writes the image attachment that the help dialog shows.
 * continueResult2 resumes the result and builds the screen. runMenuCommand fills a RoboMenu,
 * selects an item by id and waits for a new alert dialog, and confirm presses the positive button
 * and waits for an outcome. The local waitFor idles the main looper between polls, so work posted
 * back from background threads reaches the UI.
 */
package de.dalvorio.mQuestSurvey.ui.questioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionActivity;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

/** The commands of the questioning screen of a continued paused questioning. */
@RunWith(RobolectricTestRunner.class)
public class QuestioningCommandsTest {

    /**
     * Image bytes written as attachment 7.png; the help dialog is expected to show them as a
     * drawable.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private QuestionActivity screen;

    @Before
    public void setUp() throws Exception {
        MQuest.getInstance(AppTestSupport.freshApp());
        QuestioningTestData.store();
        AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeQuestionnaireAttachment(QuestioningTestData.QNNAIRE,
                "7.png", new ByteArrayInputStream(PNG));
    }

    /** continues paused result 2 (task T1, English, at question 10) on the questioning screen */
    private void continueResult2() {
        assertTrue(QuestioningController.getInstance().continueQuestioning(QuestioningTestData.QNNAIRE, 2));
        screen = Robolectric.buildActivity(QuestionActivity.class).setup().get();
    }

    /**
     * The dialog shown before is remembered, so the wait ends only at a newly shown one.
     */
    private AlertDialog runMenuCommand(int commandId) {
        Dialog before = ShadowDialog.getLatestDialog();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(commandId));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm(AlertDialog dialog, Callable<Boolean> done) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(done);
    }

    /** runs the main looper until the condition holds (the commands run in background threads) */
    private static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 3000 polls of 10 ms each, about 30 seconds, before the final check fails the
            // test.
            for (int i = 0; i < 3000 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String header() {
        return ((TextView) screen.findViewById(R.id.qntype_text)).getText().toString();
    }

    private ListView choices() {
        return screen.findViewById(R.id.qntype_choices);
    }

    /**
     * A showing ProgressDialog is the wait screen of a command that has not finished.
     */
    private static boolean waitScreenShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void languageIsSwitchedAndTheQuestionShownInItKeepingWhatWasEntered() {
        continueResult2();
        assertEquals("How old?", header());
        // Choice 0 is checked before switching, so the test can verify that the entry survives the
        // switch.
        choices().setItemChecked(0, true);

        // Command 7 opens the language choice.
        AlertDialog dialog = runMenuCommand(7);
        ViewGroup languages = shadowOf(dialog).getView().findViewById(R.id.qntype_changelangauge_container);
        assertEquals(2, languages.getChildCount());
        CheckedTextView german = languages.getChildAt(0).findViewById(R.id.qntype_changelanguage_item);
        assertEquals("German", german.getText().toString());
        // The second entry, English, is marked as the current language.
        assertTrue(((CheckedTextView) languages.getChildAt(1).findViewById(R.id.qntype_changelanguage_item)).isChecked());
        languages.getChildAt(0).performClick();
        // Done means the German header is shown and the wait screen has gone.
        confirm(dialog, () -> "Wie alt?".equals(header()) && !waitScreenShown());

        assertTrue(choices().isItemChecked(0));
        // The checked choice was stored (as 1), and the result's language is now "de".
        assertEquals(Arrays.asList(1), QuestioningTestData.storedChoices(2, 10));
        assertEquals("de", QuestioningTestData.dao().getResult(QuestioningTestData.QNNAIRE, 2).getLanguage());
    }

    @Test
    public void adoptFillsOnlyUnansweredQuestionsAndDuplicateCopiesAllPreviousResponses() {
        continueResult2();
        // Command 9 offers the modes for taking over previous responses; entry 1 is adopt.
        AlertDialog dialog = runMenuCommand(9);
        ViewGroup modes = shadowOf(dialog).getView().findViewById(R.id.qntype_dialoglist_container);
        assertEquals("Adopt: take over previous responses only where nothing has been answered here",
                ((TextView) modes.getChildAt(1).findViewById(R.id.qntype_dialoglist_item)).getText().toString());
        modes.getChildAt(1).performClick();
        confirm(dialog, () -> choices().isItemChecked(1));
        // adopt: question 10 of result 1 taken over, question 20 keeps its own response
        assertEquals(Arrays.asList(2), QuestioningTestData.storedChoices(2, 10));
        // Question 20 was already answered in result 2, so adopt leaves its 1 and fills only
        // question 10.
        assertEquals(Arrays.asList(1), QuestioningTestData.storedChoices(2, 20));

        // Confirming without choosing a mode duplicates: question 20 takes result 1's 3 as well.
        confirm(runMenuCommand(9), () -> Arrays.asList(3).equals(QuestioningTestData.storedChoices(2, 20)));
        // duplicate (preset): every response of result 1, and result 1 itself unchanged
        assertEquals(Arrays.asList(2), QuestioningTestData.storedChoices(2, 10));
        assertEquals(Arrays.asList(3), QuestioningTestData.storedChoices(1, 20));
    }

    @Test
    public void adoptWithoutPreviousResultOfTheTaskShowsTheErrorDialog() {
        // Result 1 is deleted, so task T1 has no previous result to adopt from.
        QuestioningTestData.dao().deleteResults(QuestioningTestData.QNNAIRE, new int[]{1}, true);
        continueResult2();
        AlertDialog dialog = runMenuCommand(9);
        confirm(dialog, () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);

        assertEquals("No previous results", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(Arrays.asList(1), QuestioningTestData.storedChoices(2, 20));
        // Nothing is taken over: question 10 stays unanswered (null) and question 20 keeps its 1.
        assertEquals(null, QuestioningTestData.storedChoices(2, 10));
    }

    @Test
    public void chapterOverviewListsTheOverviewChaptersWithTheirState() {
        continueResult2();
        // Command 8 lists the overview chapters, each with its state.
        AlertDialog dialog = runMenuCommand(8);

        assertEquals("Chapter overview", shadowOf(dialog).getTitle().toString());
        assertEquals("Person: current\nOpinion: answered", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void helpShowsTheHtmlTextWithTheHelpImageAndHintShowsTheHint() {
        continueResult2();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // The menu holds five commands, ids 5 to 9 as used in these tests.
        assertEquals(5, menu.size());
        assertEquals("Help", menu.findItem(5).getTitle().toString());

        AlertDialog help = runMenuCommand(5);
        View view = shadowOf(help).getView();
        assertEquals("Help on age", ((TextView) view.findViewById(R.id.qntype_help_text)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.qntype_help_image)).getDrawable());

        AlertDialog hint = runMenuCommand(6);
        assertEquals("Hint", shadowOf(hint).getTitle().toString());
        assertEquals("Hint on age", shadowOf(hint).getMessage().toString());
        // Help and hint open their dialogs without a wait screen.
        assertFalse(waitScreenShown());
    }
}
