/*
 * Runs the sync business delegate against the server that SyncServerRule starts for each test,
 * then checks both the files the server received and the DAOs on the device. The tests load
 * questionnaires, store results and tasks through the DAOs from the questioning factory, call one
 * delegate method, and then read the uploads with server.received, the server's files under
 * server.data and its settings. storeResult builds a result with two answers the way a questioning
 * would, so uploads have content to check. Several tests depend on the server data offering
 * demo_products and demo_survey.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.MediaEnvAdaptorInterface;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.mQuestMobileCore.io.socket.SocketAdaptorProxy;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.stubs.server.SyncServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

/**
 * Jobs 7, 9 and 10: the server calls of the sync business delegate against the replacement sync
 * server, each with what it changes on the server and on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MQuestClientSyncBDImplTest {

    /**
     * The rule wraps setUp as well as each test, so setUp runs after the server is up.
     */
    @Rule
    public SyncServerRule server = new SyncServerRule();

    private IMQuestClientSyncBD bd;
    private IQuestionnaireDAO qnnaires;
    private IResultsDAO results;
    private ITaskDAO tasks;

    @Before
    public void setUp() {
        bd = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
        AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
        qnnaires = factory.getQnnaireDAO();
        results = factory.getResultsDAO();
        tasks = factory.getTaskDAO();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** a result of task T-1001 in the state with its answer to question 20 (choice 1) and 30 (a text) */
    private int storeCompletedResult(int state) {
        return storeResult("demo_survey", "T-1001", state);
    }

    /**
     * Stores a result with answers to questions 20 and 30 and lists it in the questionnaire's
     * results set with the given state. Responses go in first because the result only points at
     * them by the ids storeResponse returns.
     */
    private int storeResult(String qnnaire, String taskId, int state) {
        // The new id is the count of listed results plus one: with two results listed the next is
        // 3.
        int resultId = results.getResults(qnnaire).getResultIds().length + 1;
        Hashtable responseIds = new Hashtable();
        for (int question : new int[] {20, 30}) {
            BResponse response = new BResponse();
            response.setQuestionId(question);
            // Question 20 gets choice 1 selected, question 30 a text holding the result id, so
            // each upload can be traced to its result.
            if (question == 20) {
                BChoiceAnswer choice = new BChoiceAnswer();
                choice.setChoiceAnswerId(1);
                choice.setQuestionId(20);
                choice.setSelected(true);
                response.setSelectedChoices(new IChoice[] {choice});
            } else {
                response.setResponseText("Markthalle " + resultId);
            }
            // Keyed by question id so the result can find the stored response for each question.
            responseIds.put(question, results.storeResponse(qnnaire, -1, response));
        }
        BResult result = new BResult();
        result.setPersistId(resultId);
        result.setInterviewer("interviewer");
        result.setResultSequence(new int[] {20, 30});
        result.setResponseIds(responseIds);
        result.setCorrespondingTaskId(taskId);
        results.storeResult(result, qnnaire);
        IBResults set = results.getResults(qnnaire);
        // Copies the listed ids into an array one longer and puts the new id last, e.g. {1, 2}
        // becomes {1, 2, 3}; the state map gets the same id.
        int[] ids = new int[set.getResultIds().length + 1];
        System.arraycopy(set.getResultIds(), 0, ids, 0, ids.length - 1);
        ids[ids.length - 1] = resultId;
        set.setResultIds(ids);
        set.getResultsStates().put(resultId, state);
        results.storeResults(set);
        return resultId;
    }

    @Test
    public void listAndLoadQuestionnaire() throws Exception {
        QuestionnaireTransferObject[] list = bd.listQuestionnaires();
        assertEquals(2, list.length);
        assertEquals("demo_products", list[0].getName());
        assertEquals(3, list[0].getVersion());
        assertEquals("demo_survey", list[1].getName());

        // Loading fetches the questionnaire in each of its languages, its attachments, a generated
        // task and its quotas, all checked below.
        bd.loadQuestionnaire("demo_survey");

        BQuestionnaire en = (BQuestionnaire) qnnaires.getQuestionnaire("demo_survey", "en");
        assertEquals("Household survey", en.getQuestionnairedesc());
        assertArrayEquals(new String[] {"de", "en"}, en.getLanguages());
        BQuestion q = (BQuestion) qnnaires.getQuestion(10, qnnaires.getQuestionnaire("demo_survey", "de"));
        assertTrue(q.getHelp().startsWith("Zählen Sie"));
        assertEquals(1, q.getHelpImageId());
        // The help image is copied under mqAttach/<questionnaire> in the app's files directory,
        // byte for byte equal to the server's attachment.
        File image = new File(MQuest.getContext().getFilesDir(), "mqAttach/demo_survey/1.png");
        assertArrayEquals(Files.readAllBytes(new File(server.data, "questionnaires/demo_survey/attachments/1.png").toPath()),
                Files.readAllBytes(image.toPath()));
        // a task for the questionnaire, and its quotas
        assertEquals("Haushaltsbefragung", tasks.getTaskById("generated_demo_survey", null).getName());
        assertEquals(Integer.valueOf(50), server.settings.getQuotaVarValue("demo_survey", "quota_female"));
    }

    @Test
    public void syncResultsUploadsTheCompletedResultsWithTheirMediaAndSyncResultOneResult() throws Exception {
        // The questionnaire and the task T-1001 that the stored results name are set up on the
        // device first.
        bd.loadQuestionnaire("demo_survey");
        TaskTransferObject task = new TaskTransferObject();
        task.setId("T-1001");
        task.setQuestionnaireName("demo_survey");
        tasks.storeOrUpdateTask(task);
        // Three results in storing order: completed, paused, and a completed one that gets a
        // recording.
        int first = storeCompletedResult(ResultsInformationBL.STATE_COMPLETED);
        int paused = storeCompletedResult(ResultsInformationBL.STATE_PAUSED);
        int withMedia = storeCompletedResult(ResultsInformationBL.STATE_COMPLETED);
        MediaEnvAdaptorInterface media = AbstractEnvAdaptorFactory.getMediaAdapter();
        // Asks the media adapter for the recording name of this result; the three bytes written
        // make a file whose size the server copy must match.
        String recording = media.getPossibleMediaFileName("demo_survey", "shops", withMedia, true, 12, 0);
        File recorded = new File(media.getMediaStorage(), recording);
        recorded.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The link uses the name without its extension.
        media.linkMediaToTask(recording.substring(0, recording.lastIndexOf('.')), "T-1001");

        // With false, only completed results go up: the first and the recorded one become result-1
        // and result-2, and the paused one stays.
        bd.syncResults("demo_survey", false);

        String uploaded = read(server.received("results/demo_survey/result-1.txt"));
        assertTrue(uploaded, uploaded.contains("response.20.choices=1\n"));
        assertTrue(uploaded, uploaded.contains("response.30.text=Markthalle " + first + "\n"));
        assertTrue(uploaded, uploaded.contains("globalVars=[T-1001]\n"));
        assertTrue(read(server.received("results/demo_survey/result-2.txt")).contains("Markthalle " + withMedia));
        // renamed to the server's id of its result
        String mediaName = recording.replace(withMedia + "!", "2");
        assertEquals(3, server.received("media/demo_survey/" + mediaName).length());
        // The uploaded recording is deleted on the device, and uploaded results are removed from
        // the set and from storage.
        assertFalse(recorded.exists());
        assertArrayEquals(new int[] {paused}, results.getResults("demo_survey").getResultIds());
        assertNull(results.getResult("demo_survey", first));

        // syncResult uploads a single result, even a paused one, as result-3.
        bd.syncResult("demo_survey", paused);

        assertTrue(read(server.received("results/demo_survey/result-3.txt")).contains("Markthalle " + paused));
        assertEquals(0, new ResultsInformationBL(null, "demo_survey").getAllResultIdList().length);
        // The result is gone after its upload, so a second call fails with the message checked
        // below.
        try {
            bd.syncResult("demo_survey", paused);
            fail("a result that is not there is no upload");
        } catch (MQuestServiceException e) {
            assertEquals("The questioning cannot be started. (2080)", e.getMessage());
        }

        // nothing left to upload: the questionnaire may go with its attachments
        bd.syncResults("demo_survey", true);
        assertEquals(0, qnnaires.getQuestionnaireList().length);
        assertFalse(new File(MQuest.getContext().getFilesDir(), "mqAttach/demo_survey/1.png").exists());
    }

    @Test
    public void pendingMediaAndTheClientLogReachTheServer() throws Exception {
        bd.loadQuestionnaire("demo_survey");
        // A recording in media storage that this test links to no task or result, left for
        // syncNotSynchronizedMediaFiles to send.
        File pending = new File(AbstractEnvAdaptorFactory.getMediaAdapter().getMediaStorage(), "demo_survey-shops-7.3gp");
        pending.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pending)) {
            out.write(new byte[] {4, 5});
        }
        // Set through server.settings and expected back as the line vendor=dalvorio in the
        // uploaded log.
        server.settings.setGlobalVarValue("vendor", "dalvorio");

        // With nulls for both arguments the pending file still ends up under media/demo_survey on
        // the server and is deleted locally.
        bd.syncNotSynchronizedMediaFiles(null, null);
        bd.syncLog();

        assertEquals(2, server.received("media/demo_survey/demo_survey-shops-7.3gp").length());
        assertFalse(pending.exists());
        File[] logs = server.received("logs").listFiles();
        // syncLog sends exactly one log file, whose header lists version, device id and
        // interviewer.
        assertEquals(1, logs.length);
        String log = read(logs[0]);
        assertTrue(log, log.startsWith("21.5.2 - 2022-04-07 17:53\nNative DeviceId:device-1\nInterviewer:interviewer\n"));
        assertTrue(log, log.contains("vendor=dalvorio\n"));
    }

    @Test
    public void fullSyncSendsRejectedTasksLoadsTasksWithTheirQuestionnairesAndUploadsReviews() throws Exception {
        TaskTransferObject rejected = new TaskTransferObject();
        rejected.setId("T-1002");
        rejected.setName("Fruit test market hall");
        rejected.setQuestionnaireName("demo_products");
        // Status 3 sends the task id to rejected-tasks.txt and status 6 to expired-tasks.txt, both
        // checked after the sync.
        rejected.setStatus(3);
        tasks.storeOrUpdateTask(rejected);
        TaskTransferObject expired = new TaskTransferObject();
        expired.setId("T-0999");
        expired.setName("Fruit test station");
        expired.setQuestionnaireName("demo_products");
        expired.setStatus(6);
        tasks.storeOrUpdateTask(expired);
        // Seeds an attachment on the server so the first sync downloads old notes; changing it
        // later shows that the next sync fetches it again.
        File notes = new File(server.data, "questionnaires/demo_survey/attachments/notes.txt");
        Files.write(notes.toPath(), "old notes".getBytes(StandardCharsets.UTF_8));
        ReviewTO review = new ReviewTO();
        // Local result 4 maps to server result 17; the uploaded JSON must carry 17.
        review.setResultPersistId(4);
        review.setServersideResultId(17);
        review.setQuestionnaireName("demo_survey");
        review.setReview("well done");
        IReviewDAO reviews = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();
        reviews.storeOrUpdateReview(review);
        // Collects every wait label the sync reports, each followed by |, so the last label can be
        // checked.
        final StringBuffer labels = new StringBuffer();
        IProgressCallbackClient progress = new IProgressCallbackClient() {
            public String getWaitLabel() {
                return "";
            }

            public void setWaitLabel(String label) {
                labels.append(label).append('|');
            }
        };

        // An error logged before the sync, which the sync must upload and then clear.
        AbstractLoggingAdaptorFactory.getLoggingAdaptor("Test").error("disk full");

        IMessage message = bd.syncMQuestClient(progress);

        // The message text serves as the failure message, so a failed assertion shows what the
        // sync reported.
        assertEquals(message.getMessage(), 4, message.getMessageType());
        // the error log went up with the sync and is cleared on the device
        assertTrue(read(server.received("logs").listFiles()[0]).contains("Test: disk full\n"));
        assertTrue(AbstractEnvAdaptorFactory.getInstance().isLogEmpty());
        assertEquals("Synchronization successful", message.getTitle());
        assertTrue(message.getMessage(), message.getMessage().contains("Tasks:\n\u25CF Household survey Musterstraße (new, V1)\n"
                + "\u25CF Fruit test market hall (removed)"));
        assertTrue(message.getMessage(), message.getMessage().contains("Quotas updated:\n\u25CF Household survey Musterstraße"));
        assertEquals("T-1002\n", read(server.received("rejected-tasks.txt")));
        assertEquals("T-0999\n", read(server.received("expired-tasks.txt")));
        assertEquals(read(new File(server.data, "tasks/demo/interviewer/T-1001/route.txt")),
                read(new File(MQuest.getContext().getFilesDir(), "mqAttach/demo_survey/T-1001/route.txt")));
        assertTrue(read(server.received("reviews.json")).contains("\"resultId\":17"));
        // Uploaded reviews are no longer offered for sync.
        assertEquals(0, reviews.getSyncableReviewData().length);
        IBTask task = tasks.getTaskById("T-1001", null);
        assertEquals(1, task.getVersion());
        // The rejected task is removed on the device, and only demo_survey is left of the
        // questionnaires.
        assertNull(tasks.getTaskById("T-1002", null));
        assertArrayEquals(new String[] {"demo_survey"}, qnnaires.getQuestionnaireList());
        assertEquals(Integer.valueOf(50), server.settings.getQuotaVarValue("demo_survey", "quota_male"));
        assertTrue(labels.toString(), labels.toString().endsWith("Synchronization done|"));

        // nothing changed since
        assertEquals("Nothing had to be synchronized.", bd.syncMQuestClient(null).getMessage());

        Files.write(notes.toPath(), "new notes".getBytes(StandardCharsets.UTF_8));
        // The changed attachment on the server is fetched again and replaces the device copy.
        bd.syncMQuestClient(null);
        assertEquals("new notes", read(new File(MQuest.getContext().getFilesDir(), "mqAttach/demo_survey/notes.txt")));
    }

    @Test
    public void aNewVersionOfAQuestionnaireWithPausedResultsIsAnUpdateConflict() throws Exception {
        // The first sync puts demo_products version 3 on the device, the version still expected at
        // the end.
        bd.syncMQuestClient(null);
        // A paused result of task T-1002 is what makes the new version a conflict.
        storeResult("demo_products", "T-1002", ResultsInformationBL.STATE_PAUSED);
        File definition = new File(server.data, "questionnaires/demo_products/questionnaire.properties");
        // Raises the server's questionnaire version from 3 to 4 by rewriting its properties file.
        Files.write(definition.toPath(), read(definition).replace("version=3", "version=4").getBytes(StandardCharsets.UTF_8));

        IMessage message = bd.syncMQuestClient(null);

        // Type 3 with code 50010: the update is refused, the tasks with paused results are named,
        // and the device keeps version 3.
        assertEquals(3, message.getMessageType());
        assertEquals("Questionnaire not updated", message.getTitle());
        assertEquals(50010, message.getErrorCode());
        assertTrue(message.getMessage(), message.getMessage().contains("Tasks with paused questionings: Fruit test market hall\n"));
        assertEquals("demo_products", message.getString("data_questionnaire_name"));
        assertEquals(3, qnnaires.getQuestionnaire("demo_products", null).getVersion());
        // the sync that stopped at the conflict still ended its session
        Field din = SocketAdaptorProxy.class.getDeclaredField("din");
        din.setAccessible(true);
        assertNull(din.get(MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy()));
    }
}
