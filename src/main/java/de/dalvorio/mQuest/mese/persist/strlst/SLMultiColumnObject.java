package de.dalvorio.mQuest.mese.persist.strlst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Class which represents a multi column acl object 
 */
public class SLMultiColumnObject extends StrListRSObj implements IAclMultiValueObject {
	
	private String[] columns;
	private int valueIdxOfColumns;
	
	/**
	 * C'tor
	 */
	public SLMultiColumnObject() {
	}
	
	/**
	 * C'tor
	 * 
	 * @param columns	String array columns without any delimiter
	 * @param keyIdxOfColumns			index of the column which is the key
	 * @param valueIdxOfColumns			index of the column which is the value
	 */
	public SLMultiColumnObject(String[] columns, int keyIdxOfColumns, int valueIdxOfColumns) {
		if (columns == null || columns.length < 1) {
			throw new IllegalArgumentException("A multi column object must not be null and the size of the array must be greater than zero");
		}
		else if (keyIdxOfColumns < 0 || columns.length <= keyIdxOfColumns || valueIdxOfColumns < 0 || columns.length <= valueIdxOfColumns) {
			throw new IllegalArgumentException("A multi column object index must be between zero and (array.length - 1)");
		}
		// The array is kept by reference, not copied. The key is read from it only here, so later
		// changes to the array or to the key index do not update strKey.
		this.columns = columns;
		this.strKey = columns[keyIdxOfColumns];
		this.valueIdxOfColumns = valueIdxOfColumns;
	}

	public StrListRSObj getNewObj() {
		return new SLMultiColumnObject();
	}

	protected void externalizeObject(DataOutput out) throws IOException {
		// Written in the order value index, column count, then each column, after the key the base
		// class writes. internalizeObject must read in the same order.
		out.writeInt(this.valueIdxOfColumns);
		out.writeShort(this.columns.length);
		for (int i=0;i<columns.length;i++) {
			out.writeUTF(this.columns[i]);
		}
	}

	protected void internalizeObject(DataInput in) throws IOException {
		this.valueIdxOfColumns = in.readInt();
		// The count comes back as a signed short, so more than 32767 columns cannot round-trip.
		short colSize = in.readShort();
		columns = new String[colSize];
		for (int i=0;i<colSize;i++) {
			this.columns[i] = in.readUTF();
		}
	}

	public String[] getColumns() {
		return columns;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}

	/**
	 * @return Returns the valueIdxOfColumns.
	 */
	public int getValueIdxOfColumns() {
		return valueIdxOfColumns;
	}

	/**
	 * @param valueIdxOfColumns The valueIdxOfColumns to set.
	 */
	public void setValueIdxOfColumns(int valueIdxOfColumns) {
		this.valueIdxOfColumns = valueIdxOfColumns;
	}
	
	/**
	 * @return	the value of the object
	 */
	public String getValue() {
		// The value index is not range-checked after construction. An index set or read in beyond
		// the columns makes this throw ArrayIndexOutOfBoundsException.
		return columns[this.valueIdxOfColumns];
	}
	
	public int getType() {
		// 102 identifies multi column objects, distinct from the 101 of StrListStringRSObj.
		return 102;
	}
	
	/**
	 * Each colN accessor throws ArrayIndexOutOfBoundsException when the object has fewer than N
	 * columns.
	 */
	public String col1() {
		return columns[0];
	}
	public String col2() {
		return columns[1];
	}
	public String col3() {
		return columns[2];
	}
	public String col4() {
		return columns[3];
	}
	public String col5() {
		return columns[4];
	}
	public String col6() {
		return columns[5];
	}
	public String col7() {
		return columns[6];
	}
	public String col8() {
		return columns[7];
	}
	public String col9() {
		return columns[8];
	}
}
