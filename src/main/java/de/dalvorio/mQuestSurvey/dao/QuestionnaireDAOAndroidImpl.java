package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.core.io.FileUtils;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.mese.persist.I18NReader;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The questionnaires in the app's database: one row per questionnaire (its unit and the tree
 * unit) and one per question (its unit), as MQuestObjectSerializer writes them. Questionnaires
 * and questions are read from the units on demand and kept until cleanUp.
 */
public class QuestionnaireDAOAndroidImpl implements IQuestionnaireDAO {

    /** "q/" + name + "/" + language -> BQuestionnaire, "Q/" + name + "/" + language + "/" + id -> BQuestion */
    private final Hashtable cache = new Hashtable();

    /**
     * The package is read completely before anything is stored, so a broken stream leaves the
     * stored questionnaire as it was. The package of this version carries no media (attachments
     * follow it through the attachment adaptor), so every mode stores the same.
     */
    public void storeQuestionnaireWithMedia(String qnnaireId, DataInputStream din, String mode) throws IOException {
        byte[] qnnaireData = MQuestObjectSerializer.readUnit(din);
        int questionCount = din.readInt();
        int[] questionIds = new int[Math.max(questionCount, 0)];
        byte[][] questionData = new byte[questionIds.length][];
        for (int i = 0; i < questionIds.length; i++) {
            questionIds[i] = din.readInt();
            questionData[i] = MQuestObjectSerializer.readUnit(din);
        }
        byte[] treeData = MQuestObjectSerializer.readUnit(din);

        SQLiteDatabase db = MQuestDatabase.get();
        db.beginTransaction();
        try {
            delete(db, qnnaireId);
            ContentValues values = new ContentValues();
            values.put("name", qnnaireId);
            values.put("data", qnnaireData);
            values.put("tree", treeData);
            db.insertOrThrow("questionnaires", null, values);
            for (int i = 0; i < questionIds.length; i++) {
                values = new ContentValues();
                values.put("questionnaire", qnnaireId);
                values.put("id", questionIds[i]);
                values.put("data", questionData[i]);
                db.insertWithOnConflict("questions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        cleanUp();
    }

    public IBQuestionnaire getQuestionnaire(String name, String language) {
        String key = "q/" + name + "/" + language;
        BQuestionnaire questionnaire = (BQuestionnaire) cache.get(key);
        if (questionnaire != null) {
            return questionnaire;
        }
        byte[] data = readBlob("SELECT data FROM questionnaires WHERE name = ?", new String[]{name});
        if (data == null) {
            return null;
        }
        questionnaire = new BQuestionnaire();
        questionnaire.setQuestionnaireId(name);
        if (!StringUtil.isNullOrEmptyString(language)) {
            questionnaire.setCurrentLanguage(language);
        }
        try {
            MQuestObjectSerializer.deserializeQuestionnaireData(data, questionnaire);
        } catch (IOException e) {
            throw new IllegalStateException("questionnaire " + name + " cannot be read", e);
        }
        cache.put(key, questionnaire);
        return questionnaire;
    }

    /**
     * The texts are read in the current language of a questionnaire read by this DAO, otherwise
     * in the first language of the questionnaire.
     */
    public IBQuestion getQuestion(int questionId, IBQuestionnaire qnnaire) {
        String[] languages = qnnaire.getLanguages();
        String language = qnnaire instanceof BQuestionnaire ? ((BQuestionnaire) qnnaire).getCurrentLanguage() : null;
        if (language == null) {
            language = languages[0];
        }
        String key = "Q/" + qnnaire.getQuestionnaireId() + "/" + language + "/" + questionId;
        BQuestion question = (BQuestion) cache.get(key);
        if (question != null) {
            return question;
        }
        byte[] data = readBlob("SELECT data FROM questions WHERE questionnaire = ? AND id = ?",
                new String[]{qnnaire.getQuestionnaireId(), String.valueOf(questionId)});
        if (data == null) {
            return null;
        }
        // the question texts are read with the one I18NReader of the process: set it to this questionnaire
        I18NReader.getI18Reader(languages).setCurrentLanguage(language);
        question = new BQuestion();
        try {
            MQuestObjectSerializer.deserializeQuestionData(data, question);
        } catch (IOException e) {
            throw new IllegalStateException("question " + questionId + " of " + qnnaire.getQuestionnaireId() + " cannot be read", e);
        }
        cache.put(key, question);
        return question;
    }

    public String[] getQuestionnaireList() {
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT name FROM questionnaires ORDER BY name", null)) {
            String[] names = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                names[i] = c.getString(0);
            }
            return names;
        }
    }

    public void deleteQuestionnaire(String name) {
        delete(MQuestDatabase.get(), name);
        cleanUp();
    }

    public void cleanUp() {
        cache.clear();
    }

    /** The chapters are kept beside the questionnaire: id, parent, names (language=name lines), element properties. */
    public void storeChapterOfQuestionnaire(String qnnaireName, ChapterTransferObject[] chapters) {
        SQLiteDatabase db = MQuestDatabase.get();
        db.beginTransaction();
        try {
            db.delete("chapters", "questionnaire = ?", new String[]{qnnaireName});
            for (int i = 0; chapters != null && i < chapters.length; i++) {
                StringBuffer names = new StringBuffer();
                if (chapters[i].getRawName() != null) {
                    for (Map.Entry<String, String> name : chapters[i].getRawName().entrySet()) {
                        names.append(name.getKey()).append('=').append(name.getValue()).append('\n');
                    }
                }
                ContentValues values = new ContentValues();
                values.put("questionnaire", qnnaireName);
                values.put("id", chapters[i].getChapterId());
                values.put("parent", chapters[i].getParent());
                values.put("names", names.toString());
                values.put("element_properties", chapters[i].getElementProperties());
                db.insertWithOnConflict("chapters", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The attachment files of the questionnaire (those of its tasks not included) with the CRC32
     * of their content as hash, the hash the server sends in the questionnaire head.
     */
    public Map<String, AttachmentMetaData> getQuestionnaireAttachmentsMetaData(String qnnaireName) {
        Map<String, AttachmentMetaData> metaData = new HashMap<String, AttachmentMetaData>();
        String base = AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase();
        File[] files = base == null ? null : new File(new File(base, "mqAttach"), qnnaireName).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                try {
                    metaData.put(files[i].getName(), new AttachmentMetaData(FileUtils.crc32(files[i])));
                } catch (IOException e) {
                    // a file that cannot be read counts as not there
                }
            }
        }
        return metaData;
    }

    private static void delete(SQLiteDatabase db, String name) {
        db.delete("chapters", "questionnaire = ?", new String[]{name});
        db.delete("questions", "questionnaire = ?", new String[]{name});
        db.delete("questionnaires", "name = ?", new String[]{name});
    }

    private static byte[] readBlob(String sql, String[] args) {
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }
}
