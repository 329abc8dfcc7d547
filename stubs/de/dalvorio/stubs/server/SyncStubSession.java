package de.dalvorio.stubs.server;

import de.dalvorio.core.mese.security.CXVernam;
import de.dalvorio.json.JSONArray;
import de.dalvorio.json.JSONException;
import de.dalvorio.json.JSONObject;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuest.mese.persist.RemoteSerializer;
import de.dalvorio.mQuest.mese.persist.ServiceRequestHeaderData;
import de.dalvorio.mQuest.mese.persist.ServiceResponseHeaderData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One connection to the stand-in sync server (see SyncStubServer), the server side of
 * SocketAdaptorProxy and MQuestClientSyncProxySocketImpl:
 * <ol>
 * <li>request header (ServiceRequestHeaderData); answer: response header with 0, or with the
 * login error id (2030 mandator not known, 2018 unknown user, 2019 incorrect password) or 2003
 * (other service) and the connection is closed;</li>
 * <li>device id (UTF); answer: header 0;</li>
 * <li>commands (UTF), each handled by one method of this class registered in COMMANDS, until
 * SYNC_DONE. A command that is not registered is answered with 2003 (service not supported) and
 * the connection is closed, because its payload cannot be read.</li>
 * </ol>
 * To add a command: write a method {@code private void name() throws IOException} that reads
 * exactly what the client writes after the command string, answers with respond(0) (or an error
 * id) and writes the answer data, and register it in COMMANDS.
 */
public class SyncStubSession implements Runnable {

    public static final String SERVICE_IDENTIFIER = "de.dalvorio.mQuest.services.MQuestClientSyncBDProxyAdaptor";

    /** server side error id of a service the server does not offer; the client may go on */
    public static final int SERVICE_NOT_SUPPORTED = 2003;

    private static final int OK = 0;

    /** server side error id of a file (a questionnaire or an attachment) that does not exist */
    public static final int FILE_DOES_NOT_EXIST = 2005;

    /** server side error id of a request whose data cannot be read */
    public static final int SERVICE_FAILED = 2099;

    private interface Command {
        void run(SyncStubSession session) throws IOException;
    }

    private static final Map<String, Command> COMMANDS = new HashMap<String, Command>();
    static {
        COMMANDS.put("SYNC_TEST", SyncStubSession::syncTest);
        COMMANDS.put("SYNC_DONE", SyncStubSession::syncDone);
        COMMANDS.put("SYNC_TIME_ACTIVE", SyncStubSession::syncTimeActive);
        COMMANDS.put("SYNC_TIME", SyncStubSession::syncTime);
        COMMANDS.put("SYNC_ALL_MANDATOR_QNNAIRES", SyncStubSession::syncAllMandatorQnnaires);
        COMMANDS.put("SYNC_MQUEST_CLIENT_LOG", SyncStubSession::syncClientLog);
        COMMANDS.put("SYNC_DO_GEN_RESULTS_IDS", s -> s.generateResultIds(false));
        COMMANDS.put("SYNC_DO_GEN_RESULTS_ID_LIST", s -> s.generateResultIds(true));
        COMMANDS.put("SYNC_DO_RESULT_MEDIA", SyncStubSession::syncResultMedia);
        COMMANDS.put("SYNC_TRAFFIC_RIDE_DATA", SyncStubSession::syncTrafficRideData);
        COMMANDS.put("SYNC_REJECTED_TASKS", s -> s.syncTaskIds("rejected-tasks.txt"));
        COMMANDS.put("SYNC_CANCELED_TASKS", s -> s.syncTaskIds("canceled-tasks.txt"));
        COMMANDS.put("SYNC_EXPIRED_TASKS", s -> s.syncTaskIds("expired-tasks.txt"));
        COMMANDS.put("SYNC_REGISTER_PUSH", SyncStubSession::registerPush);
        COMMANDS.put("SYNC_GET_TASK_ATTACHMENTS", s -> s.getAttachments(true));
        COMMANDS.put("SYNC_GET_QUESTIONNAIRE_ATTACHMENTS", s -> s.getAttachments(false));
        COMMANDS.put("SYNC_QUOTA_BASE_VALUES", SyncStubSession::syncQuotaBaseValues);
        COMMANDS.put("SYNC_DO_RESULTS", s -> s.syncResults(false));
        COMMANDS.put("SYNC_MONKEY_TEST_RESULTS", s -> s.syncResults(true));
        COMMANDS.put("SYNC_GET_QUESTIONNAIRE_LIST", SyncStubSession::getQuestionnaireList);
        COMMANDS.put("SYNC_GET_QUESTIONNAIRE_HEAD_TO", SyncStubSession::getQuestionnaireHead);
        COMMANDS.put("SYNC_GET_QUESTIONNAIRE", SyncStubSession::getQuestionnaire);
        COMMANDS.put("SYNC_TASKS", SyncStubSession::syncTasks);
        COMMANDS.put("SYNC_REVIEW_DATA", SyncStubSession::syncReviewData);
        // the client sends this with no payload before the first answer, so it can be told
        // "service not supported" and go on (the client does not call it)
        COMMANDS.put("SYNC_GET_CHAPTERS_OF_QUESTIONNAIRE", SyncStubSession::serviceNotSupported);
    }

    /**
     * The commands that the client sends without payload and then waits for an answer: only these
     * can be switched off (server.properties notSupported), because the server need not read more.
     */
    private static final List<String> ANSWER_FIRST = Arrays.asList("SYNC_REVIEW_DATA", "SYNC_TASKS",
            "SYNC_REJECTED_TASKS", "SYNC_CANCELED_TASKS", "SYNC_GET_CHAPTERS_OF_QUESTIONNAIRE", "SYNC_EXPIRED_TASKS",
            "SYNC_REGISTER_PUSH", "SYNC_GET_TASK_ATTACHMENTS", "SYNC_GET_QUESTIONNAIRE_ATTACHMENTS");

    private final Socket socket;
    private final SyncStubData data;
    private DataInputStream din;
    private DataOutputStream dout;
    private String mandator;
    private String user;
    private String deviceId;
    private boolean done;

    public SyncStubSession(Socket socket, SyncStubData data) {
        this.socket = socket;
        this.data = data;
    }

    public void run() {
        try {
            socket.setSoTimeout(120000);
            din = new DataInputStream(socket.getInputStream());
            dout = new DataOutputStream(socket.getOutputStream());
            if (login()) {
                deviceId = din.readUTF();
                respond(OK);
                SyncStubData.log("session of " + mandator + "/" + user + " on device " + deviceId);
                while (!done) {
                    String commandName = din.readUTF();
                    Command command = COMMANDS.get(commandName);
                    if (ANSWER_FIRST.contains(commandName) && data.isNotSupported(commandName)) {
                        command = SyncStubSession::serviceNotSupported;
                    }
                    if (command == null) {
                        SyncStubData.log(commandName + ": service not supported, closing");
                        respond(SERVICE_NOT_SUPPORTED);
                        break;
                    }
                    SyncStubData.log(commandName);
                    command.run(this);
                }
            }
        } catch (EOFException e) {
            SyncStubData.log("client closed the connection");
        } catch (Exception e) {
            SyncStubData.log("session ended: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    /** Reads the request header and answers it. @return true if the login is accepted */
    private boolean login() throws IOException {
        ServiceRequestHeaderData header = new ServiceRequestHeaderData();
        header.internalizeObject(din);
        mandator = header.mandator;
        user = header.serviceUser;
        int code;
        if (!SERVICE_IDENTIFIER.equals(header.serviceIdentifier)) {
            code = SERVICE_NOT_SUPPORTED;
        } else {
            String password;
            try {
                password = CXVernam.getInstance().passwortDecryptByteString(header.servicePassword);
            } catch (IllegalArgumentException e) {
                password = null;
            }
            code = data.checkLogin(mandator, user, password);
        }
        SyncStubData.log("login " + mandator + "/" + user + " (app " + header.mQuestAppVersion + ", protocol "
                + header.mQuestClientServerProtocolVersion + ", language " + header.language + "): " + code);
        respond(code);
        return code == OK;
    }

    private void respond(int code) throws IOException {
        ServiceResponseHeaderData response = new ServiceResponseHeaderData();
        response.resonseCode = code;
        response.externalizeObject(dout);
    }

    private void syncTest() throws IOException {
        respond(OK);
    }

    private void syncDone() throws IOException {
        respond(OK);
        done = true;
    }

    private void syncTimeActive() throws IOException {
        respond(OK);
        dout.writeBoolean(data.isEnabled("timeSyncActive"));
        dout.flush();
    }

    private void syncTime() throws IOException {
        respond(OK);
        dout.writeLong(System.currentTimeMillis());
        dout.flush();
    }

    private void syncAllMandatorQnnaires() throws IOException {
        respond(OK);
        dout.writeBoolean(data.isEnabled("syncAllMandatorQuestionnaires"));
        dout.flush();
    }

    /**
     * The client writes one UTF text (app, device, interviewer, global variables) followed by the
     * environment adaptor's writeLogToStream, which writes nothing on Android.
     */
    private void syncClientLog() throws IOException {
        String text = din.readUTF();
        byte[] log = new byte[din.readInt()];
        din.readFully(log);
        data.append(mandator, "logs/" + new File(deviceId).getName() + "-" + SyncStubData.timestamp() + ".log",
                text + new String(log, StandardCharsets.UTF_8));
        respond(OK);
    }

    /**
     * int count, UTF questionnaire, int version; answer: the first reserved id, or as a list all
     * count ids (no count sent)
     */
    private void generateResultIds(boolean asList) throws IOException {
        int count = din.readInt();
        String qnnaireName = din.readUTF();
        din.readInt();
        long first = data.reserveResultIds(mandator, count);
        SyncStubData.log(count + " result ids from " + first + " for " + qnnaireName);
        respond(OK);
        for (int i = 0; i < (asList ? count : 1); i++) {
            dout.writeLong(first + i);
        }
        dout.flush();
    }

    /** UTF questionnaire, then MediaData: UTF file name, int size, the bytes */
    private void syncResultMedia() throws IOException {
        String qnnaireId = din.readUTF();
        String fileName = new File(din.readUTF()).getName();
        File mediaFile = new File(data.receivedFolder(mandator, "media/" + new File(qnnaireId).getName()), fileName);
        try (OutputStream out = new FileOutputStream(mediaFile)) {
            new MediaData().internalizeObject(din, out);
        }
        SyncStubData.log("media " + mediaFile.getName() + " (" + mediaFile.length() + " bytes) of " + qnnaireId);
        respond(OK);
    }

    /** UTF ride JSON, int n, n UTF count JSON; kept as one file per ride, one JSON a line */
    private void syncTrafficRideData() throws IOException {
        StringBuffer ride = new StringBuffer(din.readUTF()).append('\n');
        int counts = din.readInt();
        for (int i = 0; i < counts; i++) {
            ride.append(din.readUTF()).append('\n');
        }
        data.append(mandator, "rides/ride-" + SyncStubData.timestamp() + ".json", ride.toString());
        respond(OK);
    }

    /** answer 0, then int n, n UTF task ids; answer 0 */
    private void syncTaskIds(String fileName) throws IOException {
        respond(OK);
        int n = din.readInt();
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < n; i++) {
            ids.append(din.readUTF()).append('\n');
        }
        data.append(mandator, fileName, ids.toString());
        respond(OK);
    }

    /**
     * answer 0, then UTF JSON of the push registration, kept as push/&lt;device id&gt;.json (the
     * latest registration of the device replaces the older one); answer 0
     */
    private void registerPush() throws IOException {
        respond(OK);
        String registration = din.readUTF();
        Files.write(new File(data.receivedFolder(mandator, "push"), new File(deviceId).getName() + ".json").toPath(),
                registration.getBytes(StandardCharsets.UTF_8));
        respond(OK);
    }

    /**
     * answer 0, then UTF questionnaire, (of a task) UTF task id, int n and n UTF attachment names;
     * answer 0 and per attachment long size and the bytes, or 2005 if one of them does not exist
     */
    private void getAttachments(boolean ofTask) throws IOException {
        respond(OK);
        String qnnaireName = din.readUTF();
        File folder = ofTask ? data.getTaskAttachmentFolder(mandator, user, din.readUTF())
                : data.getQuestionnaires().getAttachmentFolder(qnnaireName);
        File[] files = new File[din.readInt()];
        boolean complete = true;
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(folder, new File(din.readUTF()).getName());
            complete &= files[i].isFile();
        }
        respond(complete ? OK : FILE_DOES_NOT_EXIST);
        for (int i = 0; complete && i < files.length; i++) {
            SyncStubData.log("attachment " + files[i].getName() + " of " + qnnaireName);
            dout.writeLong(files[i].length());
            dout.write(Files.readAllBytes(files[i].toPath()));
        }
        dout.flush();
    }

    /** UTF questionnaire; answer: int n, then n QuotaBaseValueTO in one object stream */
    private void syncQuotaBaseValues() throws IOException {
        String qnnaireId = din.readUTF();
        Properties quotas = data.getQuotaBaseValues(qnnaireId);
        respond(OK);
        dout.writeInt(quotas.size());
        ObjectOutputStream oout = new ObjectOutputStream(dout);
        for (String varName : quotas.stringPropertyNames()) {
            QuotaBaseValueTO quota = new QuotaBaseValueTO();
            quota.setQuotaVarname(varName);
            quota.setQuotaBaseValue(Integer.parseInt(quotas.getProperty(varName).trim()));
            oout.writeObject(quota);
        }
        oout.flush();
    }

    /**
     * The results set (UTF questionnaire, int version, int canceled questionings), int n, then n
     * times a result (RemoteSerializer) with int m and m responses (MQuestObjectSerializer).
     * Each result is kept as text under results/&lt;questionnaire&gt;/result-&lt;server id&gt;.txt (a
     * result without a server id gets one); answer: int n and the n server ids.
     */
    private void syncResults(boolean monkeyTest) throws IOException {
        BResults results = new BResults();
        RemoteSerializer.getRuseableInstance().internalizeResults(results, din);
        int count = din.readInt();
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            BResult result = new BResult();
            RemoteSerializer.getRuseableInstance().internalizeResult(result, din);
            if (result.getServersideGeneratedId() == -1) {
                result.setServersideGeneratedId(data.reserveResultIds(mandator, 1));
            }
            ids[i] = result.getServersideGeneratedId();
            StringBuffer text = new StringBuffer();
            line(text, "questionnaire", results.getQuestionnaireId());
            line(text, "questionnaireVersion", results.getQuestionnaireVersion());
            line(text, "canceledQuestionings", results.getCanceledquestionings());
            line(text, "serverResultId", ids[i]);
            line(text, "interviewer", result.getInterviewer());
            line(text, "status", result.getStatus());
            line(text, "start", result.getStarttime());
            line(text, "end", result.getEndtime());
            line(text, "resultVersion", result.getVersion());
            line(text, "resultSequence", Arrays.toString(result.getResultSequence()));
            line(text, "globalVars", Arrays.toString(result.getGlobalvarValues()));
            line(text, "quotaIncrements", result.getQuotaIncrements());
            int responses = din.readInt();
            for (int j = 0; j < responses; j++) {
                BResponse response = new BResponse();
                MQuestObjectSerializer.deserializeResponse(din, response);
                String key = "response." + response.getQuestionId();
                StringBuffer choices = new StringBuffer();
                IChoice[] selected = response.getSelectedChoices();
                for (int k = 0; selected != null && k < selected.length; k++) {
                    choices.append(k == 0 ? "" : ",").append(selected[k].getChoiceId()).append(selected[k].isSelected() ? "" : "(not selected)");
                }
                line(text, key + ".choices", choices);
                line(text, key + ".text", response.getResponseText());
                line(text, key + ".comment", response.getResponseComment());
                line(text, key + ".start", response.getStarttime());
                line(text, key + ".end", response.getEndtime());
                line(text, key + ".updateCount", response.getUpdateCount());
                line(text, key + ".aclKey", response.getResponseAclKey());
            }
            String folder = (monkeyTest ? "monkey-results/" : "results/") + new File(results.getQuestionnaireId()).getName();
            data.append(mandator, folder + "/result-" + ids[i] + ".txt", text.toString());
            SyncStubData.log("result " + ids[i] + " of " + results.getQuestionnaireId() + " with " + responses + " responses");
        }
        respond(OK);
        dout.writeInt(count);
        for (int i = 0; i < count; i++) {
            dout.writeLong(ids[i]);
        }
        dout.flush();
    }

    private static void line(StringBuffer text, String key, Object value) {
        text.append(key).append('=').append(String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
    }

    /** answer: int n, then the n heads (QuestionnaireTransferObject) in one object stream */
    private void getQuestionnaireList() throws IOException {
        String[] names = data.getQuestionnaires().getNames();
        respond(OK);
        dout.writeInt(names.length);
        ObjectOutputStream oout = new ObjectOutputStream(dout);
        for (int i = 0; i < names.length; i++) {
            oout.writeObject(data.getQuestionnaires().getHead(names[i]));
        }
        oout.flush();
    }

    /** UTF questionnaire; answer: bool, and if true the head (QuestionnaireTransferObject) */
    private void getQuestionnaireHead() throws IOException {
        QuestionnaireTransferObject head = data.getQuestionnaires().getHead(din.readUTF());
        respond(OK);
        dout.writeBoolean(head != null);
        if (head != null) {
            ObjectOutputStream oout = new ObjectOutputStream(dout);
            oout.writeObject(head);
            oout.flush();
        }
        dout.flush();
    }

    /** UTF questionnaire; answer: the questionnaire and its attachments, or 2005 if there is none */
    private void getQuestionnaire() throws IOException {
        String name = din.readUTF();
        if (!data.getQuestionnaires().exists(name)) {
            respond(FILE_DOES_NOT_EXIST);
            return;
        }
        respond(OK);
        data.getQuestionnaires().write(name, dout);
    }

    /** answer 0, then UTF user; answer: int n and the n task JSON texts of the user */
    private void syncTasks() throws IOException {
        respond(OK);
        String taskUser = din.readUTF();
        List<String> tasks = data.getTasks(mandator, taskUser);
        respond(OK);
        dout.writeInt(tasks.size());
        for (String task : tasks) {
            dout.writeUTF(task);
        }
        dout.flush();
    }

    /**
     * answer 0, then UTF JSON {"reviews":[...]} (MQuestJsonObjectMapper), kept as one line of
     * reviews.json; answer: int n and the persist ids of the n reviews taken
     */
    private void syncReviewData() throws IOException {
        respond(OK);
        String json = din.readUTF();
        int[] persistIds;
        try {
            JSONArray reviews = new JSONObject(json).optJSONArray("reviews");
            persistIds = new int[reviews == null ? 0 : reviews.length()];
            for (int i = 0; i < persistIds.length; i++) {
                persistIds[i] = reviews.getJSONObject(i).getInt("persistId");
            }
        } catch (JSONException e) {
            SyncStubData.log("review data cannot be read: " + e.getMessage());
            respond(SERVICE_FAILED);
            return;
        }
        data.append(mandator, "reviews.json", json + "\n");
        respond(OK);
        dout.writeInt(persistIds.length);
        for (int i = 0; i < persistIds.length; i++) {
            dout.writeInt(persistIds[i]);
        }
        dout.flush();
    }

    private void serviceNotSupported() throws IOException {
        respond(SERVICE_NOT_SUPPORTED);
    }
}
