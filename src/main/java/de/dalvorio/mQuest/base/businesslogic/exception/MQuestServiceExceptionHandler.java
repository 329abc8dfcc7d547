package de.dalvorio.mQuest.base.businesslogic.exception;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.I18nAccess;

/**
 * Creates the appropriate MQuestServiceException for a given CXNetException.
 * Known server side error ids get specific messages, for unknown ones the generic
 * SERVICE_FAILED_MSG is used together with the id.
 */
public class MQuestServiceExceptionHandler {
    /**
     * Only a serviceType equal to this value gets the extra media sync line added to its error
     * message.
     */
    private static final int MEDIA_SYNC_SERVICE = 104;

    /**
     * One logger is shared by all calls, because every method here is static.
     */
    static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("QuestServer-Communication:");

    /**
     * translates a CXException into a MQuestServiceException, which allows proper handling by the app's UI
     * uses the CXNetException's serverSideErrorId (if set) and logs the exception
     * @param qningName a name of a questionnaire involved in the execution (optional)
     * @param serviceType to adopt the error message depending on the service invoked
     * @return
     */
    public static MQuestServiceException handleCxNetException(CXNetException ex, String qningName, int serviceType){
        // This overload always logs. The overload taking plain ints passes false and never logs.
        return handleCxNetException(ex.getExceptionType(), ex.getServerSideExceptionNumber(), qningName, serviceType, true);
    }

    /**
     * translates a CXException into a MQuestServiceException, which allows proper handling by the app's UI
     * identical to {@link #handleCxNetException(int, int, String, int, boolean)} with logging parameter ´false´
     * @param qningName a name of a questionnaire involved in the exception (optional)
     * @param serviceType to adopt the error message depending on the service invoked
     * @return
     */
    public static MQuestServiceException handleCxNetException(int exceptionType, int serverSideErrorId, String qningName, int serviceType){
    	// Callers that already hold the type and the server id use this, for example after the
    	// exception object is gone. Nothing is logged here.
    	return handleCxNetException(exceptionType, serverSideErrorId, qningName, serviceType, false);
    }
    /**
     * translates a CXException into a MQuestServiceException, which allows proper handling by the app's UI
     * @param exceptionType the type of the exception, which can only be the cxException's original type
     * @param serverSideErrorId server side errorId which specifies the exception's root cause (if an exception
     *  occured on the mQuest server)
     * @param qningName a name of a questionnaire involved in the exception (optional)
     * @param serviceType to adopt the error message depending on the service invoked
     * @param logIt flag to log this exception or not
     * @return
     */
    public static MQuestServiceException handleCxNetException(int exceptionType, int serverSideErrorId, String qningName, int serviceType, boolean logIt){
    	// The properties DAO is looked up from the factory singleton on every call. Tests or
    	// callers with their own texts can use the overload that takes an I18nAccess.
    	I18nAccess propertyDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
    	return handleCxNetException(exceptionType, serverSideErrorId, qningName, serviceType, logIt, propertyDAO);
    }
    
  /**
   * translates a CXException into a MQuestServiceException, which allows proper handling by the app's UI
   * @param exceptionType the type of the exception, which can only be the cxException's original type
   * @param serverSideErrorId server side errorId which specifies the exception's root cause (if an exception
   *  occured on the mQuest server)
   * @param qningName a name of a questionnaire involved in the exception (optional)
   * @param serviceType to adopt the error message depending on the service invoked
   * @param logIt flag to log this exception or not
   * @param propertyDAO Where the i18n texts for the error messages will be retrieved
   * @return
   */
  public static MQuestServiceException handleCxNetException(int exceptionType, int serverSideErrorId, String qningName,
      int serviceType, boolean logIt, I18nAccess propertyDAO){
        String errorTitle, errorMessage;
        // errorCode holds the CX type, 9001 to 9007, unless the server reported a failure. In that
        // case the server id replaces it at the SERVICE_FAILED branch, so one field carries two
        // kinds of codes.
        int errorCode = exceptionType;
        // Both flags start as false. Almost every branch sets stopMultipleServiceCall. It stays
        // false only for server ids 2005, 2023, 2026, 2069 and for unknown server ids.
        boolean stopMultipleServiceCall = false;
        // Only the three connection level failures below set detailsPossible to true.
        boolean detailsPossible = false;
        switch(exceptionType){
            case CXNetException.CXEX_CONNECTION_BROKEN:
                errorTitle = propertyDAO.getI18NText("CONNECTION_BROKEN_TITLE");
                errorMessage = propertyDAO.getI18NText("CONNECTION_BROKEN_MSG");
                stopMultipleServiceCall = true;
                detailsPossible = true;
                break;
            case CXNetException.CXEX_CONNECTION_TIMEOUT:
                errorTitle = propertyDAO.getI18NText("CONNECTION_TIMEOUT_TITLE");
                errorMessage = propertyDAO.getI18NText("CONNECTION_TIMEOUT_MSG");
                stopMultipleServiceCall = true;
                detailsPossible = true;
                break;
            case CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION:
                errorTitle = propertyDAO.getI18NText("CONNECTION_ERROR_TITLE");
                errorMessage = propertyDAO.getI18NText("CONNECTION_ERROR_MSG");
                stopMultipleServiceCall = true;
                detailsPossible = true;
                break;
            // An error response code stops further service calls, but unlike the connection
            // failures it does not offer details.
            case CXNetException.CXEX_RESPONSE_CODE_INDICATING_ERROR:
            	errorTitle = propertyDAO.getI18NText("ERROR_RESPONSE_RECEIVED_TITLE");
            	errorMessage = propertyDAO.getI18NText("ERROR_RESPONSE_RECEIVED_MSG");
            	stopMultipleServiceCall = true;
            	break;
            case CXNetException.CXEX_SERVICE_FAILED:
                // If the server id was never set, it is -1. That value reaches the default branch
                // and ends up as errorCode -1 with the message suffix " [-1]".
                errorCode = serverSideErrorId;
                switch(serverSideErrorId){
                    case 2005: // file does not exist
                        errorTitle = propertyDAO.getI18NText("FILE_DOES_NOT_EXIST_TITLE");
                        errorMessage = propertyDAO.getI18NText("FILE_DOES_NOT_EXIST_MSG");
                        break;
                    case 2018: // unknown user
                        errorTitle = propertyDAO.getI18NText("UNKOWN_USER_TITLE");
                        errorMessage = propertyDAO.getI18NText("UNKOWN_USER_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2019: // incorrect password
                        errorTitle = propertyDAO.getI18NText("INCORRECT_PWD_TITLE");
                        errorMessage = propertyDAO.getI18NText("INCORRECT_PWD_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2020: // missing user right
                        errorTitle = propertyDAO.getI18NText("MISSING_USER_RIGHT_TITLE");
                        errorMessage = propertyDAO.getI18NText("MISSING_USER_RIGHT_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2030: // mandator not known
                        errorTitle = propertyDAO.getI18NText("MANDATOR_NOT_KNOWN_TITLE");
                        errorMessage = propertyDAO.getI18NText("MANDATOR_NOT_KNOWN_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2083: // sync authentication error
                        // The same key is used for both title and message, so both show the same
                        // text.
                        errorTitle = propertyDAO.getI18NText("SYNC_AUTH_ERROR");
                        errorMessage = propertyDAO.getI18NText("SYNC_AUTH_ERROR");
                        stopMultipleServiceCall = true;
                        break;
                    // test version and licence limits
                    case 2061:
                    case 2065:
                    case 2078:
                    case 2085:
                    case 2086:
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("TEST_VERSION_LIMIT_EXCEEDED_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2072: // client not registered
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("CLIENTS_LICENCE_ERROR_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2073: // client limit exceeded
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("CLIENTS_LICENCE_LIMIT_ERROR_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2074: // client id not found
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("CLIENT_ID_ERROR_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2063: // account ticket error
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("ACCOUNT_TICKET_ERROR_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2064: // account ticket limit exceeded
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("ACCOUNT_TICKET_LIMIT_EXCEEDED_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2082: // account ticket test mode limit exceeded
                        errorTitle = propertyDAO.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = propertyDAO.getI18NText("ACCOUNT_TICKET_TEST_MODE_LIMIT_EXCEEDED_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2077: // application version on server is newer
                        // Only the message key depends on the environment. The title and the stop
                        // flag are the same in both branches.
                        switch(AbstractQuestioningBaseFactory.getInstance().getEnvironment()){
                            case 7: // Android
                                errorTitle = propertyDAO.getI18NText("INCORRECT_APP_VERSION_TITLE");
                                errorMessage = propertyDAO.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_ANDROID");
                                stopMultipleServiceCall = true;
                                break;
                            default:
                                errorTitle = propertyDAO.getI18NText("INCORRECT_APP_VERSION_TITLE");
                                errorMessage = propertyDAO.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_NON_ANDROID");
                                stopMultipleServiceCall = true;
                                break;
                        }
                        break;
                    case 2076: // application version on client is newer
                        errorTitle = propertyDAO.getI18NText("INCORRECT_APP_VERSION_TITLE");
                        errorMessage = propertyDAO.getI18NText("APP_VERSION_CONFLICT_CLIENT_NEWER");
                        stopMultipleServiceCall = true;
                        break;
                    case 2081: // HTTP not supported
                        errorTitle = propertyDAO.getI18NText("INCORRECT_APP_VERSION_TITLE");
                        errorMessage = propertyDAO.getI18NText("APP_VERSION_CONFLICT_HTTP_NOT_SUPPORTED");
                        stopMultipleServiceCall = true;
                        break;
                    case 2025: // incorrect application version
                        errorTitle = propertyDAO.getI18NText("INCORRECT_APP_VERSION_TITLE");
                        errorMessage = propertyDAO.getI18NText("INCORRECT_APP_VERSION_MSG");
                        stopMultipleServiceCall = true;
                        break;
                    case 2023: // incorrect questionnaire version
                        errorTitle = propertyDAO.getI18NText("INCORRECT_QUESTIONNAIRE_VERSION_TITLE");
                        errorMessage = propertyDAO.getI18NText("INCORRECT_QUESTIONNAIRE_VERSION_MSG");
                        break;
                    case 2026: // incorrect version of questionnaire on server
                        errorTitle = propertyDAO.getI18NText("INCORRECT_QNING_VERSION_ONSERVER_TITLE");
                        errorMessage = propertyDAO.getI18NText("INCORRECT_QNING_VERSION_ONSERVER_MSG");
                        break;
                    case 2069: // error while providing ids
                        errorTitle = propertyDAO.getI18NText("PROVIDING_ID_ERROR_TITLE");
                        errorMessage = propertyDAO.getI18NText("PROVIDING_ID_ERROR_MSG");
                        break;
                    case 2071: // mandator not allowed by customer mandator licence
                        errorTitle = propertyDAO.getI18NText("CUST_MANDATOR_NOT_ALLOWED_BY_LIC_TITLE");
                        errorMessage = propertyDAO.getI18NText("CUST_MANDATOR_NOT_ALLOWED_BY_LIC_MSG");
                        stopMultipleServiceCall = true;
                        break;

                    // Unknown server ids keep the id visible to the user. For example, id 2099
                    // gives the SERVICE_FAILED_MSG text followed by " [2099]".
                    // stopMultipleServiceCall stays false here.
                    default:
                        errorTitle = propertyDAO.getI18NText("SERVICE_FAILED_TITLE");
                        StringBuffer errorMessageBuf = new StringBuffer(propertyDAO.getI18NText("SERVICE_FAILED_MSG"));
                        errorMessageBuf.append(" [");
                        errorMessageBuf.append(serverSideErrorId);
                        errorMessageBuf.append("]");
                        errorMessage = errorMessageBuf.toString();
                        break;
                }
                break;
            case CXNetException.CXEX_SSL_ERROR:
                errorTitle = propertyDAO.getI18NText("ERROR_SSL_CERTIFICATE_TITLE");
                errorMessage = propertyDAO.getI18NText("ERROR_SSL_CERTIFICATE_MESSAGE");
                stopMultipleServiceCall = true;
                break;
            case CXNetException.CXEX_SSL_MISCONFIGURED:
                // A handshake failure reuses the connection error title together with the
                // certificate message, while CXEX_SSL_ERROR has its own title.
                errorTitle = propertyDAO.getI18NText("CONNECTION_ERROR_TITLE");
                errorMessage = propertyDAO.getI18NText("ERROR_SSL_CERTIFICATE_MESSAGE");
                stopMultipleServiceCall = true;
                break;
            default:
                // Any type outside the CXEX_ constants gets the upload results dialog texts,
                // whatever serviceType was invoked.
                errorTitle = propertyDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_TITLE");
                errorMessage = propertyDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_MSG");
                stopMultipleServiceCall = true;
                break;
        }
        // modify message for SynchronizeMedia
        if (serviceType == MEDIA_SYNC_SERVICE) {
        	errorMessage = errorMessage + "\n" + propertyDAO.getI18NText("MEDIA_SYNC_PREFIX_ERROR_MSG");
        }
        
        MQuestServiceException mQuestServiceEx = new MQuestServiceException(errorTitle, errorMessage, errorCode);
        // qningName is optional and is stored as given, which may be null.
        mQuestServiceEx.setConcernedQuestionnaire(qningName);
        mQuestServiceEx.setStopMultipleServiceCall(stopMultipleServiceCall);
        mQuestServiceEx.setDetailsPossible(detailsPossible);
        
        if (logIt) {
	    	// Newlines, such as the one added for media sync, become spaces so each log entry
	    	// stays on one line. A null message is logged as an empty string.
	    	String message = mQuestServiceEx.getMessage();
	    	String messToLog = "";
	    	if (message != null)
	    		messToLog = message.replace('\n', ' ');
	        // The raw exception type and server id are both logged, because errorCode may already
	        // hold the server id in place of the type.
	        logger.info("[" + messToLog + 
	        		" (CXNetExceptionType:" + exceptionType + 
	        		") - (ServersideCode:" + serverSideErrorId + ") ]");
        }

        return mQuestServiceEx;
    }
}
