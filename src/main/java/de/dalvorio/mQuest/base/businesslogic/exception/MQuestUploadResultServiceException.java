package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * The upload of the results of a questionnaire failed. The number of results uploaded before
 * the failure (syncedResultsCount) is not kept, as nothing reads it.
 */
public class MQuestUploadResultServiceException extends MQuestServiceException {

    public MQuestUploadResultServiceException(String title, String message, String qnnaireName,
            boolean detailsPossible, boolean stopMultipleServiceCall, int syncedResultsCount) {
        super(title, message);
        setConcernedQuestionnaire(qnnaireName);
        setDetailsPossible(detailsPossible);
        setStopMultipleServiceCall(stopMultipleServiceCall);
    }
}
