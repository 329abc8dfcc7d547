package de.dalvorio.mQuestSurvey.ui.activities;

/**
 * What a command may ask of the questioning screen.
 */
public interface IQuestionTypeActivityCallback {

    /** Keeps what was entered for the current question as its response. */
    void prepareResponse();
}
