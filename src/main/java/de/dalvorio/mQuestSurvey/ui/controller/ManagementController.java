package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;

import de.dalvorio.mQuest.base.MQuestClientBaseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Gives the management screens the data of the device.
 */
public class ManagementController {

    private final AbstractQuestioningBaseFactory factory;
    private final MQuestClientBaseBL baseBL;

    private ManagementController(Activity activity) {
        factory = MQuest.getInstance(activity).getBaseFactory();
        baseBL = new MQuestClientBaseBL();
    }

    public static ManagementController getInstance(Activity activity) {
        return new ManagementController(activity);
    }

    /** @return the paused questionings of the task: label (end time) to result id; null if there are none */
    @SuppressWarnings("unchecked")
    public Hashtable<String, Integer> getPausedQningsOfTask(String taskId) {
        return baseBL.getPausedQningsOfTask(taskId);
    }

    /** @return the ids of the tasks that have paused questionings */
    public String[] getTasksWithPausedQnings() {
        List<String> taskIds = new ArrayList<String>();
        for (IBTask task : factory.getTaskDAO().loadAllTasks(null)) {
            if (new ResultsInformationBL(task.getId(), null).getPausedTaskResultIdList().length > 0) {
                taskIds.add(task.getId());
            }
        }
        return taskIds.toArray(new String[taskIds.size()]);
    }
}
