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
}
