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
    private BRotationSchedule rotationsSchedule;

    public int getChapterId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRequiredMOutOfN() {
        return requiredMOutOfN;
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

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public boolean isComplete() {
        return complete;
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

    /** @return the order of the elements, see OrderType */
    public int getChapterpermutation() {
        return chapterpermutation;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** @return the rotation of the elements, or null */
    public BRotationSchedule getRotationsSchedule() {
        return rotationsSchedule;
    }

    public void setRotationsSchedule(BRotationSchedule rotationsSchedule) {
        this.rotationsSchedule = rotationsSchedule;
    }
}
