/*
 * Plays the audio attachments of the current question and its choices, and keeps the temporary
 * automatic read-out flag in the properties DAO. startReadOut gathers the question's attachment
 * and then each choice's attachment, in choice order, into one queue. It hands that queue, the
 * questionnaire id and the listener to the shared MultipleAudioFileController singleton.
 * setQningState must be called first, because every read-out path does nothing while the state is
 * null.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IAudioStateListener;
import de.dalvorio.mQuest.base.businesslogic.IMediaBD;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

import java.util.Vector;

/**
 * This is the default implementation of the media BL interface.
 */
public class MediaBDImpl implements IMediaBD {

	private IQuestioningState qningState;

	private IMQuestPropertiesDAO pdao;
	
	public MediaBDImpl(IMQuestPropertiesDAO propertyDAO) {
		super();
		pdao = propertyDAO;
	}

	/**
	 * @see de.dalvorio.mQuest.base.businesslogic.IMediaBD#startReadOut(de.dalvorio.mQuest.base.businesslogic.IAudioStateListener)
	 */
	public void startReadOut(IAudioStateListener callback) {
		if (qningState != null) {
			// The current element is cast to IBQuestion, so any other kind of survey element
			// throws ClassCastException here.
			IBQuestion question = ((IBQuestion) qningState.getCurrentSurveyElement());
			if (question != null) {
				
				Vector audioFiles = new Vector();
				if (question.hasAttachment()) {
					audioFiles.addElement(question.getAttachment());
				}
				
				IChoice[] allAnswers = question.getChoices();
				if (allAnswers != null) {
					for (int i = 0; i < allAnswers.length; i++) {
						// Each choice must be an IChoiceAnswer, or this cast throws.
						IChoiceAnswer iChoiceAnswer = (IChoiceAnswer)allAnswers[i];
						if (iChoiceAnswer.hasAttachment()) {
							audioFiles.addElement(iChoiceAnswer.getAttachment());
						}
					}
				}
				
				// An empty queue is still passed on, but the controller then reports neither a
				// start nor a stop to the callback.
				MultipleAudioFileController.getInstance().startPlaying(audioFiles, qningState.getQuestionnaireId(), callback);
			}
		}
	}
	
	
	public void startAutoReadOut(IAudioStateListener audioStateListener) {
		// Reads out only on a question's first display, so returning to a question that was
		// already shown does not replay it.
		if(qningState != null && !qningState.wasCurrentQuestionShown()) {
			startReadOut(audioStateListener);
		}		
	}


	public void stopReadOut(IAudioStateListener callback) {
		// The queue is emptied first, so the controller's stop event ends playback instead of
		// moving on to the next file.
		MultipleAudioFileController.getInstance().stopPlaying();
		MultipleAudioFileController.getInstance().waitForStop();
	}

	/**
	 * @see de.dalvorio.mQuest.base.businesslogic.IMediaBD#setQningState(de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState)
	 */
	public void setQningState(IQuestioningState qningState) {
		this.qningState = qningState;
	}

	public void switchAutomaticReadOut(IAudioStateListener callback) {
		boolean actValue = pdao.getBoolean(KEY_TEMP_AUTOMATIC_READ_OUT,
				false,
				true);

		// Switching read-out off also stops any audio that is playing.
		if (actValue) {
			stopReadOut(callback);
		}
		pdao.setBoolean(KEY_TEMP_AUTOMATIC_READ_OUT, !actValue,
				false);		
	}
	
        public void resetTempAutomaticReadOutConfig(){
            // Only the exact stored string "true" turns the temporary flag on; null or any other
            // value turns it off.
            pdao.setBoolean(KEY_TEMP_AUTOMATIC_READ_OUT,
				("true".equals(pdao.getUTF(MQuestConfigurationKeys.AUTOMATIC_READ_OUT, true, true))) ,
				false); 
        
        }


	public void cleanUp() {
		MultipleAudioFileController.getInstance().cleanUp();
	}
}
