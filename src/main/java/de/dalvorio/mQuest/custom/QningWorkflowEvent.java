package de.dalvorio.mQuest.custom;

/**
 * An event of the questioning workflow.
 */
public class QningWorkflowEvent {
}
