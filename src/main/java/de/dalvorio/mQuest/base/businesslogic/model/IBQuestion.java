package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * A question of the business model.
 */
public interface IBQuestion {

    boolean hasAttachment();

    String getAttachment();

    IChoice[] getChoices();

    int getQuestionId();

    int getChoiceType();
}
