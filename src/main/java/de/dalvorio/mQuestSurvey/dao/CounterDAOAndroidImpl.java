package de.dalvorio.mQuestSurvey.dao;

import de.dalvorio.mQuest.base.dao.ICounterDAO;

/**
 * The counters of tasks in the app's database (table counters: task, counter name, value).
 */
public class CounterDAOAndroidImpl implements ICounterDAO {

    public void deleteByTaskId(String taskId) {
        MQuestDatabase.get().delete("counters", "task_id = ?", new String[]{taskId});
    }
}
