package com.ibm.rational.clearcase.ucleardiffmerge;

/**
 * Command line options for UCMEDiff
 * 
 */
public class DiffOptions {

	/**
	 * Option flags, indicating whether command line options have been set
	 */
	protected boolean tiny;

	protected boolean window;

	/**
	 * When both diffFormat and serialFormat are set, DiffDisplay uses diff format.
	 */
	protected boolean diffFormat;

	protected boolean serialFormat;

	protected boolean columnsPassed;

	protected boolean headersOnly;

	protected boolean quiet;

	/**
	 * With statusOnly set, no report is printed and the result comes only from DiffDisplay's
	 * return value.
	 */
	protected boolean statusOnly;

	protected boolean blankIgnore;

	protected boolean fnamePassed;

	protected boolean ignoreEncodingError;

	/**
	 * Names shown in report headers in place of the file paths, one per file in the same order.
	 * They are read only when fnamePassed is set.
	 */
	protected String[] fnameArgs;

	// Number of columns in the report
	protected int numColumns;

	/**
	 * Constructor
	 */
	DiffOptions() {
		
		tiny = false;

		window = false;
		diffFormat = false;
		serialFormat = false;

		columnsPassed = false;
		headersOnly = false;
		quiet = false;
		statusOnly = false;
		blankIgnore = false;
		fnamePassed = false;
		fnameArgs = null;
		// 80 columns yield a side width of (80 - 4) / 2 = 38 in DiffDisplay, exactly its minimum.
		numColumns = DiffConstants.DEFAULT_NUM_COLUMNS;
	}

	/**
	 * 
	 * @return boolean tiny
	 */
	boolean isTiny() {
		return tiny;
	}

	/**
	 * 
	 * @param tiny
	 */
	void setTiny(boolean tiny) {
		this.tiny = tiny;
	}
	
	
	/**
	 * 
	 * @return boolean window
	 */
	boolean isWindow() {
		return window;
	}

	/**
	 * 
	 * @param window
	 */
	void setWindow(boolean window) {
		this.window = window;
	}

	/**
	 * 
	 * @return boolean diffFormat
	 */
	boolean isDiffFormat() {
		return diffFormat;
	}

	/**
	 * 
	 * @param diffFormat
	 */
	void setDiffFormat(boolean diffFormat) {
		this.diffFormat = diffFormat;
	}

	/**
	 * 
	 * @return boolean serialFormat
	 */
	boolean isSerialFormat() {
		return serialFormat;
	}

	/**
	 * 
	 * @param serialFormat
	 */
	void setSerialFormat(boolean serialFormat) {
		this.serialFormat = serialFormat;
	}

	/**
	 * 
	 * @return boolean columnsPassed
	 */
	boolean isColumnsPassed() {
		return columnsPassed;
	}

	/**
	 * 
	 * @param columnsPassed
	 */
	void setColumnsPassed(boolean columnsPassed) {
		this.columnsPassed = columnsPassed;
	}

	/**
	 * 
	 * @return boolean headersOnly
	 */
	boolean isHeadersOnly() {
		return headersOnly;
	}

	/**
	 * 
	 * @param headersOnly
	 */
	void setHeadersOnly(boolean headersOnly) {
		this.headersOnly = headersOnly;
	}

	/**
	 * 
	 * @return boolean quiet
	 */
	boolean isQuiet() {
		return quiet;
	}

	/**
	 * 
	 * @param quiet
	 */
	void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	/**
	 * 
	 * @return boolean statusOnly
	 */
	boolean isStatusOnly() {
		return statusOnly;
	}

	/**
	 * 
	 * @param statusOnly
	 */
	void setStatusOnly(boolean statusOnly) {
		this.statusOnly = statusOnly;
	}

	/**
	 * 
	 * @return boolean blankIgnore
	 */
	boolean isBlankIgnore() {
		return blankIgnore;
	}

	/**
	 * 
	 * @param blankIgnore
	 */
	void setBlankIgnore(boolean blankIgnore) {
		this.blankIgnore = blankIgnore;
	}

	/**
	 * 
	 * @return int getNumColumns
	 */
	int getNumColumns()
	{
		return numColumns;
	}
	
	void setNumColumns(int numColumns)
	{
		this.numColumns = numColumns;
	}

	/**
	 * 
	 * @return fnamePassed
	 */
	boolean isFnamePassed() {
		return fnamePassed;
	}

	/**
	 * 
	 * @param fnamePassed
	 * @param count
	 */
	void setFnameIsPassed(boolean fnamePassed, int count) {
		// Allocates count slots that start as null. setFnameArg replaces the whole array, and its
		// length must cover the number of files compared.
		this.fnamePassed = fnamePassed;
		// Have to pass the number of arguments here
		fnameArgs = new String[count];
	}

	void setFnameArg(String[] fnameArgs) {
		this.fnameArgs = fnameArgs;
	}

	/**
	 * 
	 * @return boolean ignoreEncodingError
	 */
	boolean isIgnoreEncodingError() {
		return ignoreEncodingError;
	}

	/**
	 * 
	 * @param ignoreEncodingError
	 */
	void setIgnoreEncodingError(boolean ignoreEncodingError) {
		this.ignoreEncodingError = ignoreEncodingError;
	}

}
