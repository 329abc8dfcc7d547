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

    /** loadTasksIdsWithStatus: any status */
    int STATUS_ALL = 100;
    /** loadTaskIdList, loadQuestionnaireNameList: tasks of any type */
    int TASK_TYPE_ALL = 102;

    /** @return the ids of the tasks in the status (STATUS_ALL: any) */
    String[] loadTasksIdsWithStatus(int status);

    /** @return the ids of the tasks of the type (IBTask.TASK_TYPE_SERVER, _GENERATED or TASK_TYPE_ALL) */
    String[] loadTaskIdList(int taskType);

    /** @return the ids of the questionnaire's tasks of the type */
    String[] loadTaskForQuestionnaireWithTaskType(String qnnaireName, int taskType);

    /** @return the tasks of the questionnaire */
    IBTask[] loadTaskForQuestionnaire(String qnnaireName, String language);

    /** @return the names of the questionnaires of the tasks of the type, each once */
    String[] loadQuestionnaireNameList(int taskType);

    /** @return the questionnaire of the task, null if there is no such task */
    String loadQuestionnaireName(String taskId);

    /** @return the name of the task, null if there is no such task */
    String loadTaskName(String taskId);

    /** Stores a task the device generated (IBTask.TASK_TYPE_GENERATED). */
    void storeGeneratedTask(TaskTransferObject task);

    void updateFinishType(String taskId, long finishType);

    /** Deletes the task and its media mappings. */
    void deleteTask(String taskId);
}
