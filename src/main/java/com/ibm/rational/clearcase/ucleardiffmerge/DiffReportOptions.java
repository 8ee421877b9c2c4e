package com.ibm.rational.clearcase.ucleardiffmerge;

/**
 * Has no defaults: every field comes from the constructor.
 */
public class DiffReportOptions {

	boolean headersOnly;

	boolean noFileNumbers;

	int reportSideWidth;

	DiffConstants.ReportingStyle reportingStyle;

	/**
	 * Values are stored as given, with no range or null checks, so reportingStyle can be null.
	 */
	DiffReportOptions(boolean headersOnly, boolean noFileNumbers,
						int reportSideWidth, DiffConstants.ReportingStyle style) {
		this.headersOnly = headersOnly;
		this.noFileNumbers = noFileNumbers;
		this.reportSideWidth = reportSideWidth;
		this.reportingStyle = style;
	}

	/**
	 * @return the headersOnly
	 */
	boolean isHeadersOnly() {
		return headersOnly;
	}

	/**
	 * @param headersOnly
	 *            the headersOnly to set
	 */
	void setHeadersOnly(boolean headersOnly) {
		this.headersOnly = headersOnly;
	}

	/**
	 * @return the noFileNumbers
	 */
	boolean isNoFileNumbers() {
		return noFileNumbers;
	}

	/**
	 * @param noFileNumbers
	 *            the noFileNumbers to set
	 */
	void setNoFileNumbers(boolean noFileNumbers) {
		this.noFileNumbers = noFileNumbers;
	}

	/**
	 * @return the reportSideWidth
	 */
	int getReportSideWidth() {
		return reportSideWidth;
	}

	/**
	 * @param reportSideWidth
	 *            the reportSideWidth to set
	 */
	void setReportSideWidth(int reportSideWidth) {
		this.reportSideWidth = reportSideWidth;
	}

	/**
	 * @return the reportingStyle
	 */
	DiffConstants.ReportingStyle getReportingStyle() {
		return reportingStyle;
	}
	
	/**
	 * @param style
	 * 		  the reportingStyle to set
	 */
	void setReportingStyle(DiffConstants.ReportingStyle style){
		this.reportingStyle = style;
	}
}
