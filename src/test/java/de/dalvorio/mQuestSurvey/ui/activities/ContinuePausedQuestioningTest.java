/*
 * Tests continuing a paused questioning from the start screen. Each test starts from a fresh app
 * with questionnaire Survey1 and task T1. chooseTaskOnTheStartScreen presses the first
 * start-screen command, builds the ShowPausedQnnaires screen that it starts, checks the first task
 * and confirms. With one paused result the question screen opens directly. With several, a
 * ShowPausedQnings choice is started for a result, and the chosen result continues. questionScreen
 * polls for the started QuestionActivity, and dialogs report a task without paused questionings or
 * an unknown task.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static de.dalvorio.mQuestSurvey.SurveyFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.core.mese.util.DateTimeUtilExt;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.SurveyFixture;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContinuePausedQuestioningTest {

    @Before
    public void setUp() throws Exception {
        // Binds MQuest to a fresh app before the fixture stores anything, so the fixture writes
        // into this test's app.
        MQuest.getInstance(AppTestSupport.freshApp());
        SurveyFixture.storeQuestionnaire("Survey1");
        SurveyFixture.storeTask("T1", "Survey1");
    }

    /** Chooses the task in the list of ShowPausedQnnaires started by the start screen. */
    private ShowPausedQnnaires chooseTaskOnTheStartScreen() {
        MQuestInitializeActivity start = Robolectric.buildActivity(MQuestInitializeActivity.class).setup().get();
        LinearLayout commands = start.findViewById(R.id.start_screen_commands);
        ((Button) commands.getChildAt(0)).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        ShowPausedQnnaires tasks = Robolectric.buildActivity(ShowPausedQnnaires.class, intent).setup().get();
        ListView list = tasks.findViewById(R.id.management_list);
        // Row 0 is T1 when T1 has a paused result. Without one the list is empty and nothing gets
        // checked.
        list.setItemChecked(0, true);
        tasks.findViewById(R.id.management_ok).performClick();
        return tasks;
    }

    /**
     * The intent is kept in a one-element array because the lambda must assign it.
     * getNextStartedActivity hands out each intent once, so the value seen by the condition must
     * be kept.
     */
    private static QuestionActivity questionScreen(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(QuestionActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(QuestionActivity.class, started[0]).setup().get();
    }

    @Test
    public void theOnlyPausedQuestioningContinuesAtItsQuestion() throws Exception {
        // Result 5 is paused at time 1000L. Its last argument 2 goes with the second choice (index
        // 1) being checked below.
        SurveyFixture.storePausedResult("Survey1", "T1", 5, 1000L, 2);

        QuestionActivity question = questionScreen(chooseTaskOnTheStartScreen());

        // The question comes back in the stored questionnaire's German text, with the saved answer
        // restored.
        assertEquals("Wie alt?", ((TextView) question.findViewById(R.id.qntype_text)).getText().toString());
        ListView choices = question.findViewById(R.id.qntype_choices);
        assertEquals("alt", choices.getAdapter().getItem(1));
        assertTrue(choices.isItemChecked(1));
        // Exactly one choice is checked, so the saved answer was not added to a default choice.
        assertEquals(1, choices.getCheckedItemCount());
    }

    @Test
    public void severalPausedQuestioningsAreOfferedSortedAndTheChosenOneContinues() throws Exception {
        // Result 5 has the later time and result 6 the earlier one. The choice list is ordered by
        // time, so result 6 comes first.
        SurveyFixture.storePausedResult("Survey1", "T1", 5, 2000000000000L, 2);
        SurveyFixture.storePausedResult("Survey1", "T1", 6, 1000000000000L, 1);
        ShowPausedQnnaires tasks = chooseTaskOnTheStartScreen();

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // the first one started is ShowPausedQnnaires itself
        waitFor(() -> (started[0] = shadowOf(tasks).getNextStartedActivityForResult()) != null && started[0].requestCode == 209);
        ShadowActivity.IntentForResult forResult = started[0];
        assertEquals(209, forResult.requestCode);
        // The expected labels are made with the same formatter, so the check does not depend on
        // the date format.
        String first = DateTimeUtilExt.date2String(1000000000000L);
        assertArrayEquals(new String[]{first, DateTimeUtilExt.date2String(2000000000000L)},
                forResult.intent.getStringArrayExtra(ShowPausedQnings.PAUSED_QNINGS));

        ShowPausedQnings qnings = Robolectric.buildActivity(ShowPausedQnings.class, forResult.intent).setup().get();
        ((ListView) qnings.findViewById(R.id.management_list)).setItemChecked(0, true);
        qnings.findViewById(R.id.management_ok).performClick();
        QuestionActivity question = questionScreen(qnings);

        assertTrue(((ListView) question.findViewById(R.id.qntype_choices)).isItemChecked(0));
        // Choosing a result also finishes the choice screen.
        assertTrue(qnings.isFinishing());
    }

    @Test
    public void cancellingTheChoiceOfPausedQuestioningsReturns508() throws Exception {
        // Built straight from an intent with two made-up labels, so no stored result is needed to
        // test cancelling.
        Intent intent = new Intent().putExtra(ShowPausedQnings.TASK, "T1")
                .putExtra(ShowPausedQnings.PAUSED_QNINGS, new String[]{"a", "b"});
        ShowPausedQnings qnings = Robolectric.buildActivity(ShowPausedQnings.class, intent).setup().get();
        qnings.findViewById(R.id.management_cancel).performClick();

        assertEquals(508, shadowOf(qnings).getResultCode());
        assertTrue(qnings.isFinishing());
    }

    @Test
    public void withoutPausedQuestioningsOrTaskADialogTellsWhy() throws Exception {
        // No paused result is stored here, so the task list is empty and no dialog appears.
        chooseTaskOnTheStartScreen();
        // the list of tasks with paused questionings is empty: nothing is chosen
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Explicit tasks: T1 exists but has no paused result, and "unknown" is no stored task.
        // Each is confirmed in turn.
        ShowPausedQnnaires tasks = Robolectric.buildActivity(ShowPausedQnnaires.class,
                new Intent().putExtra(ShowPausedQnnaires.TASKS, new String[]{"T1", "unknown"})).setup().get();
        ListView list = tasks.findViewById(R.id.management_list);
        list.setItemChecked(0, true);
        tasks.findViewById(R.id.management_ok).performClick();
        waitFor(() -> "No paused questionings".equals(latestDialogTitle()));

        list.setItemChecked(1, true);
        tasks.findViewById(R.id.management_ok).performClick();
        waitFor(() -> "Error".equals(latestDialogTitle()));
    }

    /**
     * Turns the CharSequence title into a String for the equals checks in the waits.
     */
    private static String latestDialogTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
