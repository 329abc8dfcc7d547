package de.dalvorio.mQuest.base.sync;

/**
 * One rotated element of a chapter's rotation schedule as the server sends it.
 */
public class BRotationItemWrapper {

    private int rotationId;
    private int[] sequence;

    public int getRotationId() {
        return rotationId;
    }

    public int[] getSequence() {
        return sequence;
    }
}
