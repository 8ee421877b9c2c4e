package com.ibm.rational.clearcase.utm;

import java.io.IOException;

/**
 * One block of a difference-set, with the line range it covers in the base file and in one other
 * file. Ranges are inclusive and numbered from 1.
 */
public class DiffBlock implements IDiffBlock {

	// Member encapasulating type of the diff-block
	UTMConstants.DIFFTYPE   block; /* Type - from the DIFFTYPE constants */

	// Members denoting the base-file (common base) start and end line numbers of the diff-block
	int baseStart;              /* Base file start line number of block */
	int baseEnd;                /* Base file end line number of block */

	// Members denoting other(non-base) file start and end line numbers of the diff-block
	int otherStart;             /* Other file start line number of block */
	int otherEnd;               /* Other file end line number of block */

	// Members denoting the start and end line numbers for move operations (insert/delete)
	int moveStart;              /* Start line number for move operations */
	int moveEnd;                /* End line number for move operations */

	// Member indicating the current line number to be output when fetching diff-block data portion
	int baseLineToOutput;
	int otherLineToOutput;

	// Member indicating the number of lines to be padded
	int paddedLines;

	// Member indicating the id of the difference-set to which this diff-block belongs
	int differenceSet;

	// Members indicating the other-file index and count of lines in the diff-block
	int otherFileIndex;
	int baseLines;
	int otherLines;

	// Member reference to the diff-engine
	LineDiffEngine diffEngine;

	void reset() {

		// set the diff-block to initial values
		baseStart = 0;
		baseEnd = 0;
		otherStart = 0;
		otherEnd = 0;
		moveStart = 0;
		moveEnd = 0;
		baseLineToOutput = 0;
		otherLineToOutput = 0;
		paddedLines = 0; 
		differenceSet = 0;
		// -1 marks the line counts and other-file index as not yet set. The counts are only filled
		// in by getBaseLines()/getOtherLines().
		baseLines = -1;
		otherLines = -1;
		otherFileIndex = -1;
		block = UTMConstants.DIFFTYPE.NONE;
	}

	// reset diff-block lines output
	public void resetBlock() {
		// Rewinds the line cursors so the next fetch starts again at the first line of the block.
		baseLineToOutput = 0;
		otherLineToOutput = 0;
	}

	/**
	 * GET/SET methods for different member attributes of the DifferenceBlock
	 */
	public UTMConstants.DIFFTYPE getDiffType() {
		return block;
	}

	public void setDiffType(UTMConstants.DIFFTYPE block) {
		this.block = block;
	}

	public int getBaseStart() {
		return baseStart;
	}

	public void setBaseStart(int baseStart) {
		this.baseStart = baseStart;
	}

	public int getBaseEnd() {
		return baseEnd;
	}

	public void setBaseEnd(int baseEnd) {
		this.baseEnd = baseEnd;
	}

	public int getOtherStart() {
		return otherStart;
	}

	public void setOtherStart(int otherStart) {
		this.otherStart = otherStart;
	}

	public int getOtherEnd() {
		return otherEnd;
	}

	public void setOtherEnd(int otherEnd) {
		this.otherEnd = otherEnd;
	}

	public int getMoveStart() {
		return moveStart;
	}

	public void setMoveStart(int moveStart) {
		this.moveStart = moveStart;
	}

	public int getMoveEnd() {
		return moveEnd;
	}

	public void setMoveEnd(int moveEnd) {
		this.moveEnd = moveEnd;
	}

	public int getOtherFileIndex() {
		return otherFileIndex;
	}

	public void setOtherFileIndex(int otherFileIndex) {
		this.otherFileIndex = otherFileIndex;
	}

	void setDiffEngine(LineDiffEngine diffEngine) {
		this.diffEngine = diffEngine;
	}

	public int getBaseLines() throws UTMException {
		// set line count for and fetch the number of lines in a diff-block from the base file
		checkConditionAndSetLines(true);

		return baseLines;
	}

	public int getOtherLines() throws UTMException {
		// set line count for and fetch the number of lines in a diff-block from the other-file
		checkConditionAndSetLines(false);

		return otherLines;
	}

	/**
	 * Ranges are inclusive: baseStart 3 and baseEnd 5 give 3 lines. The side a DELETE or INSERT
	 * lacks counts 0.
	 */
	private void checkConditionAndSetLines(boolean base) throws UTMException {
		switch(getDiffType()) {
		case UNCHANGED:  // do it for UNCHANGED and CHANGED both
		case CHANGED:
			if(base) {
				baseLines = baseEnd-baseStart+1;
			} else {
				otherLines = otherEnd-otherStart+1;
			}
			break;
		case DELETE:   
		case DELETE_MOVE:
			if(base) {
				baseLines = baseEnd-baseStart+1;
			} else {
				otherLines = 0; 
			}
			break;
		case INSERT:  // do it for INSERT and INSERT_MOVE both
		case INSERT_MOVE:
			if(base) {
				baseLines = 0;
			} else {
				otherLines = otherEnd-otherStart+1; 
			}
			break;
		// NONE and PADDING carry no ranges, so asking for their line count throws.
		default:
			throw new UTMException(UTMMessages.ILLEGAL_VALUE);
		}
	}



	LineDiffEngine getDiffEngine() {
		return diffEngine;
	}

	public String getBaseData() throws IOException, UTMException {
		return getDataFromFile(true);
	}

	public String getData() throws IOException, UTMException {
		return getDataFromFile(false);
	}

	private String getDataFromFile(boolean base) throws IOException, UTMException {
		// depending on the diff-block type checks whether all conditions for
		// fetching the data are 'satisfied'. If yes, then fetches the data from file
		switch(getDiffType()) {
		case UNCHANGED:
		case CHANGED:
			if(base) {
				return checkBaseFileConditionsAndFetchData();
			} else {
				return checkOtherFileConditionsAndFetchData();
			}
		case DELETE:
		case DELETE_MOVE:
			if(base) {
				return checkBaseFileConditionsAndFetchData();
			} else {
				return null;
			}
		case INSERT:
		case INSERT_MOVE:
			if(base) {
				return null;
			} else {
				return checkOtherFileConditionsAndFetchData();
			}
		// NONE and PADDING have no text on either side.
		default:
			return null;
		}
	}

	// checks whether all conditions in order to fetch the diff-block
	// data from the base-file are 'satisfied'
	String checkBaseFileConditionsAndFetchData() throws UTMException, IOException {
		// 0 means no line fetched yet. This works because line numbers start at 1.
		if(baseLineToOutput == 0) {
			baseLineToOutput = baseStart;
		}
		// Each call returns the next line and advances the cursor. Past baseEnd it returns null,
		// which ends the block until resetBlock() is called.
		if(baseLineToOutput >= baseStart && baseLineToOutput <= baseEnd) {
			// File index 0 is always the base file.
			return diffEngine.getLineText(0, baseLineToOutput++);
		} else {
			return null;
		}
	}

	// checks whether all conditions in order to fetch the diff-block
	// data from the other-file are 'satisfied'
	String checkOtherFileConditionsAndFetchData() throws UTMException, IOException {
		if(otherLineToOutput == 0) {
			otherLineToOutput = otherStart;
		}
		if(otherLineToOutput >= otherStart && otherLineToOutput <= otherEnd) {
			// otherFileIndex is 1-based among the non-base files, matching the engine's file
			// numbering.
			return diffEngine.getLineText(otherFileIndex, otherLineToOutput++);
		} else {
			return null;
		}
	}

	/**
	 * GET/SET methods for the number of padded lines.
	 */
	public int getPaddedLines() {
		return paddedLines;
	}

	public void setPaddedLines(int paddedLines) {
		this.paddedLines = paddedLines;
	}

	/**
	 * GET/SET methods for the difference-set to which the diff-block belongs.
	 */
	public int getDifferenceSet() {
		return differenceSet;
	}

	public void setDifferenceSet(int differenceSet) {
		this.differenceSet = differenceSet;
	}
}
