package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Results could not be deleted from the device.
 */
public class DeleteResultsException extends Exception {

    public DeleteResultsException(String message, Throwable cause) {
        super(message, cause);
    }
}
