/*
 * Runs sync sessions of MQuestClientSyncProxySocketImpl from the stored settings against the
 * server of SyncServerRule and checks how failures turn into localized exceptions or sync
 * messages. Each test changes one thing, the password, user, port or offered steps, and then calls
 * the business delegate, MQuestClientSyncBL or the proxy directly.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.MQuestClientSyncBL;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.stubs.server.SyncServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Sync sessions of MQuestClientSyncProxySocketImpl (through SocketAdaptorProxy) from the stored
 * settings against the replacement sync server, and how their failures reach the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketAdaptorProxyTest {

    @Rule
    public SyncServerRule server = new SyncServerRule();

    private IMQuestClientSyncBD bd() {
        return MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
    }

    @Test
    public void rightPasswordOpensASession() throws Exception {
        // The test passes as long as no exception comes back.
        MQuestClientSyncBL.testSyncConnection(5000);
    }

    @Test
    public void wrongPasswordGivesTheLocalizedLoginError() throws Exception {
        // Sets the rule's password to wrong, so the login no longer matches.
        server.setPassword("wrong");
        try {
            bd().listQuestionnaires();
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("INCORRECT_PWD_MSG"), e.getMessage());
            assertEquals(2019, e.getErrorCode());
        }
        // syncMQuestClient does not throw on the same failure; it returns a message of type 1 that
        // carries code 2019 and the password text.
        IMessage message = bd().syncMQuestClient(null);
        assertEquals(1, message.getMessageType());
        assertEquals(2019, message.getErrorCode());
        assertTrue(message.getMessage(), message.getMessage().contains(I18NTexts.getI18NText("INCORRECT_PWD_MSG")));

        // Storing an unknown gateway user gives the unknown-user text instead.
        server.settings.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "nobody", true);
        try {
            bd().syncLog();
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("UNKOWN_USER_MSG"), e.getMessage());
        }
    }

    @Test
    public void unreachablePortGivesTheLocalizedConnectionError() throws Exception {
        // Binds port 0 to get a free local port and closes it again, so nothing listens there when
        // the sync connects.
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = probe.getLocalPort();
        }
        // The free port becomes the gateway port in the stored settings.
        server.settings.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(closedPort), true);
        try {
            MQuestClientSyncBL.testSyncConnection(5000);
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("CONNECTION_ERROR_TITLE"), e.getTitle());
            assertEquals(I18NTexts.getI18NText("CONNECTION_ERROR_MSG"), e.getMessage());
            assertEquals(9001, e.getErrorCode());
        }
        // loadQuestionnaire fails with the same connection text.
        try {
            bd().loadQuestionnaire("demo_survey");
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("CONNECTION_ERROR_MSG"), e.getMessage());
        }
    }

    @Test
    public void aStepTheServerDoesNotOfferMakesTheSyncPartlySuccessful() throws Exception {
        // Appends notSupported=SYNC_TASKS to the server's properties, so the server refuses that
        // one step.
        try (Writer w = new FileWriter(server.data + "/server.properties", true)) {
            w.write("notSupported=SYNC_TASKS\n");
        }
        TaskTransferObject task = new TaskTransferObject();
        task.setId("T-1001");
        task.setQuestionnaireName("demo_survey");
        AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeOrUpdateTask(task);
        IMessage message = bd().syncMQuestClient(null);

        // Type 3 with a message that starts with the partial-success text and names the refused
        // step.
        assertEquals(message.getMessage(), 3, message.getMessageType());
        assertTrue(message.getMessage(), message.getMessage().startsWith(I18NTexts.getI18NText("SYNC_LOG_PARTIAL_SUCCESS_ENTRIES")));
        assertTrue(message.getMessage(), message.getMessage().contains("The server does not offer this step.\n"));
    }

    @Test
    public void aMediaFileThatIsGoneIsNotSentAndTheNextOneIs() throws Exception {
        // Only the second file is written; the first exists only as a name.
        MediaData gone = new MediaData();
        gone.fileName = new File(MQuest.getContext().getFilesDir(), "demo_survey-shops-7.3gp").getPath();
        MediaData present = new MediaData();
        present.fileName = new File(MQuest.getContext().getFilesDir(), "demo_survey-shops-8.3gp").getPath();
        Files.write(new File(present.fileName).toPath(), new byte[] {1, 2, 3});
        MQuestClientSyncProxySocketImpl proxy = new MQuestClientSyncProxySocketImpl();
        // initSync opens the session before syncMedia, and syncDone ends it after.
        proxy.initSync(server.settings, "device-1", 5000);
        Vector synced = new Vector();
        // The missing file is skipped without aborting, and the present one is sent and added to
        // synced.
        proxy.syncMedia("demo_survey", new MediaData[] {gone, present}, synced, null);
        proxy.syncDone();

        assertEquals(1, synced.size());
        assertEquals(3, server.received("media/demo_survey/demo_survey-shops-8.3gp").length());
    }
}
