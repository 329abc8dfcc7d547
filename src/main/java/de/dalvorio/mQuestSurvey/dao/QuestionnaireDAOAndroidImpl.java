package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.mese.persist.I18NReader;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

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

    private static void delete(SQLiteDatabase db, String name) {
        db.delete("questions", "questionnaire = ?", new String[]{name});
        db.delete("questionnaires", "name = ?", new String[]{name});
    }

    private static byte[] readBlob(String sql, String[] args) {
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }
}
