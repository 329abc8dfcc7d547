package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.util.MQuestResourceBundle;

/**
 * mQuest requires some configuration information, such as the name of the class
 * implementing some of the BL interfaces to be used. Some implementations of
 * such interfaces can be interchaged and different implementaions may even be
 * provided in parallel at (different) runtime(s). The such information is
 * obtained from this class. If this class provides a class name, then the code
 * is loaded and an according instance is created. This class reads such data
 * from the resource bundle mecanism called MQuestBaseConfig.
 */
public class MQuestBaseConfiguration {

	/**
	 * Name of resource file holding mQuest base resources.
	 */
	public static final String MQUEST_BASE_CONFIG_PROPERTIES =
		"/MQuestBaseConfig";
	/**
	 * Filled once, when this class is first loaded. A field stays null if its key is absent or if
	 * loading fails before it is read.
	 */
	public static String mQuestClientPropertiesDAO = null;
	public static String mQuestClientQuestionnaireDAO = null;
	public static String mQuestClientResultsDAO = null;
	public static String mQuestClientQuestioningUI = null;
	public static String mQuestLoggingAdaptor = null;
	public static String mQuestClientAutoCompletionDAO = null;
	public static String mQuestQningStateDAO = null;
	public static String mQuestClientCountDataDAO = null;
	public static String mQuestClientTransactionManager = null;
	public static String mQuestClientTaskDAO = null;
	public static String mQuestClientReviewDAO = null;
	public static String mQuestClientCaounterDAO = null;
	public static String mQuestAlarmAdapter = null;
	public static String mQuestClientSyncProxy = null;

	static {
		MQuestResourceBundle resourceBundle = null;
		
		try {
			resourceBundle =
				new MQuestResourceBundle(MQUEST_BASE_CONFIG_PROPERTIES, true);
			resourceBundle.load();

			// Keys are read in this order. An exception on one key leaves that field and all later
			// ones null, and earlier fields keep their values. The exception is only printed, so
			// class initialization still succeeds and callers see nulls.
			mQuestLoggingAdaptor = resourceBundle.getString("mQuestLoggingAdaptor");

			mQuestClientPropertiesDAO = resourceBundle.getString("mQuestClientPropertiesDAO");
			
			mQuestClientQuestionnaireDAO = resourceBundle.getString("mQuestClientQuestionnaireDAO");

			mQuestClientResultsDAO = resourceBundle.getString("mQuestClientResultsDAO");

			mQuestClientQuestioningUI = resourceBundle.getString("mQuestClientQuestioningUI");
			
			mQuestClientAutoCompletionDAO = resourceBundle.getString("mQuestClientAutoCompletionDAO");
			
			mQuestClientSyncProxy = resourceBundle.getString("mQuestClientSyncProxy");
			
			mQuestQningStateDAO = resourceBundle.getString("mQuestQningStateDAO");
			
			mQuestClientCountDataDAO = resourceBundle.getString("mQuestClientCountDataDAO");
			
			mQuestClientTransactionManager = resourceBundle.getString("mQuestClientTransactionManager");
			
			mQuestClientTaskDAO = resourceBundle.getString("mQuestClientTaskDAO");
			
			mQuestClientReviewDAO = resourceBundle.getString("mQuestClientReviewDAO");
			
			// The key is spelled "Counter" although the field name reads "Caounter".
			mQuestClientCaounterDAO = resourceBundle.getString("mQuestClientCounterDAO");
			
			mQuestAlarmAdapter = resourceBundle.getString("mQuestAlarmAdapter");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (resourceBundle != null) {
				// The bundle is cleared whether or not loading succeeded. Values already copied
				// into the static fields remain.
				resourceBundle.clear();
			}
		}
	}
}
