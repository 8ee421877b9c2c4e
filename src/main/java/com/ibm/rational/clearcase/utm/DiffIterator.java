package com.ibm.rational.clearcase.utm;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Groups the engine's diff blocks into difference-sets, one list per set. Each list has one slot
 * per non-base file, keyed 1..n in order.
 */
public class DiffIterator implements IDiffIterator {

	Hashtable<Integer, ArrayList<DiffBlock>> differenceTable;
	ArrayList<DiffBlock> blockList;    // blockList with same difference-set id
	DiffBlock diffBlock;               // last diffBlock fetched from diff-engine
	/**
	 * 0 means before the first set. Valid keys start at 1.
	 */
	int index = 0;                     // absolute index pointing to entry in the difference-table
	int numberOfLinesToBePadded;       // the number of lines to be padded in a set of Diff-Blocks
	int differenceSet = 0;             // difference set id

	/** 
	 * Builds the difference table by grouping the diff blocks of the engine into difference-sets.
	 */
	DiffIterator(int totalFiles, LineDiffEngine diffEngine) throws UTMException {

		// create the difference table
		differenceTable = new Hashtable<Integer, ArrayList<DiffBlock>>();

		// base start line and other-file index of the last diff block added
		int currentDiffBlockStartLine = -1;
		// -1 means no block has been placed yet, so the first set change has no earlier list to
		// pad.
		int currentOtherFile = -1;

		// count of diff-blocks and mask of other-files in the current difference-set
		int diffBlockCount = -1;
		// One bit per other-file index. Indices must stay below 32, since int shift counts wrap
		// past 31.
		int fileChangeMask = 0;

		// set the number of lines to be padded in a set of Diff-Blocks
		numberOfLinesToBePadded = 0;

		// if a common unchanged head exists
		if(diffEngine.getNumUnchangedHeadLines() > 0) {

			// increase the number of difference sets
			differenceSet++;

			// create a block list to accept the unchanged head fetched from each diff-file
			blockList = new ArrayList<DiffBlock>(totalFiles-1);

			// put this block list in the table
			differenceTable.put(++index, blockList);

			// from each non-base file, fetch unchanged head blocks
			for(int fileCount=0; fileCount < totalFiles-1; fileCount++) {

				// create a new diff block and set values accordingly
				diffBlock = new DiffBlock();
				// The common head is lines 1..N in every file.
				diffBlock.setBaseStart(1);
				diffBlock.setBaseEnd(diffEngine.getNumUnchangedHeadLines());
				diffBlock.setOtherStart(1);
				diffBlock.setOtherEnd(diffEngine.getNumUnchangedHeadLines());
				diffBlock.setDiffType(UTMConstants.DIFFTYPE.UNCHANGED);
				// Slot fileCount holds other file fileCount+1, because 0 is the base file.
				diffBlock.setOtherFileIndex(fileCount+1);
				diffBlock.setDiffEngine(diffEngine);
				diffBlock.setDifferenceSet(differenceSet);

				// add the filled diff-block to the block list of unchanged-blocks so far
				blockList.add(fileCount, diffBlock);      
			}
		}

		// Now string together the raw diff-blocks fetched from the diff engine to form real diff-blocks,
		// which can be operated upon by a registered application
		while(true) {

			// get the next diff block from the diff-engine
			diffBlock = diffEngine.getNextDiff();

			// no more diff blocks: finish the last difference-set and add the unchanged tail
			if(diffBlock.getDiffType() == UTMConstants.DIFFTYPE.NONE) {

				// The last open set is only padded here, after the engine reports NONE. Without
				// any set, as for two empty files, there is nothing to pad.
				if(blockList != null) {
					insertPaddedDiffBlocks(blockList);
				}

				if(diffEngine.getNumUnchangedTailLines() > 0) {

					// increase diff-set id
					differenceSet++;

					// create a block list to maintain each diff [one set of diff blocks are added in this list]
					blockList = new ArrayList<DiffBlock>(totalFiles - 1);

					// add the current block-list into the difference-table
					differenceTable.put(++index, blockList);

					// now cycle across each diff block and populate blockList
					for(int diffFileCount=0;diffFileCount < totalFiles - 1;diffFileCount++) {

						// create a new diff block and set values accordingly
						diffBlock = new DiffBlock();
						diffBlock.setBaseStart(diffEngine.getFileUnchangedTailLinesStartNumber(0));
						// The end is inclusive: a tail starting at 40 with 5 lines covers 40..44.
						diffBlock.setBaseEnd(diffEngine.getFileUnchangedTailLinesStartNumber(0) + diffEngine.getNumUnchangedTailLines() - 1);
						diffBlock.setOtherStart(diffEngine.getFileUnchangedTailLinesStartNumber(diffFileCount + 1));
						diffBlock.setOtherEnd(diffEngine.getFileUnchangedTailLinesStartNumber(diffFileCount + 1) + diffEngine.getNumUnchangedTailLines() - 1);
						diffBlock.setDiffType(UTMConstants.DIFFTYPE.UNCHANGED);
						diffBlock.setOtherFileIndex(diffFileCount + 1);
						diffBlock.setDiffEngine(diffEngine);
						diffBlock.setDifferenceSet(differenceSet);

						// add the filled diff-block to the block list of unchanged-blocks so far
						blockList.add(diffFileCount, diffBlock);                     
					}
				}

				// API ends
				index = 0;
				return;
			}

			// set local variables with diff blocks start-line and other-file index
			int baseStart = diffBlock.getBaseStart();
			int otherFileIndex = diffBlock.getOtherFileIndex();

			// a new difference-set starts at a different base line, when the current set is full,
			// or when the other-file already has a block in the current set
			if(currentDiffBlockStartLine != baseStart
					|| diffBlockCount == totalFiles - 1
					|| (fileChangeMask & (1 << otherFileIndex)) != 0) {

				// new difference-set specific initialization
				diffBlockCount = 0;
				fileChangeMask = 0;

				if(currentOtherFile != -1) {
					insertPaddedDiffBlocks(blockList);
				}

				numberOfLinesToBePadded = 0;

				// create new block-list
				blockList = new ArrayList<DiffBlock>(totalFiles-1);

				// increase diff-set id
				differenceSet++;

				// add an empty diff-block, this is grounds for including PADDING diff-blocks wherever required
				// see the insertPaddedDiffBlocks() 
				for(int fileCount=0; fileCount<totalFiles-1; fileCount++) {
					// null slots stand for files with no block in this set.
					// insertPaddedDiffBlocks() replaces them with PADDING blocks.
					blockList.add(fileCount, null);
				}

				// add the current block-list into the difference-table
				index++;
				differenceTable.put(index, blockList);
			}
			
			// increase count of diff-blocks in the current difference-set
			diffBlockCount++;

			// add the new diff block to the blockList
			blockList.set(diffBlock.getOtherFileIndex()-1, diffBlock);  

			currentDiffBlockStartLine = baseStart;
			currentOtherFile = diffBlock.getOtherFileIndex();
			fileChangeMask |= (1<<otherFileIndex);
			// Every block in the set is padded to its tallest side. For example, blocks of 2 and 5
			// lines give 5.
			numberOfLinesToBePadded= Math.max(numberOfLinesToBePadded, Math.max(diffBlock.getBaseLines(), diffBlock.getOtherLines()));                            
		} /* while true */

	}

	public ArrayList<DiffBlock> current() {
		// The first call after construction or reset() lands on set 1.
		if(index == 0){
			index++;
		} 

		return differenceTable.get(index);
	}


	public ArrayList<DiffBlock> first() {
		index = 1;

		return differenceTable.get(index);
	}

	public ArrayList<DiffBlock> last() {
		// Relies on keys being contiguous from 1 to size.
		index = differenceTable.size();

		return differenceTable.get(index);
	}

	public ArrayList<DiffBlock> next() {
		// Moves the index even when no set exists there, returning null.
		return differenceTable.get(++index);
	}

	public boolean hasNext() {
		return differenceTable.containsKey(index + 1);
	}

	public ArrayList<DiffBlock> previous() {
		return differenceTable.get(--index);
	}

	public boolean hasPrevious() {
		return differenceTable.containsKey(index - 1);
	}

	public ArrayList<DiffBlock> get(int absoluteDifferenceIndex) {
		// An unknown index leaves the position unchanged and returns null.
		if(differenceTable.containsKey(absoluteDifferenceIndex)) {
			index = absoluteDifferenceIndex;
		}

		return differenceTable.get(absoluteDifferenceIndex);
	}

	public void reset() {
		index = 0;
	}

	/*
	 * Function that operates on a blockList and inserts, if necessary, padding blocks
	 * when certain diffBlocks are not known as yet
	 **/
	private void insertPaddedDiffBlocks(ArrayList<DiffBlock> blockList) throws UTMException {

		for(int count=0; count<blockList.size(); count++) {
			if(blockList.get(count) == null) {

				// create a padding block, indicating additional blanks 
				DiffBlock diffBlock = new DiffBlock();

				// add the padding block at the right place
				blockList.set(count, diffBlock);

				// set the type
				diffBlock.setDiffType(UTMConstants.DIFFTYPE.PADDING);

				// set the number of lines to pad
				diffBlock.setPaddedLines(numberOfLinesToBePadded);

				// set the difference-set id 
				diffBlock.setDifferenceSet(differenceSet); 
				
			} else {
				// Real blocks also get the set's padding count and id, so every slot agrees.
				blockList.get(count).setPaddedLines(numberOfLinesToBePadded);
				blockList.get(count).setDifferenceSet(differenceSet); 
			}
		} 
	}
}
