package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.mese.types.IMQuestClientSyncTypes;

import java.util.Vector;

/**
 * Collects SyncLogEntry objects in insertion order. The success type and current sync type are
 * stored alongside the entries and do not depend on them, except through applySyncType.
 */
public class SyncLog implements IMQuestClientSyncTypes {
	private String serverMessage;
	/**
	 * Holds only SyncLogEntry objects, because addSyncLogEntry is the only writer. toString casts
	 * every element back to that type.
	 */
	private Vector entries = new Vector();
	private int succesType = SYNC_LOG_TYPE_SUCCESSFUL;
	private String currentSyncType = null;
	
	/**
	 * sets the success type of the sync.
	 */
	public void setSuccesType(int succesType){
		this.succesType = succesType;
	}
	
	/**
	 * @return Returns the success type of the sync.
	 */
	public int getSuccesType(){
		return this.succesType;
	}
	
	/**
	 * sets the success type to 1 if the SyncLog contains entries, otherwise to 2.
	 */
	public void applySyncType(){
		// Reads the entry count at call time, so call it after all entries have been added.
		if (size() > 0) setSuccesType(SYNC_LOG_TYPE_PARITAL_SUCCESSFUL);
		else setSuccesType(SYNC_LOG_TYPE_NON_SUCCESSFUL);
	}
	
	/**
	 * specifies in which kind of sync currently the application is.
	 * @param currentSyncType is a String containing the name of the sync type.
	 */
	public void setCurrentSyncType(String currentSyncType){
		this.currentSyncType = currentSyncType;
	}
	
	/**
	 * @return Returns a String containing the name of the syncType, stored in setCurrentSyncType before.
	 */
	public String getCurrentSyncType(){
		return this.currentSyncType;
	}
	
	/**
	 * convert the entries of the SyncLog vector to a String. The entries are separated by an empty line.
	 * @return a String containing every entry of the vector.
     */
	public String toString() {
		StringBuffer mes = new StringBuffer();

		if (entries.size() > 0) {
			for (int i = 0; i < entries.size(); i++) {
				SyncLogEntry entry = (SyncLogEntry) entries.elementAt(i);
				// The separator goes only between entries. Two entries give "a\n\nb", and an empty
				// log gives an empty string.
				if (i != 0)
					mes.append("\n\n");
				mes.append(entry.toString());
			}
		}

		return mes.toString();
	}

	public int size() {
		return entries.size();
	}

	public void addSyncLogEntry(SyncLogEntry syncLogEntry) {
		entries.addElement(syncLogEntry);
	}

	public String getServerMessage() {
		return this.serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}
}
