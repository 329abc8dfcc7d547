/*
 * Holds one line of a sync report: a type code, an amount and a subject text, and renders it in
 * one of two ways. toString builds localized text through the properties DAO, and getLoggingString
 * builds fixed English text that never touches the DAO. Constructors without a DAO take it from
 * the factory singleton, and constructors without an amount set it to -1. The amount is stored and
 * returned but not used in either rendering.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.types.IMQuestClientSyncTypes;

public class SyncLogEntry implements IMQuestClientSyncTypes {
    private int syncType;
    private int amount;
    private String subject;
    private IMQuestPropertiesDAO propertyDAO;
    
    public SyncLogEntry(int syncType, String subject) {
    	    this(syncType, -1, subject, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }
    
    public SyncLogEntry(int syncType, String subject, IMQuestPropertiesDAO propertyDAO) {
        this(syncType, -1, subject, propertyDAO);
    }

    public SyncLogEntry(int syncType, int amount, String subject) {
        this(syncType, amount, subject, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }

    /**
     * All other constructors delegate here. A null propertyDAO still works for getLoggingString,
     * because only the localized branches read it.
     */
    public SyncLogEntry(int syncType, int amount, String subject, IMQuestPropertiesDAO propertyDAO) {
        this.syncType = syncType;
        this.amount = amount;
        this.subject = subject;
        this.propertyDAO = propertyDAO;       
    }
    
    public int getSyncType() {
        return syncType;
    }
    
    public int getAmount() {
        return amount;
    }
    
    public String getSubject() {
        return subject;
    }
    
    /**
     * returns the String representation of this SyncLogEntry in English only
     * for logging purposes, etc.
     */
    public String getLoggingString() {
        return toString(true);
    }
    
    public String toString() {
    	return toString(false);
    }
    
    /**
     * Picks the text by type code, and an unknown code gives an empty string. For rides, results,
     * media, projects and quota, the localized form is a title, a newline and the subject, which
     * is the multi-line list made by the builder. The questionnaire types put the quoted subject
     * directly after the title.
     */
    private String toString(boolean logging) {
        String s;

        switch (getSyncType()) {
            case SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED: {
            	s = logging ? " ride(s) uploaded: " +this.subject 
            			: this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED") + "\n" + this.subject;
            	break;
            }
            case SYNC_LOG_ENTRY_TYPE_RESULTS_UPLOADED: {
                // The parentheses make "\n" plus the subject apply in both modes, so here the
                // logging text also puts the subject on a new line, unlike the rides case.
                s = (logging ? " result(s) of " : this.propertyDAO.getI18NText("SYNCED_DATA_RECORDS_TITLE")) + "\n" + this.subject;
                break;
            }
            case SYNC_LOG_ENTRY_TYPE_SYNCED_MEDIA: {
            	s = logging ? "synced media-files: " + this.subject : this.propertyDAO.getI18NText("SYNC_EVENT_TYPE_REMAINING_MEDIA") + "\n" + this.subject;
            	break;
            }
            case SYNC_LOG_ENTRY_TYPE_PROJECTS_SYNC: {
                // For this type, the logging text contains no subject. Only the localized text
                // appends it.
                s = logging ? " new task(s) loaded" : this.propertyDAO.getI18NText("SYNCED_PROJECTS_TITLE") + "\n" + this.subject;
                break;
            }
            case SYNC_LOG_ENTRY_TYPE_QUOTA_UPDATE: {
                s = logging ? "Quota update for: " + this.subject : this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QUOTA_UPDATE") + "\n" + this.subject;
                break;
            }
            case SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED: {
                // This type and the next two put the quoted subject on the same line as the title, not after
                // a newline.
                s = logging ? "Questionnaire deleted (no results contained): " + this.subject : this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED") + "\"" + this.subject + "\"";
                break;
            }
            case SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE: {
                s = logging ? "Questionnaire updated: " + this.subject : this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE") + "\"" + this.subject + "\"";
                break;
            }
            case SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED: {
                s = logging ? "New questionnaire loaded: " + this.subject : this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED") + "\"" + this.subject + "\"";
                break;
            }
            case SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_UPLOADED_BECAUSE_QNNAIRE_NOT_AVAILABLE_ON_QUESTSERVER: {
            	// The localized form puts the quoted subject between two texts: first text, quoted
            	// subject, " - ", second text.
            	s = (logging ? "Results have not been synchronized because the questionnaire is not available on the QuestServer - " 
            			+ "Questionnaire: " + this.subject :
            		this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_SYNCED_QNNAIRE_NA_1")
                    + "\"" + this.subject + "\""
                    + " - " + this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_SYNCED_QNNAIRE_NA_2"));
            	break;
            }
            case SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED: {
                // The localized text leaves out the subject, while the logging text names the
                // service.
                s = (logging ? " the service " + this.subject + " is not supported by the used QuestServer version" : this.propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_AVAILABLE"));
                break;
            }
            default: {
                s = "";
                break;
            }
        }

        return s;
    }
}
