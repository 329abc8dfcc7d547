/*
 * Serializes audio playback through one shared controller. startPlaying acts only in the stopped
 * state: it reserves the audio resource through setState, then plays on a background thread. That
 * thread's finally block returns the state to stopped, releases the resource and cleans the media
 * device. checkState and setState read and write actState under mutex. stopPlaying and cleanUp
 * only ask the media adapter to stop, and waitForStop joins the last playing thread.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.businesslogic.IAudioStateListener;

public class AudioController {

	public static final int STATE_PLAYING = 0;

	public static final int STATE_STOPPED = 1;

	public static final int STATE_RECORDING = 2;

	private static AudioController instance;

	/**
	 * Lock guarding every read and write of actState in checkState, setState and
	 * setManualAudioState.
	 */
	Object mutex = new Object();

	private int actState = AudioController.STATE_STOPPED;

	private Thread playingThread;

	private AudioController() {
		super();
	}

	/**
	 * Access method.
	 * 
	 * @return instance
	 */
	public static AudioController getInstance() {
		// Lazy creation: the first call builds the controller and later calls return that same
		// object.
		if (instance == null) {
			instance = new AudioController();
		}
		return instance;
	}

	public void startPlaying(final String file, final String qnnaireName, final IAudioStateListener callback) {
		if (checkState(AudioController.STATE_STOPPED)) {
			// The device is initialized before setState, so if the resource cannot be blocked, the
			// catch below cleans the device again.
			AbstractEnvAdaptorFactory.getMediaAdapter().initMediaDevice(12);
			try {
				setState(AudioController.STATE_PLAYING, callback);
				playingThread = new Thread() {
					public void run() {
						// do the playing (we do this in a thread like this,
						// because the state changing to "STOPPED" is done in
						// this thread, as well):
						try {
							AbstractEnvAdaptorFactory.getMediaAdapter().playExternMedia(file, qnnaireName, 12);
						} catch (MediaException e) {
							// the state is reset to "STOPPED" in the finally block
						} finally {
							try {
								// Runs even after a MediaException, so the resource is released
								// and the listener gets playingStopped.
								setState(AudioController.STATE_STOPPED, callback);
								AbstractEnvAdaptorFactory.getMediaAdapter().cleanMediaDevice(12);
							} catch (IllegalStateException e) {
								// nothing to do with it
							}
						}
					}
				};
				playingThread.start();
			} catch (IllegalStateException e) {
				AbstractEnvAdaptorFactory.getMediaAdapter().cleanMediaDevice(12);
			}
		}
	}

	public void stopPlaying() {
		if (checkState(AudioController.STATE_PLAYING)) {
			// Only signals the adapter; the state turns to STOPPED when playExternMedia returns in
			// the playing thread.
			AbstractEnvAdaptorFactory.getMediaAdapter().stopPlaying(12);

		}
	}

	public void waitForStop() {
		if (playingThread != null) {
			try {
				// Blocks until the last started thread has finished its finally block; returns at
				// once if playback never started.
				playingThread.join();
			} catch (InterruptedException e) {
				// nothing to do, we don't except this
			}
		}
	}

	private boolean checkState(int state) {
		synchronized (mutex) {
			return state == actState;
		}
	}

	private void setState(int newState, IAudioStateListener callback) throws IllegalStateException {
		synchronized (mutex) {
			actState = newState;
			switch (actState) {
				case AudioController.STATE_PLAYING:
					if (!ResourceManager.getAudioResourceManagerInstance().blockResource(2)) {
						// Rolled back before throwing so a later startPlaying still sees STOPPED
						// and can retry.
						actState = AudioController.STATE_STOPPED;
						throw new IllegalStateException();
					}
					if (callback != null) {
						callback.playingStarted();
					}
					break;
				case AudioController.STATE_STOPPED:
					if (!ResourceManager.getAudioResourceManagerInstance().releaseResource(2)) {
						// A failed release skips playingStopped and, inside the playing thread,
						// also skips cleanMediaDevice.
						throw new IllegalStateException();
					}
					if (callback != null) {
						callback.playingStopped();
					}
					break;
			}
		}
	}

	public void setManualAudioState(int audioState) {
		synchronized (mutex) {
			// Only path to STATE_RECORDING here; no resource is blocked or released and no
			// listener is notified.
			actState = audioState;
		}
	}

	public void cleanUp() {
		if (checkState(AudioController.STATE_PLAYING)) {
			AbstractEnvAdaptorFactory.getMediaAdapter().stopPlaying(12);
		} else if (checkState(AudioController.STATE_RECORDING)) {
			AbstractEnvAdaptorFactory.getMediaAdapter().stopRecording(12);
		}
	}

}
