package de.dalvorio.mQuest.mese.persist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The header that opens every socket session with the mQuest server: who calls (mandator,
 * user, password as CXVernam byte string), with which app and protocol version, which service
 * and method, in which language. The client writes it with externalizeObject, the server reads it
 * with internalizeObject.
 * <p>
 * Layout: the eight fields in the order below, each as writeUTF; null is written as "".
 */
public class ServiceRequestHeaderData {

    public String mandator;
    public String serviceUser;
    public String servicePassword;
    public String mQuestAppVersion;
    public String mQuestClientServerProtocolVersion;
    public String serviceIdentifier;
    public String serviceMethod;
    public String language;

    public void externalizeObject(DataOutputStream dout) throws IOException {
        writeString(dout, mandator);
        writeString(dout, serviceUser);
        writeString(dout, servicePassword);
        writeString(dout, mQuestAppVersion);
        writeString(dout, mQuestClientServerProtocolVersion);
        writeString(dout, serviceIdentifier);
        writeString(dout, serviceMethod);
        writeString(dout, language);
        dout.flush();
    }

    public void internalizeObject(DataInputStream din) throws IOException {
        mandator = din.readUTF();
        serviceUser = din.readUTF();
        servicePassword = din.readUTF();
        mQuestAppVersion = din.readUTF();
        mQuestClientServerProtocolVersion = din.readUTF();
        serviceIdentifier = din.readUTF();
        serviceMethod = din.readUTF();
        language = din.readUTF();
    }

    private static void writeString(DataOutputStream dout, String value) throws IOException {
        dout.writeUTF(value == null ? "" : value);
    }
}
