package de.dalvorio.mQuest.mese.persist.strlst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Class which maps to one record of an ACL file. Stores the primary key of an
 * acl file (e.g. Language of RegLang.acl) and the corresponding value (e.g.
 * Language name of RegLang.acl) and the priority of value. Use the getPriority 
 * method if you want to implement a sort algorithm.
 * 
 */
public class StrListStringPrioRSObj extends StrListStringRSObj implements IAclPrioValueObject {
	
	private int priority;
	
	public StrListStringPrioRSObj() {}
	
	/**
	 * Parses "key;value;priority". For example "DE;German;3" gives key DE, value German, priority
	 * 3, and "DE;;3" gives value DE. Priority defaults to 1 when it is missing.
	 */
	public StrListStringPrioRSObj(String keyDelimValue) {
		if (keyDelimValue != null) {
			// The superclass field initializer has already set delim to ';' before this runs, so
			// setDELIM cannot affect this parsing.
			int idx = keyDelimValue.indexOf(delim);
			if (idx > -1) {
				strKey = keyDelimValue.substring(0, idx);

				String strRest = keyDelimValue.substring(idx + 1, keyDelimValue.length());
				idx = strRest.indexOf(delim);
				if (idx > -1) {
					value = strRest.substring(0, idx);
					
					// In some ACL files the there is no value set - so take the key.
					if ("".equals(value)) {
						value = strKey;
					}
					
					// Everything after the second delimiter is parsed as the priority. So
					// "DE;German;3;x" fails to parse and falls back to 1.
					idx+=1;
					try {
						// parse the priority
						String strPrio = strRest.substring(idx, strRest.length());
						priority = Integer.parseInt(strPrio);
					}
					catch (NumberFormatException ne) {
						// set the default priority
						priority = 1;
					}
				}
				else {
					// set value from the rest of the line
					value = strRest;
					// set the default priority
					priority = 1;
				}
			}
			else {
				strKey = keyDelimValue;
				// set value from the key
				value = keyDelimValue;
				// set the default priority
				priority = 1;
			}
		} else {
			strKey = null;
			value = null;
			// set the default priority
			priority = 1;
		}
	}
	
	/**
	 * @return Returns the priority.
	 */
	public int getPriority() {
		return priority;
	}
	
	public StrListRSObj getNewObj() {
		return new StrListStringPrioRSObj();
	}

	protected void externalizeObject(DataOutput out) throws IOException {
		// Value comes before priority, and internalizeObject reads them in the same order.
		out.writeUTF(value);
		out.writeInt(priority);
	}

	protected void internalizeObject(DataInput in) throws IOException {
		value = in.readUTF();
		priority = in.readInt();
	}
}
