package de.dalvorio.mQuest.attachments;

/**
 * What the device knows about an attachment file it stores: its name and the hash of its content.
 */
public class AttachmentMetaData {

    private final String name;
    private final long hash;

    public AttachmentMetaData(String name, long hash) {
        this.name = name;
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public long getHash() {
        return hash;
    }
}
