/*
 * Holds one chapter of a questionnaire as plain data: its id, name and parent, flags for
 * completeness, overview and the requiredMOutOfN setting, a permutation value, element properties,
 * a count and a rotation schedule. The id is written with setId and read with getChapterId.
 * Besides the id, only the name, the overview flag and the element properties have getters.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

/**
 * A chapter of a questionnaire as read from the device.
 */
public class Chapter implements IBChapter {

    private int id;
    private boolean requiredMOutOfN;
    private String name;
    private int parent;
    private boolean complete;
    private boolean chapteroverview;
    private int chapterpermutation;
    private String elementProperties;
    private int count;
    /**
     * Null until setRotationsSchedule is called; the schedule object is kept by reference, so the
     * caller and this chapter share it.
     */
    private BRotationSchedule rotationsSchedule;

    public int getChapterId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRequiredMOutOfN(boolean requiredMOutOfN) {
        this.requiredMOutOfN = requiredMOutOfN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isChapteroverview() {
        return chapteroverview;
    }

    public void setChapteroverview(boolean chapteroverview) {
        this.chapteroverview = chapteroverview;
    }

    public void setChapterpermutation(int chapterpermutation) {
        this.chapterpermutation = chapterpermutation;
    }

    public String getElementProperties() {
        return elementProperties;
    }

    public void setElementProperties(String elementProperties) {
        this.elementProperties = elementProperties;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRotationsSchedule(BRotationSchedule rotationsSchedule) {
        this.rotationsSchedule = rotationsSchedule;
    }
}
