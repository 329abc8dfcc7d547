package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * A questionnaire cannot be updated from the server, because data sets of it on the device
 * (e.g. paused questionings) would not fit the new version.
 */
public class UpdateConflictException extends MQuestServiceException {

    public UpdateConflictException(String title, String message) {
        super(title, message);
    }
}
