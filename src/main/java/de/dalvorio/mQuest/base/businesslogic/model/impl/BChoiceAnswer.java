/*
 * Holds one choice of a question as plain data, either as offered or as picked in a response,
 * where selected marks a pick. getChoiceId reads the value written by setChoiceAnswerId, and
 * getSurveyElementId reads the value written by setQuestionId, so the names differ between the
 * writing and the reading side. Only the attachment has logic: hasAttachment treats null and the
 * empty string alike as no attachment.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;

/**
 * A choice of a question (text in the current language of the questionnaire), or a choice
 * selected in a response.
 */
public class BChoiceAnswer implements IBChoiceAnswer {

    private int choiceAnswerId;
    private int questionId;
    private boolean selected;
    private boolean missing;
    private String text;
    private boolean textConatinsLink;
    private String code;
    /**
     * The array is kept as the caller passed it, so a caller that changes it afterwards changes
     * this choice too.
     */
    private int[] coordinates;
    private boolean singleAnswer;
    private boolean fixedPosition;
    private String more;
    private String attachment;

    public int getChoiceId() {
        return choiceAnswerId;
    }

    public void setChoiceAnswerId(int choiceAnswerId) {
        this.choiceAnswerId = choiceAnswerId;
    }

    /** @return the id of the question the choice belongs to */
    public int getSurveyElementId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }

    /** @return the text in the current language */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextConatinsLink(boolean textConatinsLink) {
        this.textConatinsLink = textConatinsLink;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoordinates(int[] coordinates) {
        this.coordinates = coordinates;
    }

    public void setSingleAnswer(boolean singleAnswer) {
        this.singleAnswer = singleAnswer;
    }

    public void setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * Both null and "" count as no attachment, so callers can test this instead of checking
     * getAttachment for both; e.g. "" gives false and "a.jpg" gives true.
     */
    public boolean hasAttachment() {
        return attachment != null && attachment.length() > 0;
    }
}
