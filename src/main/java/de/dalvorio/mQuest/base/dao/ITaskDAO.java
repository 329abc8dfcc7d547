package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

/**
 * The tasks on the device.
 */
public interface ITaskDAO {

    /** @return the task, or null if there is none with this id */
    IBTask getTaskById(String taskId, String language);

    IBTask[] loadAllTasks(String language);

    void storeOrUpdateTask(TaskTransferObject task);

    void updateTaskStatus(String taskId, int status);
}
