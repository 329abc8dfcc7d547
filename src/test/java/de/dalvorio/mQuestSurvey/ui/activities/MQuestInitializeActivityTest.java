/*
 * Tests what MQuestInitializeActivity does on start. It shows the start-screen commands and stores
 * global values. It applies configuration from view links, but refuses connection settings while a
 * login session is active. It also runs a one-time migration of old gateway preferences. Each test
 * starts from a fresh app, `start` builds the activity with the given intent through the full
 * lifecycle, and the effects are read back from the properties DAO.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MQuestInitializeActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.freshApp();
    }

    /**
     * The intent decides the path taken: a plain start, or a view link whose query parameters
     * become configuration values.
     */
    private MQuestInitializeActivity start(Intent intent) {
        return Robolectric.buildActivity(MQuestInitializeActivity.class, intent).setup().get();
    }

    @Test
    public void startStoresGlobalVarsAndShowsTheStartScreenCommands() {
        MQuestInitializeActivity activity = start(new Intent(app, MQuestInitializeActivity.class));

        LinearLayout commands = activity.findViewById(R.id.start_screen_commands);
        // The three commands keep this order; other tests press them by index (0 continue, 1
        // upload, 2 sync).
        assertEquals(3, commands.getChildCount());
        assertEquals("Continue paused questioning", ((Button) commands.getChildAt(0)).getText().toString());
        assertEquals("Upload results", ((Button) commands.getChildAt(1)).getText().toString());
        assertEquals("Synchronize", ((Button) commands.getChildAt(2)).getText().toString());

        IMQuestPropertiesDAO dao = AppTestSupport.properties();
        assertEquals("21.5.2", dao.getUTF("ApplicationVersionID", true, true));
        // The device id is generated on start, so only its presence is checked.
        assertNotNull(dao.getUTF("globalVar.DeviceID", true, true));
        // Both the application language and the questioning language are set to the English
        // default.
        assertEquals("en", dao.getApplicationLanguage());
        assertEquals("en", dao.getUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, true, true));
    }

    @Test
    public void configurationLinkIsApplied() {
        // Each query parameter name is a configuration key, here GatewayHost and GatewayPort.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("decluetecmquestsurvey://configuration?GatewayHost=localhost&GatewayPort=9100")));

        assertEquals("localhost", AppTestSupport.properties().getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
        assertEquals("9100", AppTestSupport.properties().getUTF(MQuestConfigurationKeys.GATEWAY_PORT, true, true));
    }

    @Test
    public void httpConfigurationLinkIsApplied() {
        // The first https link comes from a host that is not accepted, so nothing is stored. The
        // second link, from another host, has its parameter applied.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://any.host/app/cfg/decluetecmquestsurvey?GatewayHost=any.host")));
        assertNull(AppTestSupport.properties().getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));

        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/cfg/decluetecmquestsurvey?UploadResultsAfterQning=true")));

        assertEquals("true", AppTestSupport.properties().getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, true));
    }

    @Test
    public void connectionSettingsAreRefusedWhileALoginSessionIsActive() {
        // A refresh token that expires a minute from now counts as an active login session.
        app.getSharedPreferences(Authenticathor.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Authenticathor.REFRESH_TOKEN, "token")
                .putLong(Authenticathor.REFRESH_EXPIRES_AT, System.currentTimeMillis() + 60000).commit();
        // A link carrying a connection setting is refused during the session, so the gateway host
        // stays unset.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("decluetecmquestsurvey://configuration?GatewayHost=other")));

        assertNull(AppTestSupport.properties().getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
        // The gateway user counts as a connection setting and is refused. AutomaticReadOut is
        // applied despite the session, and a null map is reported as invalid.
        assertEquals(MQuestConfigurationInitializer.CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION,
                MQuestConfigurationInitializer.applyExternalConfiguration(Collections.singletonMap(MQuestConfigurationKeys.GATEWAY_USER, "u"), app));
        assertEquals(MQuestConfigurationInitializer.APP_CONFIG_APPLIED,
                MQuestConfigurationInitializer.applyExternalConfiguration(Collections.singletonMap("AutomaticReadOut", "true"), app));
        assertEquals(MQuestConfigurationInitializer.INVALID_APP_CONFIG, MQuestConfigurationInitializer.applyExternalConfiguration(null, app));
    }

    @Test
    public void oldPreferencesAreMigratedOnce() {
        IMQuestPropertiesDAO dao = MQuest.getInstance(app).getBaseFactory().getMQuestPropertiesDAO();
        // Old-style values are stored under the plain keys, and the migration flag is set so the
        // next start migrates them.
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "gateway", true);
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", true);
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, "9000", true);
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "user", true);
        new MQuestPreferences().setPreferenceValue(app, "mQuestPreferencesMigrationNecessary", true);

        // The migration copies host, port and user to keys with the "socket_" prefix. It then sets
        // the plain port from the protocol, here http to 80, and clears the flag.
        start(new Intent(app, MQuestInitializeActivity.class));

        assertEquals("gateway", dao.getUTF("socket_" + MQuestConfigurationKeys.GATEWAY_HOST, true, true));
        assertEquals("9000", dao.getUTF("socket_" + MQuestConfigurationKeys.GATEWAY_PORT, true, true));
        assertEquals("user", dao.getUTF("socket_" + MQuestConfigurationKeys.GATEWAY_USER, true, true));
        assertEquals("80", dao.getUTF(MQuestConfigurationKeys.GATEWAY_PORT, true, true));
        assertFalse(new MQuestPreferences().getPreferenceValue(app, "mQuestPreferencesMigrationNecessary", true));

        // another protocol than http means https
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "https", true);
        new MQuestPreferences().setPreferenceValue(app, "mQuestPreferencesMigrationNecessary", true);
        start(new Intent(app, MQuestInitializeActivity.class));
        assertEquals("443", dao.getUTF(MQuestConfigurationKeys.GATEWAY_PORT, true, true));
        assertEquals("80", dao.getUTF("socket_" + MQuestConfigurationKeys.GATEWAY_PORT, true, true));
    }
}
