package com.ibm.rational.clearcase.ucleardiffmerge;

/**
 * MergeOptions 
 *
 */
public class MergeOptions extends DiffOptions {

	/** Name of the output file specified on cmd-line */
	private String outputPath = null;	
	/** Whether the BASE contributor was provided on cmd-line */
	private boolean baseProvided = false;
	/** Name of the BASE contributor */
	private String basePath = null;
	
	/** Flag if we interact with user */
	private boolean querySelected = false;
	/** How to interact with user */
	private MergeConstants.QueryMode queryMode = MergeConstants.QueryMode.QUERY_NEEDED;

	/** If -favorcontrib was specified */
	private boolean favouredContribProvided = false;
	/** The -favorcontrib on command line */
	private int favouredContributor = -1;
	/** Width of the diff report */
	private int reportSideWidth = -1;
	/**
	 * This stays null until a style setter runs with its flag set. Callers compare it against
	 * DIFF_STYLE, so null behaves as a non-diff style.
	 */
	private DiffConstants.ReportingStyle reportingStyle;
	
	/** Whether -ignore_encoding_error specified on command line */
	private boolean ignoreEncodingError = false;
	
	
	/** Returns the outputPath.
	 * @return String
	 */
	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * Sets the output path.
	 * 
	 * @param outputPath The output path to set
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Returns true if base contributor was entered on the command line
	 */
	public boolean isBaseProvided() {
		return baseProvided;
	}
	
	/**
	 * Sets the baseProvided.
	 */
	public void setBaseProvided(boolean baseProvided) {
		this.baseProvided = baseProvided;
	}

	/**
	 * Returns the basePath.
	 * 
	 * @return String
	 */
	public String getBasePath() {
		return basePath;
	}

	/**
	 * Sets the basePath.
	 * 
	 * @param basePath
	 *            The basePath to set
	 */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * @return Returns the querySelected.
	 */
	boolean isQuerySelected() {
		// This is package-private, so only this package can read the flag.
		return querySelected;
	}
	
	/**
	 * @param querySelected The querySelected to set.
	 */
	public void setQuerySelected(boolean querySelected) {
		this.querySelected = querySelected;
	}

	/**
	 * @return QueryMode How to interact with the user
	 */
	public MergeConstants.QueryMode getQueryMode() {
		return queryMode;
	}

	/**
	 * @param queryMode The queryMode to set.
	 */
	void setQueryMode(MergeConstants.QueryMode queryMode) {
		// This is package-private. MergeDriver uses it to force QUERY_ALWAYS when no base is
		// given.
		this.queryMode = queryMode;
	}


	/**
	 * Returns the favCont
	 * 
	 * @return boolean
	 */
	public boolean isFavouredContribProvided() {
		return favouredContribProvided;
	}

	/**
	 * Sets the favCont.
	 */
	public void setFavouredContribProvided(boolean b) {
		this.favouredContribProvided = b;
	}

	/**
	 * @return Returns the favouredContributor.
	 */
	public int getFavouredContributor() {
		// The value is 1-based as parsed from the command line. After MergeDriver.mergeInit it is
		// zero-based, and 0 when no favoured contributor was given.
		return favouredContributor;
	}
	
	/**
	 * @param favouredContributor The favouredContributor to set.
	 */
	public void setFavouredContributor(int favouredContributor) {
		this.favouredContributor = favouredContributor;
	}

	/**
	 * Returns the reportSideWidth.
	 * 
	 * @return int
	 */
	public int getReportSideWidth() {
		return reportSideWidth;
	}

	/**
	 * Sets the reportSideWidth.
	 * 
	 * @param reportSideWidth
	 *            The reportSideWidth to set
	 */
	public void setReportSideWidth(int reportSideWidth) {
		this.reportSideWidth = reportSideWidth;
	}

	/** @see DiffOptions#setNumColumns(int) */
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		// Division binds tighter than &, so half of (numColumns - 2) is rounded down to even and
		// then clamped to 38..127. For example, 80 gives 38, 200 gives 98, and 260 gives 128,
		// clamped to 127.
		this.reportSideWidth = Math.max(DiffConstants.DIFF_REPORT_MIN_SIDE_WIDTH, Math.min(127, (numColumns - 2) / 2 & ~1));
	}
	
	/** @see DiffOptions#setDiffFormat(boolean) */
	public void setDiffFormat(boolean diffFormat) {
		this.diffFormat = diffFormat;
		// The style is set only when the flag is, so a false flag leaves the other setter's style.
		if (diffFormat) {
			this.reportingStyle = DiffConstants.ReportingStyle.DIFF_STYLE;
		}
	}
	
	/** @see DiffOptions#setSerialFormat(boolean) */
	public void setSerialFormat(boolean serialFormat) {
		this.serialFormat = serialFormat;
		if (serialFormat) {
			this.reportingStyle = DiffConstants.ReportingStyle.SERIAL_STYLE;
		}
	}

	public DiffConstants.ReportingStyle getReportingStyle() {
		return reportingStyle;
	}

	public void setReportingStyle(DiffConstants.ReportingStyle reportingStyle) {
		this.reportingStyle = reportingStyle;
	}

	/**
	 * Returns the ignoreEncodingError.
	 * @return boolean
	 */
	public boolean getIgnoreEncodingError() {
		// True means encoding errors are ignored. MergeDriver passes the negation to Session.
		return ignoreEncodingError;
	}
	
	/** @see DiffOptions#setIgnoreEncodingError(boolean) */
	public void setIgnoreEncodingError(boolean ignoreEncodingError) {
		this.ignoreEncodingError = ignoreEncodingError;
	}

	/**
	 * No command line option asks for RCS conflict markers in the output file.
	 * @return false
	 */
	public boolean isRequireRCSConflictMarkers() {
		return false;
	}

}
