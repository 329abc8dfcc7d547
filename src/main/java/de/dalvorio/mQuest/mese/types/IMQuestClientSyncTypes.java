package de.dalvorio.mQuest.mese.types;

/**
 * The three groups below reuse the same numbers; 0 is both an entry type and a log type. A value
 * only has meaning together with its group.
 */
public interface IMQuestClientSyncTypes {
    /**
     * Declares the type of synchronization result log entry
     */
    public static final int SYNC_LOG_ENTRY_TYPE_RESULTS_UPLOADED = 0;
    /**
     * Entry types must stay distinct within the group, or two kinds of log entry become
     * indistinguishable.
     */
    public static final int SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE = 1;
    public static final int SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED = 2;
    public static final int SYNC_LOG_ENTRY_TYPE_TIME_SYNC = 3;
    public static final int SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED = 4;
    public static final int SYNC_LOG_ENTRY_TYPE_QUOTA_UPDATE = 5;
    public static final int SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED = 6;
    public static final int SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_UPLOADED_BECAUSE_QNNAIRE_NOT_AVAILABLE_ON_QUESTSERVER = 7;
    public static final int SYNC_LOG_ENTRY_TYPE_PROJECTS_SYNC = 8;
    public static final int SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED = 9;
    public static final int SYNC_LOG_ENTRY_TYPE_SYNCED_MEDIA = 10;
    /**
     * Types of log entries for a synchronization process to distinguish the
     * color of the entry.
     */
    public static final int SYNC_LOG_TYPE_SUCCESSFUL = 0;
    public static final int SYNC_LOG_TYPE_PARITAL_SUCCESSFUL = 1;
    public static final int SYNC_LOG_TYPE_NON_SUCCESSFUL = 2;
    

    
    // Indicates the result of a synchronization process
    public static final int SYNC_RESULT_SUCCESSFUL = 100;
    /**
     * Result codes start at 100, above the ranges of both the entry types and the log types.
     */
    public static final int SYNC_RESULT_QUESTIONNAIRE_NOT_AVAILABLE = 101;

}
