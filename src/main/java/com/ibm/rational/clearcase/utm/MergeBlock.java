/*
 * Wraps a copy of a diff block's ranges, lines and engine with a merge type that decides what it
 * yields: NONE reports file index -1 and getData throws, UNCHANGED reports index 0 and reads base
 * lines, AUTOMATIC reads the other file's lines, and any other type keeps the copied index while
 * getData returns null.
 */
package com.ibm.rational.clearcase.utm;

import java.io.IOException;

/*
 * Diff block produced by a merge, tagged with how it was resolved.
 */
public class MergeBlock extends DiffBlock 
{
	private UTMConstants.MERGETYPE type = UTMConstants.MERGETYPE.NONE;

	public MergeBlock() {
		reset();
	}

	public MergeBlock(DiffBlock p_block) throws UTMException 
	{
		
		this.baseStart = p_block.getBaseStart();
		this.baseEnd = p_block.getBaseEnd();
		this.otherStart = p_block.getOtherStart();
		this.otherEnd = p_block.getOtherEnd();
		this.moveStart = p_block.getMoveStart();
		this.moveEnd = p_block.getMoveEnd();
		this.block = p_block.getDiffType();
		this.baseLines = p_block.getBaseLines();
		this.otherLines = p_block.getOtherLines();
		this.otherFileIndex = p_block.getOtherFileIndex();
		this.diffEngine = p_block.getDiffEngine();

		// Resets reading so getData starts from the start of the copied block.
		resetBlock();
	}

	public UTMConstants.MERGETYPE getType() {
		return type;
	}

	public void setType(UTMConstants.MERGETYPE type) {
		this.type = type;
	}

	public int getOtherFileIndex() {
		if (type == UTMConstants.MERGETYPE.NONE ) {
			return -1;
		}
		else if (type == UTMConstants.MERGETYPE.UNCHANGED ) {
			return 0;
		}
		else {
			return otherFileIndex;
		}
	}
	
	public String getBaseData() throws IOException, UTMException {
		// getData reaches base lines through super.getBaseData, so this override is never used for
		// reads.
		throw new UTMException("Do not call this method.");		
	}
	
	public String getData() throws IOException, UTMException 
	{
		if ( type == UTMConstants.MERGETYPE.NONE ) {
			throw new UTMException("Uninitialized merge block.");
		}
		else if ( type == UTMConstants.MERGETYPE.UNCHANGED ) {
			return super.getBaseData();
		}
		else if ( type == UTMConstants.MERGETYPE.AUTOMATIC ) {
			return super.getData();
		}

		return null;
	}
}
