package de.dalvorio.mQuest.base.businesslogic;

/**
 * Shows the progress of a long running task, e.g. as the label of a wait screen.
 */
public interface IProgressCallbackClient {

    String getWaitLabel();

    void setWaitLabel(String label);
}
