/*
 * Stores and deletes attachment files under getAttachmentFileBase()/mqAttach/<questionnaire>, plus
 * a per-task subdirectory when a task id is given. Every write and delete first gets the directory
 * from getAttachmentDirectory, which creates it on demand and returns null when the subclass
 * supplies no base. Every file name then passes through resolveAttachmentFile, which rejects names
 * that leave that directory. Writes either copy a whole stream or, on the deprecated path, exactly
 * a given byte count. Socket errors become MQuestServiceException, and other I/O errors are logged
 * and rethrown.
 */
package de.dalvorio.mQuest.adaptor;

import de.dalvorio.core.io.FileUtils;
import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

public abstract class AbstractAttachmentFileAdaptorImpl
        extends AbstractAttachmentFileAdaptor
{
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor("de.dalvorio.mQuest.adaptor.AbstractAttachmentFileAdaptorImpl");

    /**
     * Questionnaire-level directory, with no task subdirectory.
     */
    private File getAttachmentDirectory(final String qnnaireName)
    {
    	return getAttachmentDirectory(null, qnnaireName);
    }

    private String fileSeparator()
    {
        return System.getProperty("file.separator");
    }
    
    private String getTaskSubDirectory(final String taskId)
    {
    	// A null task gives an empty suffix, so task directories nest inside their questionnaire's
    	// directory. Otherwise the suffix is a separator plus MQuestTaskBL.replaced_taskId of the
    	// id.
    	return taskId == null ? "" : fileSeparator() + MQuestTaskBL.replaced_taskId(taskId);
    }
    
    /**
     * Creates missing directories as a side effect, even when called for a delete. The File is
     * returned whether or not mkdirs succeeded.
     */
    private File getAttachmentDirectory(final String taskId, final String qnnaireName)
    {
        File attachmentDir = null;

        final String attachmentFileBase = getAttachmentFileBase();
        // A null base means the storage is unavailable. Writers turn this into an error, and
        // deleters treat it as nothing to do.
        if (attachmentFileBase == null)
        {
            return null;
        }

        final String taskSubDirectory = getTaskSubDirectory(taskId);

        attachmentDir = new File(attachmentFileBase, MQ_ATTACH_SUB_DIR + fileSeparator() + qnnaireName + taskSubDirectory);

        if (!attachmentDir.exists())
        {
            attachmentDir.mkdirs();
        }

        return attachmentDir;
    }

    /**
     * Compares canonical paths, so names containing ".." or symlinks that lead out of the
     * directory fail with IOException. For example, directory /a/mqAttach/q with name ../x
     * resolves to /a/mqAttach/x and is rejected.
     */
    private File resolveAttachmentFile(final File attachmentDir, final String attachmentName) throws IOException
    {
        final File attachmentFile = new File(attachmentDir, attachmentName);
        String dirPath = attachmentDir.getCanonicalPath();
        // The trailing separator stops a sibling such as /a/mqAttach/q2 from passing the prefix
        // test for the directory /a/mqAttach/q.
        if (!dirPath.endsWith(File.separator))
        {
            dirPath = dirPath + File.separator;
        }
        if (!attachmentFile.getCanonicalPath().startsWith(dirPath))
        {
            throw new IOException("Attachment name does not denote a file in the attachment directory: " + attachmentName);
        }
        return attachmentFile;
    }

    @Override
    protected void writeAttachmentFile(final String qnnaireName, final String attachmentName, final DataInputStream din)
        throws MQuestServiceException, IOException
    {
    	// A null task id places the file directly in the questionnaire directory.
    	writeAttachmentFile(null, qnnaireName, attachmentName, din);
    }
    
    @Override
    protected void writeAttachmentFile(final String taskId, final String qnnaireName, final String attachmentName, final DataInputStream din)
        throws MQuestServiceException, IOException
    {
        final File attachmentDir = getAttachmentDirectory(taskId, qnnaireName);
        if (attachmentDir == null)
        {
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_CARD_NOT_AVAILABLE"));
        }

        FileOutputStream fileOut = null;
        try
        {
            try
            {
                // The name is resolved before the stream is opened, so a rejected name creates no
                // file. FileOutputStream truncates any existing file of that name.
                final File newFile = resolveAttachmentFile(attachmentDir, attachmentName);
                fileOut = new FileOutputStream(newFile);
                IOUtils.copy(din, fileOut);
            }
            catch (final SocketException se)
            {
                logger.error("SocketException while writing attachment file: "+taskId+"/"+qnnaireName+"/"+attachmentName);
                throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DOWNLOAD"));
            }
            catch (final IOException ee) // -> possible, that card removed while data supply or Stream corrupt
            {
            	logger.error("IOException while writing attachment file: "+taskId+"/"+qnnaireName+"/"+attachmentName);
                throw ee;
            }
        }
        finally
        {
        	// Runs on success and on failure; fileOut is still null if resolving or opening
        	// failed.
        	IOUtils.closeQuietly(fileOut);
        }
    }

    @Deprecated
    @Override
    protected void writeAttachmentFile(final String qnnaireName, final String attachmentName,
                                       final int attachmentDataSize,
                                       final DataInputStream din)
        throws MQuestServiceException, IOException
    {
    	// Reads exactly attachmentDataSize bytes, so din is left positioned at the next attachment
    	// record of a multi-attachment stream.
    	final File attachmentDir = getAttachmentDirectory(null, qnnaireName);
        if (attachmentDir == null)
        {
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_CARD_NOT_AVAILABLE"));
        }

        FileOutputStream fileOut = null;
        try
        {
            try
            {
                final File newFile = resolveAttachmentFile(attachmentDir, attachmentName);

                fileOut = new FileOutputStream(newFile);

                // Read in chunks of about a tenth of the attachment size.
                // Limit the chunk size to not more than 10 MiB.
                int bufFactor = (attachmentDataSize / 1024) / 10;
                // The buffer is about a tenth of the size, between 1 KiB and 10 MiB. For example,
                // 500,000 bytes gives 500000/1024/10 = 48, a 48 KiB buffer, and 500 bytes gives 0,
                // raised to 1 KiB.
                if (bufFactor < 1)
                    bufFactor = 1;
                else if (bufFactor * 1024 > 10 * 1024 * 1024)
                    bufFactor = 10 * 1024;
                final byte buffer[] = new byte[bufFactor * 1024];
                int bytesWritten = 0; // some counters
                int bytesToRead = buffer.length; // min ( attachmentDataSize, buffer.length ) !!
                // A size of 0 makes bytesToRead 0: readFully reads nothing, the loop is skipped,
                // and an empty file results.
                if (bytesToRead > attachmentDataSize)
                    bytesToRead = attachmentDataSize;

// Okay, so what goes on here: We try to read(buffer), until the
// total of bytes read (summed up in bytesWritten) is
// attachmentDataSize.

                din.readFully(buffer, 0, bytesToRead);

//From here on, we always have data read into the buffer
                while (bytesWritten < attachmentDataSize)
                {

//Since the buffer doesn't change is size, we need to adapt
//the amount written for the final write.
                    fileOut.write(buffer, 0, bytesToRead);
                    bytesWritten += bytesToRead;

                    // Shrinks the last chunk to what remains. For size 2500 with a 1 KiB buffer,
                    // the writes are 1024, 1024 and 452 bytes; then bytesToRead becomes 0, the
                    // final readFully reads nothing, and the loop ends.
                    if (bytesToRead > (attachmentDataSize - bytesWritten))
                        bytesToRead = attachmentDataSize - bytesWritten;

                    // readFully throws EOFException if the stream ends early, and that exception
                    // is logged and rethrown by the IOException catch below.
                    din.readFully(buffer, 0, bytesToRead);
                }
            }
            catch (final SocketException se)
            {
                logger.error("SocketException while reading input stream attachments");
                throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DOWNLOAD"));
            }
            catch (final IOException ee) // -> possible, that card removed while data supply or Stream corrupt
            {
            	logger.error("IOException while writing attachments or reading data input stream");
                throw ee;
            }
        }
        finally
        {
        	IOUtils.closeQuietly(fileOut);
        }
    }

    /**
     * @see de.dalvorio.mQuest.adaptor.
     *      AbstractAttachmentFileAdaptor#deleteExistingQuestionnaireAttachments(java.lang.String)
     */
    public void deleteExistingQuestionnaireAttachments(final String qnnaireName)
        throws MQuestServiceException
    {
        final File attachmentDirectory = getAttachmentDirectory(qnnaireName);
        // A null directory is a silent no-op, while a directory that could not be removed raises a
        // delete error.
        if (null != attachmentDirectory && !deleteAttachmentsDirectory(attachmentDirectory))
        {
        	throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DELETE_DIR"));
        }
    }
    
    /**
     * @see de.dalvorio.mQuest.adaptor.
     *      AbstractAttachmentFileAdaptor#deleteTaskAttachments(java.lang.String, java.lang.String)
     */
    public void deleteTaskAttachments(final String taskId, final String qnnaireName)
        throws MQuestServiceException
    {
        // Passing the task id limits the deletion to that task's subdirectory.
        final File attachmentDirectory = getAttachmentDirectory(taskId, qnnaireName);
        if (null != attachmentDirectory && !deleteAttachmentsDirectory(attachmentDirectory))
        {
        	throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DELETE_DIR"));
        }
    }

    private boolean deleteAttachmentsDirectory(final File attachmentDirectory)
    {
        boolean deleted = false;
        // A missing directory reports false. Because getAttachmentDirectory creates the directory
        // first, this only happens when mkdirs failed.
        if (attachmentDirectory.exists())
        {
        	try
			{
                FileUtils.deleteDirectory(attachmentDirectory);
                deleted = true;
			}
			catch (final IOException e)
			{
				logger.error("Error trying to delete attachment directory: " + attachmentDirectory, e);
			}
        }
        return deleted;
    }

    /**
     * @see de.dalvorio.mQuest.adaptor.
     *      AbstractAttachmentFileAdaptor#deleteExistingQuestionnaireAttachment(java.lang.String, java.lang.String)
     */
    public void deleteExistingQuestionnaireAttachment(final String qnnaireName,
                                                      final String attachmentName)
        throws MQuestServiceException
    {
        // The boolean result is dropped, so a missing file is not an error here.
        deleteTaskAttachment(null, qnnaireName, attachmentName);
    }
    
    /**
     * @see de.dalvorio.mQuest.adaptor.
     *      AbstractAttachmentFileAdaptor#deleteTaskAttachment(java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean deleteTaskAttachment(final String taskId, final String qnnaireName, final String attachmentName)
    {
        boolean deleted = false;

		final File attachmentDirectory = getAttachmentDirectory(taskId, qnnaireName);
		if (attachmentDirectory != null)
		{
            try
            {
                // A name outside the directory is logged and yields false instead of throwing.
                final File attachmentFile = resolveAttachmentFile(attachmentDirectory, attachmentName);
                // false when the file does not exist or cannot be removed.
                deleted = attachmentFile.delete();
            }
            catch (final IOException e)
            {
                logger.error("Error trying to delete attachment file: " + attachmentName, e);
            }
		}
        return deleted;
    }

    public abstract String getAttachmentFileBase();

}
