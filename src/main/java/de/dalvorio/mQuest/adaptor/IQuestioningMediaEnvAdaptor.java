package de.dalvorio.mQuest.adaptor;

/**
 * The part of the media adaptor that the questioning core uses.
 */
public interface IQuestioningMediaEnvAdaptor {
}
