package de.dalvorio.mQuest.base.ui.model;

/**
 * A questionnaire as the questioning UI sees it.
 */
public interface IQuestionnaire {

    String getQuestionnaireId();
}
