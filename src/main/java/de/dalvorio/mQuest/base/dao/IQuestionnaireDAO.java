package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * The questionnaires on the device, stored by name.
 */
public interface IQuestionnaireDAO {

    /**
     * Reads a questionnaire package as MQuestObjectSerializer.serializeQuestionnaire writes it
     * (questionnaire unit, int question count, per question int id and unit, tree unit) and
     * stores it under the name, replacing a questionnaire of the same name.
     * 
     * @param mode how the media of the questionnaire are handled, e.g. "none"
     */
    void storeQuestionnaireWithMedia(String qnnaireId, DataInputStream din, String mode) throws IOException;

    /**
     * @param language the language of the texts; null or "" for the application language, and the
     *            first language of the questionnaire if that is none of its languages
     * @return the questionnaire, null if none is stored under the name
     */
    IBQuestionnaire getQuestionnaire(String name, String language);

    /**
     * @return the question of the questionnaire with its texts in the questionnaire's current
     *         language, null if there is none with the id
     */
    IBQuestion getQuestion(int questionId, IBQuestionnaire qnnaire);

    /**
     * @return the names of the stored questionnaires, sorted; empty if there are none
     */
    String[] getQuestionnaireList();

    void deleteQuestionnaire(String name);

    /**
     * Releases the questionnaires and questions read so far.
     */
    void cleanUp();

    /** Stores the chapters of the questionnaire, replacing those it had. */
    void storeChapterOfQuestionnaire(String qnnaireName, ChapterTransferObject[] chapters);

    /** @return attachment name -> meta data (hash of the content) of the questionnaire's attachment files */
    Map<String, AttachmentMetaData> getQuestionnaireAttachmentsMetaData(String qnnaireName);
}
