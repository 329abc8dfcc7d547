package de.dalvorio.mQuest.base.businesslogic;

/**
 * Hands out a device resource to one user at a time.
 */
public interface IRessourceManager {

    boolean blockResource(int user);

    boolean releaseResource(int user);
}
