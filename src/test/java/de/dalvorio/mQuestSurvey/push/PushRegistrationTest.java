/*
 * Starts MQuestInitializeActivity against a stub sync server and checks the push registration each
 * start triggers. In the first test the server refuses one attempt and accepts the next. The test
 * then checks the dialog messages, the stored push settings, and the device token in the JSON the
 * server received. The second test shows that a start with push not enabled empties a stored
 * token.
 */
package de.dalvorio.mQuestSurvey.push;

import static de.dalvorio.mQuestSurvey.SurveyFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.stubs.server.SyncServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Supplies the stub server's settings DAO, a password that can be changed between starts, and
     * the files it received.
     */
    @Rule
    public SyncServerRule server = new SyncServerRule();

    /** the app's own signature permission is granted when it is installed */
    @Before
    public void grantPushPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("de.dalvorio.mQuestSurvey.permission.C2D_MESSAGE");
    }

    /**
     * Null until a dialog has been shown; otherwise the message as a string, so waitFor can
     * compare it.
     */
    private static String latestDialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void theStartRegistersForPushAndStoresTheTokenWithTheConfiguration() throws Exception {
        IMQuestPropertiesDAO settings = server.settings;
        settings.setBoolean("push_enabled", true, false);
        // a registration that the server refuses is tried again at the next start
        server.setPassword("wrong");
        // This start ends in the failure dialog; the password is then corrected for the next
        // start.
        Robolectric.buildActivity(MQuestInitializeActivity.class).setup();
        waitFor(() -> "The registration for push notifications failed.".equals(latestDialogMessage()));
        server.setPassword("secret");

        // A second start tries the registration again without any other step.
        Robolectric.buildActivity(MQuestInitializeActivity.class).setup();
        waitFor(() -> "The device is registered for push notifications.".equals(latestDialogMessage()));

        assertFalse(settings.getUTF("push_device_token", true, false).isEmpty());
        assertEquals("interviewer", settings.getUTF("push_user", true, false));
        // The stored host is the stub server's loopback address, not the "localhost" form.
        assertEquals("127.0.0.1", settings.getUTF("push_host", true, false));
        assertEquals("210502", settings.getUTF("push_app_version", true, false));
        // The JSON received for device 1 must carry the same token that was stored.
        String received = new String(Files.readAllBytes(server.received("push/device-1.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(received, received.contains("\"deviceToken\":\"" + settings.getUTF("push_device_token", true, false) + "\""));
    }

    @Test
    public void withPushDisabledTheStartClearsTheToken() throws Exception {
        // The token is put in directly; push_enabled is never set in this test, and the start
        // overwrites the token with an empty string.
        server.settings.setUTF("push_device_token", "old-token", false);

        Robolectric.buildActivity(MQuestInitializeActivity.class).setup();
        waitFor(() -> "".equals(server.settings.getUTF("push_device_token", true, false)));
    }
}
