package de.dalvorio.mQuest.adaptor;

/**
 * Error of a media operation; the code is one of the MEDIA_* constants of MediaEnvAdaptorInterface.
 */
public class MediaException extends Exception {

    private final int code;

    public MediaException(int code) {
        super("media error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
