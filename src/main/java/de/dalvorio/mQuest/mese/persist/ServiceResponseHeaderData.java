package de.dalvorio.mQuest.mese.persist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The header the mQuest server sends before each answer of a socket session: 0 if the request
 * was accepted, else the server side error id (e.g. 2019 incorrect password, 2003 service not
 * supported) that MQuestServiceExceptionHandler maps to a message.
 * <p>
 * Layout: one int.
 */
public class ServiceResponseHeaderData {

    /** [sic] the response code, 0 = OK */
    public int resonseCode;

    public void externalizeObject(DataOutputStream dout) throws IOException {
        dout.writeInt(resonseCode);
        dout.flush();
    }

    public void internalizeObject(DataInputStream din) throws IOException {
        resonseCode = din.readInt();
    }
}
