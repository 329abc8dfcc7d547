/*
 * Copies files from one directory to another, signalling failure with FileCopyMasterIOException,
 * and compares two files.
 */
package de.dalvorio.core.io;

import java.io.File;

public interface FileCopyMasterInterface
{
	public void copyFiles(File inFromDirectory, File destStorageSystemDirectory) throws FileCopyMasterIOException;
	public boolean match(File source, File destination);
}
