package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

/**
 * A choice answer of the business model: a choice of a question, or a choice selected in a response.
 */
public interface IBChoiceAnswer extends IChoiceAnswer {

    void setChoiceAnswerId(int choiceAnswerId);

    void setQuestionId(int questionId);

    void setSelected(boolean selected);

    void setMissing(boolean missing);

    void setText(String text);
}
