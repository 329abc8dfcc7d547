package de.dalvorio.stubs.server;

import de.dalvorio.core.io.FileUtils;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The questionnaires of the stand-in sync server: one folder per questionnaire under
 * questionnaires/ of the data folder, named as the questionnaire, with
 * <ul>
 * <li>questionnaire.properties – the definition (UTF-8), see below;</li>
 * <li>attachments/ – files that go to the device with the questionnaire (help images, images of
 * choices, audio).</li>
 * </ul>
 * Keys of questionnaire.properties (texts have one key per language, e.g. description.de):
 * <pre>
 * version, uuid, languages (de,en), description.&lt;lang&gt;, header.&lt;lang&gt;,
 * command.&lt;name&gt;.&lt;lang&gt;  – an active command (CommandType name, e.g. help) with its button text,
 * images.&lt;id&gt;=&lt;attachment&gt;  – an image of the questionnaire (e.g. a help image) by id,
 * elementProperties,
 * chapters=1,2 ; chapter.&lt;id&gt;.name.&lt;lang&gt;, chapter.&lt;id&gt;.parent, chapter.&lt;id&gt;.overview (true/false),
 * questions=10,20 – the questions in their order (the first one starts the questioning);
 * question.&lt;id&gt;.varname, .chapter, .type, .choiceType, .text.&lt;lang&gt;, .header.&lt;lang&gt;, .help.&lt;lang&gt;,
 *   .helpImage (image id), .hint.&lt;lang&gt;, .required, .minchoice, .maxchoice, .attachment,
 *   .elementProperties, .choices=1,2 ; .choice.&lt;id&gt;.&lt;lang&gt;, .choice.&lt;id&gt;.code, .choice.&lt;id&gt;.attachment
 * </pre>
 * The questionnaire tree holds the questions of each chapter under the chapter's id (questions
 * without a chapter at the top), in the order of "questions".
 */
public class SyncStubQuestionnaires {

    public static final String FOLDER = "questionnaires";

    private final File folder;

    public SyncStubQuestionnaires(File dataFolder) {
        this.folder = new File(dataFolder, FOLDER);
    }

    /** @return the names of the questionnaires, sorted */
    public String[] getNames() {
        List<String> names = new ArrayList<String>();
        File[] dirs = folder.listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (new File(dirs[i], "questionnaire.properties").isFile()) {
                names.add(dirs[i].getName());
            }
        }
        String[] sorted = names.toArray(new String[names.size()]);
        Arrays.sort(sorted);
        return sorted;
    }

    public boolean exists(String name) {
        return Arrays.asList(getNames()).contains(name);
    }

    /**
     * @return the head of the questionnaire (persist id = its place in the sorted list), with the
     *         CRC32 of each attachment as its hash; null if there is no such questionnaire
     */
    public QuestionnaireTransferObject getHead(String name) throws IOException {
        String[] names = getNames();
        int index = Arrays.asList(names).indexOf(name);
        if (index < 0) {
            return null;
        }
        File definition = new File(dir(name), "questionnaire.properties");
        QuestionnaireTransferObject head = new QuestionnaireTransferObject(index + 1, name,
                Integer.parseInt(load(name).getProperty("version", "1").trim()), new Date(definition.lastModified()));
        List<AttachmentInfoContainer> attachments = new ArrayList<AttachmentInfoContainer>();
        File[] files = getAttachments(getAttachmentFolder(name));
        for (int i = 0; i < files.length; i++) {
            attachments.add(new AttachmentInfoContainer(files[i].getName(), typeOf(files[i].getName()),
                    Long.valueOf(FileUtils.crc32(files[i]))));
        }
        head.setAttachmentMetaData(attachments);
        return head;
    }

    /**
     * Writes the questionnaire as the client's SYNC_GET_QUESTIONNAIRE reads it: the package of
     * MQuestObjectSerializer.serializeQuestionnaire, then int count and per attachment UTF name,
     * long size and the bytes.
     */
    public void write(String name, DataOutputStream out) throws IOException {
        MQuestObjectSerializer.serializeQuestionnaire(getContainer(name), out);
        File[] files = getAttachments(getAttachmentFolder(name));
        out.writeInt(files.length);
        for (int i = 0; i < files.length; i++) {
            byte[] data = Files.readAllBytes(files[i].toPath());
            out.writeUTF(files[i].getName());
            out.writeLong(data.length);
            out.write(data);
        }
        out.flush();
    }

    /** @return the questionnaire with its questions as the server's model holds it */
    public SimpleQuestionnaireContainer getContainer(String name) throws IOException {
        Properties p = load(name);
        String[] languages = list(p, "languages");

        BQuestionnaireWrapper qn = new BQuestionnaireWrapper();
        qn.setQuestionnaireId(name);
        qn.setVersion(Integer.parseInt(p.getProperty("version", "1").trim()));
        qn.setUuid(p.getProperty("uuid", ""));
        qn.setCreated(new File(dir(name), "questionnaire.properties").lastModified());
        qn.setLastSaved(qn.getCreated());
        qn.setLanguages(languages);
        qn.setRawQuestionnairedescMap(texts(p, "description", languages));
        qn.setRawQuestionDefaultHeader(texts(p, "header", languages));
        qn.setElementproperties(p.getProperty("elementProperties"));
        Hashtable<Integer, I18nContainer> commands = new Hashtable<Integer, I18nContainer>();
        Hashtable images = new Hashtable();
        for (String key : p.stringPropertyNames()) {
            String[] parts = key.split("\\.");
            if (parts.length == 3 && parts[0].equals("command") && CommandType.matchType(parts[1]) != -1) {
                commands.put(Integer.valueOf(CommandType.matchType(parts[1])), texts(p, "command." + parts[1], languages));
            } else if (parts.length == 2 && parts[0].equals("images")) {
                images.put(p.getProperty(key).trim(), Integer.valueOf(parts[1]));
            }
        }
        qn.setRawCommands(commands);
        qn.setImages(images);

        String[] chapterIds = list(p, "chapters");
        ChapterTransferObject[] chapters = new ChapterTransferObject[chapterIds.length];
        for (int i = 0; i < chapterIds.length; i++) {
            String key = "chapter." + chapterIds[i];
            ChapterTransferObject chapter = new ChapterTransferObject();
            chapter.setChapterId(Integer.parseInt(chapterIds[i]));
            Map<String, String> names = new HashMap<String, String>();
            for (int j = 0; j < languages.length; j++) {
                names.put(languages[j], p.getProperty(key + ".name." + languages[j], ""));
            }
            chapter.setRawName(names);
            chapter.setParent(Integer.parseInt(p.getProperty(key + ".parent", "0").trim()));
            chapter.setChapteroverview(bool(p, key + ".overview"));
            chapter.setChapterpermutation(1);
            chapters[i] = chapter;
        }
        qn.setChapterEntities(chapters);

        String[] questionIds = list(p, "questions");
        IBQuestion[] questions = new IBQuestion[questionIds.length];
        List<Integer> order = new ArrayList<Integer>();
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < questionIds.length; i++) {
            String key = "question." + questionIds[i];
            BQuestionWrapper q = new BQuestionWrapper();
            q.setQuestionId(Integer.parseInt(questionIds[i]));
            q.setVarname(p.getProperty(key + ".varname", "q" + questionIds[i]));
            q.setChapterId(Integer.parseInt(p.getProperty(key + ".chapter", "0").trim()));
            q.setType(Integer.parseInt(p.getProperty(key + ".type", "0").trim()));
            q.setChoiceType(Integer.parseInt(p.getProperty(key + ".choiceType", "0").trim()));
            q.setRawText(texts(p, key + ".text", languages));
            q.setRawHeader(texts(p, key + ".header", languages));
            q.setRawHelp(texts(p, key + ".help", languages));
            q.setHelpImageId(Long.parseLong(p.getProperty(key + ".helpImage", "-1").trim()));
            q.setRawHint(texts(p, key + ".hint", languages));
            q.setRequired(bool(p, key + ".required"));
            q.setMinchoice(Integer.parseInt(p.getProperty(key + ".minchoice", "0").trim()));
            q.setMaxchoice(Integer.parseInt(p.getProperty(key + ".maxchoice", "0").trim()));
            q.setAttachment(p.getProperty(key + ".attachment"));
            q.setElementProperties(p.getProperty(key + ".elementProperties"));
            List<BChoiceAnswerWrapper> choices = new ArrayList<BChoiceAnswerWrapper>();
            String[] choiceIds = list(p, key + ".choices");
            for (int j = 0; j < choiceIds.length; j++) {
                BChoiceAnswerWrapper choice = new BChoiceAnswerWrapper();
                choice.setChoiceId(Integer.parseInt(choiceIds[j]));
                choice.setQuestionId(q.getQuestionId());
                choice.setRawText(texts(p, key + ".choice." + choiceIds[j], languages));
                choice.setCode(p.getProperty(key + ".choice." + choiceIds[j] + ".code", choiceIds[j]));
                choice.setAttachment(p.getProperty(key + ".choice." + choiceIds[j] + ".attachment"));
                choices.add(choice);
            }
            q.setRawDirectAnswers(choices);
            questions[i] = q;
            addToTree(order, map, q);
        }
        LinkedHashMap<String, Object> tree = new LinkedHashMap<String, Object>();
        tree.put("order", order);
        tree.put("map", map);
        qn.setQnnaireTreeAsSortedHashtable(tree);

        SimpleQuestionnaireContainer container = new SimpleQuestionnaireContainer();
        container.setQuestionnaire(qn);
        container.setQuestions(questions);
        return container;
    }

    /** the question under its chapter's subtree (made at the chapter's first question), or at the top */
    @SuppressWarnings("unchecked")
    private static void addToTree(List<Integer> order, LinkedHashMap<String, Object> map, BQuestionWrapper q) {
        Integer questionId = Integer.valueOf(q.getQuestionId());
        if (q.getChapterId() == 0) {
            order.add(questionId);
            map.put(String.valueOf(questionId), questionId);
            return;
        }
        String chapterKey = String.valueOf(q.getChapterId());
        LinkedHashMap<String, Object> chapter = (LinkedHashMap<String, Object>) map.get(chapterKey);
        if (chapter == null) {
            chapter = new LinkedHashMap<String, Object>();
            chapter.put("order", new ArrayList<Integer>());
            chapter.put("map", new LinkedHashMap<String, Object>());
            order.add(Integer.valueOf(q.getChapterId()));
            map.put(chapterKey, chapter);
        }
        ((List<Integer>) chapter.get("order")).add(questionId);
        ((LinkedHashMap<String, Object>) chapter.get("map")).put(String.valueOf(questionId), questionId);
    }

    public File getAttachmentFolder(String name) {
        return new File(dir(name), "attachments");
    }

    static File[] getAttachments(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> regular = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                regular.add(files[i]);
            }
        }
        File[] sorted = regular.toArray(new File[regular.size()]);
        Arrays.sort(sorted);
        return sorted;
    }

    static String typeOf(String fileName) {
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")) {
            return "image";
        }
        if (lower.endsWith(".mp3") || lower.endsWith(".3gp") || lower.endsWith(".wav")) {
            return "audio";
        }
        return "file";
    }

    private File dir(String name) {
        return new File(folder, new File(name).getName());
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dir(name), "questionnaire.properties"))) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return properties;
    }

    private static String[] list(Properties p, String key) {
        String value = p.getProperty(key, "").trim();
        return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
    }

    private static boolean bool(Properties p, String key) {
        return Boolean.parseBoolean(p.getProperty(key, "false").trim());
    }

    /** @return the texts of key.&lt;lang&gt;, null if the key has none */
    private static I18nContainer texts(Properties p, String key, String[] languages) {
        I18nContainer texts = null;
        for (int i = 0; i < languages.length; i++) {
            String text = p.getProperty(key + "." + languages[i]);
            if (text != null) {
                if (texts == null) {
                    texts = new I18nContainer();
                }
                texts.setTextForLanguage(languages[i], text);
            }
        }
        return texts;
    }
}
