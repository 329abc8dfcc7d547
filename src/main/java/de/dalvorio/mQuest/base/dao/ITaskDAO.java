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

    /** Links a media file (name without extension) to the task it was recorded for. */
    void storeMediaTaskMapping(String mediaFile, String taskId);

    void deleteMappingForMediaFile(String mediaFile);

    /** Moves the link of a media file to its new name (both without extension). */
    void updateMediaFileName(String oldName, String newName);

    /** @return the media files (names without extension) linked to the task */
    String[] loadMediaDataForTask(String taskId);

    /** @return the task the media file is linked to, or null */
    String loadTaskIdForMediaFile(String mediaFile);
}
