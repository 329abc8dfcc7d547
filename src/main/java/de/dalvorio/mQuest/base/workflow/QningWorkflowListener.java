package de.dalvorio.mQuest.base.workflow;

/** <h3>Interface for Callbacks from Questionnaire Framework</h3>
 * <p>This is an Interface, which can be used by integrating applications to react to several
 * events raised in the questionnaire framework.</p>
 * <p><b><u>IMPORTANT:</u></b> Any Long running task in the events of this Interface has to be
 * outsourced to a background thread to avoid blocking of the main UI</p>
 *
 * <p>The return values of the callbacks can be used to change the default behavior of the
 * questionnaire; null stands for the default behavior.</p>
 */
public interface QningWorkflowListener {

	/**
	 * Called after a question was left with "next".
	 *
	 * @param p_evt the workflow event
	 * @param evt additional event information
	 * @return the behavior action to apply, or null for the default behavior
	 */
	public String doPostQuestionNextAction(QningWorkflowEvent p_evt, int evt);

	/**
	 * Called after the questioning has ended.
	 *
	 * @param p_evt the workflow event
	 * @param event additional event information
	 * @return the behavior action to apply, or null for the default behavior
	 */
	public String doPostQuestioningAction(QningWorkflowEvent p_evt, int event);

	/**
	 * Called before a question is shown.
	 *
	 * @param p_evt the workflow event
	 * @return the behavior action to apply, or null for the default behavior
	 */
	public String doPreQuestionAction(QningWorkflowEvent p_evt);

	/**
	 * Called before the questioning starts.
	 *
	 * @param p_evt the workflow event
	 * @return the behavior action to apply, or null for the default behavior
	 */
	public String doPreQuestioningAction(QningWorkflowEvent p_evt);

}
