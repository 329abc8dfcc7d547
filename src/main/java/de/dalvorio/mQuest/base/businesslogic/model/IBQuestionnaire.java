package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

/**
 * A questionnaire of the business model.
 */
public interface IBQuestionnaire extends IQuestionnaire {

    /** @return the name under which the questionnaire is stored on the device */
    String getQuestionnaireId();

    int getVersion();

    /** @return the languages of the texts, in the order of the stream */
    String[] getLanguages();

    String getElementproperties();
}
