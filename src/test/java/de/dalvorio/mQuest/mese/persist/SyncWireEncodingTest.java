/*
 * Writes a request header and a response header into one stream and reads them back in the same
 * order. It also turns a password kept in the encrypted stored form into the hex byte string sent
 * on the wire and back again, and checks that API level strings order by their numbers.
 */
package de.dalvorio.mQuest.mese.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.dalvorio.core.mese.security.CXVernam;
import de.dalvorio.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.APILevel;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The encodings both ends of the sync socket share: request/response header, password, API level.
 */
public class SyncWireEncodingTest {

    @Test
    public void headersReadWhatWasWritten() throws Exception {
        ServiceRequestHeaderData request = new ServiceRequestHeaderData();
        request.mandator = "demo";
        request.serviceUser = "interviewer";
        request.servicePassword = "0a1b";
        request.mQuestAppVersion = "21.5.2";
        request.mQuestClientServerProtocolVersion = "v900";
        request.serviceIdentifier = "de.dalvorio.mQuest.services.MQuestClientSyncBDProxyAdaptor";
        request.serviceMethod = "StreamIO";
        ServiceResponseHeaderData response = new ServiceResponseHeaderData();
        // The field name is used as the class declares it; 2019 is simply a value to read back.
        response.resonseCode = 2019;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bytes);
        // Both headers go back to back into one buffer. If a reader consumed more or fewer bytes
        // than its writer produced, the response header would be read from the wrong offset.
        request.externalizeObject(dout);
        response.externalizeObject(dout);
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ServiceRequestHeaderData readRequest = new ServiceRequestHeaderData();
        readRequest.internalizeObject(din);
        ServiceResponseHeaderData readResponse = new ServiceResponseHeaderData();
        readResponse.internalizeObject(din);

        assertEquals("demo", readRequest.mandator);
        assertEquals("interviewer", readRequest.serviceUser);
        assertEquals("0a1b", readRequest.servicePassword);
        assertEquals("21.5.2", readRequest.mQuestAppVersion);
        assertEquals("v900", readRequest.mQuestClientServerProtocolVersion);
        assertEquals(request.serviceIdentifier, readRequest.serviceIdentifier);
        assertEquals("StreamIO", readRequest.serviceMethod);
        // No language was set on the request, and the field reads back as "" rather than null.
        assertEquals("", readRequest.language); // no language set
        assertEquals(2019, readResponse.resonseCode);
        // read returning -1 shows that the two internalize calls used up every byte written.
        assertEquals(-1, din.read());
    }

    @Test
    public void storedPasswordGoesOnTheWireAsVernamByteStringAndBack() throws Exception {
        String stored = new CxStringEncoder().encrypt("gehéim 42");
        assertNotEquals("gehéim 42", stored);

        // The stored form is decrypted to plain text first, and only that plain text is
        // Vernam-encoded for the wire.
        String wire = CXVernam.getInstance().passwortEncryptByteString(new CxStringEncoder().decrypt(stored));

        // Two lowercase hex digits per UTF-8 byte. "gehéim 42" has 9 characters but 10 bytes
        // because é takes two, so the wire string has 20 characters.
        assertTrue(wire, wire.matches("([0-9a-f]{2})+"));
        assertEquals(2 * "gehéim 42".getBytes("UTF-8").length, wire.length());
        assertEquals("gehéim 42", CXVernam.getInstance().passwortDecryptByteString(wire));
        // Empty input gives an empty wire string.
        assertEquals("", CXVernam.getInstance().passwortEncryptByteString(""));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aByteStringThatIsNoHexIsRefused() {
        // "zz" holds no hex digits, so decoding refuses it.
        CXVernam.getInstance().passwortDecryptByteString("zz");
    }

    @Test
    public void apiLevelsCompareByNumber() {
        // The comparison is by the number after the "v": 900 < 1191, although as plain strings
        // "v900" would sort after "v1191".
        assertTrue(new APILevel("v900").compareTo(new APILevel("v1191")) < 0);
        assertTrue(new APILevel("v1191").compareTo(new APILevel("v900")) > 0);
        assertEquals(0, new APILevel("v1191").compareTo(new APILevel("v1191")));
        // A null level ranks below any real one, here v1.
        assertTrue(new APILevel(null).compareTo(new APILevel("v1")) < 0);
    }
}
