/*
 * Merge strings that the user sees, each looked up once by key through Messages.getString when the
 * interface is first used. It extends DiffMessages, so names such as DIFF_STARS and
 * IDENTICAL_FILES are reached through it too.
 */
package com.ibm.rational.clearcase.ucleardiffmerge;

public interface MergeMessages extends DiffMessages {
	public static final String OUTPUT_FILE_EXISTS = Messages
			.getString("MergeMessages.0"); //$NON-NLS-1$
	public static final String FAVOURED_CONTRIB_NOT_BLANK = Messages
			.getString("MergeMessages.1"); //$NON-NLS-1$
	public static final String FAVOURED_CONTRIB_OUT_OF_RANGE = Messages
			.getString("MergeMessages.2"); //$NON-NLS-1$
	public static final String TAKE_CHANGE = Messages
			.getString("MergeMessages.3"); //$NON-NLS-1$
	public static final String TAKE_INSERT = Messages
			.getString("MergeMessages.4"); //$NON-NLS-1$
	public static final String TAKE_DELETE = Messages
			.getString("MergeMessages.5"); //$NON-NLS-1$
	/**
	 * formatRange passes one int to MERGE_ONE_LINE when start equals end, and two ints to
	 * MERGE_N_LINES otherwise; for example, (5, 9) uses MERGE_N_LINES.
	 */
	public static final String MERGE_ONE_LINE = Messages
			.getString("MergeMessages.6"); //$NON-NLS-1$
	public static final String MERGE_N_LINES = Messages
			.getString("MergeMessages.7"); //$NON-NLS-1$
	public static final String MERGE_AUTO = Messages.getString("MergeMessages.8"); //$NON-NLS-1$
	public static final String MERGE_BREAK = Messages
			.getString("MergeMessages.9"); //$NON-NLS-1$
	public static final String MERGE_NO_AUTO = Messages
			.getString("MergeMessages.10"); //$NON-NLS-1$
	public static final String MERGE_ABORT_REQUESTED = Messages
			.getString("MergeMessages.11"); //$NON-NLS-1$
	public static final String MERGE_TAKE_BASE = Messages
			.getString("MergeMessages.12"); //$NON-NLS-1$
	public static final String MERGE_FAILED = Messages
			.getString("MergeMessages.13"); //$NON-NLS-1$
	/**
	 * Each MERGE_WANT_* pattern gets the other contributor's index plus one, so index 1 is shown
	 * as 2.
	 */
	public static final String MERGE_WANT_CHANGED = Messages
			.getString("MergeMessages.14"); //$NON-NLS-1$
	public static final String MERGE_WANT_DELETE = Messages
			.getString("MergeMessages.15"); //$NON-NLS-1$
	public static final String MERGE_WANT_INSERT = Messages
			.getString("MergeMessages.16"); //$NON-NLS-1$
	/**
	 * promptYesNo upper-cases the answer and tests it as a prefix of yes, then no, then abort, so
	 * an answer that is a prefix of two picks the earlier one; end of input counts as IMSG_ABORT.
	 */
	public static final String IMSG_YES = Messages
			.getString("MergeMessages.17"); //$NON-NLS-1$
	public static final String IMSG_NO = Messages
			.getString("MergeMessages.18"); //$NON-NLS-1$
	public static final String IMSG_ABORT = Messages
			.getString("MergeMessages.19"); //$NON-NLS-1$
	/**
	 * Printed when an answer matches none of the three, followed by the three answers separated by
	 * commas.
	 */
	public static final String IMSG_BOGUS_ANSWER_ERROR = Messages
			.getString("MergeMessages.20"); //$NON-NLS-1$

}
