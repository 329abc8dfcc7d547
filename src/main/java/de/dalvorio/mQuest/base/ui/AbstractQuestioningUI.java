package de.dalvorio.mQuest.base.ui;

/**
 * The questioning UI of a platform.
 */
public abstract class AbstractQuestioningUI {
}
