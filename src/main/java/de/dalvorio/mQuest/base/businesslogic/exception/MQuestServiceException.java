package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Error of a mQuest service with a title and a message that can be shown to the user.
 * It also carries an error code (a CXNetException type or a server side error id), the
 * questionnaire concerned, whether further service calls of the same run should stop, and
 * whether details (e.g. of the connection) can be shown.
 */
public class MQuestServiceException extends Exception {

    private final String title;

    /** 0 if no code was given */
    private int errorCode;

    /** name of the questionnaire involved, may be null */
    private String concernedQuestionnaire;

    /** true if a run of several service calls should not go on after this error */
    private boolean stopMultipleServiceCall;

    private boolean detailsPossible;

    public MQuestServiceException(String title, String message) {
        super(message);
        this.title = title;
    }

    public MQuestServiceException(String title, String message, int errorCode) {
        this(title, message);
        this.errorCode = errorCode;
    }

    public String getTitle() {
        return title;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setConcernedQuestionnaire(String concernedQuestionnaire) {
        this.concernedQuestionnaire = concernedQuestionnaire;
    }

    /** [sic] the name the callers use */
    public String getConcearnedQuestionnaire() {
        return concernedQuestionnaire;
    }

    public boolean isStopMultipleServiceCall() {
        return stopMultipleServiceCall;
    }

    public void setStopMultipleServiceCall(boolean stopMultipleServiceCall) {
        this.stopMultipleServiceCall = stopMultipleServiceCall;
    }

    public boolean isDetailsPossible() {
        return detailsPossible;
    }

    public void setDetailsPossible(boolean detailsPossible) {
        this.detailsPossible = detailsPossible;
    }
}
