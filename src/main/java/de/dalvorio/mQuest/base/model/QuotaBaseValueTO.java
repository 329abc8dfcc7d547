package de.dalvorio.mQuest.base.model;

import java.io.Serializable;

/**
 * This object is a simple container for a quota baseValue private attributes.
 */
public class QuotaBaseValueTO implements Serializable {

	/**
     * Used for distributed computing.
     */
    private static final long serialVersionUID = 1L;
	/**
	 * Both fields stay at their defaults, a null name and a base value of 0, until the setters are
	 * called.
	 */
	private String quotaVarname;
	private int quotaBaseValue;

	/**
	 * Set the quotaVarName
	 */
	public void setQuotaVarname ( String _quotaVarName )
	{
		this.quotaVarname= _quotaVarName;
	}
	
	/**
     * Get the quotaVarName
	 * @return The quotaVarTo VarName 
	 */
	public String getQuotaVarname()
	{
		return quotaVarname;
	}
	
	public void setQuotaBaseValue ( int _quotaBaseValue )
	{
		this.quotaBaseValue= _quotaBaseValue;
	}
	
	public int getQuotaBaseValue()
	{
		return quotaBaseValue;
	}

}
