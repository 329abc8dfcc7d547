package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

/**
 * Business logic of the tasks.
 */
public interface IMQuestTaskBL {

    IBTask loadTaskById(String taskId);

    void setTaskInProgress(String taskId);

    /**
     * @return a task of type IBTask.TASK_TYPE_GENERATED for the questionnaire, so that a
     *         questionnaire loaded without a task shows among the tasks
     */
    TaskTransferObject generateDummyTask(String qnnaireName);

    /** Sets, updates or removes the platform's alarms of the tasks after their change. */
    void initializeOrUpdateTaskAlarms();
}
