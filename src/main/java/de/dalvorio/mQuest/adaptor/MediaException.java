package de.dalvorio.mQuest.adaptor;

/**
 * Error of a media operation; its message names the code, one of the MEDIA_* constants of
 * MediaEnvAdaptorInterface.
 */
public class MediaException extends Exception {

    public MediaException(int code) {
        super("media error " + code);
    }
}
