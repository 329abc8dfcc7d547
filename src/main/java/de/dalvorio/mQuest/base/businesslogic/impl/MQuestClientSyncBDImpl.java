package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.MQuestClientBaseBL;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.UpdateConflictException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.mese.types.IMQuestClientSyncTypes;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.base.businesslogic.MQuestClientSyncBL;
import de.dalvorio.mQuest.base.businesslogic.model.impl.SyncLog;

import java.util.Collection;
import java.util.HashMap;

/**
 * Sync business delegate implementation. This class exports the services for syncing on the
 * client.
 */
public class MQuestClientSyncBDImpl implements IMQuestClientSyncBD {

	public static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestClientSyncBDImpl.class.getName());

	private IMQuestPropertiesDAO mQuestPropertiesDAO = null;

	private MQuestClientBaseBL mQuestClientBaseBL;

	public MQuestClientSyncBDImpl(MQuestClientBaseBL mQuestClientBaseBL, IMQuestPropertiesDAO propertyDAO) {
		super();
		this.mQuestClientBaseBL = mQuestClientBaseBL;
		this.mQuestPropertiesDAO = propertyDAO;
	}

	public MQuestClientSyncBDImpl(MQuestClientBaseBL mQuestClientBaseBL) {
		this(mQuestClientBaseBL, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
	}

	/**
	 * Media data is deleted on every path. The questionnaire DAO is cleaned up in finally, even
	 * when an exception is rethrown.
	 */
	public void syncResults(String qnnaireName, boolean deleteQnnaireAfterSync) throws MQuestServiceException {
		MQuestClientSyncBL syncBL = new MQuestClientSyncBL();
		try {
			syncBL.syncQnnaireResults(qnnaireName);
			// because we write and read files synced without
			// informing files DAO, we've to delete the media data
			// manually
			mQuestClientBaseBL.deleteSyncedMediaData();
			// The questionnaire is deleted only after its results have synced.
			if (deleteQnnaireAfterSync) {
				mQuestClientBaseBL.deleteQuestionnaire(qnnaireName);
				EventLog.logQuestionnaireEvent(qnnaireName, 303);
			}

		} catch (MQuestServiceException ex) {
			mQuestClientBaseBL.deleteSyncedMediaData();
			throw ex;
		} catch (OutOfMemoryError mem) {
			// Handle explicitly an Out of Memory Error with extra catch. When we wait for Throwable all errors "Caused
			// by" could be catched - but the handling for all other errors than OOM is for sure the same.
			logger.error("syncResults(): OutofMemoryError on uploading results freeMemory: "
					+ Runtime.getRuntime().freeMemory(), mem);
			// OutOfMemoryError is caught before Throwable so that it gets its own text. Unlike the
			// Throwable branch, it sets no concerned questionnaire.
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			mQuestClientBaseBL.deleteSyncedMediaData();
			throw wrappedException;
		} catch (Throwable ex) {
			logger.error("syncResults(): Error on uploading results (" + qnnaireName + ")", ex);
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			wrappedException.setConcernedQuestionnaire(qnnaireName);
			mQuestClientBaseBL.deleteSyncedMediaData();
			throw wrappedException;

		} finally {
			// clean up the DAO, so we store any questionnaire-dependent settings or caches:
			AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().cleanUp();
		}
	}

	/**
	 * Same handling as syncResults, but for a single result id.
	 */
	public void syncResult(String qnnaireName, int resultId) throws MQuestServiceException {
		MQuestClientSyncBL syncBL = new MQuestClientSyncBL();
		try {
			syncBL.syncQnnaireResult(qnnaireName, resultId);
			// because we write and read files synced without
			// informing files DAO, we've to delete the media data
			// manually
			mQuestClientBaseBL.deleteSyncedMediaData();

		} catch (MQuestServiceException ex) {
			mQuestClientBaseBL.deleteSyncedMediaData();
			throw ex;
		} catch (OutOfMemoryError mem) {
			// Handle explicitly an Out of Memory Error with extra catch. When we wait for Throwable all errors "Caused
			// by" could be catched - but the handling for all other errors than OOM is for sure the same.
			logger.error("syncResults(): OutofMemoryError on uploading result [" + resultId + "] freeMemory: "
					+ Runtime.getRuntime().freeMemory(), mem);
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			mQuestClientBaseBL.deleteSyncedMediaData();
			throw wrappedException;
		} catch (Throwable ex) {
			logger.error("syncResults(): Error on uploading results  [" + resultId + "] (" + qnnaireName + ")", ex);
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			wrappedException.setConcernedQuestionnaire(qnnaireName);
			mQuestClientBaseBL.deleteSyncedMediaData();
			throw wrappedException;

		} finally {
			// clean up the DAO, so we store any questionnaire-dependent settings or caches:
			AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().cleanUp();
		}
	}

	/**
	 * Unlike the result syncs, this does not delete media data when a service exception occurs,
	 * does not clean up the questionnaire DAO, and wraps only OutOfMemoryError. Other errors
	 * propagate unchanged.
	 */
	public void syncNotSynchronizedMediaFiles(String qningName, IProgressCallbackClient waitScreen)
			throws MQuestServiceException {
		try {
			MQuestClientSyncBL syncBL = new MQuestClientSyncBL(waitScreen);
			syncBL.syncAllNotSynchronizedMedia();
			// because we write and read files synced without
			// informing files DAO, we've to delete the media data
			// manually
			mQuestClientBaseBL.deleteSyncedMediaData();
		} catch (MQuestServiceException ex) {
			throw ex;
		} catch (OutOfMemoryError mem) {
			logger.error("syncResults(): OutofMemoryError on uploading results freeMemory: "
					+ Runtime.getRuntime().freeMemory(), mem);
			// The media-sync prefix text is added after the out-of-memory message, on a new line.
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_MSG")
							+ "\n" + mQuestPropertiesDAO.getI18NText("MEDIA_SYNC_PREFIX_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			throw wrappedException;
		}
	}

	/**
	 * Service exceptions pass through as they are. Any other throwable is logged and wrapped with
	 * the stop flag set.
	 */
	public QuestionnaireTransferObject[] listQuestionnaires() throws MQuestServiceException {
		try {
			MQuestClientSyncBL syncBL = new MQuestClientSyncBL();
			return syncBL.getQuestionnaireList();
		} catch (MQuestServiceException ex) {
			throw (ex);
		} catch (Throwable ex) {
			// we didn't except any exception, all intensional exceptions
			// are
			// already MQuestException, so whatever has thrown this makes
			// something completely wrong, report to developers!
			logger.error("listQuestionnaires(): Error retrieving qnnaire list.", ex);
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			throw wrappedException;
		}
	}

	/**
	 * Same wrapping as listQuestionnaires.
	 */
	public void loadQuestionnaire(String qnnaireName) throws MQuestServiceException {
		try {
			MQuestClientSyncBL syncBL = new MQuestClientSyncBL();
			syncBL.loadQuestionnaire(qnnaireName);
		} catch (MQuestServiceException ex) {
			throw ex;
		} catch (Throwable ex) {
			// we didn't except any exception, all intensional exceptions
			// are
			// already MQuestException, so whatever has thrown this makes
			// something completely wrong, report to developers!
			logger.error("retrieveQning(): Error retrieving qning " + qnnaireName, ex);
			MQuestServiceException wrappedException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_MSG"));
			// set flag, that multiple service call should be stoppped, because this could completely crach the client!
			wrappedException.setStopMultipleServiceCall(true);
			throw wrappedException;
		}
	}

	/**
	 * Always throws IllegalAccessError, an Error rather than the declared MQuestServiceException,
	 * so a catch of the declared type will not see it.
	 */
	public String loadProvidedQuestionnaire(String host, int port, String providingCode) throws MQuestServiceException {
		throw new IllegalAccessError("Provided questionnaires are not supported, at the moment.");
	}

	/**
	 * Exceptions pass through unchanged.
	 */
	public void syncLog() throws MQuestServiceException {
		try {
			MQuestClientSyncBL syncBl = new MQuestClientSyncBL();
			syncBl.syncLog();
		} catch (MQuestServiceException e) {
			throw e;
		}
	}

	public void setPropertyDAO(IMQuestPropertiesDAO propertyDAO) {
		this.mQuestPropertiesDAO = propertyDAO;
	}

	/**
	 * Never throws. Every outcome becomes an IMessage, and the finally block always closes the
	 * user event logged at the start.
	 */
	public IMessage syncMQuestClient(IProgressCallbackClient progress) {

		StringBuffer message = new StringBuffer();
		int messageType;
		int errorCode = 0;
		boolean detailsPossible = false;
		String endMessageTitle;

		SyncLog syncLog = new SyncLog();
		try {
			EventLog.logUserEvent(110);
			sync(syncLog, progress);
			// on complete sucess, we only take care of the event type of the sync log, otherwise showing a generic
			// message, no other details make any sense here (at least, no errors):
			switch (syncLog.getSuccesType()) {
				// Only success type 1 gets the partial-success prefix. Any other value counts as
				// full success.
				case IMQuestClientSyncTypes.SYNC_LOG_TYPE_PARITAL_SUCCESSFUL:
					messageType = 3;
					message.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_PARTIAL_SUCCESS_ENTRIES") + "\n");
					break;
				default:
					messageType = 4;
			}
			// treat the synclog as last info, so we can display:
			if (syncLog.size() == 0) {
				message.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_NO_ENTRIES"));
			}
			appendSyncLogMessages(syncLog, message);
			endMessageTitle = mQuestPropertiesDAO.getI18NText("SYNC_LOG_SUCCESS_ENTRIES");

			return buildSyncMessage(errorCode, detailsPossible, message, endMessageTitle, messageType);
		}
		// catch update conflict here explicitly, because this is added as special information to the client log.
		catch (UpdateConflictException ex) {
			return buildUpdateConflictMessage(message, syncLog, ex);
		}
		// handle other, "normal" MQuest-service-exceptions here (which are mostly based on
		// server or connection errors)
		catch (MQuestServiceException ex) {
			// sync log type could change already on the first calls, so use this first:
			String currentSyncType = syncLog.getCurrentSyncType() != null ? syncLog.getCurrentSyncType() : "";
			message.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_ERROR") + "\n");
			message.append(currentSyncType + (syncLog.getCurrentSyncType() != null ? "\n\n" : ""));
			message.append(ex.getMessage());
			// if concearnted questionnaire is available, add it, too:
			if (!StringUtil.isNullOrEmptyString(ex.getConcearnedQuestionnaire())) {
				message.append("\n[" + ex.getConcearnedQuestionnaire() + "]\n");
			}

			// messageType: appropriate for partial success or no success:
			messageType = 1;
			errorCode = ex.getErrorCode();
			detailsPossible = ex.isDetailsPossible();
			prepareForPartialSuccess(syncLog, message);
			appendSyncLogMessages(syncLog, message);

			return buildSyncMessage(errorCode, detailsPossible, message,
					mQuestPropertiesDAO.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS"), messageType);
		} catch (Throwable ex) {
			// should never happen, if it does, we log it:
			logger.error("Unspecified Error during sync", ex);
			// The same code 9991 goes into the text and into errorCode, so the user sees the code
			// that the message carries.
			message.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_ERROR") + "\n[9991]");
			// messageType: appropriate for partial success or no success:
			messageType = 1;
			errorCode = 9991;
			detailsPossible = false;

			prepareForPartialSuccess(syncLog, message);
			appendSyncLogMessages(syncLog, message);
			return buildSyncMessage(errorCode, detailsPossible, message,
					mQuestPropertiesDAO.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS"), messageType);
		} finally {
			// anyhow, log this event done for gathered event sequences:
			EventLog.logEventDone();
		}

	}

	/**
	 * The partial-success prefix is added only when at least one entry was logged before the
	 * failure.
	 */
	private void prepareForPartialSuccess(SyncLog syncLog, StringBuffer message) {
		if (syncLog.size() > 0) {
			message.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_PARTIAL_SUCCESS_ENTRIES") + "\n");
		}
	}

	/**
	 * An empty log text or an empty server message adds nothing.
	 */
	private void appendSyncLogMessages(SyncLog syncLog, StringBuffer endMessage) {
		String syncLogMes = syncLog.toString();
		if (!StringUtil.isNullOrEmptyString(syncLogMes)) {
			endMessage.append(syncLogMes);
		}
		// provide also server message:
		if (!StringUtil.isNullOrEmptyString(syncLog.getServerMessage())) {
			// add a linebreak at least:
			endMessage.append("\n\n" + mQuestPropertiesDAO.getI18NText("SYNC_EVENT_TYPE_SERVER_MESSAGE") + " "
					+ syncLog.getServerMessage());
		}
	}

	/**
	 * Builds up a result message containing the result of the sync-process
	 * @param errorCode an errorCode, if someone occurred
	 * @param detailsPossible any details available
	 * @param endMessage the message containing log information of the sync
	 * @param endMessageTitle the title of the result message
	 * @param endMessageType the type of the result message
	 * @return the result message
	 */
	private IMessage buildSyncMessage(int errorCode, boolean detailsPossible, StringBuffer endMessage,
			String endMessageTitle, int endMessageType) {
		BMessage message = new BMessage();
		message.setMessage(endMessage.toString());
		message.setMessageType(endMessageType);
		message.setTitle(endMessageTitle);
		message.setDetailsPossible(detailsPossible);
		message.setErrorCode(errorCode);
		return message;
	}

	/**
	 * The media data is deleted in every case. If the sync succeeds, the task alarms are updated.
	 * On a service exception the sync type is applied to the log before rethrowing, so the caller
	 * can read it. Other errors are wrapped without the stop flag.
	 */
	private void sync(SyncLog syncLog, IProgressCallbackClient progress) throws MQuestServiceException {
		try {
			MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL(progress);
			mQuestClientSyncBL.sync(syncLog);
			// on any relevant change, initialize the task alarms: this involves starting new ones, updating existing,
			// deleting already obsolete ones:
			AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().initializeOrUpdateTaskAlarms();
		} catch (MQuestServiceException e) {
			syncLog.applySyncType();
			throw e;
		} catch (Throwable e) {
			logger.error("Unknown error while synchronizing:", e);
			MQuestServiceException ex = new MQuestServiceException(mQuestPropertiesDAO.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS"),
					mQuestPropertiesDAO.getI18NText("SYNC_LOG_ERROR"));
			throw ex;
		} finally {
			// because not all elemnts of the sync process really delete the
			// full temp data automagicly (except on a really successfull
			// sync), we force a cleanUp of this stuff here, so we can be
			// sure all temp. data is cleared out of the client
			mQuestClientBaseBL.deleteSyncedMediaData();
		}

	}

	/**
	 * Only service exceptions become an error message. The error code and the details flag are set
	 * only on failure, and other throwables propagate.
	 */
	public IMessage syncPushRegistrationData(IProgressCallbackClient progress) {
		BMessage message = new BMessage();
		message.setTitle(mQuestPropertiesDAO.getI18NText("PUSH_REGISTRATION_TITLE"));
		MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL(progress);
		try {
			SyncLog syncLog = new SyncLog();
			mQuestClientSyncBL.syncPushRegistrationData(syncLog);
			message.setMessage(mQuestPropertiesDAO.getI18NText("PUSH_REGISTRATION_SUCCESS"));
			message.setMessageType(4);
		} catch (MQuestServiceException e) {
			message.setMessage(mQuestPropertiesDAO.getI18NText("PUSH_REGISTRATION_ERROR"));
			message.setMessageType(1);
			message.setDetailsPossible(true);
			message.setErrorCode(e.getErrorCode());
		}
		return message;
	}

	/**
	 * A blank line separates the conflict text only when the message already has content.
	 */
	private IMessage buildUpdateConflictMessage(StringBuffer message, SyncLog syncLog, UpdateConflictException ex) {
		prepareForPartialSuccess(syncLog, message);
		appendSyncLogMessages(syncLog, message);
		if (message.length() > 0) {
			message.append("\n").append("\n");
		}

		message.append(ex.getMessage());
		message.append("\n");
		String questionnaireName = ex.getConcearnedQuestionnaire();
		message.append(I18NTexts.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_CORRESPONDING_PROJECTS"));

		HashMap<String, String> tasks = this.getTasksWithPausedDataSets(questionnaireName);
		message.append(": " + getJoinedTaskNames(tasks.values()));

		message.append("\n");
		message.append("\n");
		message.append(I18NTexts.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_DUE_TO_PAUSED_DATA_SETS_HINT"));
		message.append("\n");

		int messageType = 3;

		IMessage resultMessage = buildSyncMessage(ex.getErrorCode(), false, message,
				I18NTexts.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_TITLE"), messageType);
		// The questionnaire name is stored under a key so that receivers of the message can read
		// it. It may be null.
		resultMessage.putString("data_questionnaire_name", questionnaireName);
		return resultMessage;
	}

	/**
	 * Names come out in the map's iteration order, which is unspecified. Null or empty input gives
	 * "".
	 */
	private String getJoinedTaskNames(Collection<String> taskNames) {
		StringBuffer buffer = new StringBuffer();
		if (taskNames != null) {
			for (String taskName : taskNames) {
				if (buffer.length() > 0) {
					buffer.append(", ");
				}
				buffer.append(taskName);
			}
		}
		return buffer.toString();
	}

	/**
	 * The map is keyed by task id, so paused results of one task list its name once. For example,
	 * results 3 and 4 of the same task give one entry. A null name or no paused results gives an
	 * empty map.
	 */
	private HashMap<String, String> getTasksWithPausedDataSets(String questionnaireName) {
		HashMap<String, String> tasks = new HashMap<String, String>();
		if (questionnaireName != null) {

			ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, questionnaireName);
			int[] pausedResultIds = resultsInformationBL.getPausedResultIdList();

			if (pausedResultIds != null && pausedResultIds.length != 0) {

				IResultsDAO resultsDao = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
				ITaskDAO taskDao = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

				for (int resultId : pausedResultIds) {
					String taskId = resultsDao.getOptimizedResult(questionnaireName, resultId).getCorrespondingTaskId();
					String taskName = taskDao.loadTaskName(taskId);
					tasks.put(taskId, taskName);
				}
			}
		}
		return tasks;
	}

}
