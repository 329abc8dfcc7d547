package de.dalvorio.mQuest.mese.persist.strlst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Class which maps to one record of an ACL file. Stores the primary key of an
 * acl file (e.g. Language of RegLang.acl) and the corresponding value (e.g.
 * Language name of RegLang.acl).
 * 
 */
public class StrListStringRSObj extends StrListRSObj implements IAclValueObject {

	/**
	 * Used only by the parsing constructors. Changing it later does not re-split an existing key
	 * and value.
	 */
	protected char delim = ';';

	protected String value;
	
	public StrListStringRSObj() {}
	
	/**
	 * Splits at the first delimiter only, so "a;b;c" gives key "a" and value "b;c". Without a
	 * delimiter, key and value are the same string.
	 */
	public StrListStringRSObj(String keyDelimValue) {
		if (keyDelimValue != null) {
			int idx = keyDelimValue.indexOf(delim);
			if (idx > -1) {
				strKey = keyDelimValue.substring(0, idx);
				value = keyDelimValue.substring(idx + 1, keyDelimValue.length());
			} else {
				strKey = keyDelimValue;
				// set value from the key
				value = keyDelimValue;
			}
		} else {
			strKey = null;
			value = null;
		}
	}

	public StrListStringRSObj(String key, String value) {
		this.strKey = key;
		this.value = value;
	}

	public String getString() {
		return value;
	}

	public void setString(String value) {
		this.value = value;
	}

	public StrListRSObj getNewObj() {
		return new StrListStringRSObj();
	}

	protected void externalizeObject(DataOutput out) throws IOException {
		out.writeUTF(value);
	}

	protected void internalizeObject(DataInput in) throws IOException {
		value = in.readUTF();
	}
	
	public char getDELIM() {
		return delim;
	}

	public void setDELIM(char delim) {
		this.delim = delim;
	}
	
	public int getType() {
		// 101 identifies plain key/value objects, distinct from the 102 of SLMultiColumnObject.
		return 101;
	}
	
	public String col1() {
		return strKey;
	}
	public String col2() {
		return value;
	}
}
