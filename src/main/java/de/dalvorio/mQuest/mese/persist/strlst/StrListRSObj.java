package de.dalvorio.mQuest.mese.persist.strlst;

import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.traffic.persist.ridedata.SLStopObject;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Base class for string list objects.
 */
public abstract class StrListRSObj implements IAclBaseObject {

	protected String strKey;

	/**
	 * Subclass specific externalizing.
	 * @param out The stream for writing.
	 * @throws IOException
	 */
	protected abstract void externalizeObject(DataOutput out)
			throws IOException;
	
	/**
	 * @return	New instance of the concrete string list rs object subclass.
	 */
	public abstract StrListRSObj getNewObj();

	/**
	 * Subclass specific internalizing
	 * @param in The stream for reading.
	 * @throws IOException
	 */
	protected abstract void internalizeObject(DataInput in)
			throws IOException;

	public void externalize(DataOutput out) throws IOException {
		if (out == null)
			throw new IllegalArgumentException("out stream cannot be null");
		// The key always comes first in the stream, and internalize reads it first. Subclass data
		// follows in its own fixed order.
		out.writeUTF(strKey);
 		try{
 			externalizeObject(out);
 		}catch (EOFException e){				
 			// Only end of stream is turned into IllegalStateException. Any other IOException
 			// reaches the caller unchanged.
 			throw new IllegalStateException("corrupt stream content");		
 		}
	}

	public void internalize(DataInput in) throws IOException {
		if (in == null)
			throw new IllegalArgumentException("in stream cannot be null");
		strKey = in.readUTF();
 		try{
			internalizeObject(in);
 		}catch (EOFException e){				
 			throw new IllegalStateException("corrupt stream content");		
 		}
	}

	public String getKey() {
		return strKey;
	}

	public void setKey(String key) {
		strKey = key;
	}
	
	public String toString() {
		return strKey;
	}

	public boolean equals(Object obj) {
		StrListRSObj rso = (StrListRSObj) obj;
		// Identity is the key alone. An argument that is not a StrListRSObj throws
		// ClassCastException, and a null key throws NullPointerException.
		return strKey.equals(rso.getKey());
	}

	public int hashCode() {
		// Key-only hashing matches equals, so objects with equal keys collide in hash collections.
		return strKey.hashCode();
	}

	/**
	 * Determine the acl object class depending of the file extension of the
	 * specified acl filename like "CountryIdRegion.acl".
	 * @param aclId		acl filename
	 * @return		the concrete acl object class for the file extension
	 */
	public static StrListRSObj getAclObjectType(String aclId) {
		// Returns an empty instance to be filled by internalize. ".macl" is matched ignoring case
		// and not at position 0, while ".acl" and ".iacl" are matched case-sensitively.
		StrListRSObj aclObjType = null;
		// check if obvious file extension is ".macl"
		if (aclId.toLowerCase().indexOf(".macl") > 0) {
			// its an multi column acl object
			aclObjType = new SLMultiColumnObject();
		}
		else {
			// get the file extensions
			int extIdx = aclId.indexOf(".acl");
			// if no normal file extension, take the part before ".iacl" and
			// check if its a special filename
			if (extIdx < 0) {
				// A name with neither ".acl" nor ".iacl" is compared whole.
				extIdx = aclId.indexOf(".iacl");
				String s = extIdx < 0 ? aclId : aclId.substring(0, extIdx);
				// check if its a special filename
				if (s.equals("RideIdRideNameRouteId")) {
					// Only these three exact base names map to ride data types. Any other ".iacl"
					// name falls through to the string types below.
					aclObjType = new SLRideObject();
				} else if (s
						.equals("RouteIdStopIdxStopId")) {
					aclObjType = new SLRouteObject();
				} else if (s.equals("StopIdStopName")) {
					aclObjType = new SLStopObject();
				}
			} else
				aclId.substring(0, extIdx);
			// useCustPrio is always false here, so the choice rests only on
			// MQuestConfiguration.use_acl_priority.
			boolean useCustPrio = false; // reset
			if (aclObjType == null) {
				// determine if prio 
				if (!MQuestConfiguration.use_acl_priority && !useCustPrio) {
				    aclObjType = new StrListStringRSObj();
				}
				else
				    aclObjType = new StrListStringPrioRSObj();
			}
		}
		return aclObjType;
	}
}
