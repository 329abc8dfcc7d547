package de.dalvorio.mQuest.base.ui.model;

/**
 * A choice of a question.
 */
public interface IChoice {
}
