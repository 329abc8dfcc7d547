/*
 * Checks how the manning values of a stop (one number per count category) are entered, parsed,
 * stored and synchronized for a traffic questionnaire. setUp appends element properties to the
 * stub server's demo_survey questionnaire, which makes it a traffic questionnaire with three
 * manning categories. It then loads the questionnaire, stores task T1 with a paused result, and
 * continues that result, so `question` is a live QuestionActivity for both tests. The first test
 * goes from EditManningCommand through ManningActivity to the stored ride, and then to its upload
 * by the start screen's full sync. The second test calls StoreManningCommand directly to pin down
 * how texts are parsed and how each stop is stored.
 */
package de.dalvorio.mQuestSurvey.traffic;

import static de.dalvorio.mQuestSurvey.SurveyFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.dalvorio.json.JSONObject;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.SurveyFixture;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.EditManningCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.StoreManningCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionActivity;
import de.dalvorio.mQuestSurvey.ui.activities.SurveyStarter;
import de.dalvorio.stubs.server.SyncServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

/** Manning values of a stop entered during a questioning of a traffic questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class ManningTest {

    /**
     * Stub sync server whose data directory setUp edits and whose received area holds the uploaded
     * rides.
     */
    @Rule
    public SyncServerRule server = new SyncServerRule();

    /**
     * Kept as a field because the first test later presses its full sync command.
     */
    private MQuestInitializeActivity start;
    private QuestionActivity question;

    @Before
    public void setUp() throws Exception {
        // demo_survey of the server becomes a traffic questionnaire with three count categories a stop
        Files.write(new File(server.data, "questionnaires/demo_survey/questionnaire.properties").toPath(),
                "\nelementProperties=product_name=traffic\\nmanning_categories=3\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // Runs after the append, so the questionnaire that is loaded carries the traffic
        // properties.
        MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().loadQuestionnaire("demo_survey");
        SurveyFixture.storeTask("T1", "demo_survey");
        // Paused result 1 of task T1 is what continueSurvey below resumes.
        SurveyFixture.storePausedResult("demo_survey", "T1", 1, 1000L, 2);
        start = Robolectric.buildActivity(MQuestInitializeActivity.class).setup().get();
        SurveyStarter.instance().continueSurvey("T1", 1, "demo_survey", start, false);
        // The start screen's next started intent is the question screen that continueSurvey asked
        // for; building it runs the full lifecycle.
        question = Robolectric.buildActivity(QuestionActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * Looked up on each call rather than cached, so every poll reads the current DAO.
     */
    private static ICountDataDAO counts() {
        return AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
    }

    @Test
    public void manningValuesAreStoredAndSentWithTheRide() throws Exception {
        // Stop index 1 is the stop whose values and counts are checked below.
        new EditManningCommand(question, 1, 2).execute();
        Intent intent = shadowOf(question).getNextStartedActivity();
        assertEquals(ManningActivity.class.getName(), intent.getComponent().getClassName());
        ManningActivity manning = Robolectric.buildActivity(ManningActivity.class, intent).setup().get();
        LinearLayout fields = manning.findViewById(R.id.manning_fields);
        // One EditText per category, three because the properties set manning_categories=3.
        assertEquals(3, fields.getChildCount());
        assertTrue(fields.getChildAt(2).isFocused());
        ((EditText) fields.getChildAt(0)).setText("3");
        ((EditText) fields.getChildAt(2)).setText("x");
        manning.findViewById(R.id.manning_save).performClick();

        // Storing finishes later, so the test polls until one ride exists with three count rows,
        // one per category.
        waitFor(() -> counts().getAllRides("demo_survey").size() == 1
                && counts().getCounts(((IRide) counts().getAllRides("demo_survey").get(0)).getUniqueRideID()).size() == 3);
        assertArrayEquals(new int[]{3, -1, -1}, CountController.getInstance(question).getManningValues(1));

        // the full sync from the start screen uploads the ride and removes it from the device
        ((Button) ((LinearLayout) start.findViewById(R.id.start_screen_commands)).getChildAt(2)).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Synchronization successful".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        File[] rides = server.received("rides").listFiles();
        assertEquals(1, rides.length);
        List<String> lines = Files.readAllLines(rides[0].toPath(), StandardCharsets.UTF_8);
        assertEquals(4, lines.size());
        JSONObject ride = new JSONObject(lines.get(0));
        assertEquals("demo_survey", ride.getString("qnnaireName"));
        // A positive serverSideID shows that the server assigned the ride an id.
        assertTrue(ride.optLong("serverSideID", 0) > 0);
        for (int i = 0; i < 3; i++) {
            JSONObject count = new JSONObject(lines.get(i + 1));
            assertEquals(ride.getString("uniqueRideID"), count.getString("uniqueRideID"));
            assertEquals(1, count.getInt("stopIdx"));
            assertEquals(i, count.getInt("categoryIdx"));
            // Category 0 carries the entered 3, and the other categories carry -1, the same values
            // as stored on the device.
            assertEquals(i == 0 ? 3 : -1, count.getInt("value"));
        }
        // After a successful sync the ride is no longer on the device.
        assertEquals(0, counts().getAllRides("demo_survey").size());
    }

    @Test
    public void enteredTextsBecomeNumbersAndAStopIsStoredAnew() throws Exception {
        // Stop 0 is stored twice, and the second store replaces all of the first: "-2" stays a
        // negative number, while " 7" and null become -1, giving [-2, -1, -1].
        new StoreManningCommand(question, 0, new String[]{"5", "6", "7"}).execute();
        new StoreManningCommand(question, 0, new String[]{"-2", " 7", null}).execute();
        // The empty text for stop 4 becomes -1, so the result is [0, 12, -1]. Stop 2 is never
        // stored and reads as all -1.
        new StoreManningCommand(question, 4, new String[]{"0", "12", ""}).execute();

        CountController controller = CountController.getInstance(question);
        assertArrayEquals(new int[]{-2, -1, -1}, controller.getManningValues(0));
        assertArrayEquals(new int[]{0, 12, -1}, controller.getManningValues(4));
        assertArrayEquals(new int[]{-1, -1, -1}, controller.getManningValues(2));
        // All three stores go into one ride, not one ride per store.
        assertEquals(1, counts().getAllRides("demo_survey").size());
        // The first log entry of the command records a text that could not be parsed, together
        // with its NumberFormatException.
        ShadowLog.LogItem invalid = ShadowLog.getLogsForTag("StoreManningCommand").get(0);
        assertEquals("Invalid value in manning dialog", invalid.msg);
        assertTrue(invalid.throwable instanceof NumberFormatException);
    }
}
