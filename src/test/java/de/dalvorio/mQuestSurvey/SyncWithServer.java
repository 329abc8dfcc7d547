/*
 * Runs the app's server calls one after another against a live server and prints each outcome. The
 * order is: test the connection, list the questionnaires, load one, store a completed result and
 * upload it, upload the log, then sync the client. The gateway settings are written before any
 * call, and the result is stored together with a result set that lists it as completed before
 * syncResults is called.
 */
package de.dalvorio.mQuestSurvey;

import android.provider.Settings;

import de.dalvorio.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.base.businesslogic.MQuestClientSyncBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuestSurvey.context.MQuest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/**
 * Runs the server calls of the app against a running replacement sync server (README:
 * mvn -q test -Dtest=SyncWithServer -Dsync.port=9100) with the settings gateway 127.0.0.1, the
 * port, mandator demo, user interviewer, password secret, and prints what each call did.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncWithServer {

    @Test
    public void run() throws Exception {
        MQuest.getInstance(AppTestSupport.freshApp());
        // Gives the device a fixed Android ID, so it identifies itself the same way on every run.
        Settings.Secure.putString(MQuest.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        IMQuestPropertiesDAO settings = AppTestSupport.properties();
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
        // The port comes from the sync.port system property and defaults to 9100.
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, System.getProperty("sync.port", "9100"), true);
        settings.setMandator("demo");
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "interviewer", true);
        // The password is kept in the encrypted form the settings use. SyncWireEncodingTest shows
        // how that form becomes the hex string sent on the wire.
        settings.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt("secret"), true);
        IMQuestClientSyncBD bd = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();

        MQuestClientSyncBL.testSyncConnection(5000);
        System.out.println("testSyncConnection: ok");
        for (QuestionnaireTransferObject qnnaire : bd.listQuestionnaires()) {
            System.out.println("listQuestionnaires: " + qnnaire.getName() + " V" + qnnaire.getVersion());
        }
        // "demo_survey" has to be one of the questionnaires the server offers.
        bd.loadQuestionnaire("demo_survey");
        System.out.println("loadQuestionnaire: on the device " + String.join(", ",
                AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaireList()));

        // a completed questioning: the answer to question 30
        IResultsDAO results = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        BResponse response = new BResponse();
        response.setQuestionId(30);
        response.setResponseText("Markthalle");
        Hashtable responseIds = new Hashtable();
        // The response is stored first, and its returned id is mapped to question 30.
        responseIds.put(30, results.storeResponse("demo_survey", -1, response));
        BResult result = new BResult();
        result.setPersistId(1);
        result.setInterviewer("interviewer");
        result.setResponseIds(responseIds);
        result.setCorrespondingTaskId("generated_demo_survey");
        results.storeResult(result, "demo_survey");
        IBResults set = results.getResults("demo_survey");
        // The set then lists only result 1, replacing any ids it held, and marks it completed.
        set.setResultIds(new int[] {1});
        set.getResultsStates().put(1, ResultsInformationBL.STATE_COMPLETED);
        results.storeResults(set);
        bd.syncResults("demo_survey", false);
        System.out.println("syncResults: results left on the device: "
                + new ResultsInformationBL(null, "demo_survey").getAllResultIdList().length);

        bd.syncLog();
        System.out.println("syncLog: ok");
        // Returns a message with a title and a body, both printed.
        IMessage message = bd.syncMQuestClient(null);
        System.out.println("syncMQuestClient: " + message.getTitle() + "\n" + message.getMessage());
    }
}
