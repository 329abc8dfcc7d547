/*
 * Plays a queue of audio files one at a time through AudioController and reports a single start
 * and a single stop to the caller's listener. The shared singleton registers itself as
 * AudioController's listener. Each stop event drops the head of the queue and plays the next file.
 * When the queue is empty, the stop callback fires. The alreadyStarted and alreadyStopped flags
 * ensure that start is reported before stop, and each at most once per queue.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IAudioStateListener;

import java.util.Vector;

public class MultipleAudioFileController implements IAudioStateListener {

	private static MultipleAudioFileController instance;
	
	private IAudioStateListener callback;
	
	private Vector files;
	
	private String qnnaireName;
	
	private boolean alreadyStarted = false;
	private boolean alreadyStopped = false;
	
	private MultipleAudioFileController() {
	}
	
	public static MultipleAudioFileController getInstance() {
		if (instance == null) {
			instance = new MultipleAudioFileController();
		}
		return instance;
	}
	
	public void startPlaying(Vector files, String qnnaireName, IAudioStateListener callback) {
		if (files != null) {
			// The queue is a copy, so removing files during playback leaves the caller's vector
			// unchanged.
			this.files = (Vector)files.clone(); 
		}
		this.qnnaireName = qnnaireName;
		this.callback = callback;
		
		// Resetting the flags lets the new queue report its own start and stop.
		alreadyStarted = false;
		alreadyStopped = false;
		
		playNextFile();
	}
	
	public void stopPlaying() {
		if (files != null) {
			synchronized(files) {
				files.removeAllElements();
			}
		}
		AudioController.getInstance().stopPlaying();
	}
	
	public void waitForStop() {
		AudioController.getInstance().waitForStop();
		callStopCallbackExactlyOnce();
	}
	
	public void cleanUp() {
		stopPlaying();
		AudioController.getInstance().cleanUp();
		waitForStop();
	}
	
	private void playNextFile() {
		if (files != null) {
			if (files.isEmpty()) {
				callStopCallbackExactlyOnce();
			} else {
				// The current file stays at the head of the queue until its stop event removes it.
				String actFile = (String)files.firstElement();
				AudioController.getInstance().startPlaying(actFile, qnnaireName, this);
			}
		}
	}
	
	private void callStopCallbackExactlyOnce() {
		// A stop is reported only after a start was reported, so a queue whose files never start
		// produces no stop.
		if (alreadyStarted && !alreadyStopped) {
			alreadyStopped = true;
			if (callback != null) {
				callback.playingStopped();
			}
		}
	}
	
	private void callStartCallbackExactlyOnce() {
		// A late start event that arrives after the stop has been reported is ignored.
		if (!alreadyStarted && !alreadyStopped) {
			alreadyStarted = true;
			if (callback != null) {
				callback.playingStarted();
			}
		}
	}
	
	public void playingStarted() {
		callStartCallbackExactlyOnce(); 
	}
	
	
	public void playingStopped() {
		if (files != null) {
			synchronized(files) {
				// After stopPlaying has emptied the queue, there is nothing left to remove, and
				// playNextFile then reports the stop.
				if (!files.isEmpty()) {
					files.removeElementAt(0);
				}
			}
		}
		
		playNextFile();
	}

}
