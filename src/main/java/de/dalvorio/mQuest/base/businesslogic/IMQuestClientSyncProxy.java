package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.model.MQuestClientUpdateTO;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.ClientPushRegistrationTO;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The connection of the sync to the mQuest server. One session runs from initSync to syncDone;
 * every other call is one command of that session. MQuestBaseConfiguration.mQuestClientSyncProxy
 * names the implementation.
 */
public interface IMQuestClientSyncProxy {

    /** Opens a session with the settings of the properties DAO (timeout 30 s). */
    void initSync(IMQuestPropertiesDAO propDAO, String deviceId) throws MQuestServiceException;

    void initSync(IMQuestPropertiesDAO propDAO, String deviceId, int timeout) throws MQuestServiceException;

    void initSync(IMQuestPropertiesDAO propDAO, String deviceId, int timeout, boolean useSocketSyncFallback)
        throws MQuestServiceException;

    /** @return the API level of the server, e.g. "v900" */
    String getServerSyncApi();

    /** @return the first of resultCount result ids that the server reserved */
    long getServerSideGeneratedResultIdOffset(String qnnaireName, int qnnaireVersion, int resultCount)
        throws MQuestServiceException;

    long[] getServerSideGeneratedResultIdList(String qnnaireName, int qnnaireVersion, int resultCount)
        throws MQuestServiceException;

    /** @return the server id of the stored result, or null if the server did not store it */
    Long syncResult(IBResults questionnaireResults, IBResult bResult, boolean monkeyTest)
        throws MQuestServiceException;

    /** @return the persist ids of the review data that the server took */
    int[] syncReviewData(ReviewTO[] reviewResults) throws MQuestServiceException;

    /** @return the head of the questionnaire on the server, or null if it has none of that name */
    QuestionnaireTransferObject getQuestionnaireHeadTO(String qnnaireName) throws MQuestServiceException;

    QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException;

    /** Loads the questionnaire and its attachments and stores them on the device. */
    void loadQuestionnaireHead(String qnnaireId, IProgressCallbackClient progressHandler)
        throws MQuestServiceException;

    /** Ends the session. */
    void syncDone() throws MQuestServiceException;

    void syncLog(String deviceId, String appVersion, String username, Hashtable globalVars)
        throws MQuestServiceException;

    /** @return the update of the client software, or null if there is none */
    MQuestClientUpdateTO getMQuestClientSoftwareUpdateURLIfAvailable() throws MQuestServiceException;

    boolean isTimeSyncEnabled() throws MQuestServiceException;

    /** @return the server's time in ms since 1970 (UTC) */
    long getServerUTCTime() throws MQuestServiceException;

    /** Uploads the media files; syncedFiles receives the java.io.File of each one sent. */
    void syncMedia(String qnnaireId, MediaData[] mediaData, Vector syncedFiles,
        IProgressCallbackClient progressHandler) throws MQuestServiceException;

    boolean isSyncAllMandatorQnnairesEnabled() throws MQuestServiceException;

    QuotaBaseValueTO[] getQuotaBaseValueUpdates(String qnnaireId) throws MQuestServiceException;

    void registerPush(ClientPushRegistrationTO pushRegistrationTo) throws MQuestServiceException;

    void syncTrafficRideData(String qnnaireName, IRide ride, ICount[] countList) throws MQuestServiceException;

    TaskTransferObject[] syncTasks() throws MQuestServiceException;

    TaskMetaTO[] syncTasksMeta() throws MQuestServiceException;

    TaskTransferObject syncTask(String caller, String taskId) throws MQuestServiceException;

    void syncRejectedTasks(String[] rejectedTasks) throws MQuestServiceException;

    void syncCanceledTasks(String[] canceledTasks) throws MQuestServiceException;

    void syncExpiredTasks(String[] taskIds) throws MQuestServiceException;

    /** @return the number of attachments loaded */
    int loadTaskAttachments(List<AttachmentInfoContainer> attachmentsToLoad, String qnnaireName, String taskId,
        IProgressCallbackClient progressHandler) throws MQuestServiceException;

    /** @return a message of the server for the user, or null */
    String getServerMessage();

    void syncAttachmentUpdates(String questionnaireName, List<AttachmentInfoContainer> attachmentInfoList)
        throws MQuestServiceException;

    /** Tests the open session. */
    void syncTest() throws MQuestServiceException;
}
