/*
 * Callback contract for a questioning workflow, with hooks before and after a questioning and a
 * question, each returning a String.
 */
package de.dalvorio.mQuest.custom;

public interface QningWorkflowListener 
{
	abstract String doPreQuestioningAction		( QningWorkflowEvent	_event		);
	abstract String doPostQuestioningAction		( QningWorkflowEvent	_event,	int reason );
	abstract String doPreQuestionAction			( QningWorkflowEvent	_event		);
	abstract String doPostQuestionNextAction	( QningWorkflowEvent	_event,	int reason );
}
