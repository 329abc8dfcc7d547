package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A task as the server sends it and the device stores it.
 */
public class TaskTransferObject implements IBTask {

    private String id;
    private String name;
    private String questionnaireName;
    private int status = 1;
    private long version;
    private long finishType = -1L;
    private int taskType = TASK_TYPE_SERVER;
    private List<AttachmentInfoContainer> attachments = new ArrayList<AttachmentInfoContainer>();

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

    /** @return the version of the task on the server; a changed version makes the sync store it again */
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /** @return how the task was finished on the server, -1 while it is not */
    public long getFinishType() {
        return finishType;
    }

    public void setFinishType(long finishType) {
        this.finishType = finishType;
    }

    /** @return TASK_TYPE_SERVER for a task of the server, TASK_TYPE_GENERATED for one the device made */
    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /** @return the attachments of the task (never null) */
    public List<AttachmentInfoContainer> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentInfoContainer> attachments) {
        this.attachments = attachments == null ? new ArrayList<AttachmentInfoContainer>() : attachments;
    }
}
