package de.dalvorio.mQuest.base.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This object is a simple container for a questionnaire id, name and the
 * last published date.
 */
public class QuestionnaireTransferObject implements Serializable
{
    /**
     * Used for distributed computing.
     */
    private static final long serialVersionUID = 1L;

    /** The questionnaires core data. */
	private List attachmentMetaData;
	private int persistId;
	private String name;
    private int version;
	private Date lastPublished;

    /**
     * Constructor. Builds a new transfer object without the list
     * containing the attachment meta data objects.
     * @param _persistId The questionnaires persistence id.
     * @param _name The questionnaires name.
     * @param _version The questionnaires version number.
     * @param _lastPublished The questionnaires last published date.
     */
	public QuestionnaireTransferObject ( int _persistId,
                                         String _name,
                                         int _version,
                                         Date _lastPublished )
	{
        // The attachment list is not set here and stays null until setAttachmentMetaData is
        // called, so callers of getAttachmentMetaData must handle null.
        this.persistId = _persistId;
		this.name = _name;
        this.version = _version;
		this.lastPublished = _lastPublished;
	}

	/**
     * Get the questionnaires persistence id.
	 * @return The questionnaires persistence id.
	 */
	public int getPersistId()
	{
		return this.persistId;
	}

	/**
     * Get the questionnaires name.
	 * @return The questionnaires name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
     * Get the questionnaires version number.
	 * @return The questionnaires version number.
	 */
	public int getVersion()
	{
		return this.version;
	}

	/**
     * Get the questionnaires last published date.
     * If the date has not been set yet, <code>null</code>
     * is returned.
     * @return The questionnaires last published date.
	 */
	public Date getLastPublished()
	{
		// Returns the stored Date instance itself; changing it through the returned reference
		// changes this object too.
		return this.lastPublished;
	}

    /**
     * Get the questionnaire name and version.
     * @return "Questionnaire Name - Version Version".
     */
    @Override
    public String toString()
    {
        // Example: name "Survey" and version 3 give "Survey - Version 3"; a null name appears as
        // "null - Version 3".
        return this.getName() + " - Version " + this.getVersion();
    }

    /**
     * Retrieve the list containing the attachment meta data
     * objects.
     * @return The list containing the attachment meta data
     *         objects.
     */
    public List getAttachmentMetaData()
    {
        // The list is returned as stored, not copied, so changes made by the caller are visible
        // here.
        return this.attachmentMetaData;
    }

    /**
     * Set the list containing the attachment meta data
     * objects.
     * @param _attachmentMetaData The list to set.
     */
	public void setAttachmentMetaData ( List _attachmentMetaData )
	{
        this.attachmentMetaData = _attachmentMetaData;
	}
}
