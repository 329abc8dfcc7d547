/*
 * Carries a message for the user: a title, a text, a type and an error code, plus a table of extra
 * string values under string keys. putString and getString share that table. A Hashtable rejects
 * null values, so putString turns a null value into a removal, and getString then returns null for
 * that key, as it does for a key never put.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IMessage;

import java.util.Hashtable;

/**
 * Business object of a message for the user.
 */
public class BMessage implements IMessage {

    private String title;
    private String message;
    private int messageType;
    private int errorCode;
    private boolean detailsPossible;
    /**
     * Created with the object and never replaced, so getString and putString never meet a null
     * table.
     */
    private Hashtable data = new Hashtable();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDetailsPossible(boolean detailsPossible) {
        this.detailsPossible = detailsPossible;
    }

    public String getString(String key) {
        return (String) data.get(key);
    }

    /** A null value removes the key (a Hashtable takes no null). */
    public void putString(String key, String value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }
}
