package com.ibm.rational.clearcase.ucleardiffmerge;

/**
 * Constants for Merge
 * 
 *
 */
public interface MergeConstants extends DiffConstants {

	// ---------------------- Return codes ----------------------------- //
	/** Merge successful */
	public static final int OK_MERGE = 0;
	/** Abort merge */
	public static final int IMSG_ABORT = 1;
	/** Prompt to interact with user */
	public static final int MSG_PROCEED = 2;
	/** Answer yes to merge prompt */
	public static final int IMSG_YES = 4;
	/** Answer no to merge prompt */
	public static final int IMSG_NO = 8;
	
	// -------------------- Query modes enumerators -------------------- //
	enum QueryMode {
		/** Query User only when needed */
		QUERY_NEEDED,
		/** Query User only for insert,delete,or change blocks */
		QUERY_CONTRIB,
		/** Query User always */
		QUERY_ALWAYS,
		/** Query User for changed blocks */
		QUERY_NTRIVIAL,
		/** Abort merge without user interaction */
		QUERY_ABORT
	}

}
