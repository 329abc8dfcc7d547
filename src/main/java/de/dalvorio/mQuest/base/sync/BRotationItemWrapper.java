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

    public void setRotationId(int rotationId) {
        this.rotationId = rotationId;
    }

    public int[] getSequence() {
        return sequence;
    }

    public void setSequence(int[] sequence) {
        this.sequence = sequence;
    }
}
