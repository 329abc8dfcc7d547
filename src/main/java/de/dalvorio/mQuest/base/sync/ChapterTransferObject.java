/*
 * Carries one chapter as received from the server, with fields that match the IBChapter setters,
 * and IQuestionnaireDAO.storeChapterOfQuestionnaire takes an array of these for a questionnaire.
 * Unset fields keep Java defaults: 0, false or null. The getters return the stored references, so
 * a caller that changes the returned map changes this object.
 */
package de.dalvorio.mQuest.base.sync;

import java.util.Map;

/**
 * A chapter of a questionnaire as the server sends it.
 */
public class ChapterTransferObject {

    /**
     * The id IBChapter.setId receives, not a persist id of the device.
     */
    private int chapterId;
    private boolean requiredMOutOfN;
    /**
     * Name per language code; null until set.
     */
    private Map<String, String> rawName;
    /**
     * Id of the enclosing chapter, since chapters can nest.
     */
    private int parent;
    private boolean complete;
    private boolean chapteroverview;
    /**
     * An OrderType code for the order of the chapter's elements.
     */
    private int chapterpermutation;
    private String elementProperties;
    private int count;
    /**
     * Wire form of the rotation; IBChapter.setRotationsSchedule takes a BRotationSchedule, so it
     * must be converted first; null means no rotation.
     */
    private BRotationScheduleWrapper rotationsSchedule;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public boolean isRequiredMOutOfN() {
        return requiredMOutOfN;
    }

    public void setRequiredMOutOfN(boolean requiredMOutOfN) {
        this.requiredMOutOfN = requiredMOutOfN;
    }

    /** @return language -> name */
    public Map<String, String> getRawName() {
        return rawName;
    }

    public void setRawName(Map<String, String> rawName) {
        this.rawName = rawName;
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

    /** @return the rotation schedule, or null */
    public BRotationScheduleWrapper getRotationsSchedule() {
        return rotationsSchedule;
    }

    public void setRotationsSchedule(BRotationScheduleWrapper rotationsSchedule) {
        this.rotationsSchedule = rotationsSchedule;
    }
}
