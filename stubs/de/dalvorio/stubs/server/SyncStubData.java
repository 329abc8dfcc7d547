package de.dalvorio.stubs.server;

import de.dalvorio.core.io.FileUtils;
import de.dalvorio.json.JSONArray;
import de.dalvorio.json.JSONException;
import de.dalvorio.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * The data folder of the stand-in sync server (see SyncStubServer):
 * <ul>
 * <li>users.properties – one line per user: {@code <mandator>/<user>=<password>}</li>
 * <li>server.properties – switches: timeSyncActive, syncAllMandatorQuestionnaires (true/false);
 * notSupported – commands (SYNC_REVIEW_DATA, SYNC_TASKS, SYNC_REJECTED_TASKS, SYNC_CANCELED_TASKS,
 * SYNC_EXPIRED_TASKS, SYNC_REGISTER_PUSH, SYNC_GET_TASK_ATTACHMENTS, SYNC_GET_QUESTIONNAIRE_ATTACHMENTS) answered
 * with "service not supported"</li>
 * <li>quotas/&lt;questionnaire&gt;.properties – quota base values: {@code <quota var>=<number>}</li>
 * <li>questionnaires/&lt;questionnaire&gt;/ – definition and attachments (see SyncStubQuestionnaires)</li>
 * <li>tasks/&lt;mandator&gt;/&lt;user&gt;/*.json – the tasks of a user, one JSON object per file
 * (the format of MQuestJsonObjectMapper), named as the task id; a task the client rejected or canceled
 * is not sent again. The files of a folder named as the task id go with it as its attachments.</li>
 * <li>received/&lt;mandator&gt;/ – written by the server: result-ids.properties (next result id),
 * results/&lt;questionnaire&gt;/result-&lt;server id&gt;.txt (monkey tests: monkey-results/), logs/,
 * media/&lt;questionnaire&gt;/, reviews.json, rides/, rejected-tasks.txt, canceled-tasks.txt, expired-tasks.txt,
 * push/&lt;device id&gt;.json (the latest push registration of the device)</li>
 * </ul>
 */
public class SyncStubData {

    public static final String USERS_FILE = "users.properties";

    /** server side error ids of the login, as MQuestServiceExceptionHandler maps them */
    public static final int UNKNOWN_USER = 2018;
    public static final int INCORRECT_PASSWORD = 2019;
    public static final int MANDATOR_NOT_KNOWN = 2030;

    private final File folder;

    private final SyncStubQuestionnaires questionnaires;

    public SyncStubData(File folder) {
        this.folder = folder;
        this.questionnaires = new SyncStubQuestionnaires(folder);
    }

    public SyncStubQuestionnaires getQuestionnaires() {
        return questionnaires;
    }

    /**
     * @return the JSON texts of the user's tasks (sorted by file name), without those the client
     *         has rejected or canceled
     */
    public List<String> getTasks(String mandator, String user) throws IOException {
        List<String> tasks = new ArrayList<String>();
        File[] files = getTaskAttachmentFolder(mandator, user, "").listFiles();
        if (files == null) {
            return tasks;
        }
        Arrays.sort(files);
        List<String> ended = lines(mandator, "rejected-tasks.txt");
        ended.addAll(lines(mandator, "canceled-tasks.txt"));
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            String taskId = name.replaceFirst("\\.json$", "");
            if (name.endsWith(".json") && !ended.contains(taskId)) {
                JSONObject task;
                try {
                    task = new JSONObject(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IOException("task " + name + " cannot be read: " + e.getMessage());
                }
                JSONArray attachments = new JSONArray();
                File[] attachmentFiles = SyncStubQuestionnaires.getAttachments(getTaskAttachmentFolder(mandator, user, taskId));
                for (int j = 0; j < attachmentFiles.length; j++) {
                    attachments.put(new JSONObject().put("name", attachmentFiles[j].getName())
                            .put("type", SyncStubQuestionnaires.typeOf(attachmentFiles[j].getName()))
                            .put("hash", Long.valueOf(FileUtils.crc32(attachmentFiles[j]))));
                }
                tasks.add(task.put("attachments", attachments).toString());
            }
        }
        return tasks;
    }

    /**
     * @return the folder tasks/&lt;mandator&gt;/&lt;user&gt;/&lt;task id&gt;/ of the task's attachments
     *         (task id "": the folder of the user's tasks)
     */
    public File getTaskAttachmentFolder(String mandator, String user, String taskId) {
        return new File(new File(new File(new File(folder, "tasks"), new File(mandator).getName()), new File(user).getName()),
                new File(taskId).getName());
    }

    /** @return the lines of a file of received/&lt;mandator&gt;/, none if it does not exist */
    private List<String> lines(String mandator, String fileName) throws IOException {
        File file = new File(receivedFolder(mandator, ""), fileName);
        return file.isFile() ? new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                : new ArrayList<String>();
    }

    static void log(String message) {
        System.out.println("[sync stub] " + message);
    }

    /** @return 0 if the user of the mandator has this password, else the server error id */
    public int checkLogin(String mandator, String user, String password) throws IOException {
        Properties users = load(new File(folder, USERS_FILE));
        boolean mandatorKnown = false;
        for (String key : users.stringPropertyNames()) {
            mandatorKnown |= key.startsWith(mandator + "/");
        }
        if (!mandatorKnown) {
            return MANDATOR_NOT_KNOWN;
        }
        String storedPassword = users.getProperty(mandator + "/" + user);
        if (storedPassword == null) {
            return UNKNOWN_USER;
        }
        return storedPassword.equals(password) ? 0 : INCORRECT_PASSWORD;
    }

    /** @return the switch of server.properties, false if it is not set */
    public boolean isEnabled(String key) throws IOException {
        return Boolean.parseBoolean(load(new File(folder, "server.properties")).getProperty(key, "false").trim());
    }

    /** @return true if server.properties lists the command under notSupported */
    public boolean isNotSupported(String command) throws IOException {
        String commands = load(new File(folder, "server.properties")).getProperty("notSupported", "");
        return Arrays.asList(commands.trim().split("\\s*,\\s*")).contains(command);
    }

    /** @return the quota base values of a questionnaire (empty if it has none) */
    public Properties getQuotaBaseValues(String qnnaireName) throws IOException {
        return load(new File(new File(folder, "quotas"), new File(qnnaireName).getName() + ".properties"));
    }

    /** Reserves count consecutive result ids of the mandator. @return the first of them */
    public synchronized long reserveResultIds(String mandator, int count) throws IOException {
        File idFile = new File(receivedFolder(mandator, ""), "result-ids.properties");
        Properties ids = load(idFile);
        long first = Long.parseLong(ids.getProperty("nextResultId", "1"));
        ids.setProperty("nextResultId", String.valueOf(first + Math.max(count, 0)));
        try (OutputStream out = new FileOutputStream(idFile)) {
            ids.store(out, "next server side result id");
        }
        return first;
    }

    /** @return the folder received/&lt;mandator&gt;/&lt;sub&gt;, created if missing */
    public File receivedFolder(String mandator, String sub) throws IOException {
        File dir = new File(new File(new File(folder, "received"), new File(mandator).getName()), sub);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /** Appends text to a file of received/&lt;mandator&gt;/ (fileName may name a sub folder). */
    public synchronized void append(String mandator, String fileName, String text) throws IOException {
        File file = new File(receivedFolder(mandator, ""), fileName);
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(text);
        }
    }

    /** @return a file name part of the current time that sorts in time order */
    static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return properties;
    }
}
