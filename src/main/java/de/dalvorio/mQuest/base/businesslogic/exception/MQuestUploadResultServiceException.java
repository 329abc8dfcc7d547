package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * The upload of the results of a questionnaire failed; carries how many results had been
 * uploaded before the failure.
 */
public class MQuestUploadResultServiceException extends MQuestServiceException {

    private final int syncedResultsCount;

    public MQuestUploadResultServiceException(String title, String message, String qnnaireName,
            boolean detailsPossible, boolean stopMultipleServiceCall, int syncedResultsCount) {
        super(title, message);
        setConcernedQuestionnaire(qnnaireName);
        setDetailsPossible(detailsPossible);
        setStopMultipleServiceCall(stopMultipleServiceCall);
        this.syncedResultsCount = syncedResultsCount;
    }

    /** @return the number of results uploaded before the error */
    public int getSyncedResultsCount() {
        return syncedResultsCount;
    }
}
