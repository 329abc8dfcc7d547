package de.dalvorio.mQuest.base.sync;

/**
 * The rotation schedule of a chapter as the server sends it.
 */
public class BRotationScheduleWrapper {

    private int type;
    private BRotationItemWrapper[] rotationItems;

    public int getType() {
        return type;
    }

    public BRotationItemWrapper[] getRotationItems() {
        return rotationItems;
    }
}
