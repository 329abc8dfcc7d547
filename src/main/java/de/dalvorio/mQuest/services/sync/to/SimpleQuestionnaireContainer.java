/*
 * Pairs one questionnaire with an array of its questions. Both start as null, and the setters
 * store the given references, so getQuestions returns the very array a caller passed in, not a
 * copy.
 */
package de.dalvorio.mQuest.services.sync.to;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

/**
 * A questionnaire with its questions as the server sends it.
 */
public class SimpleQuestionnaireContainer {

    private IBQuestionnaire questionnaire;
    private IBQuestion[] questions;

    public IBQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(IBQuestionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public IBQuestion[] getQuestions() {
        return questions;
    }

    public void setQuestions(IBQuestion[] questions) {
        this.questions = questions;
    }
}
