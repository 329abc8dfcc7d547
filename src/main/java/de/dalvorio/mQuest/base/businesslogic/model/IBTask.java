package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * A task (project) on the device: the questionnaire to be filled in for it.
 */
public interface IBTask {

    /** a task that the server gave */
    int TASK_TYPE_SERVER = 100;
    /** a task that the device made for a questionnaire loaded without a task (a "dummy task") */
    int TASK_TYPE_GENERATED = 101;

    String getId();

    String getQuestionnaire();

    String getName();

    int getStatus();

    /** @return the version of the task on the server */
    long getVersion();
}
