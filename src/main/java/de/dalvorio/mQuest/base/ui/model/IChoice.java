package de.dalvorio.mQuest.base.ui.model;

/**
 * A choice of a question.
 */
public interface IChoice {

    /** @return the id of the choice within its question */
    int getChoiceId();

    /** @return the id of the survey element (question) the choice belongs to */
    int getSurveyElementId();

    boolean isSelected();
}
