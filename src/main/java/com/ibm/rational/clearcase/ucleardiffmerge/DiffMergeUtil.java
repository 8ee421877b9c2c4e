package com.ibm.rational.clearcase.ucleardiffmerge;

import com.ibm.rational.clearcase.utm.Strutl;
import com.ibm.rational.clearcase.utm.UTMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Utilities shared between diff and merge.  
 *
 */
public class DiffMergeUtil {

	/**
	 * One reader serves every question, so answers that arrive together through a pipe are
	 * not lost to a reader that read ahead.
	 */
	private static BufferedReader stdin = null;

	/**
	 * Displays a system dependent message and checks to see if user takes a
	 * default action.
	 * 
	 * @param flags Control flags (not used at present) 
	 * @param msg The message as a String
	 * @param wait Timeout as a long (milliseconds - not used at present)
	 * @param defaultval An integer selection if nothing entered
	 * @param outputStream The handle of the output device
	 * @return int				  The number corresponding to the selected item
	 * @exception Exception Thrown if called with incorrect defaultval
	 */
	public static int promptYesNo(int flags, String msg, long wait,
			int defaultval, OutputStreamWriter outputStream)
			throws Exception {

		if (stdin == null) {
			stdin = new BufferedReader(new InputStreamReader(System.in));
		}
		String defaultAnswer = null;

		// Only the three answer codes are accepted as a default. Any other value throws before the
		// prompt is ever shown.
		switch (defaultval) {
		case MergeConstants.IMSG_YES:
			defaultAnswer = MergeMessages.IMSG_YES;
			break;
		case MergeConstants.IMSG_NO:
			defaultAnswer = MergeMessages.IMSG_NO;
			break;
		case MergeConstants.IMSG_ABORT:
			defaultAnswer = MergeMessages.IMSG_ABORT;
			break;
		default:
			throw new UTMException("Unknown default response.");
		}

		// While loop to keep checking stdin until user selects valid option
		while (true) {

			// The default answer word is shown in brackets after the question, and the line is
			// flushed so it appears before the read blocks.
			outputStream.write((msg + " " + "[" + defaultAnswer + "]") + '\n');
			outputStream.flush();
			String answer = null;

			try {
				answer = stdin.readLine();
			} 
			catch (IOException e) {
				return MergeConstants.IMSG_ABORT;
			}

			// End of input counts as typing the abort word, so a closed stdin ends the loop
			// instead of prompting forever.
			if (answer == null) {
				answer = MergeMessages.IMSG_ABORT;
			}

			// An empty line returns the caller's default code unchanged.
			if (answer.length() == 0) {
				return defaultval;
			} else {
				answer = Strutl.getCanonicalString(answer).toUpperCase();
			}

			// This is a prefix match: the upper-cased input only has to be a leading part of an
			// answer word, so one letter can do. The answers are tried in a fixed order (yes, then
			// no, then abort), so an input that prefixes several answers takes the first.
			if (MergeMessages.IMSG_YES.startsWith(answer)) {
				return MergeConstants.IMSG_YES;
			}

			if (MergeMessages.IMSG_NO.startsWith(answer)) {
				return MergeConstants.IMSG_NO;
			}

			if (MergeMessages.IMSG_ABORT.startsWith(answer)) {
				return MergeConstants.IMSG_ABORT;
			}

			// Unrecognised input lists the valid answers and loops to prompt again. This line is
			// not flushed here; the next prompt's flush pushes it out.
			outputStream.write(MergeMessages.IMSG_BOGUS_ANSWER_ERROR
					+ " " + MergeMessages.IMSG_YES + "," + " "
					+ MergeMessages.IMSG_NO + "," + " "
					+ MergeMessages.IMSG_ABORT + '\n');
		}
	}
	
	
	/**
	 * Checks to see if all contributor files exist and can be read
	 * 
	 * @param files A list of files to merge
	 * @throws UDiffException	Thrown if contributor files are missing
	 */
	public static void checkContributorsExist(String[] files)
			throws UDiffException {
		// A null list is rejected. An empty array passes without any checks.
		if (files == null) {
			throw new UDiffException();
		}
		int numFiles = files.length;
		File[] contributors = new File[numFiles];
		for (int i = 0; i < contributors.length; i++) {
			contributors[i] = new File(files[i]);
			if (contributors[i].exists() == false
					|| contributors[i].canRead() == false) {
				throw new UDiffException(files[i]
						+ DiffMessages.FILE_NOT_FOUND);
			}
			// This runs after the existence and readability check, so a readable directory gets
			// the invalid-file message rather than not-found.
			if (contributors[i].isFile() == false) {
				throw new UDiffException(files[i] + DiffMessages.INVALID_FILE); 
			}
		}
	}
	
	
	/**
	 * Outputs all error and warning messages to standard output and error
	 * 
	 * @param stuff The string which needs to be output
	 * @param type Flags the type of message to be displayed 
	 * @param stdoutWriter The handle of the stdout device 
	 * @param stderrWriter The handle of the stderr device 
	 * @throws IOException	Thrown if unable to write to stdout or stderr
	 */
	public static void printOutput(String stuff, DiffConstants.MessageType type,
			OutputStreamWriter stdoutWriter, OutputStreamWriter stderrWriter)
			throws IOException {
		// If the writer for this message's stream is missing, the message is silently dropped
		// rather than raising an error.
		if (type == DiffConstants.MessageType.MSG_OK && stdoutWriter == null) {
			return;
		}
		if (type != DiffConstants.MessageType.MSG_OK && stderrWriter == null) {
			return;
		}

		switch (type) {
		case MSG_OK:
			stdoutWriter.write(stuff);
			stdoutWriter.flush();
			break;
		case MSG_WARNING:
			stderrWriter.write(DiffMessages.WARNING + stuff);
			stderrWriter.flush();
			break;
		case MSG_ERROR:
			stderrWriter.write(DiffMessages.ERROR + stuff);
			stderrWriter.flush();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Given a start and end line, returns a range
	 * 
	 * @param start The start line number of the range
	 * @param end The end line number of the range
	 * @return String  The complete range
	 */
	public static String formatRange(int start, int end) {
		String ret = null;
		// Equal ends produce the one-number form. For example, (5,5) uses MERGE_ONE_LINE and (5,9)
		// uses MERGE_N_LINES.
		if (start == end) {
			ret = String.format(MergeMessages.MERGE_ONE_LINE, start);
		} else {
			ret = String.format(MergeMessages.MERGE_N_LINES, start, end);
		}
		return ret;
	}

	
}
