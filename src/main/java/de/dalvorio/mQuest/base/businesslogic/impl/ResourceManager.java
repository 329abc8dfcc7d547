/*
 * Lends the audio device to one user at a time through one shared, lazily created instance:
 * blockResource makes a user the holder and releaseResource frees it, and both return false,
 * changing nothing, while a different user holds it.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;

/**
 * Guards the audio device: a user blocks it before use and releases it afterwards.
 */
public class ResourceManager implements IRessourceManager {

    private static ResourceManager audioInstance;

    /**
     * 0 means no holder, so blocking as user 0 leaves the device free; releasing a free device
     * returns true.
     */
    private int blockedBy = 0;

    public static synchronized ResourceManager getAudioResourceManagerInstance() {
        if (audioInstance == null) {
            audioInstance = new ResourceManager();
        }
        return audioInstance;
    }

    public synchronized boolean blockResource(int user) {
        if (blockedBy != 0 && blockedBy != user) {
            return false;
        }
        blockedBy = user;
        return true;
    }

    public synchronized boolean releaseResource(int user) {
        if (blockedBy != 0 && blockedBy != user) {
            return false;
        }
        blockedBy = 0;
        return true;
    }
}
