package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Error of a mQuest service with a title and a message that can be shown to the user.
 */
public class MQuestServiceException extends Exception {

    private final String title;

    public MQuestServiceException(String title, String message) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
