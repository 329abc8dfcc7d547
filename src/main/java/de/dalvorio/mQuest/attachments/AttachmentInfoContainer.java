package de.dalvorio.mQuest.attachments;

import java.io.Serializable;

/**
 * What the server tells about one attachment of a questionnaire or task: its file name, its type
 * ("image", "audio", ...) and the hash of its content, so that the client can tell a changed file.
 */
public class AttachmentInfoContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private Long hash;

    public AttachmentInfoContainer(String name, String type, Long hash) {
        this.name = name;
        this.type = type;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Long getHash() {
        return hash;
    }
}
