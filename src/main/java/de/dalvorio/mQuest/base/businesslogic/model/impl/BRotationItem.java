package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.io.Serializable;

/**
 * One rotated element of a rotation schedule and its sequence.
 */
public class BRotationItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int[] sequence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSequence(int[] sequence) {
        this.sequence = sequence;
    }
}
