package com.ibm.rational.clearcase.utm;

import com.ibm.rational.clearcase.ucleardiffmerge.MergeConstants;
import com.ibm.rational.clearcase.ucleardiffmerge.MergeOptions;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Runs a merge and collects one MergeBlock per difference-set, readable only after doMerge().
 */
public class MergeIterator implements IMergeEvent, Iterator<MergeBlock> {

	private String encoding = null;
	private IDiffEngine engine = null;
	private MergeOptions mergeOptions = new MergeOptions();
	private LinkedList<MergeBlock> blockList = null;
	/**
	 * No difference-set built by DiffIterator has this id, since ids count up from 1. This way the
	 * first block is never skipped.
	 */
	private int lastDifferenceSet = UTMConstants.UNINITIALISED_INT_VALUE;
	private ListIterator<MergeBlock> listIterator = null;

	public MergeIterator(IDiffEngine engine) {
		blockList = new LinkedList<MergeBlock>();
		this.engine = engine;
	}

	public void doMerge() throws UTMException, IOException {
		Merge merge = new Merge(this);

		merge.mergeQueueInit(null);
		merge.terminate();

		// hasNext(), next() and remove() use this iterator, so doMerge() must run first.
		listIterator = blockList.listIterator();
	}

	// these methods are required, to_respond_to_events, but we do not need them
	@Override
	public void applyRCSMergeFooter(int numberOfLines) throws IOException {}

	@Override
	public void applyRCSMergeHeader(int total) throws IOException {}

	@Override
	public void applyRCSMergeSeparator() throws IOException {}
	// --END--


	//
	// 1. The following methods are required, to_respond_to_events, but we do not need them
	//
	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public IDiffEngine getMergeEngine() {
		return engine;
	}
	
	@Override
	public MergeOptions getMergeOptions() {
		return mergeOptions;
	}
	
	@Override
	public Writer getOutputWriter() {
		// No writers are given, so nothing is written out.
		return null;
	}
	 
	@Override
	public OutputStreamWriter getStderrWriter() {
		return null;
	}

	@Override
	public OutputStreamWriter getStdoutWriter() {
		return null;
	}
	
	//
	// 2. This is the method where we operate
	//
	@Override
	public void output(IDiffBlock diffBlock, boolean isDatafromBase, boolean autoMerge) 
	throws IOException, UTMException {
		DiffBlock _diffBlock = (DiffBlock) diffBlock;

		// Only the first block of each difference-set is recorded. The other files' blocks of that
		// set are dropped.
		if(_diffBlock.getDifferenceSet() == lastDifferenceSet) {
			return;
		}

		lastDifferenceSet = _diffBlock.getDifferenceSet();

		MergeBlock mergeBlock = new MergeBlock(_diffBlock);

		// is it automatic
		if(autoMerge) {
			if(_diffBlock.getDiffType() != UTMConstants.DIFFTYPE.UNCHANGED)
				mergeBlock.setType(UTMConstants.MERGETYPE.AUTOMATIC);
			else
				mergeBlock.setType(UTMConstants.MERGETYPE.UNCHANGED);
		} else {
			mergeBlock.setType(UTMConstants.MERGETYPE.UNCHANGED);
		}

		// add it to the list and proceed
		blockList.add(mergeBlock);
	}

	//
	// 3. This is where we query user for conflict resolution, well in our case we again proceed without doing any such resolution
	//
	@Override
	public int query(DiffBlock queryBlock, int defaultAnswer) {
		// The same set-id check as output(), so a set is recorded only once even across both
		// callbacks.
		if(queryBlock.getDifferenceSet() == lastDifferenceSet) {
			return MergeConstants.IMSG_YES;
		}

		lastDifferenceSet = queryBlock.getDifferenceSet();

		// since no automatic conflict resolutions possible, this block is conflicting
		MergeBlock mergeBlock = new MergeBlock();
		mergeBlock.setType(UTMConstants.MERGETYPE.UNRESOLVED);

		// add it to the list and proceed
		blockList.add(mergeBlock);

		return MergeConstants.IMSG_YES;
	}

	//
	// 4. These methods are custom-made for fetching the merged entries
	//
	public boolean hasNext() {
		return listIterator.hasNext();
	}

	public MergeBlock next() {
		return listIterator.next();
	}

	public void remove() { 
		listIterator.remove();
	}
}
