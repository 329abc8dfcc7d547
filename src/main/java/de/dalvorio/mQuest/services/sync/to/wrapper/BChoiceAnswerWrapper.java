/*
 * Implements IChoiceAnswer as a bean for one choice, whose text is an I18nContainer rather than
 * one string. The fields selected, textConatinsLink, coordinates, singleAnswer, fixedPosition and
 * more have only getters. No shown method assigns them, so here they keep their Java defaults of
 * false or null.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

/**
 * A choice of a question as the server sends it, with its text in every language.
 */
public class BChoiceAnswerWrapper implements IChoiceAnswer {

    private int choiceId;
    /**
     * Holds the id of the question; it is written through setQuestionId but read through
     * getSurveyElementId.
     */
    private int questionId;
    private boolean selected;
    private boolean textConatinsLink;
    private I18nContainer rawText;
    private String code;
    /**
     * Stays null because no shown method assigns it, so a caller of getCoordinates must allow for
     * a null array.
     */
    private int[] coordinates;
    private boolean singleAnswer;
    private boolean fixedPosition;
    private String more;
    private String attachment;

    public int getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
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

    public boolean isTextConatinsLink() {
        return textConatinsLink;
    }

    public I18nContainer getRawText() {
        return rawText;
    }

    public void setRawText(I18nContainer rawText) {
        this.rawText = rawText;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int[] getCoordinates() {
        return coordinates;
    }

    public boolean isSingleAnswer() {
        return singleAnswer;
    }

    public boolean isFixedPosition() {
        return fixedPosition;
    }

    public String getMore() {
        return more;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * True only for a non-null attachment of at least one character; null and "" both count as no
     * attachment, while a single space still counts as one.
     */
    public boolean hasAttachment() {
        return attachment != null && attachment.length() > 0;
    }
}
