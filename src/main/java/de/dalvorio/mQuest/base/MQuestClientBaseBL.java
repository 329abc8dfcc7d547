package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.DateTimeUtilExt;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.model.Ride;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a low level business operation class to support oq_client functions
 * outside of the normal questioning and questioning ui. It implements operation
 * to read lists of certain objects like finished results, paused results, all
 * languages used by available questionnaires, paused questionnaires.
 * <p>
 * Here are operations to perform deletions of objects needing a more complex
 * transaction than just calling a few DAO deletion calls, for example
 * 
 * <ul>
 * <li> delete renamed and synchronized media data
 * <li> delete all results and ride related objects of a qning
 * <li> delete a complete qning including rides and attached files
 * </ul>
 * 
 */
public class MQuestClientBaseBL {

	static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.MQuestClientBaseBL");

	/**
	 * Used here only to look up localized error texts.
	 */
	private IMQuestPropertiesDAO propertyDAO;

	/**
	 * simple constructor
	 */
	public MQuestClientBaseBL() {
		// Uses the factory's properties DAO.
		this(AbstractQuestioningBaseFactory.getInstance()
				.getMQuestPropertiesDAO());
	}

	/**
	 * constructor to inject propertyDAO
	 * 
	 * @param propertyDAO
	 */
	public MQuestClientBaseBL(IMQuestPropertiesDAO propertyDAO) {
		this.propertyDAO = propertyDAO;
	}

	/**
	 * Fetches all result names existing in the questioning database.
	 * 
	 * @return -- a String array.
	 */
	public String[] getAllResults() {

		String[] list = AbstractQuestioningBaseFactory.getInstance()
				.getResultsDAO().getResultsList();

		// The list is read before cleanUp releases the DAO.
		AbstractQuestioningBaseFactory.getInstance().getResultsDAO().cleanUp();

		return list;
	}

	/**
	 * Fetches all questionnaire Names existing in the questioning database.
	 * 
	 * @return -- a String array.
	 */
	public String[] getAllQuestionnaires() {
		return AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
				.getQuestionnaireList();
	}

	/**
	 * Fetches all languages used by available questionnaires stored in the
	 * questioning database.
	 * 
	 * @return -- a String array.
	 */
	public String[] getAllQnnaireLanguages() {
		String[] languages;
		String[] qnnaireNames = getAllQuestionnaires();
		if (qnnaireNames != null) {
			Vector languageVector = new Vector();
			for (int i = 0; i < qnnaireNames.length; i++) {
				String[] qnnaireLangs = AbstractQuestioningBaseFactory
						.getInstance().getQnnaireDAO()
						.getQuestionnaire(qnnaireNames[i], "").getLanguages();
				for (int j = 0; j < qnnaireLangs.length; j++) {
					sortedInsertNoDuplicates(languageVector, qnnaireLangs[j]);
				}
			}
			languages = new String[languageVector.size()];
			languageVector.copyInto(languages);
			// Cleaned up once, after every questionnaire has been read.
			AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
					.cleanUp();
		} else {
			languages = null;
		}
		return languages;
	}

	/**
	 * Inserts insertString into targetVector sorted.
	 * 
	 * @param targetVector
	 *            -- a Vector with Strings.
	 * @param insertString
	 *            -- a String.
	 */
	private void sortedInsertNoDuplicates(Vector targetVector,
			String insertString) {
		Collator col = Collator.getInstance();
		CollationKey source = col.getCollationKey(insertString);
		for (int i = 0; i < targetVector.size(); i++) {
			int compResult = source.compareTo(col
					.getCollationKey((String) targetVector.elementAt(i)));
			// The first greater element marks the insert position; an equal one means the string
			// is already present.
			if (compResult < 0) {
				targetVector.insertElementAt(insertString, i);
				return;
			} else if (compResult == 0) {
				return;
			}
		}
		// Larger than every element, or the vector is empty.
		targetVector.addElement(insertString);
	}

	/**
	 * @return -- a String array with questionnaires containing paused results
	 */
	public String[] getPausedQuestionnaires() {
		String[] list = null;

		String[] qningList = getAllQuestionnaires();

		if (qningList != null) {
			// Sized for the worst case and trimmed below. With 3 questionnaires of which 2 have
			// paused results, count is 2 and a 2-element array is returned.
			String[] filteredList = new String[qningList.length];

			int count = 0;
			for (int i = 0; i < qningList.length; i++) {
				ResultsInformationBL resultInfo = new ResultsInformationBL(null,
						qningList[i]);
				if (resultInfo.hasResults()) {
					// The results DAO is cleaned up after hasResults and before hasPausedResults.
					AbstractQuestioningBaseFactory.getInstance().getResultsDAO()
							.cleanUp();
					if (resultInfo.hasPausedResults()) {
						filteredList[count] = qningList[i];
						count++;
					}
				}
			}
			if (count > 0) {
				list = new String[count];
				System.arraycopy(filteredList, 0, list, 0, count);
			}
		}
		return list;
	}

	/**
	 * @param qnnaireName
	 *            -- Name of the questionnaire.
	 * @return -- a Hashtable with String (Date timestamp) as Key for the paused
	 *         questionnaires (<date as string>, <pausedResultId>).
	 */
	public Hashtable getPausedQningsOfQuestionnaire(String qnnaireName) {
		ResultsInformationBL resultInfo = new ResultsInformationBL(null,
				qnnaireName);
		// A null ID list yields a null table.
		int[] pausedResultIDs = resultInfo.getPausedResultIdList();
		return getPausedQnings(qnnaireName, pausedResultIDs);
	}

	/**
	 * Helper method to get a hash table of results and date and a possibility
	 * to continue a questioning step with a "paused" test subject
	 * 
	 * @param qnnaireName
	 *            -- Name of the questionnaire.
	 * @param pausedResultIDs
	 *            -- array of the paused result IDs
	 * 
	 * @return -- a Hashtable with String (Date timestamp) as Key for the paused
	 *         questionnaires (<date as string>, <pausedResultId>).
	 */
	private Hashtable getPausedQnings(String qnnaireName, int[] pausedResultIDs) {

		Hashtable pausedDateAndID = new Hashtable();

		if (pausedResultIDs != null) {
			AbstractQuestioningBaseFactory.getInstance().getResultsDAO()
					.cleanUp();
			if (pausedResultIDs != null) {
				String[] list = new String[pausedResultIDs.length];

				for (int i = 0; i < pausedResultIDs.length; i++) {
					// get the corresponding end times of the results
					// generate pause list
					try {
						IBResult result = AbstractQuestioningBaseFactory
								.getInstance().getResultsDAO()
								.getResult(qnnaireName, pausedResultIDs[i]);
						if (result != null) {
							list[i] = DateTimeUtilExt.date2String(result
									.getEndtime());
							pausedDateAndID.put(list[i], new Integer(
									pausedResultIDs[i]));
						}
					} catch (Exception ex) {
						logger.error(
								"commandAction: creating resultlist 4 continue",
								ex);
					} finally {
						AbstractQuestioningBaseFactory.getInstance()
								.getResultsDAO().cleanUp();
					}
				}
				return pausedDateAndID;
			}
		}

		return null;
	}

	/**
	 * @param taskId
	 * @return -- a Hashtable with String (Date timestamp) as Key for the paused
	 *         questionnaires (<date as string>, <pausedResultId>).
	 */
	public Hashtable getPausedQningsOfTask(String taskId) {

		IBTask task = AbstractQuestioningBaseFactory.getInstance()
				.getMQuestTaskBL().loadTaskById(taskId);

		ResultsInformationBL resultInfo = new ResultsInformationBL(taskId, null);
		int[] pausedResultIDs = resultInfo.getPausedTaskResultIdList();

		return getPausedQnings(task.getQuestionnaire(), pausedResultIDs);
	}

	/**
	 * This method deletes all results of the specified questionnaire (also the
	 * paused ones).
	 * 
	 * @param qnnaireName
	 *            -- a String with the name of the questionnaire.
	 * @throws MQuestServiceException
	 */
	public void deleteAllResultsOfQuestionnaire(String qnnaireName)
			throws MQuestServiceException {
		try {
			ResultsInformationBL resultInfo = new ResultsInformationBL(null,
					qnnaireName);
			deleteResults(qnnaireName, resultInfo.getAllResultIdList());
			logger.info("... during delete all results of questionnaire");
		} catch (Exception e) {
			logger.error("Could not delete results of qning " + qnnaireName, e);
			MQuestServiceException ex = new MQuestServiceException(
					this.propertyDAO
							.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"),
					this.propertyDAO
							.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
			ex.setConcernedQuestionnaire(qnnaireName);
			// do not stop multiple inline service calls
			ex.setStopMultipleServiceCall(false);
			throw ex;
		}
	}

	/**
	 * This method deletes all paused results of the specified questionnaire.
	 * 
	 * @param qnnaireName
	 *            -- a String with the name of the questionnaire.
	 * @throws MQuestServiceException
	 */
	public void deletePausedResultsOfQuestionnaire(String qnnaireName)
			throws MQuestServiceException {
		try {
			ResultsInformationBL resultInfo = new ResultsInformationBL(null,
					qnnaireName);
			deleteResults(qnnaireName, resultInfo.getPausedResultIdList());
		} catch (Exception e) {
			logger.error("Could not delete results of qning " + qnnaireName, e);
			MQuestServiceException ex = new MQuestServiceException(
					this.propertyDAO
							.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"),
					this.propertyDAO
							.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
			ex.setConcernedQuestionnaire(qnnaireName);
			// do not stop multiple inline service calls
			ex.setStopMultipleServiceCall(false);
			throw ex;
		}
	}

	/**
	 * This method deletes all results of the associated questionnaire of the
	 * specified task and changes task state.
	 * 
	 * @param taskId
	 * @throws MQuestServiceException
	 */
	public void deleteAllResultsOfTask(final String taskId)
			throws MQuestServiceException {
		// The task is loaded outside the try, so a failure here propagates unwrapped instead of as
		// MQuestServiceException.
		IBTask task = AbstractQuestioningBaseFactory.getInstance()
				.getMQuestTaskBL().loadTaskById(taskId);

		try {
			ResultsInformationBL resultInfo = new ResultsInformationBL(taskId,
					null);

			deleteResults(task.getQuestionnaire(),
					resultInfo.getAllResultIdListOfTask());

			// Reached only after the deletion succeeded.
			AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL()
					.setTaskInProgress(taskId);

		} catch (Exception e) {
			logger.error("Could not delete results of task " + task.getId(), e);
			MQuestServiceException ex = new MQuestServiceException(
					this.propertyDAO
							.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"),
					this.propertyDAO
							.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
			ex.setConcernedQuestionnaire(task.getName());
			// do not stop multiple inline service calls
			ex.setStopMultipleServiceCall(false);
			throw ex;
		}
	}

	/**
	 * This method deletes all result data to the specified result ID list.
	 * 
	 * @param qnnaireName
	 * @param resultIdList
	 * @throws DeleteResultsException
	 */
	private void deleteResults(final String qnnaireName,
			final int[] resultIdList) throws DeleteResultsException {
		IMQuestTransactionManager mQuestTransactionManager = AbstractQuestioningBaseFactory
				.getInstance().getMQuestTransactionManager();

		try {
			mQuestTransactionManager.startTansaction();

			IResultsDAO resultsDAO = AbstractQuestioningBaseFactory
					.getInstance().getResultsDAO();

			if (resultIdList != null && resultIdList.length > 0) {
				resultsDAO.deleteResults(qnnaireName, resultIdList, true);

				IBQuestionnaire qnnaire = AbstractQuestioningBaseFactory
						.getInstance().getQnnaireDAO()
						.getQuestionnaire(qnnaireName, "");
				AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
						.cleanUp();
				// Rides are removed only when results were deleted and the questionnaire is a
				// traffic one.
				if (qnnaire != null && isTraffic(qnnaire)) {
					RideBL.getInstance()
							.deleteAllRides(qnnaireName, Ride.STATE_ENDED);
				}
			}
			mQuestTransactionManager.setTransactionSuccessful();
		} finally {
			mQuestTransactionManager.endTransaction();
		}
	}

	/**
	 * This method deletes the specified questionnaire together with its rides
	 * and attachments.
	 * 
	 * @param qnnaireName
	 * @throws MQuestServiceException
	 */
	public void deleteQuestionnaire(final String qnnaireName)
			throws MQuestServiceException {
		IMQuestTransactionManager mQuestTransactionManager = AbstractQuestioningBaseFactory
				.getInstance().getMQuestTransactionManager();

		try {
			mQuestTransactionManager.startTansaction();

			IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory
					.getInstance().getQnnaireDAO();

			// The traffic flag is read while the questionnaire still exists, because the rides are
			// deleted after it.
			boolean traffic = isTraffic(qnnaireDAO.getQuestionnaire(
					qnnaireName, ""));
			qnnaireDAO.deleteQuestionnaire(qnnaireName);
			if (traffic) {
				RideBL.getInstance().deleteAllRides(qnnaireName, -1);
			}
			// Without an attachment adaptor, the attachments are left untouched.
			if (AbstractEnvAdaptorFactory.getAttachmentFileAdaptor() != null) {
				AbstractEnvAdaptorFactory.getAttachmentFileAdaptor()
						.deleteExistingQuestionnaireAttachments(qnnaireName);
			}
			mQuestTransactionManager.setTransactionSuccessful();
		} catch (MQuestServiceException e) {
			throw e;
		} finally {
			mQuestTransactionManager.endTransaction();
		}
	}

	/**
	 * This method deletes all renamed and synchronized media data.
	 */
	public void deleteSyncedMediaData() {
		AbstractEnvAdaptorFactory.getMediaAdapter()
				.deleteRenamedSynchronizedMediaDatas();
	}

	/**
	 * This method checks if the specified questionnaire contains traffic data.
	 * 
	 * @param qnnaire
	 * @return true if questionnaire contains traffic data/does a ride
	 *         recording.
	 */
	public boolean isTraffic(IBQuestionnaire qnnaire) {
		// False for a null questionnaire, outside environment 7, or when "product_name" is
		// missing, since it defaults to "".
		return AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7
				&& qnnaire != null
				&& new ElementPropertiesReader(qnnaire
						.getElementproperties()).getElementProperty(
						"product_name", "")
						.equals("traffic");
	}
}
