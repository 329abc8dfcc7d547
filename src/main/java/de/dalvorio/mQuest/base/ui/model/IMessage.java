package de.dalvorio.mQuest.base.ui.model;

/**
 * A message for the user, e.g. the outcome of a sync: title, text, type (1 error, 3 partial
 * success, 4 success), error code and named string data.
 */
public interface IMessage {

    String getTitle();

    String getMessage();

    int getMessageType();

    int getErrorCode();

    /** @return the string stored under key, or null */
    String getString(String key);

    void putString(String key, String value);
}
