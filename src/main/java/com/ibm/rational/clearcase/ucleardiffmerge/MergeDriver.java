package com.ibm.rational.clearcase.ucleardiffmerge;

import com.ibm.rational.clearcase.utm.DiffBlock;
import com.ibm.rational.clearcase.utm.IDiffBlock;
import com.ibm.rational.clearcase.utm.IDiffEngine;
import com.ibm.rational.clearcase.utm.IMergeEvent;
import com.ibm.rational.clearcase.utm.LineDiffEngine;
import com.ibm.rational.clearcase.utm.Merge;
import com.ibm.rational.clearcase.utm.Reader;
import com.ibm.rational.clearcase.utm.Session;
import com.ibm.rational.clearcase.utm.UTMConstants;
import com.ibm.rational.clearcase.utm.UTMException;
import com.ibm.rational.clearcase.utm.Writer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.MalformedInputException;

/**
 * The MergeDriver class performs an Merge and generates an Merge Report.
 */

public class MergeDriver implements IMergeEvent {

	/** List of all the files specified by the user */
	private String[] mergeFiles = null;
	/** Names of the files shown in reports */
	private String[] displayMergeFiles = null;

	/** All the options which user supplied */
	private MergeOptions mergeOptions = null;
	/** Number of files specified by the user */
	private int numFiles = 0;
	/** Global return value of program (1 means error or failed merge) */
	private int programReturnValue = 1;
	/** Display encoding string */
	private String encoding = "UTF-8"; // Default to UTF-8 //$NON-NLS-1$
	/** Handle for stdout. Default for message outputs */
	private OutputStreamWriter stdoutWriter = null;
	/** Handle for stderr. Default for error messages */
	private OutputStreamWriter stderrWriter = null;
	/** Writer to output file */
	private Writer outputWriter = null;
	/** Session object */
	private Session mergeSession = null;
	/** Difference Engine */
	private LineDiffEngine mergeEngine = null;
	/** Flags whether all input files identical */
	private boolean allFilesIdentical = false;
	/** Diff display object */
	private DiffDisplay display = null;

	/**
	 * -100 means no merge status has been recorded yet. The shutdown hook deletes the output file
	 * only while this value is still -100. Any call to setMergeFailureStatus replaces it.
	 */
	private int mergeFailed = -100;

	/**
	 * Constructor
	 * 
	 * @param argmergefiles
	 *            List of files to diff
	 * @param mergeOptions
	 *            The options which user specified
	 * @param encoding
	 *            Display encoding
	 * @throws UDiffException
	 */
	public MergeDriver(String[] argmergefiles, MergeOptions mergeOptions,
			String encoding) throws UDiffException {

		this.mergeFiles = argmergefiles;
		this.mergeOptions = mergeOptions;
		// Without an encoding the UTF-8 default stays
		if (encoding != null) {
			this.encoding = encoding;
		}

		try {

			// Get the output streams
			stdoutWriter = new OutputStreamWriter(System.out);
			stderrWriter = new OutputStreamWriter(System.err);

			mergeInit();

			// Check if we have files named on command line
			if (mergeOptions.fnamePassed) {
				// Use files specified on command line
				displayMergeFiles = mergeOptions.fnameArgs;
			} else {
				// Use the actual filenames entered by user
				displayMergeFiles = mergeFiles;
			}

			// Path of the output file
			String newOutFileName = this.mergeOptions.getOutputPath();

			// Create empty output file
			File outFile = new File(newOutFileName);
			// mergeInit has already rejected an existing output path unless -status was given.
			outFile.createNewFile();

			// Create a handle for the output file
			outputWriter = new Writer(this.mergeOptions.getOutputPath(),
					this.encoding);

            // Register a runtime hook 
            Runtime.getRuntime().addShutdownHook(new Thread() {
                    // The hook runs at JVM exit, after the constructor's finally block. It closes
                    // the writer before deleting, so the file is not held open during deletion.
                    public void run() {
                    	// If no merge status was recorded, delete the partial merge file
                    	if (mergeFailed == -100) {
                            try { 
                                outputWriter.close();
                            } catch (IOException e) {
                                System.err.println(e.getMessage());
                            }
                    		outputWriter.delete();
                    	}
                    }
                 });

			// Start compare between the files specified on command line		
			startCompare();

			// Done processing if files identical
			if (allFilesIdentical) {
				// A return value of 0 makes finallyHandler keep the output file, which holds the
				// copied contributor.
				programReturnValue = 0;
			} else {
				programReturnValue = 1;
				// Perform the compare based on options specified by user
				// If -status option was specified, don't output anything 
				if (!this.mergeOptions.isStatusOnly() ) {
					// reportMerge replaces programReturnValue with the merge's own result.
					reportMerge(display);
				}
				// Recording the status here takes the sentinel out of play, so the shutdown hook
				// leaves the output file alone. Deleting on failure is then left to
				// finallyHandler.
				setMergeFailureStatus(programReturnValue);
			}

		} catch (MalformedInputException e) {
			// This must stay ahead of the IOException catch, because MalformedInputException is a
			// subclass of it and would otherwise be caught there.
			System.err.println(Messages
					.getString("DiffMessages.41") + e.getMessage()); //$NON-NLS-1$
			programReturnValue = 1;
		} catch (UDiffException e) {
			System.err.println(e.getMessage());
			programReturnValue = 1;
		} catch (UTMException e) {
			System.err.println(e.getMessage());
			programReturnValue = 1;
		} catch (IOException e) {
			System.err.println(e.getMessage());
			programReturnValue = 1;
		} catch (Exception e) {
			// Only unexpected exceptions get a stack trace. The known ones print just their
			// message.
			e.printStackTrace();
			programReturnValue = 1;
		} finally {
			// Perform closing operations
			finallyHandler();
		}

	}

	/**
	 * query Generates the correct prompt string and sends it to
	 * promptYesNo()
	 * 
	 * @param blk
	 *            Difference block
	 * @param defaultAnswer
	 *            Default answer if nothing is entered
	 * @return int Return code
	 */
	public int query(DiffBlock blk, int defaultAnswer) {

		int choice = -1;
		String msg = null;

		if (blk.getDiffType() == UTMConstants.DIFFTYPE.CHANGED) {
			// getOtherFileIndex is zero-based, and the prompt shows a 1-based number, so index 1
			// is shown as contributor 2.
			msg = String.format(MergeMessages.MERGE_WANT_CHANGED,
					blk.getOtherFileIndex() + 1);
		} else if (blk.getDiffType() == UTMConstants.DIFFTYPE.DELETE
				|| blk.getDiffType() == UTMConstants.DIFFTYPE.DELETE_MOVE) {
			msg = String.format(MergeMessages.MERGE_WANT_DELETE,
					blk.getOtherFileIndex() + 1);
		} else if (blk.getDiffType() == UTMConstants.DIFFTYPE.INSERT
				|| blk.getDiffType() == UTMConstants.DIFFTYPE.INSERT_MOVE) {
			msg = String.format(MergeMessages.MERGE_WANT_INSERT,
					blk.getOtherFileIndex() + 1);
		} else {
			// Don't query for other diff types
			return MergeConstants.IMSG_YES;
		}

		try {
			// promptYesNo does not read the flags or wait arguments, so 0 and 13 have no effect.
			choice = DiffMergeUtil.promptYesNo(0, msg, 13, defaultAnswer,
					stdoutWriter);
		} catch (Exception e) {
			e.printStackTrace();
			programReturnValue = 1;
		}

		// If prompting throws, -1 is returned. That value matches none of the IMSG answer codes.
		return choice;

	}

	/**
	 * output
	 * 
	 * Outputs text from a good diff block
	 * 
	 * @param curblk
	 *            Reference for current block
	 * @param favoured
	 *            Whether to use favoured file range
	 * @param autoMerge
	 *            true when the block is taken automatically
	 */
	public void output(IDiffBlock curblk, boolean favoured, boolean autoMerge)
			throws IOException, UTMException {

		DiffBlock block = (DiffBlock) curblk;

		String fileLine = null;

		// Delete blocks write nothing, so those lines are dropped from the merged output.
		if (block.getDiffType() == UTMConstants.DIFFTYPE.DELETE
				|| block.getDiffType() == UTMConstants.DIFFTYPE.DELETE_MOVE) {
			// Do nothing, because we don't want DELETE lines in output
		} else {
			// Make sure favoured blocks are handled OK
			int srcFileIdx = 0, outStart = 0, outEnd = 0;
			int count = 0, lineCount = 0;

			if (favoured) {
				// If we want the favoured block
				srcFileIdx = mergeOptions.getFavouredContributor();
				// The favoured path reads the block's base line range from the favoured
				// contributor's file, not from file 0.
				outStart = block.getBaseStart();
				outEnd = block.getBaseEnd();

				// Both ends are inclusive, so a range from 5 to 7 writes three lines.
				for (int i = outStart; i <= outEnd; i++) {
					fileLine = mergeEngine.getLineText(srcFileIdx, i);
					outputWriter.write(fileLine);
				}				

			} else {
				// Otherwise do one of the other contributors
				srcFileIdx = block.getOtherFileIndex();
				outStart = block.getOtherStart();
				outEnd = block.getOtherEnd();

				for (int i = outStart; i <= outEnd; i++) {
					fileLine = mergeEngine.getLineText(srcFileIdx, i);
					outputWriter.write(fileLine);
				}				
			} // Else contributor

		} // For DIFFTYPE.DELETE

	}

	/**
	 * Writes the conflict header line naming the contributor
	 * 
	 * @param number
	 *            Index of the contributor
	 */
	public void applyRCSMergeHeader(int number) throws IOException {
		outputWriter.write("<<<<<<< " + displayMergeFiles[number] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the conflict separator line between two contributors
	 */
	public void applyRCSMergeSeparator() throws IOException {
		outputWriter.write("=======\n"); //$NON-NLS-1$
	}

	/**
	 * Writes the conflict footer line naming the contributor
	 * 
	 * @param diffRecord
	 *            Index of the contributor
	 */
	public void applyRCSMergeFooter(int diffRecord) throws IOException {
		outputWriter.write(">>>>>>> " + displayMergeFiles[diffRecord] + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param diffDisplay
	 * @throws Exception
	 * @throws IOException
	 */
	private void reportMerge(DiffDisplay diffDisplay) throws UTMException,
			IOException, Exception {

		initReport();

		// Create merge object and initialize queue
		Merge merge = new Merge(this);
		// The driver itself is handed to Merge as its IMergeEvent.
		merge.mergeQueueInit(diffDisplay);

		// Take care of cleanup
		merge.terminate();

		// This overwrites the 1 set in the constructor with the merge's own result.
		programReturnValue = merge.getProgramReturnValue();
	}

	/**
	 * Prints the header listing the contributor names.
	 */
	private void initReport() throws IOException {

		// Don't output anything for diff style or quiet
		if (mergeOptions.getReportingStyle() != DiffConstants.ReportingStyle.DIFF_STYLE
				&& mergeOptions.isQuiet() == false) {
			DiffMergeUtil.printOutput(MergeMessages.DIFF_STARS,
					DiffConstants.MessageType.MSG_OK, stdoutWriter, stderrWriter);

			String f1 = DiffMessages.DIFF_LEFT_FILE;
			String f2 = DiffMessages.DIFF_RIGHT_FILE;

			// Contributor 1 is labelled with the left-file caption. The rest use the right-file
			// caption, numbered from 2.
			DiffMergeUtil.printOutput(f1 + 1 + " : " //$NON-NLS-1$ //$NON-NLS-2$
					+ displayMergeFiles[0] + "\n" //$NON-NLS-1$ 
					, DiffConstants.MessageType.MSG_OK, stdoutWriter, stderrWriter);

			for (int i = 1; i < numFiles; ++i) {
				DiffMergeUtil.printOutput(f2 + Integer.toString(i + 1)
						+ " : " //$NON-NLS-1$ 
						+ displayMergeFiles[i] + "\n" //$NON-NLS-1$
						, DiffConstants.MessageType.MSG_OK, stdoutWriter, stderrWriter);
			}
			DiffMergeUtil.printOutput(MergeMessages.DIFF_STARS,
					DiffConstants.MessageType.MSG_OK, stdoutWriter, stderrWriter);
		}
	}

	/**
	 * Perform initialization before comparing files
	 * 
	 * @throws IOException
	 * @throws UTMException
	 * @throws Exception
	 */
	private void startCompare() throws IOException, UTMException,
			Exception {

		// The session receives the negation of the ignore-encoding-error option.
		mergeSession = new Session(mergeFiles, encoding,
				this.mergeOptions.isBlankIgnore(),
				!mergeOptions.getIgnoreEncodingError());

		mergeEngine = (LineDiffEngine) mergeSession.getDiffEngine();

		// Actually do the comparison here!
		allFilesIdentical = mergeEngine.compare();

		// All input files identical
		if (allFilesIdentical) {

			// Normal case - report, no quiet, no status
			if (mergeOptions.isQuiet() == false
					&& mergeOptions.isStatusOnly() == false
					&& mergeOptions.getReportingStyle() != DiffConstants.ReportingStyle.DIFF_STYLE) {

				DiffMergeUtil.printOutput(MergeMessages.IDENTICAL_FILES,
						DiffConstants.MessageType.MSG_OK, stdoutWriter, stderrWriter);
			}

			// If we need to output the file, then do
			if (this.mergeOptions.isStatusOnly() == false) {
				// When all files are identical, the output is a straight copy of one contributor.
				// This step is skipped for -status. Recording the status keeps the shutdown hook
				// from deleting the copy.
				copyBaseToOutputFile();
				setMergeFailureStatus(0);
			}
		}

	}

	/**
	 * Copies the base (or favoured) contributor to the output file.
	 */
	private void copyBaseToOutputFile() throws IOException, Exception {

		// Index 0 is the base when -base is given, because mergeInit put it first. The favoured
		// index is already zero-based here.
		int index = 0;
		if (mergeOptions.isFavouredContribProvided()) {
			index = mergeOptions.getFavouredContributor();
		}
		String tmpFileName = mergeFiles[index];

		Reader tmpReader = new Reader(tmpFileName, encoding,
				UTMConstants.ReadType.FILE_READ);
		tmpReader.setupRead(true);

		String outContent = null;

		while ((outContent = tmpReader.getNextString(true)) != null) {
			outputWriter.write(outContent);
		}

		tmpReader.close();
		tmpReader = null;

	}

	/**
	 * Something happened with files diff, so perform a few cleanup operations
	 */
	private void finallyHandler() {
		// Perform closing operations
		try {
			if (stdoutWriter != null) {
				stdoutWriter.close();
			}
			if (stderrWriter != null) {
				stderrWriter.close();
			}
			if (outputWriter != null) {
				outputWriter.close();
			}
			// Only the value 1 removes the output file. A 0, or any other merge result, keeps it.
			if (programReturnValue == 1) {
				// Remove the output file on error or failed merge
				if (outputWriter != null) {
					outputWriter.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * If the output file already exists then give an error
	 * 
	 * @throws UDiffException
	 */
	private void checkOutputFileExists() throws UDiffException {

		if (this.mergeOptions.isStatusOnly()) {
			// We don't need an output file
			return;
		}

		File tmpFile = new File(this.mergeOptions.getOutputPath());
		if (tmpFile.exists()) {
			throw new UDiffException(MergeMessages.OUTPUT_FILE_EXISTS
					+ "\"" + tmpFile.getName() + "\"." //$NON-NLS-1$
			);

		}
	}

	/**
	 * Diff initialization 
	 * 
	 * @throws UDiffException
	 * @throws IOException
	 */
	private void mergeInit() throws UDiffException, IOException {

		// Construct the display object
		display = new DiffDisplay(this.mergeOptions, stdoutWriter, stderrWriter);

		// Require that the output file does not exist yet
		checkOutputFileExists();

		// If base is provided, we need the -base contrib to be the first
		// contributor in the file list
		if (mergeOptions.isBaseProvided()) {
			// The base path is prepended so it becomes index 0. For example, [a, b] with base c
			// becomes [c, a, b].
			String[] newMergeFiles = new String[mergeFiles.length + 1];
			newMergeFiles[0] = mergeOptions.getBasePath();
			for (int i = 0; i < mergeFiles.length; ++i) {
				newMergeFiles[i + 1] = mergeFiles[i];
			}
			mergeFiles = newMergeFiles;
		}

		// Number of files to merge
		numFiles = this.mergeFiles.length;

		// The option value is 1-based. It is converted to zero-based and range-checked against a
		// count that includes the base. With 3 files, 3 maps to index 2, while 4 or 0 is rejected.
		int favorContributor = 0;
		if (mergeOptions.isFavouredContribProvided()) {
			// Make sure blank_ignore outputs
			if (this.mergeOptions.isBlankIgnore() == false) {
				// A favoured contributor is accepted only together with blank-ignore.
				throw new UDiffException(
						MergeMessages.FAVOURED_CONTRIB_NOT_BLANK);
			}
			// Construct the favored contributor index
			favorContributor = this.mergeOptions.getFavouredContributor() - 1;
			// Range check the favored contributor
			if (favorContributor < 0 || favorContributor >= numFiles) {
				throw new UDiffException(
						MergeMessages.FAVOURED_CONTRIB_OUT_OF_RANGE);
			}
		}
		// This is stored even when no favoured contributor was given, so the option then holds 0
		// rather than its default of -1.
		this.mergeOptions.setFavouredContributor(favorContributor);

		// Check diff contributors exist
		DiffMergeUtil.checkContributorsExist(mergeFiles);

		// Print warning for query mode if base file was not specified
		if (mergeOptions.isBaseProvided() == false
				&& mergeOptions.getQueryMode() != MergeConstants.QueryMode.QUERY_ABORT) {
			if (!mergeOptions.isBaseProvided()) {
				DiffMergeUtil
						.printOutput(
								Messages
										.getString("MergeMessages.21"), DiffConstants.MessageType.MSG_WARNING, stdoutWriter, stderrWriter); //$NON-NLS-1$
				// Without a base, any query mode other than abort is forced to always.
				this.mergeOptions.setQueryMode(MergeConstants.QueryMode.QUERY_ALWAYS);
			}
		}

	}

	/**
	 * Returns the mergeOptions.
	 * 
	 * @return MergeOptions
	 */
	public MergeOptions getMergeOptions() {
		return mergeOptions;
	}

	/**
	 * @return Returns the mergeEngine.
	 */
	public IDiffEngine getMergeEngine() {
		return mergeEngine;
	}

	/**
	 * Returns the encoding.
	 * 
	 * @return String
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Returns the stdoutWriter.
	 * 
	 * @return OutputStreamWriter
	 */
	public OutputStreamWriter getStdoutWriter() {
		return stdoutWriter;
	}

	/**
	 * Returns the stderrWriter.
	 * 
	 * @return OutputStreamWriter
	 */
	public OutputStreamWriter getStderrWriter() {
		return stderrWriter;
	}

	/**
	 * Returns the outputWriter.
	 * 
	 * @return Writer
	 */
	public Writer getOutputWriter() {
		return outputWriter;
	}

	/**
	 * Returns the programReturnValue.
	 * 
	 * @return int
	 */
	public int getProgramReturnValue() {
		return programReturnValue;
	}

	/**
	 * @param i The merge status to record
	 */
	public void setMergeFailureStatus(int i) {
		// Any value, including a failure code, stops the shutdown hook from deleting the output
		// file.
		mergeFailed = i;
	}
}
