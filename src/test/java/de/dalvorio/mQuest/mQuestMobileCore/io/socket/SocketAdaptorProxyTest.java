package de.dalvorio.mQuest.mQuestMobileCore.io.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalvorio.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.CXNetException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.AppTestSupport;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.stubs.server.SyncStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Opens sync sessions the way MQuestClientSyncProxySocketImpl.initSync does, from the stored
 * settings, against the replacement sync server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketAdaptorProxyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SyncStubServer server;
    private IMQuestPropertiesDAO dao;

    /** the session part of MQuestClientSyncProxySocketImpl */
    static class Session extends SocketAdaptorProxy {

        void initSync(IMQuestPropertiesDAO propDAO, String deviceId) throws MQuestServiceException {
            try {
                initSocketConnection(propDAO.getServiceGatewayHost(), propDAO.getServiceGatewayPort(), propDAO.isSSLEnabled(),
                        propDAO.getMandator(), propDAO.getServiceGatewayUser(), propDAO.getServiceGatewayPassword(),
                        "de.dalvorio.mQuest.services.MQuestClientSyncBDProxyAdaptor", "StreamIO", 5000, false);
                dout.writeUTF(deviceId);
                checkResponse();
            } catch (CXNetException ecx) {
                throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
            } catch (IOException ioe) {
                throw MQuestServiceExceptionHandler.handleCxNetException(9003, -1, null, -1);
            }
        }

        long command(String name) throws IOException {
            dout.writeUTF(name);
            checkResponse();
            return "SYNC_TIME".equals(name) ? din.readLong() : 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        MQuest.getInstance(AppTestSupport.freshApp());
        File data = folder.newFolder("data");
        try (Writer w = new FileWriter(new File(data, "users.properties"))) {
            w.write("demo/interviewer=secret\n");
        }
        server = new SyncStubServer(0, data);
        server.start();
        dao = AppTestSupport.properties();
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(server.getPort()), true);
        dao.setMandator("demo");
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "interviewer", true);
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt("secret"), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rightPasswordOpensASession() throws Exception {
        Session session = new Session();
        session.initSync(dao, "device-1");

        long serverTime = session.command("SYNC_TIME");
        assertTrue(Math.abs(System.currentTimeMillis() - serverTime) < 60000);
        try {
            session.command("SYNC_TASKS");
            fail();
        } catch (CXNetException e) {
            // service not supported: the client goes on in the same session
            assertEquals(2003, e.getServerSideExceptionNumber());
            assertFalse(MQuestServiceExceptionHandler.handleCxNetException(e, null, -1).isStopMultipleServiceCall());
        }
        session.command("SYNC_DONE");
        session.closeConnection();
    }

    @Test
    public void wrongPasswordGivesTheLocalizedLoginError() throws Exception {
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt("wrong"), true);
        try {
            new Session().initSync(dao, "device-1");
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("INCORRECT_PWD_MSG"), e.getMessage());
            assertEquals(2019, e.getErrorCode());
        }

        dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "nobody", true);
        try {
            new Session().initSync(dao, "device-1");
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("UNKOWN_USER_MSG"), e.getMessage());
        }
    }

    @Test
    public void unreachablePortGivesTheLocalizedConnectionError() throws Exception {
        int closedPort;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = probe.getLocalPort();
        }
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(closedPort), true);
        try {
            new Session().initSync(dao, "device-1");
            fail();
        } catch (MQuestServiceException e) {
            assertEquals(I18NTexts.getI18NText("CONNECTION_ERROR_TITLE"), e.getTitle());
            assertEquals(I18NTexts.getI18NText("CONNECTION_ERROR_MSG"), e.getMessage());
            assertEquals(9001, e.getErrorCode());
        }
    }
}
