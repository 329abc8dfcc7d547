/*
 * Stores questionnaire results in three tables of MQuestDatabase. Each questionnaire has one
 * results-set blob (its result ids and states), each result has one blob and each response has one
 * blob, all written and read with MQuestObjectSerializer. Every read deserializes a new object,
 * and nothing is cached. Deleting results first removes their responses, found through the
 * response ids held in each stored result, and can then rewrite the results set so its ids and
 * states match. A serializer failure comes out as IllegalStateException, except in
 * serializeResponse, which throws IOException.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.mese.persist.MQuestObjectSerializer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The results in the app's database, each object as the bytes of MQuestObjectSerializer.
 */
public class ResultsDAOAndroidImpl implements IResultsDAO {

    /**
     * Lists only questionnaires that have at least one row in results; a stored results set alone
     * does not count.
     */
    public String[] getResultsList() {
        List<String> names = new ArrayList<String>();
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT DISTINCT questionnaire FROM results ORDER BY questionnaire", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public IBResults getResults(String qnnaireName) {
        BResults results = new BResults();
        byte[] data = load("SELECT data FROM results_sets WHERE questionnaire = ?", qnnaireName);
        if (data != null) {
            try {
                MQuestObjectSerializer.deserializeResultsData(data, results);
            } catch (IOException e) {
                throw new IllegalStateException("corrupt results of " + qnnaireName, e);
            }
        } else {
            // With no stored set, an empty set for this questionnaire is returned instead of null,
            // so callers can add to it and store it.
            results.setQuestionnaireId(qnnaireName);
            results.setResultIds(new int[0]);
            results.setResultsStates(new Hashtable());
        }
        return results;
    }

    public void storeResults(IBResults results) {
        ContentValues values = new ContentValues();
        values.put("questionnaire", results.getQuestionnaireId());
        try {
            // Serialized before anything is written, so a failure leaves the stored set as it was.
            values.put("data", MQuestObjectSerializer.serializeResultsObject(results));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Replaces the whole set of the questionnaire, keyed by its name.
        MQuestDatabase.get().insertWithOnConflict("results_sets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public IBResult getResult(String qnnaireName, int resultId) {
        byte[] data = load("SELECT data FROM results WHERE questionnaire = ? AND id = ?", qnnaireName, String.valueOf(resultId));
        if (data == null) {
            return null;
        }
        BResult result = new BResult();
        try {
            MQuestObjectSerializer.deserializeResultData(data, result);
        } catch (IOException e) {
            throw new IllegalStateException("corrupt result " + resultId + " of " + qnnaireName, e);
        }
        // The result carries the id that its row is keyed by.
        result.setPersistId(resultId);
        return result;
    }

    public void storeResult(IBResult result, String qnnaireName) {
        ContentValues values = new ContentValues();
        values.put("questionnaire", qnnaireName);
        // The row key is the persist id, so storing a result again under the same id overwrites
        // its row.
        values.put("id", result.getPersistId());
        try {
            values.put("data", MQuestObjectSerializer.serializeResultObj(result));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MQuestDatabase.get().insertWithOnConflict("results", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each delete commits on its own unless the caller has a transaction open on the shared
     * database.
     */
    public void deleteResults(String qnnaireName, int[] resultIds, boolean updateResultsSet) {
        SQLiteDatabase db = MQuestDatabase.get();
        for (int resultId : resultIds) {
            // Read before its row goes, because the ids of its responses are kept only inside the
            // result blob; an id with no stored result skips straight to the row delete.
            IBResult result = getResult(qnnaireName, resultId);
            if (result != null && result.getResponseIds() != null) {
                // The values of the response-id map are the response ids, turned to text to match
                // the key column.
                for (Object responseId : result.getResponseIds().values()) {
                    db.delete("responses", "questionnaire = ? AND id = ?", new String[]{qnnaireName, String.valueOf(responseId)});
                }
            }
            db.delete("results", "questionnaire = ? AND id = ?", new String[]{qnnaireName, String.valueOf(resultId)});
        }
        if (updateResultsSet) {
            IBResults results = getResults(qnnaireName);
            // Rebuilds the id list without the deleted ids, e.g. stored [3, 5, 7] and deleted [5]
            // leave [3, 7].
            List<Integer> kept = new ArrayList<Integer>();
            for (int id : results.getResultIds()) {
                kept.add(id);
            }
            for (int resultId : resultIds) {
                // Integer.valueOf picks List.remove(Object); a plain int would remove by position
                // instead. Only the first occurrence of an id is dropped.
                kept.remove(Integer.valueOf(resultId));
                // The states are keyed by Integer, so the boxed id removes the state of the
                // deleted result.
                results.getResultsStates().remove(Integer.valueOf(resultId));
            }
            int[] ids = new int[kept.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = kept.get(i);
            }
            results.setResultIds(ids);
            storeResults(results);
        }
    }

    public IBResponse getResponse(String qnnaireName, int responseId) {
        byte[] data = load("SELECT data FROM responses WHERE questionnaire = ? AND id = ?", qnnaireName, String.valueOf(responseId));
        if (data == null) {
            return null;
        }
        BResponse response = new BResponse();
        try {
            MQuestObjectSerializer.deserializeResponseData(data, response);
        } catch (IOException e) {
            throw new IllegalStateException("corrupt response " + responseId + " of " + qnnaireName, e);
        }
        return response;
    }

    public int storeResponse(String qnnaireName, int responseId, IBResponse response) {
        if (responseId == -1) {
            // A responseId of -1 asks for a new id: one above the highest id of the questionnaire,
            // or 1 when there are none, e.g. stored ids 1, 2 and 5 give 6.
            try (Cursor c = MQuestDatabase.get().rawQuery("SELECT COALESCE(MAX(id), 0) + 1 FROM responses WHERE questionnaire = ?",
                    new String[]{qnnaireName})) {
                // An aggregate query always returns one row, so moveToFirst succeeds even for an
                // empty table.
                c.moveToFirst();
                responseId = c.getInt(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("questionnaire", qnnaireName);
        values.put("id", responseId);
        try {
            values.put("data", MQuestObjectSerializer.serializeResponseObj(response));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Replace means storing under an existing id overwrites that response.
        MQuestDatabase.get().insertWithOnConflict("responses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Returned so a caller that passed -1 learns the new id.
        return responseId;
    }

    /** With deleteMedia the media files recorded for the result (under its client id) go too. */
    public void deleteResult(String qnnaireName, int resultId, boolean deleteMedia) {
        // The results set is rewritten as well, so the deleted id leaves its id list and states.
        deleteResults(qnnaireName, new int[]{resultId}, true);
        if (deleteMedia) {
            // The media files are removed after the result and its responses are gone.
            AbstractEnvAdaptorFactory.getMediaAdapter().deleteMediaDataOfCorespondingResult(qnnaireName,
                    new long[]{resultId}, true, false);
        }
    }

    public void serializeResponse(String qnnaireName, int responseId, DataOutputStream out) throws IOException {
        IBResponse response = getResponse(qnnaireName, responseId);
        if (response == null) {
            // A missing response is an IOException here, whereas getResponse returns null.
            throw new IOException("no response " + responseId + " of " + qnnaireName);
        }
        MQuestObjectSerializer.serializeResponse(response, out);
    }

    /** The results are read whole: there is no lighter form of them. */
    public IBResult getOptimizedResult(String qnnaireName, int resultId) {
        return getResult(qnnaireName, resultId);
    }

    public void cleanUp() {
        // nothing is cached
    }

    private byte[] load(String sql, String... args) {
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            // The blob of the first row, or null when the query finds none.
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }
}
