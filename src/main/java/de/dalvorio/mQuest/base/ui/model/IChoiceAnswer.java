package de.dalvorio.mQuest.base.ui.model;

/**
 * A choice that can be answered, with an optional attachment.
 */
public interface IChoiceAnswer extends IChoice {

    boolean hasAttachment();

    String getAttachment();
}
