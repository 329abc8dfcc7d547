package de.dalvorio.mQuest.adaptor;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractAttachmentFileAdaptor
{
    protected static final String MQ_ATTACH_SUB_DIR = "mqAttach";
    
    /**
     * @deprecated use {@link #writeQuestionnaireAttachment(String, String, InputStream)} or {@link #writeTaskAttachment(String, String, String, InputStream)} instead
     */
    @Deprecated
    public void writeQuestionnaireAttachments(final String qnnaireName,
									            final DataInputStream din) throws IOException,
									           					  MQuestServiceException
    {
        // the files of the questionnaire go, the folders of its tasks' attachments stay
        final File[] existingFiles = new File(getAttachmentFileBase(), MQ_ATTACH_SUB_DIR + File.separator + qnnaireName).listFiles();
        for (int i = 0; existingFiles != null && i < existingFiles.length; i++)
        {
            if (existingFiles[i].isFile())
            {
                deleteExistingQuestionnaireAttachment(qnnaireName, existingFiles[i].getName());
            }
        }

		final int attachmentAmount = din.readInt();

		for (int i = 0; i < attachmentAmount; i++)
		{
            // write attachment in File System
            final String attachmentName = din.readUTF();
            final long attachmentDataSize = din.readLong();
            // let's be brave and assume that there won't be anyone using files bigger then 2 GB as session attachments
            writeAttachmentFile(qnnaireName, attachmentName, (int) attachmentDataSize, din);
		}
    }    

    /**
     * update an questionnaire attachment in the file system
     * @param qnnaireName
     * @param fileName
     * @param attachmentStream
     * @throws MQuestServiceException
     * @throws IOException
     */
    public void writeQuestionnaireAttachment(final String qnnaireName, final String fileName, final InputStream attachmentStream) throws IOException, MQuestServiceException
    {
    	if (attachmentStream != null)
    	{
            deleteExistingQuestionnaireAttachment(qnnaireName, fileName);
            final DataInputStream din = new DataInputStream(attachmentStream);
            writeAttachmentFile(qnnaireName, fileName, din);
    	}
    }
    
    /**
     * update a task attachment in the file system
     * @param taskId
     * @param qnnaireName
     * @param fileName
     * @param attachmentStream
     * @throws MQuestServiceException
     * @throws IOException
     */
    public void writeTaskAttachment(final String taskId, final String qnnaireName, final String fileName, final InputStream attachmentStream) throws IOException, MQuestServiceException
    {
    	if (attachmentStream != null)
    	{
            deleteTaskAttachment(taskId, qnnaireName, fileName);
            final DataInputStream din = new DataInputStream(attachmentStream);
            writeAttachmentFile(taskId, qnnaireName, fileName, din);
    	}
    }
    
    public abstract void deleteExistingQuestionnaireAttachments(String qnnaireName)
        throws MQuestServiceException;

    public abstract void deleteExistingQuestionnaireAttachment(String qnnaireName, String attachmentName)
        throws MQuestServiceException;
    
    public abstract void deleteTaskAttachments(String taskId, String qnnaireName)
        throws MQuestServiceException;
    
    public abstract boolean deleteTaskAttachment(String taskId, String qnnaireName, String attachmentName);

    protected abstract void writeAttachmentFile(String qnnaireName, String attachmentName, int attachmentDataSize,
                                                DataInputStream din)
        throws MQuestServiceException, IOException;

    protected abstract void writeAttachmentFile(String qnnaireName, String attachmentName, DataInputStream din)
        throws MQuestServiceException, IOException;
    
    protected abstract void writeAttachmentFile(String taskId, String qnnaireName, String attachmentName, DataInputStream din)
        throws MQuestServiceException, IOException;

    public abstract String getAttachmentFileBase();
}
