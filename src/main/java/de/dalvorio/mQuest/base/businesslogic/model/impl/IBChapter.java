package de.dalvorio.mQuest.base.businesslogic.model.impl;

/**
 * A chapter of a questionnaire: a group of questions, possibly nested in a parent chapter.
 */
public interface IBChapter {

    void setId(int id);

    int getChapterId();

    void setRequiredMOutOfN(boolean requiredMOutOfN);

    void setName(String name);

    void setParent(int parent);

    void setComplete(boolean complete);

    void setChapteroverview(boolean chapteroverview);

    /** @param chapterpermutation the order of the chapter's elements, see OrderType */
    void setChapterpermutation(int chapterpermutation);

    void setElementProperties(String elementProperties);

    void setCount(int count);

    /** @param rotationsSchedule the rotation of the chapter's elements, or null */
    void setRotationsSchedule(BRotationSchedule rotationsSchedule);
}
