package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

/**
 * A task as the server sends it and the device stores it.
 */
public class TaskTransferObject implements IBTask {

    private String id;
    private String name;
    private String questionnaireName;
    private int status = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getQuestionnaire() {
        return questionnaireName;
    }
}
