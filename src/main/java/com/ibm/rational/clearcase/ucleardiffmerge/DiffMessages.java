/*
 * Gathers the diff tool's message and format strings into one set of shared constants. Most are
 * read through Messages.getString under keys DiffMessages.0 to DiffMessages.40, each key used
 * once. Java runs those lookups a single time, when the interface is first initialized, so every
 * reader sees the same strings for the rest of the run. The S report and divider constants reuse D
 * strings instead of keys of their own.
 */
package com.ibm.rational.clearcase.ucleardiffmerge;

public interface DiffMessages {

	/**
	 * The constants are listed in key order, so a new message should take the next free key (41)
	 * to keep the keys unique.
	 */
	public static final String WARNING = Messages.getString("DiffMessages.0"); //$NON-NLS-1$
	
	public static final String ERROR = Messages.getString("DiffMessages.1"); //$NON-NLS-1$
	
	public static final String IDENTICAL_FILES = Messages.getString("DiffMessages.2"); //$NON-NLS-1$
	
	public static final String FILE_NOT_FOUND = Messages.getString("DiffMessages.3"); //$NON-NLS-1$
	
	public static final String TOO_FEW_FILES = Messages.getString("DiffMessages.4"); //$NON-NLS-1$
	
	public static final String DIFF_STARS = Messages.getString("DiffMessages.5"); //$NON-NLS-1$
	
	/**
	 * DIFF_DASH and DIFF_SPACE are char literals, not lookups, so the compiler copies them into
	 * the code that reads them. Changing one means recompiling those classes, and reading one does
	 * not initialize the interface or run any lookup.
	 */
	public static final char DIFF_DASH = '-';
	
	public static final char DIFF_SPACE = ' ';
	
	public static final String DIFF_SPACES = Messages.getString("DiffMessages.6"); //$NON-NLS-1$
	
	public static final String DIFF_LEFT_FILE = Messages.getString("DiffMessages.7"); //$NON-NLS-1$
	
	public static final String DIFF_RIGHT_FILE = Messages.getString("DiffMessages.8"); //$NON-NLS-1$
	
	public static final String INTERNAL_ERROR = Messages.getString("DiffMessages.9"); //$NON-NLS-1$
	
	public static final String ARRAY_LIST_EMPTY = Messages.getString("DiffMessages.10"); //$NON-NLS-1$
	
	public static final String NULL_ITERATOR = Messages.getString("DiffMessages.11"); //$NON-NLS-1$
	
	public static final String REPORT_FILE_INFO = Messages.getString("DiffMessages.12"); //$NON-NLS-1$
	
	/**
	 * Change, insert and delete each have D, S and P forms; each P form is split into a 1 and a 2
	 * string under two keys.
	 */
	public static final String formatDChange = Messages.getString("DiffMessages.13"); //$NON-NLS-1$
	
	public static final String formatSChange = Messages.getString("DiffMessages.14"); //$NON-NLS-1$
	
	public static final String formatPChange1 = Messages.getString("DiffMessages.15"); //$NON-NLS-1$
	
	public static final String formatPChange2 = Messages.getString("DiffMessages.16"); //$NON-NLS-1$
	
	public static final String formatDInsert = Messages.getString("DiffMessages.17"); //$NON-NLS-1$
	
	public static final String formatSInsert = Messages.getString("DiffMessages.18"); //$NON-NLS-1$
	
	public static final String formatPInsert1 = Messages.getString("DiffMessages.19"); //$NON-NLS-1$
	
	public static final String formatPInsert2 = Messages.getString("DiffMessages.20"); //$NON-NLS-1$
	
	public static final String formatDDelete = Messages.getString("DiffMessages.21"); //$NON-NLS-1$
	
	public static final String formatSDelete = Messages.getString("DiffMessages.22"); //$NON-NLS-1$
	
	public static final String formatPDelete1 = Messages.getString("DiffMessages.23"); //$NON-NLS-1$

	public static final String formatPDelete2 = Messages.getString("DiffMessages.24"); //$NON-NLS-1$

	/**
	 * Moves have only S and P forms here; there is no D insert-move or delete-move string.
	 */
	public static final String formatSInsertMove = Messages.getString("DiffMessages.25"); //$NON-NLS-1$
	
	public static final String formatPInsertMove1 = Messages.getString("DiffMessages.26"); //$NON-NLS-1$

	public static final String formatPInsertMove2 = Messages.getString("DiffMessages.27"); //$NON-NLS-1$

	public static final String formatSDeleteMove = Messages.getString("DiffMessages.28"); //$NON-NLS-1$
	
	public static final String formatPDeleteMove1 = Messages.getString("DiffMessages.29"); //$NON-NLS-1$

	public static final String formatPDeleteMove2 = Messages.getString("DiffMessages.30"); //$NON-NLS-1$

	public static final String formatReportDividedPLineHeader = Messages.getString("DiffMessages.31"); //$NON-NLS-1$
	
	public static final String formatReportDRight = Messages.getString("DiffMessages.32"); //$NON-NLS-1$
	
	public static final String formatReportDLeft = Messages.getString("DiffMessages.33"); //$NON-NLS-1$
	
	/**
	 * formatReportSRight and formatReportSLeft point to the D strings, so S and D report lines
	 * always share the same text. Giving S its own text means replacing these with new lookups.
	 */
	public static final String formatReportSRight = formatReportDRight;
	
	public static final String formatReportSLeft = formatReportDLeft;
	
	public static final String formatReportPLeftTick = Messages.getString("DiffMessages.34"); //$NON-NLS-1$
	
	public static final String formatReportPLeftOverflow = Messages.getString("DiffMessages.35"); //$NON-NLS-1$
	
	public static final String formatReportPLeft = Messages.getString("DiffMessages.36"); //$NON-NLS-1$
	
	public static final String formatReportPRightOverflow = Messages.getString("DiffMessages.37"); //$NON-NLS-1$
	
	public static final String formatReportPRight = Messages.getString("DiffMessages.38"); //$NON-NLS-1$
	
	public static final String formatDChangeDivider = Messages.getString("DiffMessages.39"); //$NON-NLS-1$
	
	/**
	 * formatSChangeDivider reuses the D divider in the same way.
	 */
	public static final String formatSChangeDivider = formatDChangeDivider;
	
	/**
	 * INVALID_FILE holds the last key, DiffMessages.40.
	 */
	public static final String INVALID_FILE = Messages.getString("DiffMessages.40"); //$NON-NLS-1$
}
