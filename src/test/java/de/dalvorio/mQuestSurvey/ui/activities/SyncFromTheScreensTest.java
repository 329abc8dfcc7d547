/*
 * Tests uploads and the full synchronization started from the start screen, against the stub sync
 * server. setUp loads demo_survey, stores task T1 with one completed result, and builds the start
 * screen. press clicks a start-screen command by index (1 upload, 2 full sync). uploadDemoSurvey
 * walks the upload screen up to the confirmation dialog, while login and loginDialog drive the
 * login dialog that appears when no password is stored. dialogWith polls until the latest dialog
 * shows the expected message, because results arrive only after the work completes.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static de.dalvorio.mQuestSurvey.SurveyFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.SurveyFixture;
import de.dalvorio.stubs.server.SyncServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SyncFromTheScreensTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    private MQuestInitializeActivity start;

    @Before
    public void setUp() throws Exception {
        MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().loadQuestionnaire("demo_survey");
        SurveyFixture.storeTask("T1", "demo_survey");
        // A completed result is what makes demo_survey appear among the uploadable results.
        SurveyFixture.storeResult("demo_survey", "T1", 1, 1000L, 2, ResultsInformationBL.STATE_COMPLETED);
        start = Robolectric.buildActivity(MQuestInitializeActivity.class).setup().get();
    }

    private void press(int startScreenCommand) {
        ((Button) ((LinearLayout) start.findViewById(R.id.start_screen_commands)).getChildAt(startScreenCommand)).performClick();
    }

    /**
     * Polls rather than checks once; it returns the dialog so callers can press its buttons.
     */
    private static AlertDialog dialogWith(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The start screen's upload: choose the questionnaire and confirm. */
    private void uploadDemoSurvey() throws InterruptedException {
        press(1);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // demo_survey is the only questionnaire with uploadable results.
        assertArrayEquals(new String[]{"demo_survey"}, intent.getStringArrayExtra(UploadResults.UPLOADABLE_RESULTS));
        UploadResults upload = Robolectric.buildActivity(UploadResults.class, intent).setup().get();
        ((ListView) upload.findViewById(R.id.management_list)).setItemChecked(0, true);
        upload.findViewById(R.id.management_ok).performClick();
        // The confirmation lists each chosen questionnaire on its own line; the positive button
        // starts the upload.
        dialogWith("Upload the results of these questionnaires?\n\ndemo_survey\n").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog loginDialog() throws InterruptedException {
        // Other dialogs can be the latest, so the wait also requires the login input field and a
        // showing dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.login_dialog_user_input) != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog login(String user, String password) throws InterruptedException {
        AlertDialog dialog = loginDialog();
        ((EditText) dialog.findViewById(R.id.login_dialog_user_input)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_dialog_password_input)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissed so that the next loginDialog wait does not return this same dialog while it is
        // still showing.
        dialog.dismiss();
        return dialog;
    }

    @Test
    public void chosenResultsAreUploaded() throws Exception {
        uploadDemoSurvey();

        dialogWith("The results have been uploaded.");
        // The server keeps one file for each uploaded result of the questionnaire.
        File[] uploaded = server.received("results/demo_survey").listFiles();
        assertEquals(1, uploaded.length);
    }

    @Test
    public void withoutStoredLoginTheLoginDialogComesFirst() throws Exception {
        // An empty stored password makes the upload ask for a login first.
        server.settings.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
        uploadDemoSurvey();

        // An empty password is rejected with a toast, and the dialog comes back.
        login("portal", "");
        waitFor(() -> "Please enter user and password.".equals(ShadowToast.getTextOfLatestToast()));
        // cancelled after an empty entry: the next upload asks for the login again
        loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        uploadDemoSurvey();
        // A wrong password is reported, and the stored password is reset to empty, so the next
        // upload asks again.
        login("portal", "wrong");
        dialogWith("The password is incorrect.");
        waitFor(() -> "".equals(server.settings.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, false)));

        uploadDemoSurvey();
        login("portal", "secret");
        dialogWith("The results have been uploaded.");
        // After a valid login, uploads land in the received area of that user.
        assertTrue(new File(server.data, "received/portal/results/demo_survey").isDirectory());
    }

    @Test
    public void theFullSyncShowsItsMessage() throws Exception {
        press(2);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Synchronization successful".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The success message starts with the upload summary, and one result file reached the
        // server.
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Results uploaded:"));
        assertEquals(1, server.received("results/demo_survey").listFiles().length);
    }
}
