/*
 * Opens a data connection to a service server, sends a request header with credentials, version
 * data and the requested service, and checks the server's reply header before the streams are
 * used. The socket, its two data streams and, in adb-proxy mode, a listening server socket are
 * shared fields. initSocketConnection fills them, callers then read and write through din and
 * dout, and closeConnection closes and clears them. While all three connection fields are set, the
 * connect step is skipped, so closeConnection must run before a new service can be requested.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.socket;

import de.dalvorio.core.mese.security.CXVernam;
import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.mQuest.MQuestVersionStrings;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.CXNetException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.mese.config.MQuestVersionInfo;
import de.dalvorio.mQuest.mese.persist.ServiceRequestHeaderData;
import de.dalvorio.mQuest.mese.persist.ServiceResponseHeaderData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

public class SocketAdaptorProxy {
	
	public static final String RESULTS_UPLOAD_SERVICE = "de.dalvorio.mQuest.services.ResultsUploadService";
	public static final String MEDIA_SERVICE = "de.dalvorio.mQuest.services.MediaUploadService";

	private static IMQuestLoggingAdaptor logger =  AbstractLoggingAdaptorFactory.getLoggingAdaptor(SocketAdaptorProxy.class.getName());
	/**
	 * Thirty seconds in milliseconds, the unit Socket.setSoTimeout takes.
	 */
	protected static final int SOCKET_TIMEOUT = 30000; // 30 seconds
	protected DataInputStream din;
	protected DataOutputStream dout;
	private Socket socket = null;
	private ServerSocket serverSocket;
	
	protected void initSocketConnection(String questServerHost, int port, boolean useSSL, 
			String mandator, String questServerUser, String questServerPW, String serviceIdent, 
			String serviceMethod, int timeout, boolean useAdbProxy) throws CXNetException {
		
		// create authentication data
		ServiceRequestHeaderData authData = new ServiceRequestHeaderData();
		
		authData.mandator = mandator;
		authData.serviceUser = questServerUser;
		// The stored password is decrypted with the app's string encoder and then re-encrypted
		// with CXVernam, so the header carries the Vernam form.
		authData.servicePassword = convertCxStringEncoderPassToCxVernamPass(questServerPW);				
		
		try {
			// init the data transfer connection
			initSocketConnection(questServerHost, port, useSSL, authData, serviceIdent, serviceMethod, timeout, useAdbProxy);
		} catch ( CXNetException e ) {
			// Closing here nulls the streams and socket, so a later call passes the guard in the
			// private overload and reconnects from scratch instead of reusing a half-opened
			// connection.
			closeConnection();			
			throw e;
		}				
	}

	private String convertCxStringEncoderPassToCxVernamPass(String cxStringEncoderPass) throws CXNetException {
		String decryptedPass;
		// A GeneralSecurityException from decryption is reported as a connection failure, so
		// callers see the same code as for network errors.
		try {
			decryptedPass = AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().decrypt( cxStringEncoderPass );
		} catch ( GeneralSecurityException e ) {
			throw new CXNetException(CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION);
		}
		return CXVernam.getInstance().passwortEncryptByteString(decryptedPass);
	}

	private void initSocket(String questServerHost, int port,
			int timeout, boolean useSSL, boolean useAdbProxy) throws IOException{
		// Normal mode dials out through the environment's socket factory; adb-proxy mode instead
		// listens on the given port locally and waits for one peer to connect.
		if(!useAdbProxy){
			InetAddress host = InetAddress.getByName(questServerHost);
			socket = AbstractEnvAdaptorFactory.getInstance().getSocket(host, port, timeout, useSSL);
		}
		else {
			serverSocket = new ServerSocket(port);
			// accept gives up after five seconds with a SocketTimeoutException, an IOException
			// that the caller reports as a broken connection.
			serverSocket.setSoTimeout(5000);
			socket = serverSocket.accept(); // auf verbindung warten
		}
		socket.setSoTimeout(timeout);
		dout = new DataOutputStream(socket.getOutputStream());
		din = new DataInputStream(socket.getInputStream());

		// Only the adb-proxy peer gets this greeting, written in writeUTF's length-prefixed form
		// before the request header.
		if(useAdbProxy)
			dout.writeUTF("ready to go!");
	}
	
	private void initSocketConnection(String questServerHost, int port,
			boolean useSSL, ServiceRequestHeaderData authData,
			String serviceIdent, String serviceMethod, int timeout, boolean useAdbProxy) throws CXNetException {
		
		// If a connection is already open nothing is sent again, so the header goes out once per
		// connection.
		if ( socket == null || dout == null || din == null ) {
			try {
				// Open Data stream & and client authentication data 
				initSocket(questServerHost, port, timeout, useSSL, useAdbProxy);
				
				// The header is completed only after the socket has opened; it is then written to
				// dout, and the server's answer is checked before this method returns.
				authData.mQuestAppVersion = MQuestVersionInfo.applFullVersionID;
				authData.mQuestClientServerProtocolVersion = MQuestVersionStrings.CLIENT_SERVER_PROTOCOL_VERSION_ID;
				authData.serviceIdentifier = serviceIdent;
				authData.serviceMethod = serviceMethod;
				authData.language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF( MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true);
																
				// transfer authentication data				
				authData.externalizeObject(dout);
								
				// wenn der Server die Anfrage ablehnt -> sollen wir eine Exception schmeissen 
				checkResponse();
				
			} catch ( ConnectException e ) {
				// ConnectException, UnknownHostException and SSLException are all IOExceptions, so
				// they must be caught before the generic IOException branch to keep their own
				// codes.
				throw new CXNetException(CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION);
			} catch ( CXNetException cxnetex ) {				
				// rethrow exception containing the correct ID
				throw cxnetex; 
			} catch ( UnknownHostException e ) {
				logger.error("Error opening the socket", e);
				throw new CXNetException(CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION);
			} catch (SSLException e) {
				logger.error("Error using the SSL certificate", e);
				throw new CXNetException(CXNetException.CXEX_SSL_ERROR);
			} catch ( IOException e ) {
				logger.error("Error writing to stream", e);
				// The exact message text of a handshake timeout is matched to tell a misconfigured
				// SSL setup apart from a generally broken connection.
				if("SSL handshake timed out".equals(e.getMessage())){
					throw new CXNetException(CXNetException.CXEX_SSL_MISCONFIGURED);
				}
				throw new CXNetException(CXNetException.CXEX_CONNECTION_BROKEN);
			} catch ( Throwable throwable ) {
				// Any other failure, including runtime errors, ends as a connection failure.
				throw new CXNetException(CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION);
			} 
		}
	}
	
	protected void closeConnection() {
		IOUtils.closeQuietly(dout);
		IOUtils.closeQuietly(din);
		dout = null;
		din = null;
		
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				logger.error("doMediaSynchronisationService: Could close the socket.", e);
			}
		}
		
		socket = null;
		
		if(serverSocket != null){
			try {
				serverSocket.close();
			} catch (IOException e) {
				logger.error("Could close the socketserver.", e);
			}
		}
	}
	
	protected void checkResponse() throws CXNetException {
		// Without an open socket and input stream nothing is read, and the method returns without
		// error.
		if ( socket != null && din != null ) {
			try {
				ServiceResponseHeaderData responseHeaderData = new ServiceResponseHeaderData();
				responseHeaderData.internalizeObject(din);
				// Any code other than 0 fails the request, and the server's code is carried in the
				// exception for the caller.
				if ( responseHeaderData.resonseCode != 0 ) {
					CXNetException ex = new CXNetException(CXNetException.CXEX_SERVICE_FAILED);
					ex.setServerSideExceptionNumber(responseHeaderData.resonseCode);
					throw ex;
				}
			} catch( CXNetException cxnetex ) {
				// rethrow exception containing the correct ID
				throw cxnetex; 
			} catch ( IOException e ) {
				logger.error("Could read response of socket", e);
				CXNetException ex = new CXNetException(CXNetException.CXEX_CONNECTION_BROKEN);
				// A failed read is reported as a broken connection with 2004 as its server-side
				// number, because no code could be read from the server.
				ex.setServerSideExceptionNumber(2004);
				throw ex;
			}
		}
	}
	
}
