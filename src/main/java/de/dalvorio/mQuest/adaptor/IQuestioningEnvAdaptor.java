package de.dalvorio.mQuest.adaptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The part of the environment adaptor that the questioning core uses.
 */
public interface IQuestioningEnvAdaptor {

    /** @return the native id of this device, or null when it has none */
    String getDeviceId();

    /** @return true if the file at the extern configuration path exists */
    boolean existsExternConfiguration();

    /**
     * Opens a connected socket to the host, e.g. for the socket sync.
     * @param timeout connect timeout in ms
     * @param useSSL true for a TLS socket
     */
    Socket getSocket(InetAddress host, int port, int timeout, boolean useSSL) throws IOException;

    /** @return true on a Windows Mobile 5 device (which can record pictures and videos) */
    boolean isWM5Device();

    /** @return the version of the app, e.g. "21.5.2" */
    String getAppVersion();

    /** @return when the app was built, e.g. "2022-04-07 17:53" */
    String getBuildDate();
}
