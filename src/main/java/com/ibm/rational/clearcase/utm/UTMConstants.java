package com.ibm.rational.clearcase.utm;

/**
 * This interface contains constants used within Text Merge 
 */
public interface UTMConstants
{
	public static enum MODE { TEXT, BINARY};
	public static enum ReadType {FILE_READ, CONTAINER_READ};
	public static enum MERGETYPE { UNCHANGED, AUTOMATIC, UNRESOLVED, NONE};
	public static enum DIFFTYPE { UNCHANGED, CHANGED, INSERT, DELETE,
								INSERT_MOVE, DELETE_MOVE, PADDING, NONE};
	public static enum UTF8ContribBomStatus {UTF8_BOM_NONE, UTF8_BOM_SOME, UTF8_BOM_ALL};
	
	/**
	 * ANNOTATE, ANNOTATE_ANC and ANNOTATE_ALL each take their own bit (1, 2, 4), so they can be
	 * ORed together; DEFAULT (0) sets none.
	 */
	public static final int DEFAULT = 0;
	public static final int ANNOTATE = 1;
	public static final int ANNOTATE_ANC = 2;
	public static final int ANNOTATE_ALL = 4;

	public static final String ANNOTATE_INCLUDED = "I";
	public static final String ANNOTATE_DELETED = "D";
	public static final String ANNOTATE_UNRELATED = "U";

	public static final int MGR_OK = 0;
	public static final int MGR_FAILED = 1;
	public static final int MGR_FAILED_NO_PRED_CONT = 2;
	public static final int MGR_OK_FILES_IDENTICAL = 3;
	public static final int MGR_OK_FILES_NOT_IDENTICAL = 4;

	/**
	 * Values 101 to 104 are reused by the store, construct and delete groups, so compare a code
	 * only against constants from the same group.
	 */
	public static final int MGR_STORE_KEEP_NEITHER = 101;
	public static final int MGR_STORE_KEEP_JUST_OLD = 102;
	public static final int MGR_STORE_KEEP_JUST_NEW = 103;
	public static final int MGR_STORE_KEEP_BOTH = 104;
	/**
	 * 128 lies above the 101 to 104 range and shares no bit with any of those values.
	 */
	public static final int MGR_STORE_FILES_ARE_IDENT = 128;

	public static final int MGR_CONSTRUCT_USE_SRC_CONTAINER = 101;
	public static final int MGR_CONSTRUCT_USE_NEW_FILE = 102;

	public static final int MGR_DELETE_KEEP_NEITHER = 101;
	public static final int MGR_DELETE_KEEP_JUST_OLD = 102;
	public static final int MGR_DELETE_KEEP_JUST_NEW = 103;

	public static final int MGR_INFO_NO_INFO = 101;

	public static final int MGR_COMPARE_NODIFFS = 0;
	public static final int MGR_COMPARE_DIFF_OR_ERROR = 1;

	public static final int MGR_MERGE_OK = 0;
	public static final int MGR_MERGE_ABORT = 1;
	
	public static final int MAX_FILES = 32;
	public static final int INITIAL_HASHTABLE_SIZE = 2048;
	
	public static final int  BASE_FILE_NO = 0;
	public static final int  CLOSEST_ALLOWED_BACKWARD_SCAN	= 512;
	
	/**
	 * -2 differs from BOF_REACHED (-1) and from any non-negative offset.
	 */
	static final int UNINITIALISED_OFFSET = -2;

	/**
	 * Each size is 8000 plus four units of growing width: 8000+4×1, 8000+4×2 and 8000+4×4.
	 */
	static final int MAX_CONTAINER_UTF8_LINE_SIZE = 8004;		// maximum line size for UTF-8 containers
	static final int MAX_CONTAINER_UTF16_LINE_SIZE = 8008;		// maximum line size for UTF-16 containers
	static final int MAX_CONTAINER_UTF32_LINE_SIZE = 8016;		// maximum line size for UTF-32 containers
	static final int MAX_FILE_LINE_SIZE = 8000;                 // initial line size for files
	/**
	 * A file line buffer starts at 8000 and grows in steps of 8000, so 8000, 16000, 24000 and then
	 * the 32000 limit after three resizes.
	 */
	static final int FILE_LINE_RESIZE_STEP = 8000;              // Resize array by this much when a line exceeds the current size
	static final int FILE_LINE_SIZE_LIMIT = 32000;              // Hard coded limit for a resizable line
	static final char SPACE_CHAR = ' ';

	static final int NO_LNNO = -1;
	static final int AMBIGUOUS_LNNO = -2;
	static final int MAX_DIST_FROM_LAST_MATCH = 50;
	
	static final String ATRIA_READ_ONLY_MODE = "r";
	static final int BOF_REACHED = -1;
	/**
	 * -1024 lies well below the small negative markers used elsewhere, so it cannot be confused
	 * with them.
	 */
	static final long UNINITIALISED_LONG_VALUE = -1024L;
	static final int UNINITIALISED_INT_VALUE = -1024;
	/**
	 * 131072 = 128 × 1024.
	 */
	static final int MAX_LINE_MAPPINGS = 131072; // comparing only upto 128K lines
	static final int SHORT_MOVE_SIZE = 24;
	static final int LONG_MOVE_SIZE  = 48;
	static final int MAX_BLOCKS_TO_SCAN = 3;
	/**
	 * 6 × 1024 × 1024 = 6,291,456.
	 */
	static final int BUFFER_SIZE = 6 * 1024 * 1024;
	// for supporting multi-byte character encoding like UTF_16 and UTF_32
	//ILLEGAL_CHARACTER is used internally to signify that reader need not perform any operation for illegal character
	static final int ILLEGAL_CHARACTER = 0xFFFD;
	/**
	 * All the BOM constants hold the same value, U+FEFF, so comparing against any one of them
	 * gives the same result.
	 */
	static final int UNICODE_BOM = 0xFEFF;
	static final int BOM_16LE = 0xFEFF;
	static final int BOM_16BE = 0xFEFF;
	static final int BOM_32LE = 0x0000FEFF;
	static final int BOM_32BE = 0x0000FEFF;
	/**
	 * 0x7FFFFFFF is Integer.MAX_VALUE (2147483647), held as a long.
	 */
	static final long COPY_ALL_LINES = 0x7FFFFFFFL;
	static final char NEW_LINE = '\n';
	static final String MGR_OP_CREATE_VERSION = "create_version";
}
