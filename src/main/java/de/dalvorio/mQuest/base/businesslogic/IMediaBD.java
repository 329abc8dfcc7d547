package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;

/**
 * Abstract business delegate for audio read out.
 * 
 */
public interface IMediaBD {
	
	/**
	 * Key of the config for the automaticReadOut state.
	 */
	public static final String KEY_TEMP_AUTOMATIC_READ_OUT = "tempAutomaticReadOut";

	/**
	 * Sets the current questioning state.
	 * @param qningState the new questioning state
	 */
	public abstract void setQningState(IQuestioningState qningState);

	/**
	 * Starts reading out the current question form.
	 * @param listener 
	 */
	public abstract void startReadOut(IAudioStateListener listener);

	/**
	 * Stops the read out for the current questioning state.
	 * 
	 * @param listener 
	 */
	public abstract void stopReadOut(IAudioStateListener listener);
	
	/**
	 * Starts the automatic read out for the current questioning state.
	 * @param listener 
	 */
	public abstract void startAutoReadOut(IAudioStateListener listener);

	/**
	 * Toggles between automatic and manual read out.
	 * @param listener 
	 */
	public abstract void switchAutomaticReadOut(IAudioStateListener listener);
	
	/**
	 * Resets the temp config for the automaticReadOut state to the default value.
	 */
	public abstract void resetTempAutomaticReadOutConfig();

	/**
	 * Releases held references.
	 */
	public abstract void cleanUp();
}
