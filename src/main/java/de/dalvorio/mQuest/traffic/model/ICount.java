package de.dalvorio.mQuest.traffic.model;

/**
 * One count of a ride of a traffic questionnaire; uploaded as a JSON bean.
 */
public interface ICount {
}
