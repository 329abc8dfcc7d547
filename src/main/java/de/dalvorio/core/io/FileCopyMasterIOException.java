/*
 * Checked exception that carries a numeric error code for copy failures. The constructor keeps a
 * code only if it appears in ALL_CODES and stores NOT_CLASSIFIED_ERROR for any other value, so
 * getCode always returns one of the declared constants.
 */
package de.dalvorio.core.io;

public class FileCopyMasterIOException extends Exception 
{

	public static final int PATH_NOT_FOUND = 3;

	public static final int DEST_IS_LOCKED = 19;

	public static final int REMOVED_CARD_DURING_COPY_PROCESS = 4319;

	public static final int REMOVED_CARD_DURING_COPY_PROCESS2 = 1617;

	public static final int CANNOT_CREATE_DEST_DIR = 101;
	public static final int DEST_NOT_ENOUGH_SPACE_LEFT = 112;
	public static final int SRC_DOES_NOT_EXIST = 103;
	public static final int CANNOT_CREATE_DEST_FILE = 104;
	public static final int CANNOT_ROLLBACK_ACTION_ON_ERROR = 105;
	public static final int ERROR_DURING_NATIVE_COPY = 107;
	public static final int DEST_DOES_NOT_EXIST = 108;
	public static final int ERROR_DURING_CREATING_ZIP_FILE = 113;
	public static final int CANNOT_DELETE_COPY_DIR = 114;
	public static final int NOT_CLASSIFIED_ERROR = 99999;

	/**
	 * Whitelist scanned by the constructor: a new constant must also be added here, or it is
	 * reported as NOT_CLASSIFIED_ERROR. The order of the entries does not matter.
	 */
	public static final int ALL_CODES[] =
	{
		CANNOT_CREATE_DEST_DIR,       //101
		DEST_NOT_ENOUGH_SPACE_LEFT,   //112
		SRC_DOES_NOT_EXIST,           //103
		CANNOT_CREATE_DEST_FILE,      //104
		CANNOT_ROLLBACK_ACTION_ON_ERROR, //105
		DEST_IS_LOCKED,               //19
		ERROR_DURING_NATIVE_COPY,     //107
		DEST_DOES_NOT_EXIST,          //108
		NOT_CLASSIFIED_ERROR,
		REMOVED_CARD_DURING_COPY_PROCESS,
		REMOVED_CARD_DURING_COPY_PROCESS2,
		PATH_NOT_FOUND,               //3
		ERROR_DURING_CREATING_ZIP_FILE, //113
		CANNOT_DELETE_COPY_DIR,       //114
	};

	private int code = -1;

	/**
	 * Linear search over ALL_CODES: for example, 112 is stored unchanged, while 42 becomes 99999.
	 * super() leaves the message null.
	 */
	public FileCopyMasterIOException(int _code)
	{
		super();

		boolean codeFound = false;
		for (int i = 0; i < ALL_CODES.length; i++)
		{
			if (_code == ALL_CODES[i])
			{
				codeFound = true;
				break;
			}
		}

		if (codeFound == true)
		{
			this.code = _code;
		}
		else
		{
			code = NOT_CLASSIFIED_ERROR;
		}
	}

	public int getCode()
	{
		return this.code;
	}

}
