package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which results of a questionnaire, or of the questionnaire of a task, exist in which state.
 * The state of each result is kept in the results set of its questionnaire.
 */
public class ResultsInformationBL {

    public static final int STATE_COMPLETED = 1;
    public static final int STATE_PAUSED = 2;

    private final String taskId;
    private final String qnnaireName;
    private final IBResults results;

    /**
     * @param taskId      the task whose results are asked for, or null
     * @param qnnaireName the questionnaire; null takes the questionnaire of the task
     */
    public ResultsInformationBL(String taskId, String qnnaireName) {
        this.taskId = taskId;
        if (qnnaireName == null && taskId != null) {
            IBTask task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById(taskId);
            qnnaireName = task == null ? null : task.getQuestionnaire();
        }
        this.qnnaireName = qnnaireName;
        this.results = qnnaireName == null ? null : dao().getResults(qnnaireName);
    }

    public boolean hasResults() {
        return getAllResultIdList().length > 0;
    }

    public boolean hasPausedResults() {
        return getPausedResultIdList().length > 0;
    }

    public int[] getAllResultIdList() {
        return results == null || results.getResultIds() == null ? new int[0] : results.getResultIds();
    }

    public int[] getPausedResultIdList() {
        return getResultIds(STATE_PAUSED, null);
    }

    public int[] getPausedTaskResultIdList() {
        return getResultIds(STATE_PAUSED, taskId);
    }

    /** @return the ids of the completed results: those the sync uploads */
    public int[] getUploadableResultIdList() {
        return getResultIds(STATE_COMPLETED, null);
    }

    /** @return true if completed results wait for their upload */
    public boolean hasNotSynchronizedResults() {
        return getUploadableResultIdList().length > 0;
    }

    public int[] getAllResultIdListOfTask() {
        return getResultIds(-1, taskId);
    }

    /** @return the ids of the results in the state (-1: any) that belong to the task (null: any) */
    private int[] getResultIds(int state, String ofTask) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : getAllResultIdList()) {
            Object resultState = results.getResultsStates() == null ? null : results.getResultsStates().get(Integer.valueOf(id));
            if (state != -1 && !Integer.valueOf(state).equals(resultState)) {
                continue;
            }
            if (ofTask != null) {
                IBResult result = dao().getResult(qnnaireName, id);
                if (result == null || !ofTask.equals(result.getCorrespondingTaskId())) {
                    continue;
                }
            }
            ids.add(id);
        }
        int[] list = new int[ids.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = ids.get(i);
        }
        return list;
    }

    private static IResultsDAO dao() {
        return AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
    }
}
