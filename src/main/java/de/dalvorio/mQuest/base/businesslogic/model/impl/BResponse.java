/*
 * Holds the response to one question within a result as plain data: selected choices, free text
 * and comment, an update count, an acl key, a dynamic chapter iteration id, and start and end
 * times. Start and end times begin at -1 rather than 0, so a time never set can be told apart from
 * a stored one. The other members keep Java's defaults (0 or null) until set.
 * BQuestion.getResponse creates an empty one of these and sets only its question id.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * The response to one question within a result.
 */
public class BResponse implements IBResponse {

    private int questionId;
    private long starttime = -1;
    private long endtime = -1;
    /**
     * Null until set, so the empty response made by BQuestion.getResponse has no choices array;
     * test for null before iterating.
     */
    private IChoice[] selectedChoices;
    private String responseText;
    private String responseComment;
    private int updateCount;
    private String responseAclKey;
    private long dynamicChapterIterationId;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public IChoice[] getSelectedChoices() {
        return selectedChoices;
    }

    public void setSelectedChoices(IChoice[] selectedChoices) {
        this.selectedChoices = selectedChoices;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getResponseComment() {
        return responseComment;
    }

    public void setResponseComment(String responseComment) {
        this.responseComment = responseComment;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public String getResponseAclKey() {
        return responseAclKey;
    }

    public void setResponseAclKey(String responseAclKey) {
        this.responseAclKey = responseAclKey;
    }

    public long getDynamicChapterIterationId() {
        return dynamicChapterIterationId;
    }

    public void setDynamicChapterIterationId(long dynamicChapterIterationId) {
        this.dynamicChapterIterationId = dynamicChapterIterationId;
    }
}
