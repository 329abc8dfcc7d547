package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Business logic of the tasks over the task DAO.
 */
public class MQuestTaskBL implements IMQuestTaskBL {

    /** status of a task whose questioning has begun */
    public static final int TASK_IN_PROGRESS = 2;

    public IBTask loadTaskById(String taskId) {
        return AbstractQuestioningBaseFactory.getInstance().getTaskDAO().getTaskById(taskId, null);
    }

    public void setTaskInProgress(String taskId) {
        AbstractQuestioningBaseFactory.getInstance().getTaskDAO().updateTaskStatus(taskId, TASK_IN_PROGRESS);
    }

    /**
     * @return the task id with every character that is not a letter, digit, '-' or '_' replaced
     *         by '_', so that it can name a directory (e.g. of the task's attachments)
     */
    public static String replaced_taskId(String taskId) {
        return taskId.replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
