package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * A rule of the questioning does not allow what was asked for. It carries a title, a message that
 * can be shown to the user and the type of the dialog that shows it (as DialogFactory takes it).
 */
public class MQuestBusinessException extends Exception {

    private final String title;

    private final int type;

    public MQuestBusinessException(String title, String message, int type) {
        super(message);
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
