/*
 * Contract for objects that write themselves to a DataOutput, read themselves back from a
 * DataInput, and report a type code.
 */
package de.dalvorio.mQuest.vectorimage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface IStoreable {

	final static short TYPE_VECTOR_IMAGE_LINE=0;
	
	void internalizeObject(DataInput input) throws IOException;

	void externalizeObject(DataOutput output) throws IOException;

	public short getType();

}
