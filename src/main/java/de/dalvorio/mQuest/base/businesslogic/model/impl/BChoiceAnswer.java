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

    public boolean isMissing() {
        return missing;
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

    public boolean isTextConatinsLink() {
        return textConatinsLink;
    }

    public void setTextConatinsLink(boolean textConatinsLink) {
        this.textConatinsLink = textConatinsLink;
    }

    /** @return the code of the choice, or null */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** @return p1x, p1y, p2x, p2y, or null */
    public int[] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(int[] coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isSingleAnswer() {
        return singleAnswer;
    }

    public void setSingleAnswer(boolean singleAnswer) {
        this.singleAnswer = singleAnswer;
    }

    public boolean isFixedPosition() {
        return fixedPosition;
    }

    public void setFixedPosition(boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    public String getMore() {
        return more;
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

    public boolean hasAttachment() {
        return attachment != null && attachment.length() > 0;
    }
}
