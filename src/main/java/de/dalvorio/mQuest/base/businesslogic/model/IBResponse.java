package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * The response to one question within a result.
 */
public interface IBResponse {

    int getQuestionId();

    void setQuestionId(int questionId);

    /** @return the start time in ms, -1 if unknown */
    long getStarttime();

    void setStarttime(long starttime);

    /** @return the end time in ms, -1 if unknown */
    long getEndtime();

    void setEndtime(long endtime);

    IChoice[] getSelectedChoices();

    void setSelectedChoices(IChoice[] selectedChoices);

    String getResponseText();

    void setResponseText(String responseText);

    String getResponseComment();

    void setResponseComment(String responseComment);

    int getUpdateCount();

    void setUpdateCount(int updateCount);

    /** @return the key of the chosen auto-completion entry, or null */
    String getResponseAclKey();

    void setResponseAclKey(String responseAclKey);

    void setDynamicChapterIterationId(long dynamicChapterIterationId);
}
