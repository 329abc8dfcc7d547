package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

/**
 * Business logic of the tasks.
 */
public interface IMQuestTaskBL {

    IBTask loadTaskById(String taskId);

    void setTaskInProgress(String taskId);
}
