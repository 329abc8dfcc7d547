/*
 * Runs the device side of a command-by-command sync with a server over a socket connection that
 * SocketAdaptorProxy sets up, and every method here shares its dout and din streams. A session
 * starts with initSync, which picks the host and port, opens the connection and sends the device
 * id. Each later call writes a command string and its arguments to dout, calls checkResponse, and
 * reads the answer from din; syncDone ends the session and closes the connection. Results, media,
 * logs and task states go up, while questionnaires, quota values, tasks, chapters and attachments
 * come down as Java objects, JSON text or raw bytes. I/O failures are reported as
 * MQuestServiceException.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.socket;

import de.dalvorio.core.io.FileUtils;
import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.json.JSONException;
import de.dalvorio.json.JSONObject;
import de.dalvorio.json.MQuestJsonObjectMapper;
import de.dalvorio.mQuest.adaptor.AbstractAttachmentFileAdaptor;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.IMQuestClientSyncProxy;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.CXNetException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.model.MQuestClientUpdateTO;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuest.mese.persist.RemoteSerializer;
import de.dalvorio.mQuest.mese.types.IMQuestClientSyncTypes;
import de.dalvorio.mQuest.mese.types.MQuestTypes;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.ClientPushRegistrationTO;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Calls share one pair of streams without locking, so each exchange must finish before the next
 * one starts. propDAO is only set by initSync, so the other methods assume initSync has already
 * run.
 */
public class MQuestClientSyncProxySocketImpl extends SocketAdaptorProxy implements
                                                                       IMQuestClientSyncTypes,
                                                                       IMQuestClientSyncProxy {

    /**
     * Milliseconds each lookup attempt in getServerAddress waits for an answer. With ten attempts,
     * the lookup can wait about ten seconds in all before it gives up.
     */
    private static final int QS_LOOKUP_BROADCAST_TIMEOUT = 1000;

    /**
     * Replaces the last part of the usb0 address to form the broadcast target, so a.b.c.d becomes
     * a.b.c.255.
     */
    private static final String BROADCAST_SUFFIX = "255";

    private static IMQuestLoggingAdaptor logger =
        AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestClientSyncProxySocketImpl.class.getName());

    /**
     * Set by the four-argument initSync and read later for configuration, translated texts and the
     * gateway user name. It stays null until a session has been started.
     */
    private IMQuestPropertiesDAO propDAO;

    /**
     * Uses the inherited SOCKET_TIMEOUT and the regular gateway port.
     */
    public void initSync(IMQuestPropertiesDAO propDAO, String deviceId) throws MQuestServiceException {
        initSync(propDAO, deviceId, SOCKET_TIMEOUT);
    }

    /**
     * Same as the full form with the socket fallback off, so the port comes from
     * getServiceGatewayPort.
     */
    public void initSync(IMQuestPropertiesDAO propDAO, String deviceId, int timeout) throws MQuestServiceException {
        initSync(propDAO, deviceId, timeout, false);
    }

    /**
     * Any open connection is closed first, so calling this again restarts the session. The host
     * depends on the USB connection type: "tethering" finds the server by UDP broadcast;
     * "sync_tool" uses an empty host and tells initSocketConnection that the sync tool is in use;
     * anything else, null included, uses the configured gateway host. The method ends by sending
     * deviceId and checking the answer, so the session is usable only once the server has accepted
     * the device.
     */
    public void initSync(IMQuestPropertiesDAO propDAO, String deviceId, int timeout, boolean useSocketSyncFallback)
        throws MQuestServiceException {
        try {
            this.propDAO = propDAO;

            closeConnection();

            String serviceGatewayHost = null;
            String usbConnectionType =
                propDAO.getUTF(MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE, true, true);

            if (usbConnectionType != null && usbConnectionType.equals("tethering")) {
                serviceGatewayHost = this.getServerAddress(this.propDAO.getServiceGatewayPort());
            } else if (usbConnectionType != null && usbConnectionType.equals("sync_tool")) {
                serviceGatewayHost = "";
            } else {
                serviceGatewayHost = propDAO.getServiceGatewayHost();
            }

            // A failed tethering lookup or a missing configured host ends here. The CXNetException
            // is thrown inside the try, so it goes through the same mapping as the connection's
            // own errors.
            if (serviceGatewayHost == null) {
                throw new CXNetException(CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION);
            }

            boolean isUsbConnectionTool = false;
            if ((usbConnectionType != null && usbConnectionType.equals("sync_tool"))) {
                isUsbConnectionTool = true;
            }

            int portToUse;

            // With no socket-profile gateway port configured, the fallback port is 8082 when SSL
            // is on and 8081 when it is off. A configured value is always used when present.
            if (useSocketSyncFallback) {
                // if using socket sync fallback, use the fallback socket port
                Integer fallbackPort =
                    propDAO.getInt(MQuestConfigurationKeys.SOCKET_PROFILE_KEY_PREFIX
                                + MQuestConfigurationKeys.GATEWAY_PORT, true, true);
                if (fallbackPort == null) {
                    if (propDAO.isSSLEnabled()) {
                        fallbackPort = 8082;
                    } else {
                        fallbackPort = 8081;
                    }
                }
                portToUse = fallbackPort;
            } else {
                portToUse = propDAO.getServiceGatewayPort();
            }

            initSocketConnection(serviceGatewayHost, portToUse, propDAO.isSSLEnabled(), propDAO.getMandator(),
                                 propDAO.getServiceGatewayUser(), propDAO.getServiceGatewayPassword(),
                                 "de.dalvorio.mQuest.services.MQuestClientSyncBDProxyAdaptor", "StreamIO", timeout,
                                 isUsbConnectionTool);

            // The device id is the first thing sent after connecting, before any command.
            dout.writeUTF(deviceId);
            checkResponse();
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (IOException ioe) {
            logger.error("initSync:", ioe);
            // Any I/O failure during setup is reported as a broken connection, with no
            // questionnaire concerned.
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }

    }

    /**
     * Restarts a session with the stored propDAO and the environment's device id.
     * syncAndStoreChaptersOfQuestionnaire uses it to regain a working connection after a tolerated
     * failure, so an earlier initSync must have set propDAO.
     */
    private void initSync() throws MQuestServiceException {
        initSync(propDAO, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId());
    }

    /**
     * A fixed identifier, not read from the server.
     */
    public String getServerSyncApi() {
        return "v900";
    }

    /**
     * Sends resultCount, the questionnaire name and the version, in that order, and returns the
     * single long the server answers with.
     */
    public long getServerSideGeneratedResultIdOffset(String qnnaireName, int qnnaireVersion, int resultCount)
        throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_DO_GEN_RESULTS_IDS");
            dout.writeInt(resultCount);
            dout.writeUTF(qnnaireName);
            dout.writeInt(qnnaireVersion);
            checkResponse();
            long resultIdOffset = din.readLong();
            return resultIdOffset;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, qnnaireName, -1);
        } catch (IOException ioe) {
            logger.error("getServerSideGeneratedResultIdOffset:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireName, -1);
        }
    }

    /**
     * Uses the same request layout as getServerSideGeneratedResultIdOffset but reads resultCount
     * longs back, so the server must answer with exactly that many. For example, resultCount 3
     * reads three longs and returns an array of length 3.
     */
    public long[] getServerSideGeneratedResultIdList(String qnnaireName, int qnnaireVersion, int resultCount)
        throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_DO_GEN_RESULTS_ID_LIST");
            dout.writeInt(resultCount);
            dout.writeUTF(qnnaireName);
            dout.writeInt(qnnaireVersion);
            checkResponse();
            long[] idList = new long[resultCount];
            for (int i = 0; i < resultCount; i++) {
                idList[i] = din.readLong();
            }
            return idList;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, qnnaireName, -1);
        } catch (IOException ioe) {
            logger.error("getServerSideGeneratedResultIdList:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireName, -1);
        }
    }

    /**
     * Uploads one result: the questionnaire's results header, a count fixed at 1, the result
     * itself, then the count and data of its stored responses. The server answers with a list of
     * ids, and a value is returned only when the list holds exactly one id, so zero or two ids
     * both give null. Errors other than network or stream ones are wrapped in an exception that
     * names the questionnaire and asks callers to stop.
     */
    public Long syncResult(IBResults questionnaireResults, IBResult bResult, boolean monkeyTest)
        throws MQuestServiceException {

        String qnnaireName = questionnaireResults.getQuestionnaireId();
        try {
            IResultsDAO resultDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();

            // The monkey-test command carries exactly the same payload as the regular one.
            if (monkeyTest) {
                dout.writeUTF("SYNC_MONKEY_TEST_RESULTS");
            } else {
                dout.writeUTF("SYNC_DO_RESULTS");
            }
            RemoteSerializer.getRuseableInstance().externalizeResults(questionnaireResults, dout);

            // Number of results that follow; this method always sends one.
            dout.writeInt(1);

            RemoteSerializer.getRuseableInstance().externalizeResult(bResult, dout);

            ResultInformationBL resultInfo = new ResultInformationBL(resultDAO, bResult);

            int[] responsePersistIds = resultInfo.getResponseIds();
            // Without response ids, a zero count tells the server that no responses follow.
            if (responsePersistIds == null) {
                dout.writeInt(0);
            } else {
                dout.writeInt(responsePersistIds.length);
                for (int i = 0; i < responsePersistIds.length; i++) {
                    resultDAO.serializeResponse(qnnaireName, responsePersistIds[i], dout);
                }
            }
            // Flushed before waiting for the answer, so the whole payload reaches the server
            // first.
            dout.flush();

            checkResponse();

            int idCnt = din.readInt();
            long[] resultIdList = new long[idCnt];

            for (int i = 0; i < idCnt; i++) {
                resultIdList[i] = din.readLong();

            }
            return resultIdList != null && resultIdList.length == 1 ? new Long(resultIdList[0]) : null;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, qnnaireName, -1);
        } catch (IOException ioe) {
            logger.error("syncResults:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireName, -1);
        } catch (Exception e) {
            logger.error("Error during sync result " + qnnaireName, e);
            MQuestServiceException ex = new MQuestServiceException("Fehler bei Sync", "Ergebnis sync fehler bei : "
                            + qnnaireName);
            ex.setConcernedQuestionnaire(qnnaireName);
            // Marked to stop multiple service calls. syncAndStoreChaptersOfQuestionnaire, for one,
            // rethrows such exceptions instead of tolerating them.
            ex.setStopMultipleServiceCall(true);
            throw ex;
        }
    }

    /**
     * Takes two round trips. The command is confirmed before the reviews go out as one JSON
     * string, and after the second confirmation the server returns a count followed by that many
     * ids. CXNet errors go through handleServiceNotSupportedException, so type 2003 does not stop
     * further calls.
     */
    public int[] syncReviewData(ReviewTO[] reviewResults) throws MQuestServiceException {
        int[] syncedReviewIds;
        try {
            dout.writeUTF("SYNC_REVIEW_DATA");
            checkResponse();

            JSONObject obj = MQuestJsonObjectMapper.mapReviewDataToJSON(reviewResults);
            dout.writeUTF(obj.toString());
            checkResponse();

            int syncedReviewsCount = din.readInt();
            syncedReviewIds = new int[syncedReviewsCount];
            for (int i = 0; i < syncedReviewsCount; i++) {
                syncedReviewIds[i] = din.readInt();
            }
        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncReviewData:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (Exception e) {
            logger.error("syncReviewData:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
        return syncedReviewIds;
    }

    /**
     * Returns null when the server's leading boolean says no head exists for the name. Otherwise
     * one object is read through the class-filtered stream.
     */
    public QuestionnaireTransferObject getQuestionnaireHeadTO(String qnnaireName) throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_GET_QUESTIONNAIRE_HEAD_TO");
            dout.writeUTF(qnnaireName);
            checkResponse();
            QuestionnaireTransferObject qto = null;
            if (din.readBoolean()) {
                // The filtered stream is created only when an object follows, since constructing
                // an ObjectInputStream reads a serialization header from din.
                ObjectInputStream oin = new TransferObjectInputStream(din);
                qto = (QuestionnaireTransferObject)oin.readObject();
            }
            return qto;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (ClassNotFoundException e) {
            logger.error("getQuestionnaireHeadTO:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_RESPONSE_CODE_INDICATING_ERROR, -1, null, -1);
        } catch (IOException e) {
            logger.error("getQuestionnaireHeadTO:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireName, -1);
        }
    }

    /**
     * Reads a count, then that many objects from one filtered stream. The stream is built even for
     * a count of zero, so the server must send a serialization header in that case too.
     */
    public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_GET_QUESTIONNAIRE_LIST");
            checkResponse();

            int qnnaireCnt = din.readInt();
            QuestionnaireTransferObject[] qnnaires = new QuestionnaireTransferObject[qnnaireCnt];
            ObjectInputStream oin = new TransferObjectInputStream(din);
            for (int i = 0; i < qnnaireCnt; i++) {
                qnnaires[i] = (QuestionnaireTransferObject)oin.readObject();
            }
            return qnnaires;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (ClassNotFoundException e) {
            logger.error("getQuestionnaireList:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (IOException e) {
            logger.error("getQuestionnaireList:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Stores the questionnaire and then its attachments from the same response inside one
     * transaction. The transaction is marked successful only after both stores have finished, and
     * endTransaction runs in every case.
     */
    public void loadQuestionnaireHead(String qnnaireId, IProgressCallbackClient progressHandler)
        throws MQuestServiceException {
        IMQuestTransactionManager mQuestTransactionManager =
            AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        mQuestTransactionManager.startTansaction();
        try {
            dout.writeUTF("SYNC_GET_QUESTIONNAIRE");
            dout.writeUTF(qnnaireId);
            checkResponse();
            IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
            // Reads the questionnaire and its media straight from din, so the attachment data that
            // follows can be read only after this call has consumed its part.
            qnnaireDAO.storeQuestionnaireWithMedia(qnnaireId, din, "none");

            AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeQuestionnaireAttachments(qnnaireId, din);
            mQuestTransactionManager.setTransactionSuccessful();

        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, qnnaireId, -1);
        } catch (IOException e) {
            logger.error("loadQuestionnaire:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireId, -1);
        } catch (MQuestServiceException mse) {
            mse.setConcernedQuestionnaire(qnnaireId);
            throw mse;
        } catch (Exception e) {
            logger.error("loadQuestionnaire:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireId, -1);
        } finally {
            mQuestTransactionManager.endTransaction();
        }
    }

    /**
     * Chapter sync is tolerated when it fails without the stop flag, such as CXNet type 2003 after
     * handleServiceNotSupportedException clears the flag. The session is then reopened with
     * initSync, so later calls start from a fresh connection.
     */
    private void syncAndStoreChaptersOfQuestionnaire(String qnnaireName, IQuestionnaireDAO qnnaireDAO)
        throws MQuestServiceException {
        try {
            ChapterTransferObject[] chaptersOfQuestionnaire = syncChaptersOfQuestionnaire(qnnaireName);
            qnnaireDAO.storeChapterOfQuestionnaire(qnnaireName, chaptersOfQuestionnaire);
        } catch (MQuestServiceException mse) {
            // ignore error, if it's not a stop multiple execption (e.g. "Service not supported")
            if (mse.isStopMultipleServiceCall()) {
                throw mse;
            }
            initSync();
        }
    }

    /**
     * The connection is closed in finally, even when the server's answer fails, so any further
     * call needs a new initSync.
     */
    public void syncDone() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_DONE");
            checkResponse();
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (IOException ioe) {
            logger.error("syncDone:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } finally {
            closeConnection();
        }
    }

    /**
     * Sends one text header, then the environment's log data. For appVersion 2, deviceId d1, user
     * u and globals {a=1}, the header lines are "2", "Native DeviceId:d1", "Interviewer:u",
     * "Global variables:" and "a=1", with globals in the table's enumeration order. Keys and
     * values are cast to String, so other types raise a ClassCastException that is not mapped
     * here.
     */
    public void syncLog(String deviceId, String appVersion, String username, Hashtable globalVars)
        throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_MQUEST_CLIENT_LOG");
            StringBuffer buffer = new StringBuffer();
            buffer.append(appVersion + "\n");
            buffer.append("Native DeviceId:");
            buffer.append(deviceId + "\n");
            buffer.append("Interviewer:");
            buffer.append(username + "\n");
            if (globalVars != null) {
                buffer.append("Global variables:\n");
                Enumeration keys = globalVars.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) globalVars.get(key);
                    buffer.append(key + "=" + value + "\n");
                }
            }

            dout.writeUTF(buffer.toString());

            // The log goes after the header and before checkResponse, so the server answers only
            // after both have arrived.
            AbstractEnvAdaptorFactory.getInstance().writeLogToStream(dout);

            checkResponse();
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (IOException ioe) {
            logger.error("syncDone:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }

    }

    /**
     * Returns null unless the server's boolean flags that an update object follows.
     */
    public MQuestClientUpdateTO getMQuestClientSoftwareUpdateURLIfAvailable() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_MQUEST_CLIENT_UPDATE");
            checkResponse();

            MQuestClientUpdateTO appBDTO = null;
            if (din.readBoolean()) {
                ObjectInputStream oin = new TransferObjectInputStream(din);
                appBDTO = (MQuestClientUpdateTO)oin.readObject();
            }
            return appBDTO;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (ClassNotFoundException e) {
            logger.error("getMQuestClientSoftwareUpdateURLIfAvailable:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (IOException ioe) {
            logger.error("syncDone:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * The answer is one boolean, read right after checkResponse.
     */
    public boolean isTimeSyncEnabled() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_TIME_ACTIVE");
            checkResponse();

            return din.readBoolean();
        } catch (IOException ioe) {
            logger.error("isTimeSyncEnabled:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Returns the server's long exactly as sent, without adjusting for transfer time.
     */
    public long getServerUTCTime() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_TIME");
            checkResponse();

            return din.readLong();
        } catch (IOException ioe) {
            logger.error("syncDone:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Runs one SYNC_DO_RESULT_MEDIA exchange per existing file and adds a file to syncedFiles only
     * after the server has confirmed it. If a failure happens midway, syncedFiles lists only the
     * confirmed files. A null mediaData does nothing.
     */
    public void syncMedia(String qnnaireId, MediaData[] mediaData, Vector syncedFiles,
        IProgressCallbackClient progressHandler) throws MQuestServiceException {
        if (mediaData != null) {
            try {
                // The base label is taken once, so each step replaces the counter instead of
                // appending to the previous one. For example, the third of five files shows the
                // base label, a line break, the translated media text and "(3/5)".
                String waitLabel = (progressHandler == null ? null : progressHandler.getWaitLabel());
                for (int i = 0; i < mediaData.length; i++) {
                    if (progressHandler != null) {
                        progressHandler.setWaitLabel(waitLabel + "\n"
                                        + propDAO.getI18NText("SYNC_WAIT_MEDIA_LABEL") + " ("
                                        + (i + 1) + "/" + mediaData.length + ")");
                    }
                    // A file that is gone is not sent and not recorded as synced.
                    if (!new File(mediaData[i].fileName).isFile()) {
                        continue;
                    }
                    dout.writeUTF("SYNC_DO_RESULT_MEDIA");
                    // The returned File keeps the full path even though writeMediaData shortens
                    // mediaData.fileName, so syncedFiles holds complete paths.
                    File file = writeMediaData(qnnaireId, mediaData[i], progressHandler);
                    checkResponse();
                    syncedFiles.addElement(file);
                }
            } catch (IOException ioe) {
                logger.error("syncMedia:", ioe);
                throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
            }
        }
    }

    /**
     * Writes the questionnaire id, then lets the MediaData write itself together with the file's
     * bytes. mediaData.fileName is replaced by the bare file name before sending, so the server
     * gets no local directory, and the caller's object keeps the shorter name afterwards. A path
     * that is not a regular file writes nothing but is still returned.
     */
    protected File writeMediaData(String qnnaireId, MediaData mediaData, IProgressCallbackClient progressHandler)
        throws IOException {
        File mediaFile = new File(mediaData.fileName);
        if (mediaFile.exists() && mediaFile.isFile()) {
            dout.writeUTF(qnnaireId);
            mediaData.fileName = mediaFile.getName();
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(mediaFile);
                // available() on the freshly opened stream is taken as the number of bytes to
                // send.
                int fileSize = fin.available();
                mediaData.externalizeObject(dout, fin, fileSize, progressHandler);
                dout.flush();
            } finally {
                IOUtils.closeQuietly(fin);
            }
        }
        return mediaFile;
    }

    /**
     * The answer is one boolean, read right after checkResponse.
     */
    public boolean isSyncAllMandatorQnnairesEnabled() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_ALL_MANDATOR_QNNAIRES");
            checkResponse();

            return din.readBoolean();
        } catch (IOException ioe) {
            logger.error("syncDone:", ioe);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Reads a count and then that many quota objects from a filtered stream, which is built even
     * when the count is zero. Any failure, including a failed cast or a class the filter refuses,
     * is reported as a broken connection.
     */
    public QuotaBaseValueTO[] getQuotaBaseValueUpdates(String qnnaireId) throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_QUOTA_BASE_VALUES");
            dout.writeUTF(qnnaireId);
            checkResponse();

            int noOfBaseValues = din.readInt();
            QuotaBaseValueTO[] newQuotaBaseValues = new QuotaBaseValueTO[noOfBaseValues];
            ObjectInputStream oin = new TransferObjectInputStream(din);
            for (int i = 0; i < noOfBaseValues; i++) {
                newQuotaBaseValues[i] = (QuotaBaseValueTO)oin.readObject();
            }
            return newQuotaBaseValues;
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (ClassNotFoundException e) {
            logger.error("getQuotaBaseValueUpdates:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (Exception e) {
            logger.error("getQuotaBaseValueUpdates:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    // Looks up the server by sending a UDP broadcast into the usb0 subnet and taking the sender of the answer.
    private String getServerAddress(int port) {
        DatagramSocket socket = null;
        String serverAddress = null;
        // Allows up to ten attempts. The counter drops in finally, so failed and timed-out
        // attempts count the same. The loop stops at the first answer, and null is returned when
        // none arrives, which initSync reports as a failed connection.
        int connectTries = 10;
        while (serverAddress == null && connectTries > 0) {
            try {
                // Each attempt uses a new socket, which is closed in finally.
                socket = new DatagramSocket();
                InetAddress inetAddress = AbstractEnvAdaptorFactory.getInstance().getInetAddressForUsb0();

                if (inetAddress != null && inetAddress.getHostAddress() != null) {

                    String broadcastAddress = getBroadcastAdress(inetAddress);
                    if (broadcastAddress != null) {
                        InetAddress address = InetAddress.getByName(broadcastAddress);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Sending broadcast to: " + broadcastAddress);
                        }

                        DatagramPacket packet = new DatagramPacket(MQuestTypes.BROADCAST_MSG,
                                                                   MQuestTypes.BROADCAST_MSG.length, address, port);
                        socket.send(packet);

                        // Only the sender's address is used; the answer's content is ignored, and
                        // at most 256 bytes of it are kept.
                        byte[] buf = new byte[256];
                        DatagramPacket answerPacket = new DatagramPacket(buf, buf.length);
                        // receive blocks for up to QS_LOOKUP_BROADCAST_TIMEOUT milliseconds. A
                        // timeout raises a SocketTimeoutException, which is logged and leads to
                        // the next attempt.
                        socket.setSoTimeout(QS_LOOKUP_BROADCAST_TIMEOUT);
                        socket.receive(answerPacket);
                        serverAddress = answerPacket.getAddress().getHostAddress();
                        if (logger.isDebugEnabled()) {
                            logger.debug("Received answer from: " + serverAddress);
                        }
                    } else {
                        logger.error("Invalid broadcast address for host lookup.");
                    }
                } else {
                    logger.error("Found no active usb0 adapter to send host lookup broadcast.");
                }
            } catch (SocketException e) {
                logger.error(e);
            } catch (IOException e) {
                logger.error(e);
            } catch (Exception e) {
                logger.error(e);
            } finally {
                connectTries--;
                if (socket != null) {
                    socket.close();
                }
            }
        }
        return serverAddress;
    }

    /**
     * Treats the first three dot-separated parts as the subnet, so a.b.c.d gives a.b.c.255. An
     * address text with no dot, such as a plain IPv6 address, gives null.
     */
    private String getBroadcastAdress(InetAddress ip) {
        String broadcastAddress = null;
        String stringIp = ip.getHostAddress();
        int lastIndex = stringIp.lastIndexOf('.');
        if (lastIndex != -1) {
            broadcastAddress = stringIp.substring(0, lastIndex + 1) + BROADCAST_SUFFIX;
        }
        return broadcastAddress;
    }

    /**
     * The command and the payload are confirmed separately, and the registration object is sent as
     * one JSON string.
     */
    public void registerPush(ClientPushRegistrationTO pushRegistrationTo) throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_REGISTER_PUSH");

            checkResponse();

            dout.writeUTF(new JSONObject(pushRegistrationTo).toString());

            checkResponse();

        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("registerPush:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Sends the ride as JSON, then the number of counts and each count as its own JSON string,
     * with a single confirmation at the end. A null countList causes a NullPointerException, which
     * is caught and reported as a broken connection.
     */
    public void syncTrafficRideData(String qnnaireName, IRide ride, ICount[] countList)
        throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_TRAFFIC_RIDE_DATA");

            JSONObject obj = new JSONObject(ride);
            dout.writeUTF(obj.toString());

            dout.writeInt(countList.length);
            for (int i = 0; i < countList.length; i++) {
                JSONObject object = new JSONObject(countList[i]);
                dout.writeUTF(object.toString());
            }

            checkResponse();
        } catch (CXNetException ecx) {
            throw MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        } catch (Exception e) {
            logger.error("syncTrafficRideData:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Confirms the command, sends the configured gateway user name and confirms again. It then
     * reads a count and that many JSON task strings, which are mapped to transfer objects in one
     * step. Parse and mapping errors are reported as a broken connection, while CXNet errors go
     * through handleServiceNotSupportedException.
     */
    @Override
    public TaskTransferObject[] syncTasks() throws MQuestServiceException {
        try {

            String username = propDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);

            dout.writeUTF("SYNC_TASKS");

            checkResponse();

            dout.writeUTF(username);

            checkResponse();

            int numberOfTasksToSync = din.readInt();

            JSONObject[] jsonTaskTransferObject = new JSONObject[numberOfTasksToSync];

            for (int i = 0; i < numberOfTasksToSync; i++) {
                String taskJson = din.readUTF();
                jsonTaskTransferObject[i] =  new JSONObject(taskJson);
            }

            TaskTransferObject[] taskTos = MQuestJsonObjectMapper.mapJsonObjectsToTaskToArray(jsonTaskTransferObject);
            return taskTos;
        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncTasks:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (JSONException e) {
            logger.error("syncTasks:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (Exception e) {
            logger.error("syncTasks: ", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }

    }

    /**
     * Fetches no task metadata over this transport and returns an empty array.
     */
    @Override
    public TaskMetaTO[] syncTasksMeta() throws MQuestServiceException {
        return new TaskMetaTO[0];
    }

    /**
     * Returns null without contacting the server.
     */
    @Override
    public TaskTransferObject syncTask(String caller, String taskId) throws MQuestServiceException {
        return null;
    }

    /**
     * Sends rejected task ids to server to inform server about rejected task
     * 
     * @param rejectedTasks
     * @throws MQuestServiceException
     */
    public void syncRejectedTasks(String[] rejectedTasks) throws MQuestServiceException {
        try {

            dout.writeUTF("SYNC_REJECTED_TASKS");

            checkResponse();

            // Ids go as a count followed by one string each, and the server confirms the whole
            // list once.
            dout.writeInt(rejectedTasks.length);
            for (int i = 0; i < rejectedTasks.length; i++) {
                String rejectedTask = rejectedTasks[i];
                dout.writeUTF(rejectedTask);
            }

            checkResponse();

        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncRejectedTasks:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (Exception e) {
            logger.error("syncRejectedTasks: ", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Same exchange as syncRejectedTasks under its own command: confirm, count, ids, confirm.
     */
    public void syncCanceledTasks(String[] canceledTasks) throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_CANCELED_TASKS");

            checkResponse();

            dout.writeInt(canceledTasks.length);
            for (int i = 0; i < canceledTasks.length; i++) {
                String canceledTask = canceledTasks[i];
                dout.writeUTF(canceledTask);
            }

            checkResponse();

        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncRejectedTasks:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (Exception e) {
            logger.error("syncRejectedTasks: ", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }

    }

    /**
     * Retrieves {@link ChapterTransferObject}s for the given name of the questionnaire
     * 
     * @param questionnaireName
     * @return
     * @throws MQuestServiceException
     */
    private ChapterTransferObject[] syncChaptersOfQuestionnaire(String questionnaireName)
        throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_GET_CHAPTERS_OF_QUESTIONNAIRE");

            checkResponse();

            dout.writeUTF(questionnaireName);

            checkResponse();

            // The server answers with a count and one JSON string per chapter. All strings are
            // parsed before mapping, so one bad chapter fails the whole call.
            int numberOfChapters = din.readInt();

            JSONObject[] jsonChapterTransferObjects = new JSONObject[numberOfChapters];

            for (int i = 0; i < numberOfChapters; i++) {
                String chapterJson = din.readUTF();
                jsonChapterTransferObjects[i] =  new JSONObject(chapterJson);
            }

            ChapterTransferObject[] chapterTransferObjects =
                MQuestJsonObjectMapper.mapJsonObjectsToChapterTransferObjects(jsonChapterTransferObjects);

            return chapterTransferObjects;

        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncChaptersOfQuestionnaire:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        } catch (Exception e) {
            logger.error("syncChaptersOfQuestionnaire: ", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Compares each listed attachment with its file in the task directory,
     * base/mqAttach/<questionnaire>/<task id as MQuestTaskBL.replaced_taskId gives it>, and
     * requests only the missing or changed ones. Returns how many were written, or 0 without any
     * traffic when nothing needs loading. For example, three listed files with one missing, one
     * matching CRC32 and one differing lead to two requests and a result of 2.
     */
    @Override
    public int loadTaskAttachments(List<AttachmentInfoContainer> attachmentsToLoad, String qnnaireName,
        String taskId, IProgressCallbackClient progressHandler) throws MQuestServiceException {
        AbstractAttachmentFileAdaptor attachmentAdaptor = AbstractEnvAdaptorFactory.getAttachmentFileAdaptor();
        File taskDir = new File(attachmentAdaptor.getAttachmentFileBase(), "mqAttach" + File.separator + qnnaireName
                                                                           + File.separator
                                                                           + MQuestTaskBL.replaced_taskId(taskId));
        List<AttachmentInfoContainer> changedAttachments = new ArrayList<AttachmentInfoContainer>();
        try {
            // only attachments that the device lacks or whose content differs from the server's
            for (AttachmentInfoContainer attachment : attachmentsToLoad) {
                File file = new File(taskDir, attachment.getName());
                // The CRC32 of the local file is compared with the server's hash as a long.
                if (!file.isFile() || FileUtils.crc32(file) != attachment.getHash().longValue()) {
                    changedAttachments.add(attachment);
                }
            }
            if (changedAttachments.isEmpty()) {
                return 0;
            }

            dout.writeUTF("SYNC_GET_TASK_ATTACHMENTS");

            checkResponse();

            dout.writeUTF(qnnaireName);
            dout.writeUTF(taskId);
            // Contents come back in request order, so contents[i] belongs to
            // changedAttachments.get(i).
            InputStream[] contents = loadAttachments(changedAttachments);
            for (int i = 0; i < contents.length; i++) {
                attachmentAdaptor.writeTaskAttachment(taskId, qnnaireName, changedAttachments.get(i).getName(),
                    contents[i]);
            }
            return contents.length;
        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("loadTaskAttachments:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, qnnaireName, -1);
        }
    }

    /**
     * Sends the names of the attachments and reads their contents, each as long size and the bytes.
     */
    private InputStream[] loadAttachments(List<AttachmentInfoContainer> attachments) throws IOException {
        // The list of names is confirmed before any content is read.
        dout.writeInt(attachments.size());
        for (AttachmentInfoContainer attachment : attachments) {
            dout.writeUTF(attachment.getName());
        }

        checkResponse();

        InputStream[] contents = new InputStream[attachments.size()];
        for (int i = 0; i < contents.length; i++) {
            // Each content is read fully into memory before the next size is read, so the streams
            // handed back no longer depend on din.
            byte[] content = new byte[(int)din.readLong()];
            din.readFully(content);
            contents[i] = new ByteArrayInputStream(content);
        }
        return contents;
    }

    /**
     * Keeps no server message on this transport and always returns null.
     */
    @Override
    public String getServerMessage() {
        return null;
    }

    /**
     * A bare round trip: the command goes out, a confirmation comes back, and nothing else is
     * exchanged.
     */
    public void syncTest() throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_TEST");
            checkResponse();
        } catch (IOException e) {
            logger.error("SYNC_TEST:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Unlike loadTaskAttachments, this does not compare hashes; every listed attachment is
     * requested and written.
     */
    @Override
    public void syncAttachmentUpdates(String questionnaireName, List<AttachmentInfoContainer> attachmentInfoList)
        throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_GET_QUESTIONNAIRE_ATTACHMENTS");

            checkResponse();

            dout.writeUTF(questionnaireName);
            InputStream[] contents = loadAttachments(attachmentInfoList);
            // the device takes the hash of an attachment from its content
            for (int i = 0; i < contents.length; i++) {
                AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().writeQuestionnaireAttachment(questionnaireName,
                    attachmentInfoList.get(i).getName(), contents[i]);
            }
        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncAttachmentUpdates:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, questionnaireName, -1);
        }
    }

    /**
     * Same pattern as the rejected and canceled task calls; only CXNet and I/O errors are mapped
     * here.
     */
    @Override
    public void syncExpiredTasks(String[] taskIds) throws MQuestServiceException {
        try {
            dout.writeUTF("SYNC_EXPIRED_TASKS");

            checkResponse();

            dout.writeInt(taskIds.length);
            for (int i = 0; i < taskIds.length; i++) {
                dout.writeUTF(taskIds[i]);
            }

            checkResponse();

        } catch (CXNetException ecx) {
            throw handleServiceNotSupportedException(ecx);
        } catch (IOException e) {
            logger.error("syncExpiredTasks:", e);
            throw MQuestServiceExceptionHandler.handleCxNetException(CXNetException.CXEX_CONNECTION_BROKEN, -1, null, -1);
        }
    }

    /**
     * Maps the error as usual and clears the stop flag only for exception type 2003, so callers
     * such as syncAndStoreChaptersOfQuestionnaire can tolerate it and go on. Other types keep
     * whatever flag the handler set.
     */
    private MQuestServiceException handleServiceNotSupportedException(CXNetException ecx) {
        MQuestServiceException mse = MQuestServiceExceptionHandler.handleCxNetException(ecx, null, -1);
        int exceptionType = ecx.getExceptionType();
        if (exceptionType == 2003) {
            mse.setStopMultipleServiceCall(false);
        }
        return mse;
    }

    /**
     * Reads the server's object streams, which hold only the sync's transfer objects: any other
     * class is refused before an object of it is built.
     */
    private static class TransferObjectInputStream extends ObjectInputStream {

        /**
         * Exact class names are compared, so a subclass of a listed type is refused. Every class
         * descriptor in the stream, superclasses included, passes through resolveClass, which is
         * why Number is listed next to Long and Integer.
         */
        private static final List ALLOWED_CLASSES = Arrays.asList(new String[] {
            QuestionnaireTransferObject.class.getName(), MQuestClientUpdateTO.class.getName(),
            QuotaBaseValueTO.class.getName(), AttachmentInfoContainer.class.getName(),
            ArrayList.class.getName(), Vector.class.getName(), Object[].class.getName(), Date.class.getName(),
            Number.class.getName(), Long.class.getName(), Integer.class.getName() });

        TransferObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * A refusal is an InvalidClassException, which is an IOException, so each caller's I/O or
         * general branch reports it. Allowed names go to the default class lookup.
         */
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!ALLOWED_CLASSES.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "no sync transfer object");
            }
            return super.resolveClass(desc);
        }
    }

}
