/*
 * Holds the constants shared by the diff and merge command: enums for message type and reporting
 * style, numeric limits, exit codes, and the option names that ClearDiffMerge registers with the
 * commons CLI parser and then checks on the parsed command line. Each option string is read
 * through Messages.getString when the interface is initialized.
 */
package com.ibm.rational.clearcase.ucleardiffmerge;

public interface DiffConstants {

	public static enum MessageType {
		MSG_OK, MSG_ERROR, MSG_WARNING
	}

	public static enum ReportingStyle {
		DIFF_STYLE, SERIAL_STYLE, SIDE_BY_SIDE_STYLE
	}

	public static final int DEFAULT_NUM_COLUMNS = 80;

	// Return values
	public static final int NO_DIFFS = 0x0;
	public static final int DIFFS_FOUND = 0x1;
	/**
	 * This has the same value, 1, as DIFFS_FOUND, so the exit status alone cannot tell found
	 * differences from a failed compare. main exits with it after any reported error.
	 */
	public static final int COMPARE_FAILED = DIFFS_FOUND;

	public static final int DIFF_REPORT_MIN_SIDE_WIDTH = 38;
	public static final int DIFF_REPORT_MAX_SIDE_WIDTH = 128;

	// default strings
	public static final String DIVIDED_LINE_HEADER = Messages.getString("DiffConstants.0");
	/**
	 * Giving this option is what selects a merge over a diff. Without it, the base and
	 * favoured-contributor options are rejected as unrecognized.
	 */
	public static final String OPTION_OUT = Messages.getString("DiffConstants.1");
	/**
	 * When a base is given, a single file argument is accepted; otherwise at least two files are
	 * required.
	 */
	public static final String OPTION_BASE = Messages.getString("DiffConstants.2");
	public static final String OPTION_LONG_BASE = Messages.getString("DiffConstants.3");

	// optional arguments
	public static final String OPTION_QUERY = Messages.getString("DiffConstants.4");
	public static final String OPTION_LONG_QUERY = Messages.getString("DiffConstants.5");
	public static final String OPTION_QALL = Messages.getString("DiffConstants.6");
	public static final String OPTION_LONG_QALL = Messages.getString("DiffConstants.7");
	public static final String OPTION_QNTRIVIAL = Messages.getString("DiffConstants.8");
	public static final String OPTION_LONG_QNTRIVIAL = Messages.getString("DiffConstants.9");

	public static final String OPTION_ABORT = Messages.getString("DiffConstants.10");
	public static final String OPTION_LONG_ABORT = Messages.getString("DiffConstants.11");

	public static final String OPTION_DIFF_FORMAT = Messages.getString("DiffConstants.12");
	/**
	 * Must be at least four characters long, because the pre-parse step takes its first four
	 * characters to recognize an abbreviated spelling.
	 */
	public static final String OPTION_LONG_DIFF_FORMAT = Messages.getString("DiffConstants.13");

	public static final String OPTION_SERIAL_FORMAT = Messages.getString("DiffConstants.14");
	/**
	 * Must be at least six characters long, because the pre-parse step takes its first six
	 * characters to recognize an abbreviated spelling.
	 */
	public static final String OPTION_LONG_SERIAL_FORMAT = Messages.getString("DiffConstants.15");

	public static final String OPTION_COLUMNS = Messages.getString("DiffConstants.16");
	public static final String OPTION_LONG_COLUMNS = Messages.getString("DiffConstants.17");

	// Output presentation arguments
	public static final String OPTION_HEADERS_ONLY = Messages.getString("DiffConstants.18");
	public static final String OPTION_LONG_HEADERS_ONLY = Messages.getString("DiffConstants.19");

	public static final String OPTION_QUIET = Messages.getString("DiffConstants.20");
	public static final String OPTION_LONG_QUIET = Messages.getString("DiffConstants.21");

	public static final String OPTION_STATUS_ONLY = Messages.getString("DiffConstants.22");
	public static final String OPTION_LONG_STATUS_ONLY = Messages.getString("DiffConstants.23");

	public static final String OPTION_BLANK_IGNORE = Messages.getString("DiffConstants.24");
	public static final String OPTION_LONG_BLANK_IGNORE = Messages.getString("DiffConstants.25");

	/**
	 * Its value must parse as an integer, and the option is accepted only together with
	 * OPTION_OUT.
	 */
	public static final String OPTION_FAVOR_CONTRIB = Messages.getString("DiffConstants.26");
	public static final String OPTION_LONG_FAVOR_CONTRIB = Messages.getString("DiffConstants.27");

	/**
	 * Its value is passed to DiffDisplay or MergeDriver and is null when the option is absent.
	 */
	public static final String ENCODING_TYPE = Messages.getString("DiffConstants.28");
	/**
	 * Never registered with the parser. Before parsing, every occurrence and the value after it
	 * are removed and kept, in order, as display names. A trailing occurrence with no value is an
	 * error.
	 */
	public static final String OPTION_FNAME = Messages.getString("DiffConstants.29");

	public static final String OPTION_IGNORE_ENCODING_ERROR = Messages.getString("DiffConstants.30");
	public static final String OPTION_LONG_IGNORE_ENCODING_ERROR = Messages.getString("DiffConstants.31");

}
