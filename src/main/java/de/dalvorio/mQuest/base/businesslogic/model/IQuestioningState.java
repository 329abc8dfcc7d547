package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * State of the running questioning.
 */
public interface IQuestioningState {

    Object getCurrentSurveyElement();

    String getQuestionnaireId();

    boolean wasCurrentQuestionShown();
}
