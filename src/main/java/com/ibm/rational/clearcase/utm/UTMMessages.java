/*
 * Message texts for UTMException, shared across the package. For example, Session throws
 * NULL_ARGUMENT, ENCODING_MISMATCH and UNSUPPORTED_ENCODING when it checks its constructor and
 * checkReadability arguments.
 */
package com.ibm.rational.clearcase.utm;

//***************************************************************************
// UTMMessages Constants Interface
//***************************************************************************
public interface UTMMessages {

	// exception message strings.
	public static final String NOT_A_REGULAR_FILE = "Not a regular file.";
	public static final String BAD_FILE_NAME = "Invalid file name.";
	/**
	 * Session's constructors and checkReadability throw this when a names, encodings or editions
	 * argument is null, and the five-argument constructor also throws it when a single encoding
	 * entry is null.
	 */
	public static final String NULL_ARGUMENT = "Null Argument passed";
	public static final String TOKEN_MISMATCH = "Number of tokens did not match";
	public static final String UNSUPPORTED_FORMAT = "Format not supported";
	public static final String MALFORMED_DATA = "Malformed Data";
	public static final String ILLEGAL_VALUE = "Value was not expected";
	public static final String MATCH_HEAD_TAIL_DIFFERENT = "Files are identical front to back but not identical back to front";
	public static final String INVALID_INDEX = "Invalid Index value passed.";
	public static final String INCONSISTENT_FILEDATA = "File data is not fully initialized.";
	public static final String INVALID_OFFSET = "Invalid file offset supplied.";
	public static final String INVALID_DIFF_KIND = "Invalid diff kind found.";
	public static final String ENGINE_NOT_INITIALISED = "Diff Engine not initialised.";
	public static final String CANNOT_DELETE_ACTIVE_BRANCH = "Cannot delete an active branch";

	/**
	 * These last two are not fixed literals: Messages.getString looks them up by key when the
	 * interface is initialised.
	 */
	public static final String ENCODING_MISMATCH = Messages.getString("MSG_ENCODING_MISMATCH");
	/**
	 * Session uses this as a String.format pattern, with the rejected encoding name as its
	 * argument.
	 */
	public static final String UNSUPPORTED_ENCODING = Messages.getString("MSG_UNSUPPORTED_ENCODING");
}
