package de.dalvorio.mQuest.base.businesslogic.exception;

import java.io.IOException;

/**
 * CX's TCP/IP error handling.
 */
public class CXNetException extends IOException {

	/**
	 * Every CXEX_ type code is BASE plus a small offset, so the known types run from 9001 to 9007.
	 * A new type has to take an unused offset, or it will share a getMessage text and a handler
	 * branch with an existing one.
	 */
	private static final int BASE = 9000;

	/**
	 * Could not establish connection to a server because :
	 * <ul>
	 * <li>no network</li>
	 * <li>wrong url</li>
	 * <li>refused</li>
	 * </ul>
	 */
	public static final int CXEX_COULD_NOT_ESTABLISH_CONNECTION = BASE + 1;

	/**
	 * The HTTP service response code indicates a problem.
	 */
	public static final int CXEX_RESPONSE_CODE_INDICATING_ERROR = BASE + 2;

	/**
	 * Connection broke down, after the connection was established
	 */
	public static final int CXEX_CONNECTION_BROKEN = BASE + 3;

	/**
	 * Servicecall failed because the server can not execute this service
	 */
	public static final int CXEX_SERVICE_FAILED = BASE + 4;

	/**
	 * Connection timed out
	 */
	public static final int CXEX_CONNECTION_TIMEOUT = BASE + 5;

	/**
	 * Problem with the SSL certificate
	 */
	public static final int CXEX_SSL_ERROR = BASE + 6;

	/**
	 * SSL handshake failed; to be distinguished from CXEX_SSL_ERROR
	 */
	public static final int CXEX_SSL_MISCONFIGURED = BASE + 7;

	/**
	 * Error number reported by the server, -1 if not set.
	 */
	private int serverSideExceptionNumber = -1;

	/**
	 * type of the thrown CXNetException, one of the CXEX* constants
	 */
	private int exceptionType = -1;

	/**
	 * Message returned if no specific one can be derived from the exceptionType.
	 */
	private String defaultMessage = "";

	/**
	 * @param exceptionType
	 *            one of the CXEX_ constants
	 */
	public CXNetException(int exceptionType) {
		this.exceptionType = exceptionType;
		// The constructor does not check the type. Any value outside the CXEX_ constants gets this
		// generic text from getMessage.
		this.defaultMessage = "Net Exception";
	}

	/**
	 * @return one of the CXEX* Constants.
	 */
	public int getExceptionType() {
		return this.exceptionType;
	}


	/**
	 * @return Returns the serverSideExceptionNumber.
	 */
	public int getServerSideExceptionNumber() {
		// This is -1 unless setServerSideExceptionNumber was called, because no constructor sets
		// it.
		return this.serverSideExceptionNumber;
	}

	/**
	 * @param serverSideExceptionNumber
	 *            The serverSideExceptionNumber to set.
	 */
	public void setServerSideExceptionNumber(int serverSideExceptionNumber) {
		this.serverSideExceptionNumber = serverSideExceptionNumber;
	}

	@Override
	public String getMessage() {
		String s;
		switch (this.exceptionType) {
		case CXEX_COULD_NOT_ESTABLISH_CONNECTION:
			s = "Could not establish connection to server.";
			break;
		case CXEX_RESPONSE_CODE_INDICATING_ERROR:
			s = "Service not available on server.";
			break;
		case CXEX_CONNECTION_BROKEN:
			s = "Connection broke down. Please retry.";
			break;
		case CXEX_SERVICE_FAILED:
			s = "Service could not be executed.";
			break;
		case CXEX_CONNECTION_TIMEOUT:
			s = "Timeout. Connection broke down. Please retry.";
			break;
		case CXEX_SSL_ERROR:
			s = "Problem with the SSL certificate.";
			break;
		case CXEX_SSL_MISCONFIGURED:
			s = "SSL handshake failed, probably misconfigured?";
			break;
		default:
			s = this.defaultMessage;
		}
		return s;
	}

} // end of class
