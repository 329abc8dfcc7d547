/*
 * Holds the settings for compressed audio recording, set only at construction; only the Resco flag
 * and the codec have getters. The no-argument constructor leaves the fields at false, null and
 * zeros.
 */
package de.dalvorio.mQuest.adaptor;

/**
 * Parameters of compressed audio recording. The default instance uses no Resco codec.
 */
public class CompressedAudioParameters {

    private boolean useResco;
    private String codec;
    private int quality;
    private int bitrate;
    private int samplerate;

    public CompressedAudioParameters() {
    }

    public CompressedAudioParameters(boolean useResco, String codec, int quality, int bitrate, int samplerate) {
        this.useResco = useResco;
        this.codec = codec;
        this.quality = quality;
        this.bitrate = bitrate;
        this.samplerate = samplerate;
    }

    public boolean isUseResco() {
        return useResco;
    }

    public String getCodec() {
        return codec;
    }
}
