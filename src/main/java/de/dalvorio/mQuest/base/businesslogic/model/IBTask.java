package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * A task (project) on the device: the questionnaire to be filled in for it.
 */
public interface IBTask {

    String getId();

    String getQuestionnaire();

    String getName();

    int getStatus();
}
