package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.adaptor.AbstractAttachmentFileAdaptorImpl;
import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * The attachments of questionnaires and tasks on Android (environment 7): they are kept under
 * the app's files directory.
 */
public class AttachmentAdaptorAndroidImpl extends AbstractAttachmentFileAdaptorImpl {

    public String getAttachmentFileBase() {
        return MQuest.getContext().getFilesDir().getAbsolutePath();
    }
}
