package de.dalvorio.mQuest.adaptor;

/**
 * The part of the environment adaptor that the questioning core uses.
 */
public interface IQuestioningEnvAdaptor {

    /** @return the native id of this device, or null when it has none */
    String getDeviceId();

    /** @return true if the file at the extern configuration path exists */
    boolean existsExternConfiguration();

    /** @return true on a Windows Mobile 5 device (which can record pictures and videos) */
    boolean isWM5Device();
}
