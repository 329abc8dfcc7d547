/*
 * Runs the client side of data synchronisation with a server through an IMQuestClientSyncProxy. It
 * uploads local results, media, review data, traffic rides and task status changes, then pulls
 * tasks, questionnaires, attachments, quota base values, the system time, an update URL and push
 * registration. Each public entry point sets the shared syncLog field, opens a server session with
 * initProxy, runs its steps against the DAOs and the proxy, and finishes with syncDone, which
 * closes the session and nulls the DAO, proxy and callback fields. A step that fails recoverably
 * marks the SyncLog as partially successful and reopens the session so later steps continue. An
 * exception flagged stopMultipleServiceCall ends the whole run.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestUploadResultServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.UpdateConflictException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBReview;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.SyncLog;
import de.dalvorio.mQuest.base.businesslogic.model.impl.SyncLogBuilder;
import de.dalvorio.mQuest.base.businesslogic.model.impl.SyncLogEntry;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.model.MQuestClientUpdateTO;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.APILevel;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuest.mese.types.IMQuestClientSyncTypes;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.ClientPushRegistrationTO;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements IMQuestClientSyncTypes so that the SYNC_* and SYNC_LOG_* constants can be used
 * unqualified throughout the class.
 */
public class MQuestClientSyncBL implements IMQuestClientSyncTypes
{
    /**
     * A single logger is shared by all instances. It records errors that are deliberately
     * swallowed, such as failed time, quota or log uploads, and it reports the time correction and
     * the update URL.
     */
    private static IMQuestLoggingAdaptor logger                      = AbstractLoggingAdaptorFactory.getLoggingAdaptor(
                                                                             MQuestClientSyncBL.class.getName());

    /**
     * Every public entry point sets this before calling initProxy, because initProxy may write a
     * server message into it. The step methods record partial success and SyncLogEntry items here.
     */
    private SyncLog                      syncLog;
    /**
     * qnnaireDAO and resultsDAO are assigned only in the constructor and are nulled by cleanUp. A
     * second public call on the same instance would therefore find them null, so each instance
     * serves one top-level operation.
     */
    private IQuestionnaireDAO            qnnaireDAO                  = null;
    private IResultsDAO                  resultsDAO                  = null;
    private ITaskDAO                     taskDAO                     = null;
    /**
     * Can be null on platforms without counters. deleteTask checks it before use.
     */
    private ICounterDAO                  counterDAO                  = null;
    private IMQuestPropertiesDAO         propDAO                     = null;
    /**
     * Stays null until initProxy runs and is nulled again by cleanUp. The finally block in sync()
     * treats a non-null proxy as a sign that the session has not yet been closed.
     */
    private IMQuestClientSyncProxy       proxy                       = null;

    /**
     * Collects per-step details such as new, updated and deleted tasks and synced media during
     * sync(). It is emptied at the start of sync() and written into the SyncLog at the end.
     */
    private SyncLogBuilder               syncLogBuilder              = new SyncLogBuilder();

    /**
     * Holds the questionnaire ids that had at least one result uploaded in the current run.
     * Callers must assign a new Vector before syncResult runs, because syncResult adds to it
     * without a null check. It is exposed through getSyncdQnnairesResults.
     */
    private Vector                       syncdQnnaireResults         = null;

    // Wartedialog Callback-Objekt. Wird fÃ¼r Updates benÃ¶tigt
    private IProgressCallbackClient      progressCallback;

    /**
     * Takes the properties DAO from the caller and the other four DAOs from the factory. The proxy
     * is not created here but only when an entry point calls initProxy.
     */
    public MQuestClientSyncBL(IProgressCallbackClient progressCallback, IMQuestPropertiesDAO propertyDAO)
    {
        this.progressCallback = progressCallback;
        propDAO = propertyDAO;

        qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
        counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO();
    }

    /**
     * Runs without a progress callback. this(null) resolves to the single-argument constructor,
     * which then fetches the properties DAO from the factory.
     */
    public MQuestClientSyncBL()
    {
        this(null);
    }

    /**
     * Uses the factory's properties DAO, so callers only need to supply the optional callback.
     */
    public MQuestClientSyncBL(IProgressCallbackClient progressCallback)
    {
        this(progressCallback, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }

    /**
     * Replaces any previous proxy with a fresh one from the factory and opens a session with the
     * properties DAO and the device id. The step catch blocks also call it to reopen the session
     * after a failed service call, so the following steps get a working connection.
     */
    private void initProxy() throws MQuestServiceException
    {
        proxy = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy();
        proxy.initSync(propDAO, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId());

        String message = proxy.getServerMessage();

        // Only a non-empty server message is stored, so an earlier message on the same SyncLog is
        // not overwritten by an empty one.
        if (!StringUtil.isNullOrEmptyString(message))
        {
            syncLog.setServerMessage(message);
        }
    }

    /**
     * Shows progress text only when a callback exists. The callback is optional and is also nulled
     * by cleanUp, so every progress update goes through this guard.
     */
    private void updateWaitscreen(String text)
    {
        if (progressCallback != null)
        {
            progressCallback.setWaitLabel(text);
        }
    }

    /**
     * Runs the full synchronisation in a fixed order: uploads come first, then task downloads,
     * questionnaire updates and loads, cleanup of orphaned tasks, quotas, time, client update URL,
     * push registration and the log. The order matters because later steps read the state left by
     * earlier ones.
     */
    public void sync(SyncLog syncLog) throws MQuestServiceException
    {
        this.syncLog = syncLog;

        // The builder is reset before initProxy. initProxy runs outside the try, so if opening the
        // session throws, neither syncDone nor buildSyncLog runs for this call.
        syncLogBuilder.cleanSyncLogBuilder();

        initProxy();

        try
        {
            boolean tasksOnPlattformSupported = false;

            // The task steps run only when the factory reports environment 7 or 10. Otherwise
            // syncedTasks stays null and both task blocks below are skipped.
            if ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7)
                    || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 10))
            {
                tasksOnPlattformSupported = true;
            }

            // Each phase label is set on the SyncLog before its steps run, so after an exception
            // the log still carries the label of the phase that was active.
            syncLog.setCurrentSyncType(propDAO.getI18NText("SYNC_STEP_RESULTS"));
            // Synchronisieren aller Ergebnisse
            // Liste Synchronisierter Merker
            syncdQnnaireResults = new Vector();
            // Results are uploaded first because ensureUpdateConsistency refuses a questionnaire
            // update while unsynchronised results exist. Uploading them beforehand lets the update
            // step proceed.
            syncAllResults();
            
            // Medien separat mit Upload-Versuch behandeln (z.B. WLAN-Only)
            syncNotSynchronizedMedia();

            // Review data is sent after the results. syncResult writes server-side result ids into
            // review entries, so the review entries carry those ids when they are sent here.
            syncReviewData();

            syncLog.setCurrentSyncType(propDAO.getI18NText("SYNC_STEP_TASKS"));
            // This value decides whether questionnaires for tasks are loaded later. It stays null
            // on platforms without task support.
            String[] syncedTasks = null;

            if (tasksOnPlattformSupported)
            {
                // Synchronisiere abgelehnte Tasks
                syncRejectedTasks();
                // Synchronisiere zurÃ¼ckgezogene Tasks
                syncCanceledTasks();
                // Synchronisiere abgelaufene Tasks
                syncExpiredTasks();
                // Synchronisiere Tasks
                // Api-Version-Check:
                // /sync/tasks gibt es nicht mehr in Client-Sync-API verson v1191 und neuer
                // /sync/tasksMeta gibt es seit Client Sync API v1191
                String serverSyncApi = proxy.getServerSyncApi();
                // Compares the server's reported level with v1191. A server whose APILevel sorts
                // below v1191 gets the deprecated full-task download. A server at v1191 or later
                // gets the meta call, which downloads only new or changed tasks.
                if (isServerApiLevelOlderThan("v1191", serverSyncApi))
                {
                    // Client-Sync-API aelter als v1191 => deprecated
                    syncedTasks = syncTasks();
                }
                else
                {
                    // neue Methode, seit /sync/tasksMeta seit Client Sync API v1191
                    syncedTasks = syncTasksMetaAndTasks();
                }
                // LÃ¶sche Evaluationen ohne ZugehÃ¶rigkeit zu einem Projekt
                deleteQuestionnairesThatDoNotBelongToATask();
            }

            // Questionnaire updates run after the task phase, so questionnaires no longer tied to
            // any task have already been removed and are not checked for updates.
            syncLog.setCurrentSyncType(propDAO.getI18NText("SYNC_STEP_QNNAIRE_UPDATE"));
            // Neue Version des Fragebogens?
            syncQuestionnaireUpdates();

            // Runs after the update check, which works on the questionnaire list read at its
            // start. Questionnaires downloaded here are therefore not compared with the server
            // again in this run.
            performFullMandatorSyncIfEnabled();

            if (tasksOnPlattformSupported)
            {
                // Loads, for each task id returned above, the questionnaire it needs when that
                // questionnaire is not yet on the device.
                if (syncedTasks != null)
                {
                    syncQuestionnairesOfTasks(syncedTasks);
                }
            }

            // Runs on every platform, after all loading steps. It removes tasks whose
            // questionnaire is still missing, for example one deleted by the update step because
            // the server no longer returned it.
            deleteTasksWithNoQuestionnaires();

            // Synchronisieren der Quotenvariablen
            syncQuotasForAllQnnairs();
            // Synchronisieren der Systemzeit
            syncTime();
            // Synchronisieren der ClientUpdateURL
            syncMQuestClientUpdates();
            
            // Synchronisieren der PushRegistrationData
            syncPushRegistrationData();

            // Abschliessend, bei Fehlern das Sync-Log hochladen
            if (!AbstractEnvAdaptorFactory.getInstance().isLogEmpty())
            {
                // The log is uploaded only when the environment log is non-empty. syncLogs clears
                // it after a successful upload.
                syncLogs();
            }

            if (progressCallback != null)
            {
                // The label is shown before syncDone, because syncDone nulls both the callback and
                // propDAO.
                progressCallback.setWaitLabel(propDAO.getI18NText("SYNC_WAIT_DONE_LABEL"));
            }

            // Closes the session. cleanUp then nulls proxy, so the finally block below skips its
            // second syncDone on the normal path.
            syncDone();
        }
        finally
        {
            // A step that threw left the session open: it is ended here and the DAOs are cleaned up.
            if (proxy != null)
            {
                // If closing the session itself throws, cleanUp still releases the fields. The
                // exception from the close is dropped, and the exception from the failed step
                // keeps propagating.
                try
                {
                    syncDone();
                }
                catch (Exception e)
                {
                    cleanUp();
                }
            }
            // Builds the SyncLog from the collected details whether the run completed or threw, as
            // long as initProxy succeeded.
            syncLogBuilder.buildSyncLog(syncLog);
        }
    }

    /**
     * Loads all tasks through loadAllTasks with a null argument. Each task whose questionnaire
     * cannot be loaded from qnnaireDAO is deleted together with its counters, its name is recorded
     * for the log, and event 105 is logged. A null task array means nothing is done.
     */
    private void deleteTasksWithNoQuestionnaires()
    {
        IBTask[] tasks = taskDAO.loadAllTasks(null);

        if (tasks != null)
        {
            for (int i = 0; i < tasks.length; i++)
            {
                IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(tasks[i].getQuestionnaire(), null);

                if (questionnaire == null)
                {
                    deleteTask(tasks[i].getId());
                    syncLogBuilder.addDeletedTaskName(tasks[i].getName());
                    EventLog.logTaskEvent(tasks[i], 105);
                }
            }
        }
    }

    /**
     * Sends all syncable review entries in one call and deletes locally the ones the server
     * confirms. The step is skipped on platforms where no review DAO is available.
     */
    private void syncReviewData() throws MQuestServiceException
    {
        IReviewDAO reviewDAO;
        try
        {
            // Platforms without review support may return null here or throw
            // IllegalStateException. Either way the step ends without touching the SyncLog.
            reviewDAO = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();
            if (reviewDAO == null)
                return;
        }
        catch (IllegalStateException e)
        {
            return;
        }

        int[] syncedReviewDataPersistIds = null;
        try
        {
            ReviewTO[] allReviewData = reviewDAO.getSyncableReviewData();

            // With nothing to send no service call is made, so syncedReviewDataPersistIds stays
            // null and the finally block logs nothing.
            if (allReviewData == null || allReviewData.length == 0)
            {
                return;
            }

            // The server answers with the persist ids it accepted. Only those ids are deleted
            // locally, so entries the server did not return remain stored on the device.
            syncedReviewDataPersistIds = proxy.syncReviewData(allReviewData);

            for (int i = 0; i < syncedReviewDataPersistIds.length; i++)
            {
                reviewDAO.deleteReviewDataByPersistId(syncedReviewDataPersistIds[i]);
            }
        }
        catch (MQuestServiceException e)
        {
            // An exception flagged stopMultipleServiceCall aborts the whole run. Otherwise the run
            // is marked partially successful, and a SERVICE_NOT_SUPPORTED entry is added only when
            // that mark is first set. If three steps fail, only the first one is named. initProxy
            // then reopens the session for the following steps.
            if (e.isStopMultipleServiceCall())
            {
                throw e;
            }

            if (syncLog.getSuccesType() != SYNC_LOG_TYPE_PARITAL_SUCCESSFUL)
            {
                syncLog.setSuccesType(SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);

                SyncLogEntry syncLogEntry = new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED, "syncReviewData");
                syncLog.addSyncLogEntry(syncLogEntry);
            }

            initProxy();
        }
        finally
        {
            // Logs event 601 with the number of ids the server returned, even if deleting them
            // locally stopped partway.
            if (syncedReviewDataPersistIds != null)
            {
                EventLog.logReviewDataEvent("", syncedReviewDataPersistIds.length, 601);
            }
        }
    }

    /**
     * Sends the ids of local tasks with status 3 to the server in one call and logs them. Errors
     * follow the same partial-success handling as syncReviewData.
     */
    private void syncRejectedTasks() throws MQuestServiceException
    {
        try
        {
            // The array is read without a null check, so the DAO must return an empty array when
            // no task has this status.
            String[] taskIdsOfRejectedTasks = taskDAO.loadTasksIdsWithStatus(3);
            if (taskIdsOfRejectedTasks.length > 0)
            {
                // Es gibt Tasks, die der InterViewer ablehnen wollte, also auch
                // an den Server schicken
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_REJECTED_TASKS"));

                proxy.syncRejectedTasks(taskIdsOfRejectedTasks);

                EventLog.logSynchronizedRejectedTasks(taskIdsOfRejectedTasks);
            }
        }
        catch (MQuestServiceException e)
        {
            if (e.isStopMultipleServiceCall())
            {
                throw e;
            }

            if (syncLog.getSuccesType() != SYNC_LOG_TYPE_PARITAL_SUCCESSFUL)
            {
                syncLog.setSuccesType(SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);

                SyncLogEntry syncLogEntry = new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED, "syncRejectedTasks");
                syncLog.addSyncLogEntry(syncLogEntry);
            }
            initProxy();
        }
    }

    /**
     * Same flow as syncRejectedTasks, but for tasks with status 4. The ids go to syncCanceledTasks
     * on the proxy.
     */
    private void syncCanceledTasks() throws MQuestServiceException
    {
        try
        {
            // As with status 3, an empty array from the DAO means no service call and no event.
            String[] taskIdsOfCanceledTasks = taskDAO.loadTasksIdsWithStatus(4);
            if (taskIdsOfCanceledTasks.length > 0)
            {
                // Es gibt Tasks, die der Interviewer abgebrochen hat, also
                // auch an den Server schicken
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_CANCELED_TASKS"));
                proxy.syncCanceledTasks(taskIdsOfCanceledTasks);

                EventLog.logSynchronizedCanceledTasks(taskIdsOfCanceledTasks);
            }
        }
        catch (MQuestServiceException e)
        {
            if (e.isStopMultipleServiceCall())
            {
                throw e;
            }

            if (syncLog.getSuccesType() != SYNC_LOG_TYPE_PARITAL_SUCCESSFUL)
            {
                syncLog.setSuccesType(SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);

                SyncLogEntry syncLogEntry = new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED, "syncCanceledTasks");
                syncLog.addSyncLogEntry(syncLogEntry);
            }
            initProxy();
        }
    }

    /**
     * Same flow as syncRejectedTasks, but for tasks with status 6, sent through syncExpiredTasks.
     */
    private void syncExpiredTasks() throws MQuestServiceException
    {
        try
        {
            String[] taskIdsOfExpiredTasks = taskDAO.loadTasksIdsWithStatus(6);
            if (taskIdsOfExpiredTasks.length > 0)
            {
                // Es gibt Tasks, die abgelaufen sind, also auch an den Server
                // schicken
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_EXPIRED_TASKS"));
                // The event is logged only after the proxy call returned, so failed sends are not
                // recorded as synchronised.
                proxy.syncExpiredTasks(taskIdsOfExpiredTasks);
                EventLog.logSynchronizedExpiredTasks(taskIdsOfExpiredTasks);
            }
        }
        catch (MQuestServiceException e)
        {
            if (e.isStopMultipleServiceCall())
            {
                throw e;
            }

            if (syncLog.getSuccesType() != SYNC_LOG_TYPE_PARITAL_SUCCESSFUL)
            {
                syncLog.setSuccesType(SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);

                SyncLogEntry syncLogEntry = new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED, "syncExpiredTasks");
                syncLog.addSyncLogEntry(syncLogEntry);
            }

            initProxy();
        }
    }

    /**
     * 
     * Synchronize the tasks
     * 
     * @deprecated Use {@link #syncTasksMetaAndTasks()} instead
     */
    @Deprecated
    private String[] syncTasks() throws MQuestServiceException
    {
        // These are the ids returned to sync(). After a recoverable failure the method returns an
        // empty array, so no questionnaires for tasks are loaded and
        // deleteTasksAccordingToTheSynchronizedTasks is skipped, which keeps every local task.
        String[] syncedTaskIds;

        try
        {
            updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_PROJECTS"));
            // Downloads the complete transfer object of every task at once. syncTasksMetaAndTasks,
            // by contrast, fetches only the tasks that are new or changed.
            TaskTransferObject[] syncedTasks = proxy.syncTasks();
            syncedTaskIds = new String[syncedTasks.length];
            if (syncedTasks != null && syncedTasks.length > 0)
            {
                for (int i = 0; i < syncedTasks.length; i++)
                {
                    // Aktuelles Projekt auf dem InterViewer anlegen oder
                    // updaten
                    updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_STORE_PROJECTS") + " " + String.valueOf(i + 1)
                            + " / " + syncedTasks.length);

                    TaskTransferObject task = syncedTasks[i];

                    // Existiert der auf dem Server geÃ¤nderte Task auf dem Device?
                    IBTask existingTask = taskDAO.getTaskById(task.getId(), "");

                    if (existingTask != null) // Bereits auf dem Device vorhanden
                    {
                        // Wurde der Task seit der letzten Synchronisation vom Server verÃ¤ndert?
                        if (existingTask.getVersion() != task.getVersion()) // verÃ¤ndert
                        {
                            // A version mismatch in either direction counts as a change. For
                            // example, local version 3 against server version 4, or against 2,
                            // both lead to storing the server task.
                            syncLogBuilder.addUpdatedTask(existingTask.getId());

                            taskDAO.storeOrUpdateTask(task);
                            
                            // Den FragebÃ¶gen / das Projekt wieder auf neu setzen (Anzahl Daten = 0)
                            if (existingTask.getStatus() == 5
                                    || existingTask.getStatus() == 6)
                            {
                                // Task war vorher abgelaufen oder wurde erneut ausgefÃ¼hrt 
                                // dh Zuruecksetzen des Task-Counters
                                taskDAO.updateTaskStatus(existingTask.getId(), 1);
                            }

                            // Aktualisieren aller mit dem Projekt assoziierten Attachments 
                            proxy.loadTaskAttachments(task.getAttachments(), task.getQuestionnaireName(), task.getId(),
                                    progressCallback);
                            // Event 102 marks an updated task, after its attachments have been
                            // reloaded.
                            EventLog.logTaskEvent(task, 102);
                        }
                        else
                        {
                            // A finish type other than -1 is copied even though the version is
                            // unchanged, so a task finished on the server is finished on the
                            // device without a full update.
                            if (task.getFinishType() != -1L)
                            {
                                // Falls der Task inzwischen auf dem Server beendet wurde,
                                // dann update auf dem Device
                                taskDAO.updateFinishType(task.getId(), task.getFinishType());
                            }

                            // Hole alle Attachments, die verÃ¤ndert wurden
                            int numerOfAttachmentChanges = proxy.loadTaskAttachments(task.getAttachments(),
                                    task.getQuestionnaireName(), task.getId(), progressCallback);
                            // Attachments are compared even when the task version is unchanged.
                            // The task is recorded only when the proxy reports at least one
                            // changed attachment.
                            if (numerOfAttachmentChanges > 0)
                            {
                                syncLogBuilder.addUpdatedTaskAttachments(task.getId());
                            }
                        }
                    }
                    else
                    // Neuer Task
                    {
                        // New tasks are recorded in the builder before they are stored. If storing
                        // fails, the builder already lists them.
                        syncLogBuilder.addNewTask(task.getId());

                        taskDAO.storeOrUpdateTask(task);

                        // Laden der Attachments fuer einen neuen Task
                        proxy.loadTaskAttachments(task.getAttachments(), task.getQuestionnaireName(), task.getId(),
                                progressCallback);
                        EventLog.logTaskEvent(task, 101);
                    }
                    // The ids are stored by index, so every slot is filled once the loop ends. The
                    // array then drives the deletion of local tasks absent from it.
                    syncedTaskIds[i] = task.getId();
                }
            }

            // LÃ¶schen aller nicht mehr benutzten Tasks vom Device
            deleteTasksAccordingToTheSynchronizedTasks(syncedTaskIds);
        }
        catch (MQuestServiceException e)
        {
            if (e.isStopMultipleServiceCall())
            {
                throw e;
            }

            // The partial-success mark is set only when the device already has tasks. With no
            // tasks at all, a failing task service goes unreported in the SyncLog.
            String[] allTasks = taskDAO.loadTasksIdsWithStatus(ITaskDAO.STATUS_ALL);
            if (allTasks != null && allTasks.length > 0)
            {
                if (syncLog.getSuccesType() != SYNC_LOG_TYPE_PARITAL_SUCCESSFUL)
                {
                    syncLog.setSuccesType(SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);

                    SyncLogEntry syncLogEntry = new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED, "syncTasks");
                    syncLog.addSyncLogEntry(syncLogEntry);
                }
            }
            initProxy();

            // An empty result makes the later loops in sync() do nothing for tasks.
            syncedTaskIds = new String[0];
        }
        return syncedTaskIds;
    }

    /**
     * Synchronize the tasks
     * Meta-Information of tasks. including required questionnaire-meta-information and attachment meta information
     */
    private String[] syncTasksMetaAndTasks() throws MQuestServiceException
    {
        // This method has no catch. Any service exception propagates to sync() and ends the run,
        // unlike in syncTasks.
        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_PROJECTS"));
        // Receives only metadata for all server tasks, including version, finish type and
        // attachment info. A full task is downloaded only where needed.
        TaskMetaTO[] syncedTasks = proxy.syncTasksMeta();
        String[] syncedTaskIds = new String[syncedTasks.length];
        if (syncedTasks != null && syncedTasks.length > 0)
        {
            for (int i = 0; i < syncedTasks.length; i++)
            {
                // Aktuelles Projekt auf dem InterViewer anlegen oder updaten
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_STORE_PROJECTS") + " " + String.valueOf(i + 1) + " / "
                        + syncedTasks.length);
                
                TaskMetaTO taskMeta = syncedTasks[i];
                
                // The device lookup, the log entries and the returned ids use the client task id,
                // while downloads use getCaller and getTaskId from the same metadata.
                String clientTaskId = taskMeta.getClientTaskId();

                // Existiert der auf dem Server geÃ¤nderte Task auf dem Device?
                IBTask existingTask = taskDAO.getTaskById(clientTaskId, "");

                if (existingTask != null) // Bereits auf dem Device vorhanden
                {
                    // Wurde der Task seit der letzten Synchronisation vom Server verÃ¤ndert?
                    if (existingTask.getVersion() != taskMeta.getVersion().longValue()) // verÃ¤ndert
                    {
                        // Nur hochzuladenden Task abrufen
                        TaskTransferObject task = proxy.syncTask(taskMeta.getCaller(), taskMeta.getTaskId());
                        // Example: local version 3 and meta version 4 lead to a download, a store
                        // and a status reset from 5 or 6 to 1. Equal versions skip the download
                        // and only refresh the finish type and attachments.
                        taskDAO.storeOrUpdateTask(task);
                        syncLogBuilder.addUpdatedTask(clientTaskId);
                        // Den FragebÃ¶gen / das Projekt wieder auf neu setzen (Anzahl Daten = 0)
                        if (existingTask.getStatus() == 5
                                || existingTask.getStatus() == 6)
                        {
                            // Task war vorher abgelaufen oder wurde erneut ausgefÃ¼hrt 
                            // dh Zuruecksetzen des Task-Counters
                            taskDAO.updateTaskStatus(clientTaskId, 1);
                        }
                        // Aktualisieren aller mit dem Projekt assoziierten Attachments
                        proxy.loadTaskAttachments(taskMeta.getAttachmentInfos(), task.getQuestionnaireName(),
                                task.getId(), progressCallback);
                        // The attachments come from the metadata rather than from the downloaded
                        // task, so both branches use the same attachment source.
                        EventLog.logTaskEvent(task, 102);
                    }
                    else
                    {
                        if (taskMeta.getFinishType().longValue() != -1L)
                        {
                            // Falls der Task inzwischen auf dem Server beendet wurde,
                            // dann update auf dem Device
                            taskDAO.updateFinishType(existingTask.getId(), taskMeta.getFinishType());
                        }

                        // Hole alle Attachments, die verÃ¤ndert wurden
                        int numerOfAttachmentChanges = proxy.loadTaskAttachments(taskMeta.getAttachmentInfos(),
                                existingTask.getQuestionnaire(), existingTask.getId(), progressCallback);
                        // In the unchanged branch, the questionnaire name and id come from the
                        // stored task, because no transfer object was downloaded.
                        if (numerOfAttachmentChanges > 0)
                        {
                            syncLogBuilder.addUpdatedTaskAttachments(clientTaskId);
                        }
                    }
                }
                else
                {
                    // Nur noch nicht existenten Task abrufen
                    TaskTransferObject task = proxy.syncTask(taskMeta.getCaller(), taskMeta.getTaskId());
                    // A task missing on the device is always downloaded in full, stored, and given
                    // its attachments. Event 101 is logged for it.
                    taskDAO.storeOrUpdateTask(task);
                    syncLogBuilder.addNewTask(task.getId());
                    // Laden der Attachments fuer einen neuen Task
                    proxy.loadTaskAttachments(taskMeta.getAttachmentInfos(), task.getQuestionnaireName(), task.getId(),
                            progressCallback);
                    EventLog.logTaskEvent(task, 101);
                }

                // The client id is recorded so that the deletion step below compares like with
                // like, since local tasks are looked up by client id.
                syncedTaskIds[i] = clientTaskId;
            }
        }

        // LÃ¶schen aller nicht mehr benutzten Tasks vom Device
        deleteTasksAccordingToTheSynchronizedTasks(syncedTaskIds);

        // The returned client ids are reloaded by syncQuestionnairesOfTasks through getTaskById.
        return syncedTaskIds;
    }

    /**
     * Reloads each synced task and downloads its questionnaire when it is missing, logging event
     * 203. It relies on every id having been stored by the task step, because the loaded task is
     * used without a null check.
     */
    private void syncQuestionnairesOfTasks(String[] syncedTaskIds) throws MQuestServiceException
    {
        for (int i = 0; i < syncedTaskIds.length; i++)
        {
            updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_QUESTIONNAIRES"));

            IBTask task = taskDAO.getTaskById(syncedTaskIds[i], null);

            String questionnaireName = task.getQuestionnaire();

            IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(questionnaireName, null);
            if (questionnaire == null)
            {
                // FragebÃ¶gen, der in Task verwendet wird aber noch nicht auf
                // dem Device ist
                loadNewQuestionnaire(questionnaireName);

                EventLog.logQuestionnaireEvent(questionnaireName, -1, 203);
            }
        }
    }

    /**
     * 
     * Synchronise all the media files that the have not yet been synced
     * (e.g. because of non WIFI-Connection)
     * 
     * @throws MQuestServiceException
     *
     */
    private void syncNotSynchronizedMedia() throws MQuestServiceException
    {
        // Walks every local questionnaire and uploads its media files that were not uploaded
        // earlier. A proxy exception propagates after the finally block has moved and logged the
        // files already sent.
        String[] questionnaireList = qnnaireDAO.getQuestionnaireList();
        
        // Prüfen, ob es nicht gesynchte Mediafiles gibt, wenn es welche gibt, nur dann synchen (um ggf. Netzwerk-Berechtigungsdialog nur zu zeigen wenn nötig)
        if (questionnaireList != null)
        {
            for (int i = 0; i < questionnaireList.length; i++)
            {
                String questionnaireName = questionnaireList[i];

                MediaData[] notSyncedMediaDatas = AbstractEnvAdaptorFactory.getMediaAdapter()
                                .getNotSyncedMediaDatas(questionnaireName);

                // isSyncAllowed is checked last, so the Wi-Fi query only happens for
                // questionnaires that actually have pending files. Without Wi-Fi, the files stay
                // pending for a later run.
                if ((notSyncedMediaDatas != null) && (notSyncedMediaDatas.length > 0) && isSyncAllowed())
                {
                    // The proxy fills this vector as files finish uploading. The finally block
                    // reads it, so files already sent are moved and counted even if a later file
                    // fails.
                    Vector synchronizedMediaFiles = new Vector();
                    try
                    {
                        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_RESULT_LABEL") + "\n"  
                                + propDAO.getI18NText("SYNC_WAIT_MEDIA_LABEL"));
                        proxy.syncMedia(questionnaireName, notSyncedMediaDatas, synchronizedMediaFiles, progressCallback);
                    }
                    finally
                    {
                        syncLogBuilder.addSyncedMediaFiles(synchronizedMediaFiles);
                        AbstractEnvAdaptorFactory.getMediaAdapter().moveSynchronizedMediaFiles(synchronizedMediaFiles);
                        EventLog.logSynchronizedRemainingMediaFilesOfQuestionnaire(questionnaireName,
                                synchronizedMediaFiles.size());
                    }
                }
            }
        }
    }

    /**
     * 
     * This method uploads all results of a questionnaire and loads
     * possible updates.
     * 
     * @param qnnaireName The name of the target questionnaire
     */
    public void syncQnnaireResults(String qnnaireName) throws MQuestServiceException
    {
        // Liste Synchronisierter Merker
        syncdQnnaireResults = new Vector();
        // Hochladen aller Ergebnisse
        syncQnnaireResults(qnnaireName, false);
        // Synchronisieren der Quotenvariablen
        syncQuotasForQnnaire(qnnaireName);
        // Synchronisieren der Systemzeit
        try
        {
            // Time is synchronised here only after the session was opened inside the private
            // syncQnnaireResults overload, which also created the SyncLog.
            syncTime();
        }
        catch (MQuestServiceException e)
        {
            // Fehler aus syncTime ignorieren (um normalen Ablauf nicht zu stoeren)
            logger.error("Error trying to synchronize Time", e);
        }

        // Abschliessend, bei Fehlern das Sync-Log hochladen
        if (MQuestConfiguration.automaticLogUpload)
        {
            try
            {
                // Unlike sync(), this uploads the log whenever automaticLogUpload is set, without
                // checking whether the log is empty. Any failure is only logged.
                syncLogs();
            }
            catch (Exception e)
            {
                logger.error("Couldn't upload the error log", e);
            }
        }

        // Closes the session opened inside syncQnnaireResults(qnnaireName, false). It is reached
        // only when the upload did not throw.
        syncDone();
    }

    /**
     * 
     * This method uploads one result of a questionnaire
     * 
     * @param qnnaireName The name of the target questionnaire
     * @param resultId The id of the result
     */
    public void syncQnnaireResult(String qnnaireName, int resultId) throws MQuestServiceException
    {
        // This path neither resets nor builds syncLogBuilder. Its fresh SyncLog is kept only in
        // the field and is not handed to the caller.
        syncdQnnaireResults = new Vector();
        syncLog = new SyncLog();

        initProxy();

        IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());

        IBResults results = resultsDAO.getResults(qnnaireName);

        // Uploads exactly the given id, without the uploadable-list selection that
        // syncQnnaireResults applies.
        int[] uploadableResultIdList = { resultId };

        syncResult(questionnaire, results, uploadableResultIdList, false);

        // if this is a traffic questionnaire also upload traffic ride data
        if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(questionnaire))
        {
            // Ride data goes up after the single result. As in the batch path, only traffic
            // questionnaires have rides uploaded.
            syncTrafficRideData(questionnaire);
        }

        // The quota values are refreshed after the upload, and the local cumulative quota values
        // are cleared even if the server call fails.
        syncQuotasForQnnaire(qnnaireName);
        
        // Abschliessend, bei Fehlern das Sync-Log hochladen
        if (MQuestConfiguration.automaticLogUpload)
        {
            try
            {
                syncLogs();
            }
            catch (Exception e)
            {
                logger.error("Couldn't upload the error log", e);
            }
        }
        
        syncDone();
    }

    /**
     * Uploads with asMonkeyTest set, so consistency checks are skipped and traffic rides are not
     * sent. The quota, time and log steps of syncQnnaireResults are not run.
     */
    public void syncMonkeyTestResults(String qnnaireName) throws MQuestServiceException
    {
        syncdQnnaireResults = new Vector();
        syncQnnaireResults(qnnaireName, true);
        syncDone();
    }

    /**
     * Opens a session only to read the server's questionnaire list and closes it again. Nothing is
     * stored on the device.
     */
    public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException
    {
        syncLog = new SyncLog();
        initProxy();
        QuestionnaireTransferObject[] qnnaireList = syncQnnaireList();

        syncDone();

        return qnnaireList;
    }
    
    /**
     * 
     * This methods gets the questionnaire from the server
     * 
     * @param qnnaireName The name of the questionnaire
     * @throws MQuestServiceException
     */
    public void loadQuestionnaire(String qnnaireName) throws MQuestServiceException
    {
        // Downloads the questionnaire only if it is absent. A questionnaire already present is not
        // updated here, but the dummy task, quotas and time are still handled.
        syncLog = new SyncLog();
        initProxy();

        // Prüfen ob Fragebogen auf dem Client schon vorhanden ist
        IBQuestionnaire questionnaire = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO()
                .getQuestionnaire(qnnaireName, null);

        // Wenn kein Fragebogen vorhanden, einfach vom Server holen
        if (questionnaire == null)
        {
            loadNewQuestionnaire(qnnaireName);
            EventLog.logQuestionnaireEvent(qnnaireName, -1, 201);
        }
        
        // Erzeuge einen dummy-task, damit Fragebogen angezeigt wird
        generateDummyTaskIfNecessary(qnnaireName);

        syncQuotasForQnnaire(qnnaireName);
        syncTime();

        syncDone();
    }
    
    /**
     * 
     * Jeden nicht zu einem Task gehoerenden Fragebogen mit einem Task versehen,
     * damit im GUI ersichtlich ist, dass die Fragebogen tatsaechlich da sind
     * Dies soll die Navigation zwischen den Modulen verbessern.
     * 
     */
    private void generateDummyTaskIfNecessary(String qnnaireName)
    {
        // Uses a freshly fetched task DAO rather than the field. A dummy task is created only when
        // the DAO returns an empty array: a null result creates nothing, and existing generated
        // tasks leave things as they are.
        ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

        // Lade alle Dummy-Tasks
        String[] generatedTasksForQn = taskDAO.loadTaskForQuestionnaireWithTaskType(qnnaireName, IBTask.TASK_TYPE_GENERATED);

        // Wenn es keinen dummy task zum Fragebogen gibt, einen erzeugen
        if (generatedTasksForQn != null && generatedTasksForQn.length == 0)
        {
            IMQuestTaskBL taskBl = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL();
            TaskTransferObject generatedDummyTask = taskBl.generateDummyTask(qnnaireName);
            taskDAO.storeGeneratedTask(generatedDummyTask);
            // The generated task is recorded as new in the builder, so it appears in the sync
            // report like a server task.
            syncLogBuilder.addNewTask(generatedDummyTask.getId());
        }
    }
    
    /**
     * 
     * Update Task in case it was generated, because e.g. the version has changed
     * 
     * @param qnnaireName
     */
    private void updateGeneratedTaskIfNecessary(String qnnaireName)
    {
        // Regenerates the dummy task from the current questionnaire and stores it under the
        // existing id. If no generated task exists, nothing happens.
        ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

        // Lade alle Dummy-Tasks
        String[] generatedTasksForQn = taskDAO.loadTaskForQuestionnaireWithTaskType(qnnaireName, IBTask.TASK_TYPE_GENERATED);

        // Wenn es einen dummy task zum Fragebogen gibt, aktualisieren, falls noetig
        if (generatedTasksForQn != null && generatedTasksForQn.length > 0)
        {
            IMQuestTaskBL taskBl = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL();
            TaskTransferObject generatedDummyTask = taskBl.generateDummyTask(qnnaireName);
            // Reuses the id of the first generated task, so storeOrUpdateTask overwrites that task
            // instead of adding a second one.
            generatedDummyTask.setId(generatedTasksForQn[0]);
            taskDAO.storeOrUpdateTask(generatedDummyTask);
        }
    }

    /**
     * Uploads and clears the environment log in its own session, without first checking whether
     * the log is empty.
     */
    public void syncLog() throws MQuestServiceException
    {
        syncLog = new SyncLog();
        initProxy();
        syncLogs();

        syncDone();
    }

    /**
     * Runs only the pending-media step in its own session. A failing upload propagates before
     * syncDone, leaving the session open.
     */
    public void syncAllNotSynchronizedMedia() throws MQuestServiceException
    {
        syncLog = new SyncLog();
        initProxy();
        syncNotSynchronizedMedia();

        syncDone();
    }

    /**
     * Runs only the time step. On platforms other than environment 1, or when the server disables
     * time sync, the session just opens and closes.
     */
    public void syncSytemTime() throws MQuestServiceException
    {
        syncLog = new SyncLog();
        initProxy();
        syncTime();

        syncDone();
    }

    /**
     * 
     * This method uploads the results of a questionnaire.
     * 
     * @param qnnaireName The name of the target questionnaire
     * @param asMonkeyTest t == will upload results as monkey tests
     */
    private void syncQnnaireResults(String qnnaireName, boolean asMonkeyTest) throws MQuestServiceException
    {
        // Creates its own SyncLog and session. Every caller must call syncDone afterwards, which
        // the public wrappers do.
        syncLog = new SyncLog();
        initProxy();

        IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());
        IBResults results = resultsDAO.getResults(qnnaireName);

        // ResultsInformationBL decides which result ids are ready for upload. A null or empty list
        // skips the result upload but not the ride upload.
        int[] uploadableResultIdList = new ResultsInformationBL(null, qnnaireName).getUploadableResultIdList();

        // Sync results
        if ((uploadableResultIdList != null) && (uploadableResultIdList.length > 0))
        {
            syncResult(questionnaire, results, uploadableResultIdList, asMonkeyTest);
        }
        // if this is a traffic questionnaire also upload traffic ride data
        if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(questionnaire))
        {
            // monkey tests must not be uploaded - never
            if (!asMonkeyTest)
            {
                syncTrafficRideData(questionnaire);
            }
        }
    }

    /**
     * If proxy.syncDone throws, cleanUp is skipped and the fields stay set. The finally block in
     * sync() then sees a non-null proxy and tries again.
     */
    private void syncDone() throws MQuestServiceException
    {
        proxy.syncDone();
        
        cleanUp();
    }

    /**
     * Runs only when the server enables it. It loads every server questionnaire missing on the
     * device and gives each one a dummy task, so they appear in the GUI.
     */
    private void performFullMandatorSyncIfEnabled() throws MQuestServiceException
    {
        if (proxy.isSyncAllMandatorQnnairesEnabled())
        {
            // Filtere alle Fragebögen, die bereits auf dem Device sind
            QuestionnaireTransferObject[] qnnaireToList = syncQnnaireList();
            Hashtable qnnaireNameAndVersionMap = getQnnaireNameAndVersionMap(qnnaireToList);
            String[] questionnaireNamesFromTOs = getQuestionnaireNamesFromTOs(qnnaireToList);
            String[] questionnairesOnTheDevice = qnnaireDAO.getQuestionnaireList();

            // Example: the server lists A, B and C and the device has B. A and C are loaded, each
            // gets a dummy task, and event 202 is logged with the server version taken from the
            // map.
            Vector questionnairesToLoad = StringUtil.getExclusiveSubset(questionnaireNamesFromTOs,
                    questionnairesOnTheDevice);

            for (int i = 0; i < questionnairesToLoad.size(); i++)
            {
                String questionnaireNameToLoad = (String) questionnairesToLoad.elementAt(i);

                loadNewQuestionnaire(questionnaireNameToLoad);
                // Erzeuge einen dummy-task, damit Fragebogen angezeigt wird
                generateDummyTaskIfNecessary(questionnaireNameToLoad);

                // The map and the name list come from the same transfer objects, so every name to
                // load has a version entry.
                Integer qnnaireVersion = (Integer) qnnaireNameAndVersionMap.get(questionnaireNameToLoad);
                EventLog.logQuestionnaireEvent(questionnaireNameToLoad, qnnaireVersion.intValue(), 202);
            }
        }
    }

    /**
     * 
     * Check, whether an update for the mQuest remote client is available and in case there is one
     * available store provide the user with the option to retrieve the new version from the properties
     * 
     */
    private void syncMQuestClientUpdates() throws MQuestServiceException
    {
        // Only environment 1 asks the server for a client update URL. Other platforms leave the
        // Updateurl property untouched.
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1)
        {
            MQuestClientUpdateTO mQuestClientUpdateURL = proxy.getMQuestClientSoftwareUpdateURLIfAvailable();

            if (mQuestClientUpdateURL != null)
            {
                logger.info("mQuest Software/Konfiguration update available at: " + mQuestClientUpdateURL.getUrl());

                // The URL is stored as a property rather than acted on here, so the user is
                // offered it later.
                propDAO.setUTF("Updateurl", mQuestClientUpdateURL.getUrl(), true);
            }
            else
            {
                // If there is no "mQuest-Update-availabe" the entry of a (no longer available) older version is removed from the properties and therefore hidden for the user.
                propDAO.removeProperty("Updateurl", true);
            }
        }
    }

    /**
     * Sends the environment log together with the device id, interviewer and global variable
     * config.
     */
    private void syncLogs() throws MQuestServiceException
    {
        IQuestioningEnvAdaptor envAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
        String deviceId = envAdaptor.getDeviceId();
        String appVersion = envAdaptor.getAppVersion();
        String buildDate = envAdaptor.getBuildDate();

        // The app version and build date are joined with " - " into a single version string for
        // the server.
        proxy.syncLog(deviceId, appVersion + " - " + buildDate, propDAO.getInterviewer(),
                propDAO.getGlobalVarValueConfig());
        // The log is cleared only after the upload returned. A throwing upload keeps the log for
        // the next attempt.
        AbstractEnvAdaptorFactory.getInstance().clearLog();
    }

    /**
     * Only on environment 1, and only when the server enables it, the device clock is set to
     * server UTC time plus half the request's round trip.
     */
    private void syncTime() throws MQuestServiceException
    {
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1
                && proxy.isTimeSyncEnabled())
        {
            long start = System.currentTimeMillis();
            long serverUTCTime = proxy.getServerUTCTime();

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Half the round trip estimates the response delay. Example: if the call took 400 ms,
            // 200 ms is added to the server time before it is applied.
            serverUTCTime += ((System.currentTimeMillis() - start) / 2);
            cal.setTime(new Date(serverUTCTime));
            // Calendar.MONTH is zero-based, January being 0, and is passed to setSystemTime as is.
            AbstractEnvAdaptorFactory.getInstance().setSystemTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND));
            // The log line shows the time at the start of the request and the corrected server
            // time.
            logger.info("Setting Server-Time during Sync - old [" + new Date(start) + "] - new: ["
                    + new Date(serverUTCTime) + "]");
        }
    }

    /**
     * For each local questionnaire it asks the server for the current head. A differing version is
     * reloaded, an equal version only gets changed attachments, and a missing head removes the
     * questionnaire when it has no results.
     */
    private void syncQuestionnaireUpdates() throws MQuestServiceException
    {
        String[] qnnaireList = qnnaireDAO.getQuestionnaireList();

        if (qnnaireList != null && qnnaireList.length > 0)
        {
            // PrÃ¼fe alle Fragebogen auf eine neue Version
            for (int i = 0; i < qnnaireList.length; i++)
            {
                String questionnaireName = qnnaireList[i];

                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_CHECK_QNNAIRE_UPDATE_LABEL") + " "
                        + questionnaireName);

                IBQuestionnaire questionnaire = qnnaireDAO.getQuestionnaire(questionnaireName, propDAO
                        .getQnnaireLanguage());

                // A null head is treated as the server no longer offering the questionnaire. The
                // questionnaire is then deleted when it has no results, and event 302 is logged.
                QuestionnaireTransferObject qnnaireTO = proxy.getQuestionnaireHeadTO(questionnaire.getQuestionnaireId());

                if (qnnaireTO != null)
                {
                    if (qnnaireTO.getVersion() != questionnaire.getVersion())
                    {
                        // Throws UpdateConflictException or MQuestServiceException, neither caught
                        // here. Either one ends the whole sync run before the new version is
                        // loaded.
                        ensureUpdateConsistency(questionnaireName);

                        loadNewQuestionnaire(questionnaireName);
                        // wenn noetig dummy-task aktualisieren
                        updateGeneratedTaskIfNecessary(questionnaireName);
                        syncLogBuilder.addUpdatedQuestionnaire(questionnaireName);
                        EventLog.logQuestionnaireEvent(questionnaireName, qnnaireTO.getVersion(), 204);
                    }
                    else
                    // selbe Version
                    {
                        // prÃ¼fe ob es neue Attachments gibt
                        List<AttachmentInfoContainer> attachmentsToUpdate = getAttachmentsToUpdate(questionnaireName, qnnaireTO.getAttachmentMetaData());

                        // Only attachments whose hash changed are transferred. An empty list means
                        // no proxy call.
                        if (attachmentsToUpdate.size() > 0)
                        {
                            proxy.syncAttachmentUpdates(questionnaireName, attachmentsToUpdate);
                            syncLogBuilder.addUpdatedQuestionnaireAttachments(questionnaireName);
                        }
                    }
                }
                else
                {
                    // A questionnaire that still has results stays on the device even though the
                    // server returned no head.
                    if (deleteQuestionnaireIfNoResultsAvailable(questionnaireName))
                    {
                        EventLog.logQuestionnaireEvent(questionnaireName, 302);
                    }
                }
            }
        }
    }
    
    /**
     * 
     * Alle bekannten Attachments, deren Hash sich vom Hash des Servers unterscheidet,
     * werden geladen, wichtig fuer Aenderungen an Attachments
     * 
     * @param questionnaireName Name des Fragebogens (client-seitige Hashes)
     * @param attachmentInfos server-seitige Info (inklusive Hashes)
     * 
     * @return Liste von zu aktualisierenden Dateien
     */
    private List<AttachmentInfoContainer> getAttachmentsToUpdate(String questionnaireName, List<AttachmentInfoContainer> attachmentInfos)
    {
        // Liste aller zu ladenden Attachments
        List<AttachmentInfoContainer> attachmentsToUpdate = new ArrayList<AttachmentInfoContainer>();

        // Example: the server lists a.pdf with hash 5 and the device has a.pdf with hash 7, so
        // a.pdf is returned. An entry b.pdf unknown to the device is not returned, and entries of
        // type image are ignored.
        if (attachmentInfos != null && attachmentInfos.size() > 0)
        {
            // Alle Attachments, die der Client auf dem Device kennt und vergleichen
            Map<String, AttachmentMetaData> existingAttachmentMetaData = qnnaireDAO.getQuestionnaireAttachmentsMetaData(questionnaireName);
            for (AttachmentInfoContainer attachmentInfo : attachmentInfos)
            {
                // Bilder werden hier nicht beruecksichtigt
                if (!attachmentInfo.getType().equals("image"))
                {
                    // Attachments missing from the device map are skipped. New attachments are
                    // therefore not fetched by this comparison.
                    AttachmentMetaData existingAttachment = existingAttachmentMetaData.get(attachmentInfo.getName());
                    
                    // Wenn das Attachment existiert und sich der Hash unterscheidet MUSS es geladen werden
                    if (existingAttachment != null && existingAttachment.getHash() != attachmentInfo.getHash().longValue())
                    {
                        attachmentsToUpdate.add(attachmentInfo);
                    }
                }
            }
        }

        return attachmentsToUpdate;
    }

    /**
     * Device tasks of server type that are absent from the synced ids are candidates for deletion.
     * Example: the device has A, B and C and the server returned A and C, so B is deleted if it
     * has no pending media and no results.
     */
    private void deleteTasksAccordingToTheSynchronizedTasks(String[] synchedTaskIds)
    {
        String[] existingTaskIds = taskDAO.loadTaskIdList(IBTask.TASK_TYPE_SERVER);
        Vector taskIdsToDelete = StringUtil.getExclusiveSubset(existingTaskIds, synchedTaskIds);
        for (int i = 0; i < taskIdsToDelete.size(); i++)
        {
            String taskId = (String) taskIdsToDelete.elementAt(i);

            IBTask task = taskDAO.getTaskById(taskId, null);

            String[] notSyncedMediaDataForTask = AbstractEnvAdaptorFactory.getMediaAdapter()
                    .getNotSyncedMediaDataForTask(taskId);

            // A task with media files not yet uploaded is kept, so those files keep their task.
            if ((notSyncedMediaDataForTask != null) && (notSyncedMediaDataForTask.length > 0))
            {
                continue;
            }

            int[] allResultsOfTask = new ResultsInformationBL(taskId, null).getAllResultIdListOfTask();

            // A task with any stored result is kept. Only tasks with neither results nor pending
            // media are deleted and logged as event 104.
            if (allResultsOfTask == null || allResultsOfTask.length == 0)
            {
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_DELETE_TASKS") + " " + task.getName());
                deleteTask(taskId);
                syncLogBuilder.addDeletedTaskName(task.getName());
                EventLog.logTaskEvent(task, 104);
            }
        }
    }

    /**
     * Removes the task and, when a counter DAO exists, the counter rows stored under its id.
     */
    private void deleteTask(String taskId)
    {
        taskDAO.deleteTask(taskId);
        if(counterDAO != null){
        	counterDAO.deleteByTaskId(taskId);
        }
    }

    /**
     * Finds local questionnaires that no task refers to and deletes those without results, unless
     * shouldQuestionnaireLoadedByTaskStayOnDevice keeps them.
     */
    private void deleteQuestionnairesThatDoNotBelongToATask() throws MQuestServiceException
    {
        String[] qnnairesOfTasks = taskDAO.loadQuestionnaireNameList(ITaskDAO.TASK_TYPE_ALL);

        String[] allQnnaires = qnnaireDAO.getQuestionnaireList();

        // These are the device questionnaires that StringUtil.getExclusiveSubset reports as not
        // named by any task.
        Vector qnnairesToDelete = StringUtil.getExclusiveSubset(allQnnaires, qnnairesOfTasks);

        for (int i = 0; i < qnnairesToDelete.size(); i++)
        {
            String questionnaireName = (String) qnnairesToDelete.elementAt(i);

            // per configuration, questionnaires loaded by a task may stay on the device
            // even if they are no longer associated with a task
            if ((!MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice)
                    && (deleteQuestionnaireIfNoResultsAvailable(questionnaireName)))
            {
                // Event 301 is logged only when the questionnaire was actually deleted.
                EventLog.logQuestionnaireEvent(questionnaireName, 301);
            }
        }
    }

    /**
     * Returns true only when the questionnaire had no results and deleteQuestionnaire was called.
     * With results present it returns false and touches nothing.
     */
    private boolean deleteQuestionnaireIfNoResultsAvailable(String qnnaireName) throws MQuestServiceException
    {
        ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, qnnaireName);

        boolean deleted = false;
        if (!resultsInformationBL.hasResults())
        {
            MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().deleteQuestionnaire(qnnaireName);
            deleted = true;
        }
        return deleted;
    }

    /**
     * Delegates to the proxy and therefore needs an open session.
     */
    private QuestionnaireTransferObject[] syncQnnaireList() throws MQuestServiceException
    {
        return proxy.getQuestionnaireList();
    }

    /**
     * Paused results take precedence: with both paused and unsynchronised results,
     * UpdateConflictException with error code 50010 is thrown. Unsynchronised results alone give a
     * plain MQuestServiceException. Both exceptions name the questionnaire.
     */
    private void ensureUpdateConsistency(String qnnaireName) throws MQuestServiceException
    {
        ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, qnnaireName);

        if (resultsInformationBL.hasPausedResults())
        {
            UpdateConflictException updateConflictException = new UpdateConflictException(propDAO
                    .getI18NText("ALERT_ERROR_DIALOG_TITLE"), propDAO
                    .getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_DUE_TO_PAUSED_DATA_SETS_MSG"));
            updateConflictException.setErrorCode(50010);
            updateConflictException.setConcernedQuestionnaire(qnnaireName);

            throw updateConflictException;
        }
        else
        {
            if (resultsInformationBL.hasNotSynchronizedResults())
            {
                MQuestServiceException mQuestServiceException = new MQuestServiceException(propDAO
                        .getI18NText("ALERT_ERROR_DIALOG_TITLE"), propDAO
                        .getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_NOT_POSSIBLE_RESULTS_EXIST"));
                mQuestServiceException.setConcernedQuestionnaire(qnnaireName);
                
                throw mQuestServiceException;
            }
        }
    }

    /**
     * Downloads a questionnaire through the proxy. cleanUp runs on both DAOs before the download
     * and on qnnaireDAO again afterwards, so reads through qnnaireDAO come after the proxy call.
     */
    private void loadNewQuestionnaire(String qnnaireName) throws MQuestServiceException
    {
        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_QNNAIRE_UPDATE_LABEL") + " " + qnnaireName);

        resultsDAO.cleanUp();
        qnnaireDAO.cleanUp();

        proxy.loadQuestionnaireHead(qnnaireName, progressCallback);

        qnnaireDAO.cleanUp();
    }

    /**
     * The first pass uploads the uploadable results of each questionnaire that has results. The
     * second pass uploads ride data for every local traffic questionnaire, including those without
     * results. Both DAOs are cleaned up even on failure.
     */
    private void syncAllResults() throws MQuestServiceException
    {
        String[] resultsList = resultsDAO.getResultsList();

        try
        {
            if (resultsList != null)
            {
                for (int i = 0; i < resultsList.length; i++)
                {
                    String qnnaireName = resultsList[i];

                    // The questionnaire is loaded in the configured language for every
                    // questionnaire with results, because syncResult needs its id and version.
                    IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());
                    IBResults results = resultsDAO.getResults(qnnaireName);

                    ResultsInformationBL resultsInfoBL = new ResultsInformationBL(null, qnnaireName);
                    int[] uploadableResultIdList = resultsInfoBL.getUploadableResultIdList();

                    // If we silently ignore, that no results to sync are there
                    // the GUI is gonna be a problem here.
                    if ((uploadableResultIdList != null) && (uploadableResultIdList.length > 0))
                    {
                        syncResult(qnnaire, results, uploadableResultIdList, false);
                    }
                }
            }

            // now check each remaining questionnaire
            // perhaps there is a questionnaire with count data which has not been uploaded yet
            // if this is a traffic questionnaire also upload traffic ride data
            String[] questionnaireList = qnnaireDAO.getQuestionnaireList();
            if (questionnaireList != null && questionnaireList.length > 0)
            {
                for (int i = 0; i < questionnaireList.length; i++)
                {
                    String qnnaireName = questionnaireList[i];
                    IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());
                    // Every local questionnaire is checked here, because ride data can exist
                    // without any result container.
                    if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(qnnaire))
                    {
                        syncTrafficRideData(qnnaire);
                    }
                }
            }
        }
        finally
        {
            resultsDAO.cleanUp();
            qnnaireDAO.cleanUp();
        }
    }

    /**
     * Uploads ride data under the questionnaire's id and version, after showing the upload label.
     */
    private void syncTrafficRideData(IBQuestionnaire qnnaire) throws MQuestServiceException
    {
        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_UPLOAD_RIDE_LABEL"));
        syncRides(qnnaire.getQuestionnaireId(), qnnaire.getVersion());
    }

    /**
     * Before a non-monkey upload it checks three things: the result loaded, its persist id is
     * listed in its container, and its task belongs to the same questionnaire. Any failure throws
     * with stopMultipleServiceCall set, which ends the whole run.
     */
    private void checkResultConsistency(IBQuestionnaire qnnaire, IBResults results, IBResult result,
            int uploadableResultId, boolean asMonkeyTest) throws MQuestServiceException
    {
        // for performance reasons consistency checks are not applied in newly generated monkey tests
        if (!asMonkeyTest)
        {
            boolean consistencyCheckSuccessful = true;

            if (result == null)
            {
                logger
                        .error("Cannot load the result (ID: " + uploadableResultId
                                + ") for synchronization (result is null) of questionnaire: "
                                + qnnaire.getQuestionnaireId());

                consistencyCheckSuccessful = false;
            }
            else
            {
                // A result whose persist id is missing from the container's id list fails the
                // check, even if it loaded.
                if (!DataStructUtil.arrayContains(results.getResultIds(), result.getPersistId()))
                {
                    logger.error("Result (ID: " + result.getPersistId()
                            + ") cannot be found in the result-states of its container (ID: " + results.getId()
                            + ") that belongs to " + results.getQuestionnaireId());

                    consistencyCheckSuccessful = false;
                }

                String questionnaireOfCorrepondingTask = taskDAO.loadQuestionnaireName(result
                        .getCorrespondingTaskId());
                // The task's questionnaire name must equal the container's questionnaire id. A
                // mismatch, including a task with no questionnaire, fails the check.
                if (!results.getQuestionnaireId().equals(questionnaireOfCorrepondingTask))
                {
                    logger.error("Questionnaire (" + questionnaireOfCorrepondingTask
                            + ") that belongs to the corresponding task (ID: " + result.getCorrespondingTaskId()
                            + ") of the result to upload (ID: " + result.getPersistId()
                            + ") does not match the questionnaire (" + results.getQuestionnaireId() + ") of the container");

                    consistencyCheckSuccessful = false;
                }
            }

            if (!consistencyCheckSuccessful)
            {
                // The message ends with (2080) after the fatal-error text. The stop flag makes the
                // step catch blocks rethrow instead of continuing.
                MQuestServiceException ex = new MQuestServiceException(I18NTexts
                        .getI18NText("ALERT_ERROR_DIALOG_TITLE"), I18NTexts
                        .getI18NText("QUESTIONING_FATAL_ERROR_MES")
                        + " (" + 2080 + ")");

                ex.setConcernedQuestionnaire(qnnaire.getQuestionnaireId());
                ex.setStopMultipleServiceCall(true);
                throw ex;
            }
        }
    }

    /**
     * Uploads each listed result in order. Every caller in this class ignores the return value,
     * and failures surface only as exceptions.
     */
    private int syncResult(IBQuestionnaire qnnaire, IBResults results, int[] resultToSyncIdList, boolean asMonkeyTest)
            throws MQuestServiceException
    {
        String questionnaireId = qnnaire.getQuestionnaireId();
        int questionnaireVersion = qnnaire.getVersion();

        Hashtable syncedResultIds = new Hashtable();

        // Limits the container update below to the first successful upload of this call.
        boolean firstTime = true;

        try
        {
            for (int i = 0; i < resultToSyncIdList.length; i++)
            {
                IBResult result = resultsDAO.getResult(questionnaireId, resultToSyncIdList[i]);

                // check if everything is ok for synchronization
                checkResultConsistency(qnnaire, results, result, resultToSyncIdList[i], asMonkeyTest);

                // check if the result got a server side generated id
                long serverSideGenResultId = result.getServersideGeneratedId();
                // A result without a server id gets exactly one id reserved (count 1). That id is
                // stored with the result and its review data before the upload, so a retry reuses
                // it.
                if (serverSideGenResultId == -1)
                {
                    // Get a server side generated resultId from sync-service
                    serverSideGenResultId = proxy.getServerSideGeneratedResultIdOffset(questionnaireId,
                            questionnaireVersion, 1);
                    // store the result with the id
                    updateResultAndReviewDataWithServerSideResultIdWithinTransaction(qnnaire, result, serverSideGenResultId);
                }

                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_RESULT_LABEL") + " ("
                        + (i + 1) + "/" + resultToSyncIdList.length + ") - " + questionnaireId);

                // Only failures inside this inner try are wrapped. The consistency check and the
                // id reservation above throw their exceptions unchanged.
                try
                {
                    addTaskIdToGlobalVars(result);

                    // A null answer means the server did not store the result. The local copy is
                    // then kept and not counted.
                    Long syncedResultId = proxy.syncResult(results, result, asMonkeyTest);

                    String correspondingTaskId = result.getCorrespondingTaskId();
                    if (!StringUtil.isNullOrEmptyString(correspondingTaskId))
                    {
                        syncLogBuilder.addSyncedResultForTask(correspondingTaskId);
                    }
                    else
                    {
                        // Results without a task are counted under the questionnaire id instead.
                        syncLogBuilder.addSyncedResultForTask(qnnaire.getQuestionnaireId());
                    }

                    // In Fehlerfall wurde das Result nicht gespeichert => NULL
                    if (syncedResultId != null)
                    {
                        // KeyType MUST be Long, no matter if added to the list or to the Hashtable
                        syncedResultIds.put(new Long(serverSideGenResultId), new Integer(0));

                        // Each result is deleted right after its own upload, so a failure on a
                        // later result leaves the earlier ones removed and not sent twice.
                        deleteResultWithoutMediaResponses(questionnaireId, result.getPersistId());
                    }

                    if (firstTime)
                    {
                        // The container is reloaded instead of reusing the parameter, which was
                        // read before any upload of this call. The canceled count is then reset to
                        // 0 and stored.
                        results = resultsDAO.getResults(questionnaireId);

                        syncdQnnaireResults.addElement(questionnaireId);

                        results.setCanceledquestionings(0);
                        resultsDAO.storeResults(results);

                        firstTime = false;
                    }

                    // Sync any renamed media data that need to be sync for that result from this questionnaire
                    MediaData[] renamedMedias = AbstractEnvAdaptorFactory.getMediaAdapter().getRenamedMediaDataIDs(qnnaire, new int[] { resultToSyncIdList[i] }, new long[] {serverSideGenResultId});

                    // Media files renamed for this result are uploaded only when media sync is
                    // allowed. Otherwise they remain for syncNotSynchronizedMedia.
                    if ((renamedMedias != null) && (renamedMedias.length > 0) && isSyncAllowed())
                    {
                        Vector syncMedia = new Vector();

                        try
                        {
                            proxy.syncMedia(questionnaireId, renamedMedias, syncMedia, progressCallback);
                        }
                        finally
                        {
                            // Files sent before any failure are still moved and counted. The
                            // result's entry changes from 0 to the media count.
                            AbstractEnvAdaptorFactory.getMediaAdapter().moveSynchronizedMediaFiles(syncMedia);
                            syncLogBuilder.addSyncedMediaFilesForTask(correspondingTaskId, syncMedia.size());

                            syncedResultIds.put(new Long(serverSideGenResultId), new Integer(syncMedia.size()));
                        }
                    }

                }
                catch (MQuestServiceException mse)
                {
                    // Upload-Fehler mit der Anzahl bereits synchronisierter Ergebnisse weiterreichen
                    throw new MQuestUploadResultServiceException(mse.getTitle(), mse.getMessage(), questionnaireId, mse
                            .isDetailsPossible(), mse.isStopMultipleServiceCall(), syncedResultIds.size());
                }
            }
        }
        finally
        {
            // The uploaded ids and media counts are logged even when the loop ended with an
            // exception.
            EventLog.logSynchronizedResultsOfQuestionnaire(questionnaireId, questionnaireVersion, syncedResultIds);

            resultsDAO.cleanUp();
        }

        // SYNC_RESULT_SUCCESSFUL is returned whenever no exception escaped.
        return SYNC_RESULT_SUCCESSFUL; // Alles ging gut => dont care
    }

    /**
     * Stores the server id on the result and on its review entries in one transaction. If a step
     * throws, setTransactionSuccessful is not reached before endTransaction.
     */
    private void updateResultAndReviewDataWithServerSideResultIdWithinTransaction(
            IBQuestionnaire qnnaire, IBResult result, long serverSideGenResultId)
    {
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance()
                .getMQuestTransactionManager();
        try
        {
            // The method spelling startTansaction is kept as the transaction manager defines it.
            transactionManager.startTansaction();
            result.setServersideGeneratedId(serverSideGenResultId);
            resultsDAO.storeResult(result, qnnaire.getQuestionnaireId());
            updateReviewDataResultId(result.getPersistId(), serverSideGenResultId);
            transactionManager.setTransactionSuccessful();
        }
        finally
        {
            transactionManager.endTransaction();
        }
    }

    /**
     * Deletes the uploaded result in its own transaction. The false argument is passed to the
     * DAO's delete, matching the method name's exclusion of media responses.
     */
    private void deleteResultWithoutMediaResponses(String questionnaireName, int resultId)
    {
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance()
                .getMQuestTransactionManager();
        try
        {
            transactionManager.startTansaction();
            resultsDAO.deleteResult(questionnaireName, resultId, false);
            transactionManager.setTransactionSuccessful();
        }
        finally
        {
            transactionManager.endTransaction();
        }
    }

    /**
     * Appends the result's task id to a copy of its global variable values before upload. Example:
     * ["a","b"] becomes ["a","b",taskId], and a null array becomes [taskId].
     */
    private void addTaskIdToGlobalVars(IBResult bResult)
    {
        String[] globalVars;
        if (bResult.getGlobalvarValues() != null)
        {
            globalVars = new String[bResult.getGlobalvarValues().length + 1];
            for (int i = 0; i < bResult.getGlobalvarValues().length; i++)
            {
                globalVars[i] = bResult.getGlobalvarValues()[i];
            }
        }
        else
        {
            globalVars = new String[1];
        }

        // The last slot is always the task id, which may itself be null when the result has no
        // task.
        globalVars[globalVars.length - 1] = bResult.getCorrespondingTaskId();

        bResult.setGlobalvarValues(globalVars);
    }

    /**
     * Writes the server result id into every review entry of the result that has none yet, marked
     * by -1. Entries that already have an id are left unchanged.
     */
    private void updateReviewDataResultId(int resultPersistId, long serversideResultId)
    {
        IReviewDAO reviewDAO;
        try
        {
            reviewDAO = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();
            if (reviewDAO == null)
                return;
        }
        catch (Throwable e)
        {
            // if on a platform that does not support review data the reviewDAO does not exist
            return;
        }

        IBReview[] reviewDataForResult = reviewDAO.getReviewDataByResultId(resultPersistId);
        if (reviewDataForResult != null)
        {
            for (int i = 0; i < reviewDataForResult.length; i++)
            {
                if (reviewDataForResult[i].getServersideResultId() == -1)
                {
                    reviewDataForResult[i].setServersideResultId(serversideResultId);
                    reviewDAO.storeOrUpdateReview(reviewDataForResult[i]);
                }
            }
        }
    }

    /**
     * Refreshes quotas for every local questionnaire and records in the builder only those where
     * at least one value changed.
     */
    private void syncQuotasForAllQnnairs()
    {
        String[] questionnaireList = qnnaireDAO.getQuestionnaireList();

        if (questionnaireList != null)
        {
            for (int i = 0; i < questionnaireList.length; i++)
            {
                String qnnaireName = questionnaireList[i];

                if (syncQuotasForQnnaire(qnnaireName))
                {
                    syncLogBuilder.addSyncedQuotaForQuestionnaire(qnnaireName);
                }
            }
        }
    }

    /**
     * Returns true when any quota variable was changed to a new server base value. A missing local
     * value counts as 0: local null and server 0 means no change, local 3 and server 5 sets 5.
     */
    private boolean syncQuotasForQnnaire(String qnnaireName)
    {
        boolean quotasHasBeenUpdated = false;

        try
        {
            // Lade alle Quota-Variablen und prÃ¼fe ob der Basiswert sich vom aktuellen Basiswert unterscheidet
            if (progressCallback != null)
            {
                // The questionnaire name is appended without a separator to the label text.
                progressCallback.setWaitLabel(propDAO.getI18NText("SYNC_WAIT_UPDATE_QUOTAS_LABEL") + qnnaireName);
            }

            QuotaBaseValueTO[] baseValueUpdates = proxy.getQuotaBaseValueUpdates(qnnaireName);

            // Wenn die Basis-Quotenvariable sich geÃ¤ndert hat, Ã¤ndern
            if (baseValueUpdates != null && baseValueUpdates.length > 0)
            {
                for (int i = 0; i < baseValueUpdates.length; i++)
                {
                    QuotaBaseValueTO baseValue = baseValueUpdates[i];

                    Integer currentValue = propDAO.getQuotaVarValue(qnnaireName, baseValue.getQuotaVarname());

                    if (currentValue == null)
                    {
                        currentValue = new Integer(0);
                    }
                    if (currentValue.intValue() != baseValue.getQuotaBaseValue())
                    {
                        propDAO.setQuotaVar(qnnaireName, baseValue.getQuotaVarname(), baseValue.getQuotaBaseValue());
                        quotasHasBeenUpdated = true;
                    }
                }
            }
        }
        catch (MQuestServiceException e)
        {
            // Service errors are logged and swallowed, so a failing quota service never stops the
            // surrounding run.
            logger.error("Couldn't sync quota value updates.", e);
        }

        // Lokal: aufsummierten Quotenstand lÃ¶schen
        IBResults results = resultsDAO.getResults(qnnaireName);
        // The cumulative quota values are cleared even when the server call failed, as long as the
        // container has such values.
        if ((results != null) && (results.getCumulativeQuotaVarValues() != null))
        {
            results.setCumulativeQuotaVarValues(new Hashtable());
            resultsDAO.storeResults(results);
        }

        return quotasHasBeenUpdated;
    }

    /**
     * Returns the questionnaire ids collected by the most recent upload call, or null if none has
     * run.
     */
    public Vector getSyncdQnnairesResults()
    {
        return syncdQnnaireResults;
    }

    /**
     * Releases the questionnaire and result DAOs, the properties DAO, the proxy and the callback.
     * taskDAO and counterDAO stay set, but the cleared fields make further calls on this instance
     * fail.
     */
    private void cleanUp()
    {
        if (qnnaireDAO != null)
        {
            qnnaireDAO.cleanUp();
            qnnaireDAO = null;
        }
        if (resultsDAO != null)
        {
            resultsDAO.cleanUp();
            resultsDAO = null;
        }
        propDAO = null;
        proxy = null;
        progressCallback = null;
    }

    /**
     * Opens and immediately closes a session with the given timeout, using its own proxy and no
     * SyncLog. An exception from initSync reports that the connection failed.
     */
    public static void testSyncConnection(int timeout) throws MQuestServiceException
    {
        IMQuestClientSyncProxy proxy = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy();
        proxy.initSync(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO(),
                AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
                        .getDeviceId(), timeout);
        proxy.syncDone();
    }

    /**
     * Uploads each finished ride with its counts and then deletes it locally. Rides still active
     * are skipped and stay on the device.
     */
    private void syncRides(String qnnaireName, int qnnaireVersion) throws MQuestServiceException
    {
        String progressBaseString = propDAO.getI18NText("SYNC_WAIT_UPLOAD_RIDE_LABEL");

        ICountDataDAO countDataDAO = AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
        Vector allRides = countDataDAO.getAllRides(qnnaireName);

        if (allRides != null && allRides.size() > 0)
        {
            // reserve a range of serverside generated ids for all the results
            long[] serverSideGeneratedResultIdList = proxy.getServerSideGeneratedResultIdList(qnnaireName,
                    qnnaireVersion, allRides.size());

            int idIdx = 0;
            int syncedRides = 0;
            try
            {
                for (int i = 0; i < allRides.size(); i++)
                {
                    updateWaitscreen(progressBaseString + " (" + (i + 1) + "/" + allRides.size() + ") - "
                            + qnnaireName);

                    IRide ride = (IRide) allRides.elementAt(i);

                    // do not upload active rides - they have not been ended yet
                    if (ride != null && !ride.isActive())
                    {
                        // Only rides without a positive server id take the next reserved id.
                        // Example: with three rides, one active and one holding id 42, three ids
                        // are reserved and only the first is used.
                        if (ride.getServerSideID() <= 0)
                        {
                            ride.setServerSideID(serverSideGeneratedResultIdList[idIdx]);
                            idIdx++;
                            // The ride is stored with its new id before upload, so a failed upload
                            // keeps the id for the next attempt.
                            countDataDAO.storeRide(ride);
                        }

                        Vector counts = countDataDAO.getCounts(ride.getUniqueRideID());

                        ICount[] ca = new ICount[counts.size()];
                        counts.copyInto(ca);

                        proxy.syncTrafficRideData(qnnaireName, ride, ca);

                        // A ride is deleted only after its upload returned, so a failure leaves it
                        // for the next run.
                        countDataDAO.deleteRide(ride.getUniqueRideID());

                        syncLogBuilder.addSyncedRideForQuestionnaire(qnnaireName);
                        syncedRides++;
                    }
                }
            }
            finally
            {
                // Logs event 501 with the count of rides uploaded so far, also after a failure.
                EventLog.logTrafficRideDataEvent(qnnaireName, syncedRides, 501);
            }
        }
    }

    /**
     * Maps each questionnaire name to its server version. With a duplicate name the last transfer
     * object wins.
     */
    private Hashtable getQnnaireNameAndVersionMap(QuestionnaireTransferObject[] qnnaireToList)
            throws MQuestServiceException
    {
        Hashtable qnnaireNameAndVersionMap = new Hashtable();

        for (int i = 0; i < qnnaireToList.length; i++)
        {

            qnnaireNameAndVersionMap.put(qnnaireToList[i].getName(), new Integer(qnnaireToList[i].getVersion()));
        }

        return qnnaireNameAndVersionMap;
    }

    /**
     * Extracts the names in list order for the exclusive-subset comparison in
     * performFullMandatorSyncIfEnabled.
     */
    private String[] getQuestionnaireNamesFromTOs(QuestionnaireTransferObject[] qnnaireToList)
    {
        String[] questionnaireNames = new String[qnnaireToList.length];

        for (int i = 0; i < qnnaireToList.length; i++)
        {
            questionnaireNames[i] = qnnaireToList[i].getName();
        }

        return questionnaireNames;
    }

    /**
     * Runs only the push registration step in a full session, using the same builder handling as
     * sync() but with none of the other steps.
     */
    public void syncPushRegistrationData(SyncLog syncLog) throws MQuestServiceException
    {
        this.syncLog = syncLog;

        syncLogBuilder.cleanSyncLogBuilder();

        initProxy();

        try
        {
            syncPushRegistrationData();

            if (progressCallback != null)
            {
                progressCallback.setWaitLabel(propDAO.getI18NText("SYNC_WAIT_DONE_LABEL"));
            }

            // On failure syncDone is not reached and, unlike sync(), no finally block closes the
            // session.
            syncDone();
        }
        finally
        {
            syncLogBuilder.buildSyncLog(syncLog);
        }
    }

    /**
     * Registers the device for push only when the push_enabled property is true. The device token,
     * device type, push identifier and OS version are sent through the proxy.
     */
    private void syncPushRegistrationData() throws MQuestServiceException
    {
        // Wenn push nicht enabled bve Null oder false dann verlassen
        Boolean isPushEnabled = propDAO.getBoolean("push_enabled", true, false);

        if (isPushEnabled == null || !isPushEnabled)
        {
            return;
        }

        if (progressCallback != null)
        {
            // Clears the wait label, because this step has no progress text of its own.
            progressCallback.setWaitLabel("");
        }

        // The token is read through a freshly fetched properties DAO rather than the propDAO
        // field.
        String deviceToken = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
                .getUTF("push_device_token", true, false);

        EnvAdapterInterface envAdapterInstance = AbstractEnvAdaptorFactory.getInstance();

        ClientPushRegistrationTO pushRegistrationTO = new ClientPushRegistrationTO();
        pushRegistrationTO.setDeviceToken(deviceToken);
        pushRegistrationTO.setDeviceType(envAdapterInstance.getDeviceType());
        pushRegistrationTO.setPushIdentifier(envAdapterInstance.getPushIdentifier());
        pushRegistrationTO.setOsVersion(envAdapterInstance.getOSVersion());

        proxy.registerPush(pushRegistrationTO);
    }
    
    /**
     * 
     * Synchronisation der Mediendateien nur bei WLAN-Verbindung, wenn so konfiguriert
     * 
     * @return true = Sync auf Daten auf WLAN/kein WLAN-Only eingestellt
     *         false = kein Sync ohne WLAN
     */
    private boolean isSyncAllowed()
    {
        // Nur Synchronisieren bei WLAN, wenn Medien nur mit WLAN synchronisiert werden sollen
        Boolean syncMediaOnlyOnWifi = propDAO.getBoolean(
                MQuestConfigurationKeys.SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION, true, false);

        // A missing or false setting allows sync. A true setting allows it only while the
        // environment reports Wi-Fi connectivity.
        return (syncMediaOnlyOnWifi == null) || (syncMediaOnlyOnWifi == false)
                || (syncMediaOnlyOnWifi == true && AbstractEnvAdaptorFactory.getInstance().hasWifiConnectivity());
    }
    
    /**
     * Returns true when the server's APILevel sorts before the given level. For example, with api
     * set to v1191, a server at exactly v1191 returns false.
     */
    private static boolean isServerApiLevelOlderThan(String api, String serverApi)
    {
        return new APILevel(serverApi).compareTo(new APILevel(api)) < 0;
    }
}
