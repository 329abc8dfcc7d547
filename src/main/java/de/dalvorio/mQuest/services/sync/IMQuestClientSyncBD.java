package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.base.ui.model.IMessage;

/**
 * Business delegate of the synchronisation with the mQuest server, the entry of the screens and
 * commands. Every failure reaches the caller as MQuestServiceException or as an error IMessage.
 */
public interface IMQuestClientSyncBD {

    /** Uploads all results of a questionnaire (and their media); optionally deletes it afterwards. */
    void syncResults(String qnnaireName, boolean deleteQnnaireAfterSync) throws MQuestServiceException;

    /** Uploads one result of a questionnaire. */
    void syncResult(String qnnaireName, int resultId) throws MQuestServiceException;

    /** Uploads the media files not yet uploaded. */
    void syncNotSynchronizedMediaFiles(String qningName, IProgressCallbackClient waitScreen) throws MQuestServiceException;

    /** @return the questionnaires that the server offers */
    QuestionnaireTransferObject[] listQuestionnaires() throws MQuestServiceException;

    /** Loads a questionnaire from the server and stores it on the device. */
    void loadQuestionnaire(String qnnaireName) throws MQuestServiceException;

    /** Uploads the client log. */
    void syncLog() throws MQuestServiceException;

    /** Runs the full sync; never throws. @return the message of the sync log */
    IMessage syncMQuestClient(IProgressCallbackClient progress);

    /** Sends the push registration data; never throws. */
    IMessage syncPushRegistrationData(IProgressCallbackClient progress);
}
