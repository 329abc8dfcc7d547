package de.dalvorio.mQuest.attachments;

/**
 * What the device knows about an attachment file it stores: the hash of its content (the name of
 * the file is the key it is kept under).
 */
public class AttachmentMetaData {

    private final long hash;

    public AttachmentMetaData(long hash) {
        this.hash = hash;
    }

    public long getHash() {
        return hash;
    }
}
