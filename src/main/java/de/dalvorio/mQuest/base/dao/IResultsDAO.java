package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The results on the device. Per questionnaire there is one results set (ids and states of its
 * results), its results and their responses; responses are identified by their persist id.
 */
public interface IResultsDAO {

    /** @return the names of the questionnaires that have results */
    String[] getResultsList();

    /** @return the results set of the questionnaire; an empty one if it has none */
    IBResults getResults(String qnnaireName);

    void storeResults(IBResults results);

    /** @return the result, or null if there is none with this persist id */
    IBResult getResult(String qnnaireName, int resultId);

    void storeResult(IBResult result, String qnnaireName);

    /** Deletes the results, their responses and, if wanted, their entries in the results set. */
    void deleteResults(String qnnaireName, int[] resultIds, boolean updateResultsSet);

    /** @return the response, or null if there is none with this persist id */
    IBResponse getResponse(String qnnaireName, int responseId);

    /**
     * @param responseId the persist id of the response; -1 stores a new response
     * @return the persist id of the stored response
     */
    int storeResponse(String qnnaireName, int responseId, IBResponse response);

    void cleanUp();

    /**
     * Deletes the result with its responses and its entry in the results set.
     * @param deleteMedia true to delete the media files recorded for the result as well
     */
    void deleteResult(String qnnaireName, int resultId, boolean deleteMedia);

    /** Writes the response as MQuestObjectSerializer.serializeResponse does (the upload format). */
    void serializeResponse(String qnnaireName, int responseId, DataOutputStream out) throws IOException;

    /** @return the result for reading its head data (e.g. its task), null if there is none */
    IBResult getOptimizedResult(String qnnaireName, int resultId);
}
