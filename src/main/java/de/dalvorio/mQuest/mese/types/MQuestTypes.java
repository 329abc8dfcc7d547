package de.dalvorio.mQuest.mese.types;

import java.nio.charset.StandardCharsets;

/**
 * Constants of the mQuest protocols.
 */
public class MQuestTypes {

    /**
     * The datagram that the client broadcasts into the USB tethering network to find the mQuest
     * server; the server answers with any datagram, and its sender address is the server's host.
     */
    public static final byte[] BROADCAST_MSG = "MQUEST_SERVER_LOOKUP".getBytes(StandardCharsets.US_ASCII);
}
