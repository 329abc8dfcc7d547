package de.dalvorio.mQuest.base.workflow;

/**
 * An event of the questioning workflow.
 */
public class QningWorkflowEvent {
}
