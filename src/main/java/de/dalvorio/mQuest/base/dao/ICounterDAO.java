package de.dalvorio.mQuest.base.dao;

/**
 * The counters that are kept per task on the device (e.g. how often a task was questioned).
 */
public interface ICounterDAO {

    /** Deletes the counters of the task. */
    void deleteByTaskId(String taskId);
}
