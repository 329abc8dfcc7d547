package de.dalvorio.mQuest.services.sync.to;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.List;

/**
 * What a server of client sync API v1191 or newer tells about a task before the client loads it:
 * its ids, version, finish type and attachments.
 */
public class TaskMetaTO {

    private String clientTaskId;
    private String taskId;
    private String caller;
    private Long version;
    private Long finishType;
    private List<AttachmentInfoContainer> attachmentInfos;

    /** @return the id of the task on the device */
    public String getClientTaskId() {
        return clientTaskId;
    }

    /** @return the id of the task on the server */
    public String getTaskId() {
        return taskId;
    }

    /** @return who gave the task (the server needs it to send the task) */
    public String getCaller() {
        return caller;
    }

    public Long getVersion() {
        return version;
    }

    /** @return how the task was finished on the server, -1 if it was not */
    public Long getFinishType() {
        return finishType;
    }

    public List<AttachmentInfoContainer> getAttachmentInfos() {
        return attachmentInfos;
    }
}
