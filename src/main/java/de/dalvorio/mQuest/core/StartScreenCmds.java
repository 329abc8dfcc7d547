/*
 * Gathers, as public string constants, the command keys offered on the start screen, grouped
 * loosely into general, configuration, result handling, data and system commands, plus the
 * character that separates entries within a start screen command configuration. The class has no
 * state or methods, and no two constants share a value, so each key string maps back to exactly
 * one constant.
 */
package de.dalvorio.mQuest.core;

public class StartScreenCmds {

	static public final String TRAINING_MODE = "training_mode";
	static public final String TEST_MODE = "test_mode";
	static public final String CHANGEFONTSIZE = "change_font_size";
	static public final String LANGUAGE = "language";
	/**
	 * The value names a reset of the local counter, so it reads differently from the constant
	 * name.
	 */
	static public final String LOCALCOUNTER = "localcounterreset";
	static public final String START = "start";
	static public final String QUICK_TEST = "quick_test";
	static public final String START_TRAINING = "start_training";
	/**
	 * The key is only the two letters "gv", so any new key must not reuse that short string.
	 */
	static public final String GOLBALVARS = "gv";
	static public final String INTERVIEWER = "interviewer";
	static public final String CUSTOM_MODULES = "custom_modules";
    /**
     * Differs from CUSTOM_MODULES only by the trailing s, in both name and value.
     */
    static public final String CUSTOM_MODULE = "custom_module";
	static public final String LOGOUT = "logout";


	static public final String CONFIGURATION = "configuration";
	static public final String RESULT_GEN = "resultgen";
	static public final String RESULTSUPLOAD = "resultupload";
	static public final String SOFTWARE_UPDATE = "update";

	/** Continues a paused questionnaire. */
	static public final String CONTPAUSED = "contpaused";

	// Results
	static public final String MANAGE_RESULTS 		= "MANAGE_RESULTS";
	static public final String REVIEW_RESULTS 		= "review_results";
	static public final String CANCEL_TASK 			= "cancel_task";
	static public final String RESTART_FINISHED 	= "restart_finished";
	static public final String REJECT_TASK 			= "reject_task";
	static public final String DELETE_SPECIFIC_RESULTS = "delete_specific_results";
	static public final String DELETERESULTS = "deleteresults";
	static public final String FINISHQNING = "finishqning";



	static public final String DOWNLOAD = "download";
	static public final String UPLOADLOG = "uploadlog";
	static public final String DELETEQNING = "deleteqning";
	static public final String EXIT = "exit";
	static public final String ABOUT = "about";

	static public final String DUMMY = "dummy";

	/** used to change the barcode reader settings. */
	static public final String QR_CONFIGURATION = "qr_configuration";

	/** used to display a system status information screen. */
	static public final String SYSTEM_OVERVIEW = "system_overview";

	/** used to perform an extern scanner app usage setting instruction. */
	static public final String USE_EXTERN_SCANNER_APP_SETTING = "extern_scanner_app_setting";

	static public final String BACKUPDATA = "backupdata";
	static public final String RECOVER_BACKUPDATA = "recover_backupdata";
	static public final String MOVEDATA = "movedata";
	static public final String DISPLAYLOG = "displaylog";
	static public final String SYNC = "sync";

	/** delimiter within start screen command configurations */
	static public final char STARTSCREEN_CMD_CONFIG_DELIM = ';';

}
