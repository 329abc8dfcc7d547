package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

/**
 * The rotation of the elements of a chapter: one item per rotated element with its sequence.
 * Stored with Java serialization.
 */
public class BRotationSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    private int chapterId;
    private int type;
    private BRotationItem[] rotationItems;

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRotationItems(BRotationItem[] rotationItems) {
        this.rotationItems = rotationItems;
    }
}
