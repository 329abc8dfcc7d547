package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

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
     * The generated task of a questionnaire has the id "generated_" + the questionnaire's name,
     * its description (or else its name) as name and the questionnaire's version; it is new
     * (status 1).
     */
    public TaskTransferObject generateDummyTask(String qnnaireName) {
        IBQuestionnaire questionnaire = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
                .getQuestionnaire(qnnaireName, null);
        String description = questionnaire instanceof BQuestionnaire
                ? ((BQuestionnaire) questionnaire).getQuestionnairedesc() : null;
        TaskTransferObject task = new TaskTransferObject();
        task.setId("generated_" + qnnaireName);
        task.setName(StringUtil.isNullOrEmptyString(description) ? qnnaireName : description);
        task.setQuestionnaireName(qnnaireName);
        task.setVersion(questionnaire == null ? 0 : questionnaire.getVersion());
        task.setTaskType(IBTask.TASK_TYPE_GENERATED);
        return task;
    }

    /**
     * The tasks of this platform carry no dates to be reminded of, so there is no alarm to set,
     * update or remove.
     */
    public void initializeOrUpdateTaskAlarms() {
    }

    /**
     * @return the task id with every character that is not a letter, digit, '-' or '_' replaced
     *         by '_', so that it can name a directory (e.g. of the task's attachments)
     */
    public static String replaced_taskId(String taskId) {
        return taskId.replaceAll("[^A-Za-z0-9_-]", "_");
    }
}
