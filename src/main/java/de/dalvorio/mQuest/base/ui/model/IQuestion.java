package de.dalvorio.mQuest.base.ui.model;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;

/**
 * A question as the questioning UI sees it: texts in the current language, its choices and the
 * response shown with it.
 */
public interface IQuestion {

    int getChoiceType();

    /** @return the element properties as "key=value" lines, or null */
    String getElementProperties();

    IChoiceAnswer[] getChoices();

    /** @return the response shown with the question; never null */
    IBResponse getResponse();

    String getHelp();

    /** @return the data of the help image, or null if the question has none */
    byte[] getHelpImage();

    String getHint();
}
