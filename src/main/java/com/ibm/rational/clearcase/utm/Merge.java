package com.ibm.rational.clearcase.utm;

import com.ibm.rational.clearcase.ucleardiffmerge.DiffConstants;
import com.ibm.rational.clearcase.ucleardiffmerge.DiffDisplay;
import com.ibm.rational.clearcase.ucleardiffmerge.DiffMergeUtil;
import com.ibm.rational.clearcase.ucleardiffmerge.MergeConstants;
import com.ibm.rational.clearcase.ucleardiffmerge.MergeMessages;
import com.ibm.rational.clearcase.ucleardiffmerge.MergeOptions;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects diff blocks that share a base start position, at most one per contributor file, and
 * resolves each group once the next block cannot join it.
 */
public class Merge
{
	private int numFiles = 0;
	private int numDiffs = 0;
	private int baseStart = 0;
	private int baseEnd = 0;

	private int favouredContributor = 0;

	private IMergeEvent mergeDriver = null;
	private IDiffEngine diffEngine = null;
	private Writer outputFileWriter = null;
	/**
	 * Indexed by the contributor file index, with one slot per file, so file indices must stay
	 * below 32.
	 */
	private DiffBlock[] queuedDiffBlocks = new DiffBlock[UTMConstants.MAX_FILES];
	private boolean insertsQueued = false;
	private boolean queryNextTime = false;
	private MergeOptions mergeOptions = null;
	ArrayList<DiffBlock> currentDiffList = null;
	private IDiffIterator mergeIterator = null;
	/**
	 * Starts as failure and becomes 0 only when mergeQueueInit runs to the end; terminate refuses
	 * to flush while it is non-zero.
	 */
	private int programReturnValue = 1;
	private OutputStreamWriter stdoutWriter = null;
	private OutputStreamWriter stderrWriter = null;

    // The merge program return value
    public int getProgramReturnValue() {
        return programReturnValue;
    }

	public Merge(IMergeEvent p_mergeDriver)
	{
        try
        {
        	mergeDriver =p_mergeDriver;
    		
            diffEngine = mergeDriver.getMergeEngine();
            mergeIterator = diffEngine.createDiffIterator();
            mergeOptions = mergeDriver.getMergeOptions();
            stdoutWriter = mergeDriver.getStdoutWriter();
            stderrWriter = mergeDriver.getStderrWriter();
            
			// Start at the first base position
            baseStart = 1;
            // A first block that starts at base line 1 joins the empty group without forcing a
            // decision.
            baseEnd = 1;
            numFiles = diffEngine.getNumFiles();
			
			// The contributor favoured by the merge options; this needs to be validated.
            favouredContributor = mergeOptions.getFavouredContributor();

            // File ID must be in range.
            if ((favouredContributor < 0) || (favouredContributor >= numFiles))
            {
                favouredContributor = 0;
            }

            outputFileWriter = mergeDriver.getOutputWriter();
            
        }
        catch (Exception ex)
        {
        	System.err.println(ex.getMessage());
        }
    }

    /**
     * Clear the diff queue
     */
    private void clearDiffQueue()
    {
        // Only the first numFiles slots are cleared, which are the only ones that get filled.
        for (int i = 0; i < numFiles; i++)
        {
            queuedDiffBlocks[i] = null;
        }
        numDiffs = 0;
        insertsQueued = false;
        queryNextTime = false;
    }

	/**
	 * Ask the merge driver how to resolve the given diff block.
	 * @param db
	 * @param defaultAnswer
	 * @return the driver's answer
	 */

    public int ask(DiffBlock db, int defaultAnswer)
    {
    	return mergeDriver.query(db, defaultAnswer);
    }



    /**
     * output 'dnd' onto the merge output file
     * @param dnd
     *            the diff and data
     * @param isDatafromBase
     *            base data if true, the other file was changed if false
     * @param autoMerge
     *            true when the block is taken automatically
     * @throws IOException
     * @throws UTMException
     */

    public void output(IDiffBlock dnd, boolean isDatafromBase, boolean autoMerge)
			throws IOException, UTMException {
		mergeDriver.output(dnd, isDatafromBase, autoMerge);
	}


    
    /**
     * Apply RCS merge headers
     * @param fileIndex the file index
     * @throws IOException
     */
	private void applyRCSMergeHeader(int fileIndex) throws IOException
    {
		mergeDriver.applyRCSMergeHeader(fileIndex);
    }
    
	/**
	 * Apply RCS merge separator
	 */
    private void applyRCSMergeSeparator() throws IOException
    {
    	mergeDriver.applyRCSMergeSeparator();

    } // applyRCSMergeSeparator()

    /**
     * Apply RCS merge footers
     * @param fileIndex
     */
    private void applyRCSMergeFooter(int fileIndex) throws IOException
    {
    	mergeDriver.applyRCSMergeFooter(fileIndex);

	};

	/**
	 * The master merge routine, this interacts heavily with the differencing
	 * engine examining all diff results as it goes, it queues the diff results,
	 * while it has one set it always runs to the next set to see what is there.
	 * Then it 'flushes' the earlier diffs, by querying/automatically merge
	 * resolution.
	 * 
	 * The flush may be early, either because of the way in which additions and
	 * removals of text in the subsequent files overlap with earlier changes, or
	 * because the conditions of the merge context require an explicit decision
	 * with every change.
	 * 
	 * @param diffDisplay
	 * @throws IOException
	 * @throws UTMException
	 */
	public void mergeQueueInit(DiffDisplay diffDisplay) throws IOException, UTMException
	{

		while (mergeIterator.hasNext())
		{
			currentDiffList = mergeIterator.next();
			Iterator<DiffBlock> iter = currentDiffList.iterator();

			while (iter.hasNext())
			{
				DiffBlock currentDiffBlock = iter.next();
				// Null and padding blocks take no part in grouping or display.
				if (( currentDiffBlock != null )
					&& ( currentDiffBlock.getDiffType() != UTMConstants.DIFFTYPE.PADDING ) )
				{
					enqueueDiffBlock(currentDiffBlock);

					if (diffDisplay != null)
					{
						diffDisplay.reportDiff(currentDiffBlock);
					}

				} 
			}
		} // while moreblocks

		// Reached only if no block threw, so a partly read merge never reports success.
		programReturnValue = 0;
	} // mergeQueueInit()

    /**
     * Routine that handles the arrival of each diff record from the diffEngine
     * @param db
     *            the diff (and data) block
     * @throws IOException
     * @throws UTMException
     */
	private void enqueueDiffBlock(DiffBlock db) throws IOException,
			UTMException
	{
		// Evaluated before any flush because it reads the queue that the new block may close. It
		// can also set queryNextTime directly, which then applies to that closing group.
		boolean conflictApprehended = subtleConflict(db);

		// if the base position of the diff is different to what we are so far managing
		// then an immediate decision will be required on the previous overlapping block(s).

		if (db.getBaseStart() != baseStart)
		{
            // The diff block starts in a different place to current base position
            // A decision must be made about all earlier changes.
			decideNow();
			// The new group is empty and spans only its start line; baseEnd grows as blocks are
			// added.
			baseStart = db.getBaseStart();
			baseEnd = db.getBaseStart();
		}
		else if ((numDiffs != 0) && insertsQueued && !diffBlockIsSomeKindOfInsert(db))
		{
			// Inserts and non-inserts never share a group.
			decideNow(); // insert with change
		}
		else if ((numDiffs != 0) && !insertsQueued && diffBlockIsSomeKindOfInsert(db))
		{
			decideNow(); // change with insert
		}
		else if (queuedDiffBlocks[db.getOtherFileIndex()] != null)
		{
			// A second block from the same file overlaps the queued one
			// and must be resolved before continuing.
			decideNow(); // consecutive changes from the same file
		}

		// Queue the block under the index of the file it came from

		queuedDiffBlocks[db.getOtherFileIndex()] = db;

		// Update with the new diff block which we've just enqueued

		++numDiffs;
		// Because of the rules above, the last block's kind is the kind of the whole group.
		insertsQueued = diffBlockIsSomeKindOfInsert(db);
		// The group spans the widest base range queued, for example blocks ending at 7 and 9 give
		// 9.
		baseEnd = Math.max(baseEnd, db.getBaseEnd());
		if (conflictApprehended)
		{
			queryNextTime = true;
		}

	} // enqueueDiffBlock()

    /**
     * flush the outstanding diff records by querying or automatically
     * selecting the next change to output to the merge file
     * @throws IOException
     * @throws UTMException
     */
	private void decideNow() throws IOException, UTMException
	{

		// The forced-query flag is taken and cleared first, so it applies only to this group, even
		// on the early return.
		boolean queryNext = queryNextTime;
		int thisAction = 0;

		queryNextTime = false;

		if (numDiffs == 0)
		{
			return;
		}

		// If every contributor is unchanged at this point,
		// take the base without querying.
		// Otherwise look for a single insert or change shared by all contributors.

		DiffBlock changedOrInsert = allUnchanged();
		if (changedOrInsert != null)
		{
			applyChange(changedOrInsert, true);
			clearDiffQueue();
			return;
		}
		changedOrInsert = justOneInsert();
		if (changedOrInsert == null)
		{
			changedOrInsert = justOneChange();
		}

		// Every contributor has a block and they agree, so the forced query is dropped.
		if ((changedOrInsert != null) && (numDiffs == numFiles - 1))
		{
			// all versions changed in the same way, no query is required.
			queryNext = false;
		}
		// An automatic take needs more than two files and a query mode other than always or
		// non-trivial. Under QUERY_CONTRIB it also needs the agreed block to come from the last
		// file.
		if ((changedOrInsert != null)
			&& (queryNext != true)
			&& (numFiles > 2)
			&& (mergeOptions.getQueryMode() != MergeConstants.QueryMode.QUERY_ALWAYS)
			&& (mergeOptions.getQueryMode() != MergeConstants.QueryMode.QUERY_NTRIVIAL)
			&& ((mergeOptions.getQueryMode() != MergeConstants.QueryMode.QUERY_CONTRIB)
			|| (changedOrInsert.getOtherFileIndex() == numFiles - 1)))
		{
			DiffMergeUtil.printOutput(MergeMessages.MERGE_AUTO,DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);

			applyChange(changedOrInsert, true);
			clearDiffQueue();
			
			DiffMergeUtil.printOutput(MergeMessages.MERGE_BREAK,DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);
			return;
		}

		// In abort mode, any group that cannot be taken automatically ends the merge.
		if (mergeOptions.getQueryMode() == MergeConstants.QueryMode.QUERY_ABORT) 
		{
			// Abort the merge
			DiffMergeUtil.printOutput(MergeMessages.MERGE_NO_AUTO,DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);
			
			throw new UTMException(MergeMessages.MERGE_ABORT_REQUESTED);

		}

		// With 3 files the output is header, file 1, separator, file 2, footer; index 0 is
		// skipped. With 2 files it is header, base, separator, file 1, footer. From index 3 on,
		// each block also gets a separator first.
		if (mergeOptions.isRequireRCSConflictMarkers())
		{
            int noPreamble = 1;	// file that gets the RCS header

            if (numFiles == 2)
            {
                noPreamble = 0;
            }

            for (int fileIndex = 0; fileIndex < numFiles; fileIndex++)
			{
				if (( fileIndex != 0 ) || (numFiles <= 2))
				{
					if (fileIndex == noPreamble)
					{
						applyRCSMergeHeader(fileIndex);
					}

					if (fileIndex > 2)
					{
						applyRCSMergeSeparator();
					}
					if (fileIndex == 0)
					{
						// Index 0 writes the base side of file 1's block.
						output(queuedDiffBlocks[fileIndex + 1], true, false);
					}	
					else
					{
						applyChange(queuedDiffBlocks[fileIndex], false);
					}

                    // terminate the block with the platform line separator
					outputFileWriter.write(System.getProperty("line.separator"));

					if (fileIndex == noPreamble)
					{
						applyRCSMergeSeparator();
					}
					if (fileIndex != noPreamble)
					{
						applyRCSMergeFooter(fileIndex);
					}
					
				}
			}

			clearDiffQueue();
			
			return;
		}

		// default answer for the first taken change, IMSG_NO once one has been taken
		thisAction = MergeConstants.IMSG_YES;

		// Each contributor's insert is asked in file order, and several can be taken.
		if (insertsQueued)
		{
			for (int fileIndex = 1; fileIndex < numFiles; fileIndex++)
			{
				DiffBlock queuedRecord = queuedDiffBlocks[fileIndex];
				if (diffBlockIsSomeKindOfInsert(queuedRecord))
				{
					int reply = ask(queuedRecord, thisAction);
					if (reply == MergeConstants.IMSG_ABORT)
					{
						throw new UTMException(MergeMessages.MERGE_ABORT_REQUESTED);
					}

					if (reply == MergeConstants.IMSG_YES)
					{	// take
						applyChange(queuedRecord, false);
						thisAction = MergeConstants.IMSG_NO;
					}
				}
			}
	
			clearDiffQueue();
	
			DiffMergeUtil.printOutput(MergeMessages.MERGE_BREAK,DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);
			
			return;
		}

		// Once a change has been taken, deletes are no longer asked. Unchanged blocks are never
		// asked.
		int taken = 0; // base assumed
		for (int fileIndex = 1; fileIndex < numFiles; fileIndex++)
		{
			if (queuedDiffBlocks[fileIndex] != null)
			{
				changedOrInsert = queuedDiffBlocks[fileIndex];

				// Unchanged blocks, and deletes once a change has been taken, are not queried.
				if ((changedOrInsert.getDiffType() != UTMConstants.DIFFTYPE.UNCHANGED) && ((taken == 0) || (!diffBlockIsSomeKindOfDelete(changedOrInsert))))
				{
					thisAction = ask(changedOrInsert, (taken != 0) ? MergeConstants.IMSG_NO : MergeConstants.IMSG_YES);

					if (thisAction == MergeConstants.IMSG_ABORT)
					{
						throw new UTMException(MergeMessages.MERGE_ABORT_REQUESTED);
					}

					else if (thisAction == MergeConstants.IMSG_YES)
					{	// take
						applyChange(changedOrInsert, false);
						taken = 1; // a change has been taken
					}
				}
			}
		}

		// changedOrInsert now holds the last queued block. It is changed in place to UNCHANGED so
		// that its base lines are written.
		if (taken == 0)
		{
			// Nothing was taken, fall back to the base version.
			changedOrInsert.setDiffType( UTMConstants.DIFFTYPE.UNCHANGED );
			String baseRange = DiffMergeUtil.formatRange(changedOrInsert.getBaseStart(),
					changedOrInsert.getBaseEnd());

			DiffMergeUtil.printOutput(String.format(MergeMessages.MERGE_TAKE_BASE, baseRange), DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);

			applyChange(changedOrInsert, false);
		}
		clearDiffQueue();
		DiffMergeUtil.printOutput(MergeMessages.MERGE_BREAK,DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);
	}

	/**
     * test to see if every queued block is an insert, all of them
     * equivalent to each other
	 * @return the shared insert, or null
	 */
	private DiffBlock justOneInsert() throws IOException, UTMException
	{

		// Returns null when any queued block is not an insert or the inserts differ.
		DiffBlock dbor = null;

		for (int i = 1; i < numFiles; ++i)
		{
			if (queuedDiffBlocks[i] != null)
			{
				if (!(diffBlockIsSomeKindOfInsert(queuedDiffBlocks[i])))
				{
					return null;
				}

				if (dbor != null)
				{
					if (!equivalentDiffs(dbor, queuedDiffBlocks[i]))
					{
						return null;
					}
				}

				dbor = queuedDiffBlocks[i];
			}
		}

		return dbor;

	}

	/**
     * test to see that every queued change or delete matches that of the other files
     * being compared
	 * @return the shared change, or null
	 */
	private DiffBlock justOneChange() throws IOException, UTMException
	{

		// Unchanged blocks and inserts are ignored. The result is null on a mismatch, or when
		// nothing was changed or deleted.
		DiffBlock dbJustOne = null;
		for (int i = 1; i < numFiles; ++i)
		{
			if (queuedDiffBlocks[i] != null)
			{
				if (queuedDiffBlocks[i].getDiffType() == UTMConstants.DIFFTYPE.UNCHANGED)
				{
					// pass doesn't change anything
				}
				else if (diffBlockIsSomeKindOfDelete(queuedDiffBlocks[i]) || queuedDiffBlocks[i].getDiffType() == UTMConstants.DIFFTYPE.CHANGED)
				{
					if (dbJustOne != null)
					{
						if (!equivalentDiffs(dbJustOne, queuedDiffBlocks[i]))
						{
							return null;
						}
					}
					dbJustOne = queuedDiffBlocks[i];
				}
			}
		}

		return dbJustOne;

	}

	/**
	 * Test the equivalence of two diff records in terms of type,
     * position and length. For changes and inserts the content
     * is compared as well.
	 * 
	 * @param dbor
	 * @param dbnew
	 * @return
	 * @throws IOException
	 * @throws UTMException
	 */
	private boolean equivalentDiffs(DiffBlock dbor, DiffBlock dbnew)
			throws IOException, UTMException
	{
		if ((dbor == null) && (dbnew == null))
		{
			return true;
		}

		if ((dbor == null) || (dbnew == null))
		{
			return false;
		}

		// The base ranges must match, but only the lengths of the other ranges.
		if (( dbor.getDiffType() == dbnew.getDiffType() )
			&& ( dbor.getBaseStart() == dbnew.getBaseStart() )
			&& ( dbor.getBaseEnd() == dbnew.getBaseEnd())
			&& ( dbor.getOtherEnd() - dbor.getOtherStart()) == (dbnew.getOtherEnd() - dbnew.getOtherStart()))
		{
			switch (dbor.getDiffType())
			{
			case UNCHANGED:
			case DELETE:
			case DELETE_MOVE:

				return true;

			case CHANGED:
			case INSERT:
			case INSERT_MOVE:

				String linor = null;;
				String linnew = null;;
                // Both read positions are rewound, then left where the comparison stopped.
                dbor.resetBlock();
                dbnew.resetBlock();

                while ((linor = dbor.getData()) != null)
                {
                    linnew = dbnew.getData();

                    if (linnew == null || (!(linor.equals(linnew))))
                    {
                        return false;
                    }
                }
                return true;
            // Other types, padding included, are never equivalent.
            default:
            }
        }

        return false;
    } // equivalentDiffs

    /**
     * Apply the changes from the given diff block
     * 
     * @param p_db
     *            is the diff block to be applied
     * @param p_isFromBase
     *            true when the change is applied automatically
     * @throws IOException
     * @throws UTMException
     */
    private void applyChange(DiffBlock p_db, boolean p_isFromBase)
			throws IOException, UTMException {

		// A null block writes nothing.
		if (p_db == null) {
			return;
		}

		String baseRange = null;
		String othRange = null;

		switch (p_db.getDiffType()) {

		case UNCHANGED:
			output(p_db, true, p_isFromBase);
			break;
		case DELETE:
		case DELETE_MOVE:

			baseRange = DiffMergeUtil.formatRange(p_db.getBaseStart(),
					p_db.getBaseEnd());

			// delete
			DiffMergeUtil.printOutput(String.format(MergeMessages.TAKE_DELETE, (Integer.valueOf(p_db.getOtherFileIndex()+1)),baseRange), DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);
			
			output(p_db, true, p_isFromBase);
			break;

		case CHANGED:

			othRange = DiffMergeUtil.formatRange(p_db.getOtherStart(),
					p_db.getOtherEnd());

			DiffMergeUtil.printOutput(String.format(MergeMessages.TAKE_CHANGE, (Integer.valueOf(p_db.getOtherFileIndex()+1)),othRange), DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);

			output(p_db, false, p_isFromBase);
			break;

		case INSERT:
		case INSERT_MOVE:
			othRange = DiffMergeUtil.formatRange(p_db.getOtherStart(),
					p_db.getOtherEnd());

			DiffMergeUtil.printOutput(String.format(MergeMessages.TAKE_INSERT, (Integer.valueOf(p_db.getOtherFileIndex()+1)),othRange), DiffConstants.MessageType.MSG_OK,stdoutWriter,stderrWriter);
			
			output(p_db, false, p_isFromBase);

			break;

		default:
			break;
		} // switch ( db.getDiffType() )

	} // applyChange

	/**
     * check for an isolated first change unit, that does not have the full
     * context of the conflict, and could result in a false automatic merge
     * 
	 * @param db
	 * @return
	 */
	private boolean subtleConflict(DiffBlock db)
    {
		if (db == null)
		{
            return false;
        }

		// A change that starts on the line after a queued insert group, such as inserts ending at
		// 5 and a change at 6, forces a query on that insert group.
		if ((insertsQueued) && (db.getDiffType() == UTMConstants.DIFFTYPE.CHANGED)
				&& (baseEnd == db.getBaseStart() - 1))
		{
			// a change zone that starts right after the queued insert zone
			// ends
			queryNextTime = true;
			return false;
		}

		if (!diffBlockIsSomeKindOfInsert(db))
		{
            return false;
        }

		if (numDiffs == 0)
		{
            // this is the first entry
            return false;
        }

		if (insertsQueued)
		{
            // inserts are already queued
            return false;
        }

		if (baseEnd != db.getBaseStart())
		{
            // the insert is not at the end of the queued blocks
            return false;
        }

		if (allOthersUnchanged(db.getOtherFileIndex()))
		{
            // no other file changes this region
            return false;
        }

        // An insert that begins where a changed group ends, while another file changes that group,
        // gets a query on its own group.
        return true;
    } // subtleConflict

    /**
     * test to see if each diff in the queue is unchanged in each file
     * 
     *  @return the block of file 1, or null.
     */
	private DiffBlock allUnchanged()
    {
        // Every diff queue should be non-null
		if (numDiffs != numFiles - 1)
		{
            return null;
        }

		for (int i = 1; i < numFiles; ++i)
        {
            if (queuedDiffBlocks[i] != null
					&& queuedDiffBlocks[i].getDiffType() != UTMConstants.DIFFTYPE.UNCHANGED)
            {
                return null;
            }
        }
		// File 1's block stands for the whole group.
		return queuedDiffBlocks[1];

	}

	/**
	 * test to see that each diff in the queue is unchanged from file index 1 to
     * file numFiles -1
     * 
     * @param fileIndex
     *            the file index to skip
	 * @return
	 */
	private boolean allOthersUnchanged(int fileIndex) {
		for (int i = 1; i < numFiles; ++i) {
			if (i != fileIndex && queuedDiffBlocks[i] != null
					&& queuedDiffBlocks[i].getDiffType() != UTMConstants.DIFFTYPE.UNCHANGED) {
				return false;
			}
		}

		return true;
	}

	/**
	 * test to see if the diff block is an insert or an insert move;
	 * an empty slot (null) is no insert
	 * @param db
	 * @return
	 */
	private boolean diffBlockIsSomeKindOfInsert(DiffBlock db)
	{
		return (db != null)
			&& ((db.getDiffType() == UTMConstants.DIFFTYPE.INSERT)
			|| (db.getDiffType() == UTMConstants.DIFFTYPE.INSERT_MOVE));
	}

	/**
	 * test to see if the diff block is a delete or a delete move
	 * @param db
	 * @return
	 */
	private boolean diffBlockIsSomeKindOfDelete(DiffBlock db)
	{
		return (db.getDiffType() == UTMConstants.DIFFTYPE.DELETE)
			|| (db.getDiffType() == UTMConstants.DIFFTYPE.DELETE_MOVE);
	}

    /**
     * Called at the end of processing to flush any changes still queued;
     * on failure the output is discarded.
     * @throws IOException
     */
	public void terminate() throws IOException
    {
        try
        {
        	// The final flush happens only after a complete mergeQueueInit.
        	if (programReturnValue != 0)
        	{
                throw new UTMException(MergeMessages.MERGE_FAILED);
        		
        	}

            // flush any changes
        	
            decideNow();
            
            programReturnValue = 0;
        }
        catch (Exception ex)
        {
            // Every failure is printed rather than thrown, the merge counts as failed, and any
            // partial output file is closed and deleted.
            System.err.println(ex.getMessage());
            programReturnValue = 1;

            if (outputFileWriter != null)
            {
                outputFileWriter.close();
                outputFileWriter.delete();
                outputFileWriter = null;
            }
        }
    } // terminate()
}
