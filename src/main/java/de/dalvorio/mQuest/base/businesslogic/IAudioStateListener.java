package de.dalvorio.mQuest.base.businesslogic;

/**
 * Is told when audio playing starts and stops.
 */
public interface IAudioStateListener {

    void playingStarted();

    void playingStopped();
}
