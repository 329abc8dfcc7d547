/*
 * Collects what happened during a sync and turns it into SyncLogEntry objects appended to a
 * SyncLog. Counting calls keep a SyncedTaskInformation per task id in a Hashtable, while the other
 * calls put task ids, or names for deleted tasks, into Sets, so repeats collapse. Calls given a
 * questionnaire apply to every task that taskDAO returns for it. buildSyncLog reads all
 * collections and adds one entry per non-empty category, and cleanSyncLogBuilder empties them;
 * state carries over between builds until it is cleaned.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.mese.types.IMQuestClientSyncTypes;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SyncLogBuilder implements IMQuestClientSyncTypes {
	/**
	 * Both DAOs are taken from the factory singleton when the builder is created. They resolve
	 * task names, questionnaire versions and the task ids of media files.
	 */
	private IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
    private ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

    /**
     * Each table maps a task id to a SyncedTaskInformation with the display name and a running
     * count; entries are created and updated only through incrementHashtableValue.
     */
    private Hashtable syncedTaskResults = new Hashtable();
	private Hashtable syncedMediaData = new Hashtable();
	private Hashtable syncedRides = new Hashtable();
	/**
	 * Sets store each id at most once, so a task reported twice as new or updated is listed once.
	 */
	private Set newTaskIds = new HashSet();
	private Set updatedTaskIds = new HashSet();
	private Set syncedQuota = new HashSet();
	private Set attachmentUpdates = new HashSet();
    /**
     * Holds task names rather than ids, and they are printed as given, without a DAO lookup.
     */
    private Set deletedTaskNames = new HashSet();

	public void addSyncedResultForTask(String taskId) {
		incrementHashtableValue(syncedTaskResults, taskId, 1);
	}

	public void addSyncedMediaFilesForTask(String taskId, int count) {
		incrementHashtableValue(syncedMediaData, taskId, count);
	}

	/**
	 * Adds one ride to every task of the questionnaire; a null task array from the DAO adds
	 * nothing.
	 */
	public void addSyncedRideForQuestionnaire(String questionnaire) {

		IBTask[] tasks = taskDAO.loadTaskForQuestionnaire(questionnaire, null);

		if (tasks != null) {
			for (int i = 0; i < tasks.length; i++) {
				incrementHashtableValue(syncedRides, tasks[i].getId(), 1);
			}
		}
	}
	
	/**
	 * Each element must be a File. Its name without extension is mapped to a task id, so two files
	 * of the same task add 2 to that task; a file with no task yields a null id, which
	 * incrementHashtableValue ignores.
	 */
	public void addSyncedMediaFiles(Vector syncMedia) {
		
		for (int i = 0; i < syncMedia.size(); i++) {
			File file = (File) syncMedia.elementAt(i);
			String fileName = file.getName();
			
			String taskId = this.taskDAO.loadTaskIdForMediaFile(MediaType.getFileNameWithoutExtension(fileName));			
			incrementHashtableValue(syncedMediaData, taskId, 1);
		}		
	}

	public void addUpdatedQuestionnaire(String questionnaireName) {
		IBTask[] tasks = taskDAO.loadTaskForQuestionnaire(questionnaireName, null);

		if (tasks != null) {
			for (int i = 0; i < tasks.length; i++) {
				updatedTaskIds.add(tasks[i].getId());
			}
		}
	}
	
	public void addUpdatedTaskAttachments(String taskId) {
		this.attachmentUpdates.add(taskId);
	}

	/**
	 * Marks every task of the questionnaire; these tasks are later listed without a questionnaire
	 * version.
	 */
	public void addUpdatedQuestionnaireAttachments(String questionnaireName) {
		IBTask[] tasks = taskDAO.loadTaskForQuestionnaire(questionnaireName, null);

		if (tasks != null) {
			for (int i = 0; i < tasks.length; i++) {
				attachmentUpdates.add(tasks[i].getId());
			}
		}
	}

	public void addUpdatedTask(String taskId) {
		updatedTaskIds.add(taskId);
	}

	public void addNewTask(String taskId) {
		newTaskIds.add(taskId);
	}

	public void addDeletedTaskName(String taskName) {
		this.deletedTaskNames.add(taskName);
	}
	
	public void addSyncedQuotaForQuestionnaire(String qnnaireName) {
		IBTask[] tasks = taskDAO.loadTaskForQuestionnaire(qnnaireName, null);

		if (tasks != null) {
			for (int i = 0; i < tasks.length; i++) {
			    syncedQuota.add(tasks[i].getId());
			}
		}
	}

	/**
	 * A null taskId is dropped. On the first hit for an id, the task name is looked up once and
	 * stored, with the id as the fallback name if the task is not found; the count starts at 0 and
	 * then grows in place. Example: adding 3 and then 2 media files for one task leaves its count
	 * at 5.
	 */
	private void incrementHashtableValue(Hashtable table, String taskId, int count) {
		if (taskId != null) {
			SyncedTaskInformation syncedTaskInformation = (SyncedTaskInformation) table.get(taskId);

			if (syncedTaskInformation == null) {
				IBTask task = taskDAO.getTaskById(taskId, null);
				String taskName = (task == null ? taskId : task.getName());
				syncedTaskInformation = new SyncedTaskInformation(taskName, 0);
				table.put(taskId, syncedTaskInformation);
			}

			syncedTaskInformation.setCount(syncedTaskInformation.getCount() + count);
		}
	}

	/**
	 * This helper and the three after it add an entry only when the matching create method returns
	 * non-null, so empty categories leave no trace in the log.
	 */
	private void addSyncLogForSyncedTaskResults(SyncLog syncLog) {
		SyncLogEntry syncedDataRecordsSyncLogEntry = createSyncLogForDataRecords(
				SYNC_LOG_ENTRY_TYPE_RESULTS_UPLOADED, syncedTaskResults);

		if (syncedDataRecordsSyncLogEntry != null) {
			syncLog.addSyncLogEntry(syncedDataRecordsSyncLogEntry);
		}
	}

	private void addSyncLogForSyncedMediaData(SyncLog syncLog) {
		SyncLogEntry syncedMediaSyncLogEntry = createSyncLogForDataRecords(SYNC_LOG_ENTRY_TYPE_SYNCED_MEDIA, syncedMediaData);

		if (syncedMediaSyncLogEntry != null) {
			syncLog.addSyncLogEntry(syncedMediaSyncLogEntry);
		}
	}

	private void addSyncLogForSyncedRides(SyncLog syncLog) {
		SyncLogEntry syncedRidesSyncLogEntry = createSyncLogForDataRecords(SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED, syncedRides);

		if (syncedRidesSyncLogEntry != null) {
			syncLog.addSyncLogEntry(syncedRidesSyncLogEntry);
		}
	}

	private void addSyncLogForProjects(SyncLog syncLog) {
		SyncLogEntry projectsSyncLogEntry = createSyncLogForProjects();

		if (projectsSyncLogEntry != null) {
			syncLog.addSyncLogEntry(projectsSyncLogEntry);
		}
	}
    
	/**
	 * buildSyncLog calls this as well.
	 */
	public void addSyncLogForSyncedQuotas(SyncLog syncLog) {
		SyncLogEntry syncLogEntryForQuotas = createSyncLogForQuotas();

		if (syncLogEntryForQuotas != null) {
			syncLog.addSyncLogEntry(syncLogEntryForQuotas);
		}
	}
    
	/**
	 * The call order fixes the order of the entries, and thus of the blocks in SyncLog.toString:
	 * results, media, projects, rides, quotas. Entries already in syncLog are kept, and the
	 * builder is not cleared.
	 */
	public void buildSyncLog(SyncLog syncLog) {
		addSyncLogForSyncedTaskResults(syncLog);
		addSyncLogForSyncedMediaData(syncLog);
		addSyncLogForProjects(syncLog);
		addSyncLogForSyncedRides(syncLog);
		this.addSyncLogForSyncedQuotas(syncLog);
	}

	public void cleanSyncLogBuilder() {
		syncedTaskResults.clear();
		syncedMediaData.clear();
		syncedRides.clear();
		newTaskIds.clear();
		updatedTaskIds.clear();
		deletedTaskNames.clear();
        this.syncedQuota.clear();
        attachmentUpdates.clear();
	}

	/**
	 * Builds up to four sections: new, updated, attachment updates and removed. A newline goes
	 * between two sections only when both the text so far and the next section are non-empty, so
	 * skipped sections leave no blank lines. New and updated tasks show their questionnaire
	 * version, attachment updates do not. Returns null when all four are empty.
	 */
	private SyncLogEntry createSyncLogForProjects() {
		StringBuffer subject = new StringBuffer();

		subject.append(createSyncLogSubjectWithTaskIds(newTaskIds, 
                I18NTexts.getI18NText("SYNC_EVENT_TYPE_NEW"), true));
		
		StringBuffer updatedTasksSubject = createSyncLogSubjectWithTaskIds(updatedTaskIds, 
		                                                                   I18NTexts.getI18NText("SYNC_EVENT_TYPE_UPDATED"), 
		                                                                   true);
		
		if (subject.length() > 0 && updatedTasksSubject.length() > 0) {
			subject.append("\n");
		}
		
		subject.append(updatedTasksSubject);

        StringBuffer updatedAttachments = createSyncLogSubjectWithTaskIds(attachmentUpdates, 
                I18NTexts.getI18NText("SYNC_EVENT_TYPE_ATTACHMENT_UPDATE"), false);
        
        if (subject.length() > 0 && updatedAttachments.length() > 0) {
            subject.append("\n");
        }
        
        subject.append(updatedAttachments);
        
        StringBuffer deletedTasksSubject = createSyncLogSubjectWithTaskNames(deletedTaskNames, 
                I18NTexts.getI18NText("SYNC_EVENT_TYPE_REMOVED"));
        
        if (subject.length() > 0 && deletedTasksSubject.length() > 0) {
            subject.append("\n");
        }
        
        subject.append(deletedTasksSubject);

		return (subject.length() > 0 ? new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_PROJECTS_SYNC, subject.toString()) : null);
	}
    
	private SyncLogEntry createSyncLogForQuotas() {
		StringBuffer subject = new StringBuffer();

		// No action and no version, so each quota line is just the bullet and the task name.
		subject.append(createSyncLogSubjectWithTaskIds(syncedQuota, null, false));

		return (subject.length() > 0 ? new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_QUOTA_UPDATE, subject.toString()) : null);
	}
    
	/**
	 * Turns each count above zero into a line such as "● Name: 3", sorts the lines and joins them.
	 * Returns null when no task has a positive count, for example when the table is empty.
	 */
	private SyncLogEntry createSyncLogForDataRecords(int syncLogEntryType, Hashtable syncedDataRecords) {
		List taskMessages = new ArrayList();
		Iterator tasksIterator = syncedDataRecords.keySet().iterator();

		while (tasksIterator.hasNext()) {
			String taskId = (String) tasksIterator.next();
			SyncedTaskInformation syncedTaskInformation = (SyncedTaskInformation) syncedDataRecords.get(taskId);

			if (syncedTaskInformation != null && syncedTaskInformation.getCount() > 0) {
				taskMessages.add(createSyncLogSubjectTaskItem(syncedTaskInformation.getTaskName(), 
						": " + syncedTaskInformation.getCount()).toString());
			}
		}

		SyncLogEntry entry = null;
		if (taskMessages.size() > 0) {
			StringBuffer subject = joinTaskMessages(taskMessages);
			entry = new SyncLogEntry(syncLogEntryType, subject.toString());
		}

		return entry;
	}
    
	private StringBuffer joinTaskMessages(List taskMessages) {
		// Sorts the caller's list in place by natural String order. Every line starts with the
		// same bullet, so the order follows task name and then suffix.
		Collections.sort(taskMessages);
		StringBuffer subject = new StringBuffer();
		
		for (int i = 0; i < taskMessages.size(); i++) {
			subject.append(taskMessages.get(i));
			
			if (i < taskMessages.size() -1) {
				subject.append("\n");
			}
		}
		
		return subject;
	}
    
    /**
     * Resolves each id to its task and builds a parenthesised suffix. With action "new" and
     * version 4 it reads "(new, V4)"; with a null action it reads "(V4)"; if the questionnaire is
     * not found, the version part is left out. The lines are then sorted and joined like the count
     * lines.
     */
    private StringBuffer createSyncLogSubjectWithTaskIds(Set tasks, String action, boolean appendQnnaireVersion) {
        List taskMessages = new ArrayList();
        
        if (tasks != null && !tasks.isEmpty()) {
            Iterator tasksIterator = tasks.iterator();
            
            while (tasksIterator.hasNext()) {
                String taskId = (String) tasksIterator.next();
                IBTask task = taskDAO.getTaskById(taskId, null);
                StringBuffer suffix = new StringBuffer();
                
                if (action != null || appendQnnaireVersion) {
                    suffix.append("(");
                }
                
                if (action != null) {
                    suffix.append(action);
                }
                
                if (appendQnnaireVersion) {
	                IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(task.getQuestionnaire(), null);
	                
	                if (questionnaire != null) {
	                    if (action != null) {
	                        suffix.append(", ");
	                    }
	                    suffix.append("V" + questionnaire.getVersion());
	                }
                }
                
                if (action != null || appendQnnaireVersion) {
                    suffix.append(")");
                }
                
                taskMessages.add(createSyncLogSubjectTaskItem(task.getName(), suffix.toString()).toString());
            }
        }
                
        StringBuffer subject = joinTaskMessages(taskMessages);
           
        return subject;
    }
    
    /**
     * Sorts a copy of the names, then joins the items with newlines, with the action, if given, in
     * parentheses.
     */
    private StringBuffer createSyncLogSubjectWithTaskNames(Set taskNames, String action) {
        StringBuffer subject = new StringBuffer();
        
        if (taskNames != null && !taskNames.isEmpty()) {
            ArrayList sortedTasks = new ArrayList(taskNames);
            Collections.sort(sortedTasks);
            Iterator tasksIterator = sortedTasks.iterator();
            
            while (tasksIterator.hasNext()) {
                String taskName = (String) tasksIterator.next();
                subject.append(createSyncLogSubjectTaskItem(taskName, action == null ? null : "(" + action + ")"));

                // No "\n" after last item!
                if (tasksIterator.hasNext()) {
                    subject.append('\n');
                }
            }
        }
        
        return subject;
    }
    
    private StringBuffer createSyncLogSubjectTaskItem(String taskName, String suffix) {
        // Each item is the U+25CF bullet, a space, the name and, when a suffix is given, a space
        // and the suffix.
        return new StringBuffer("\u25CF " + taskName + (suffix == null ? "" : " " + suffix));
    }

    /**
     * A mutable pair of name and count. The Hashtables hold these objects, and
     * incrementHashtableValue changes their count in place.
     */
    class SyncedTaskInformation {
        private String taskName;
        private int count;
        
        public SyncedTaskInformation(String taskName, int count) {
            this.taskName = taskName;
            this.count = count;
        }
        
        public String getTaskName() {
            return taskName;
        }
        
        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }
        
        public int getCount() {
            return count;
        }
        
        public void setCount(int count) {
            this.count = count;
        }
    }
}
