/*
 * Reads and rewrites a line-based container file that holds every version of one element. Each
 * operation reads an existing container through a Reader, writes a new one through a Writer, and
 * starts the output with a status record carrying the format code and the highest branch number.
 * Text is stored once, with insert and delete records placed around the lines they cover.
 * createVersion rebuilds the predecessor's text, diffs it against the new file and weaves new
 * delta records into the copied old records. constructVersion and copyUntilNLines replay those
 * records against a version's ancestor lineage to rebuild or annotate its text. The reader,
 * writer, paths and highest branch number are instance fields that each operation overwrites, and
 * each operation returns an integer status code instead of throwing.
 */
package com.ibm.rational.clearcase.utm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

class Container {

	/**
	 * Numbers given to the main branch, its predecessor, its offset and a branch's first version:
	 * all are zero.
	 */
	private final long MAIN_BRANCH_NUM = 0L;
	private final long MAIN_BRANCH_PRED_NUM = 0L;
	private final long MAIN_BRANCH_OFFSET_NUM = 0L;
	private final long ZERO_VERSION_GEN_NUM = 0L;
	/**
	 * Format code that the status record must carry; decodeContainerStatus rejects any other value
	 * with UNSUPPORTED_FORMAT.
	 */
	private final long SUPPORTED_CONTAINER_FORMAT = 0xDB1L;
	/**
	 * Status record numbers are written with Long.toHexString and parsed back in this radix, so
	 * the two sides must agree.
	 */
	private final int radix = 16;

	// variables used in managing the container
	private long highestBranchNumber;
	/**
	 * Each operation assigns these fields, and its finally block closes whichever of them it
	 * opened.
	 */
	private Writer writer;
	private Reader reader;

	// container paths
	private String newContainerPath;
	/**
	 * Set at the start of each operation; the new path is written to and the old path is only
	 * read.
	 */
	private String oldContainerPath;

	// Character Encoding Type
	private String encodeType;

	private static final String CLASS = Container.class.getName();
	private static final Logger LOG = Logger.getLogger(Container.class.getPackage().getName());

	/**
	 * encodeType is passed to every Reader and Writer that the operations open, except
	 * getContainerInfo's report, which is always written as US-ASCII.
	 */
	public Container(String encodeType) {

		LOG.entering(CLASS, "Container", encodeType);

		this.encodeType = encodeType;

		LOG.exiting(CLASS, "Container");

	}

	// methods will call write the initial status record
	private void encodeContainerStatus(Writer writer) throws IOException {

		LOG.entering(CLASS, "encodeContainerStatus");

		// Must be the first record written, because every operation that reads a container hands
		// its first line to decodeContainerStatus. For example, a highest branch number of 26 is
		// written as "1a".
		writer.write(ControlRecord.CONTAINER_STATUS + " " + Long.toHexString(SUPPORTED_CONTAINER_FORMAT) + " "
				+ Long.toHexString(highestBranchNumber) + '\n');

		LOG.exiting(CLASS, "encodeContainerStatus");
	}

	// Methods that collectively read the Status record, make sure format is
	// supported and retrieve highest branch number
	private void decodeContainerStatus(String line) throws UTMException {

		// Accepts only a line with exactly three whitespace-separated tokens: the status tag, the
		// format code and the highest branch number. Its only side effect is setting
		// highestBranchNumber, which later branch creation increments.
		LOG.entering(CLASS, "decodeContainerStatus", line);

		int numtok = 3;

		// A null line, as when the container is empty, and an empty line both fail with
		// NULL_ARGUMENT.
		if ((line != null) && (line.length() > 0)) {

			if (line.startsWith(ControlRecord.CONTAINER_STATUS) != true) {

				throw new UTMException(UTMMessages.MALFORMED_DATA);
			}

			// StringTokenizer splits on whitespace, so the trailing newline is not counted as a
			// token.
			StringTokenizer statusRecord = new StringTokenizer(line);

			// verifying number of tokens
			if (statusRecord.countTokens() != numtok) {

				throw new UTMException(UTMMessages.TOKEN_MISMATCH);
			}

			// skipping control record
			statusRecord.nextToken();

			// verifying supported format
			if (Long.parseLong(statusRecord.nextToken(), radix) != SUPPORTED_CONTAINER_FORMAT) {

				throw new UTMException(UTMMessages.UNSUPPORTED_FORMAT);

			}

			// storing highest branch number
			highestBranchNumber = Long.parseLong(statusRecord.nextToken(), radix);

			LOG.exiting(CLASS, "decodeContainerStatus");

		} else {

			throw new UTMException(UTMMessages.NULL_ARGUMENT);

		}
	}

	// method to encode Text line
	private void encodeText(String textMsg, Writer writer) throws UTMException, IOException {

		// Every stored text line must end in a newline, because readers split the container into
		// records by line. Three cases follow: an unterminated line gets a tag and an added
		// newline, a line that begins with the control marker is quoted, and any other line is
		// written unchanged.
		if ((textMsg != null) && ((textMsg.length()) != 0)) {

			// For example, a last line "abc" with no terminator is stored as the NO_NEWLINE_TEXT
			// tag, a space, "abc" and "\n". copyUntilNLines strips the three leading characters
			// and, in plain output, the added newline.
			if (!isEOLCharacter(textMsg.codePointAt(textMsg.length() - 1))) {

				writer.write(ControlRecord.NO_NEWLINE_TEXT + " " + textMsg + '\n');
			}

			else if (textMsg.startsWith(ControlRecord.CONTROL)) {

				writer.write(ControlRecord.QUOTED_TEXT + " " + textMsg);
			}

			else {

				writer.write(textMsg);
			}
		}

		else {

			// A null or empty line is rejected, since it has no last character to test.
			throw new UTMException(UTMMessages.NULL_ARGUMENT);
		}
	}

	// method to verify if the last character in a code point is EOL character
	private boolean isEOLCharacter(int codePoint) {

		// Matches LF, line separator, paragraph separator, NEL, form feed and CR, the code points
		// treated as ending a line.
		switch (codePoint) {

		case 10:
			return true;

		case 0x2028:
			return true;

		case 0x2029:
			return true;

		case 0x0085:
			return true;

		case 12:
			return true;

		case 13:
			return true;

		default:
			return false;
		}

	}

	// methods that controls the fsync call by closing the writer object
	int createElement(ElementInfo elementData, BranchInfo branchData, VersionInfo versionData,
			String filePath) {

		// Writes a brand-new container holding one version on the main branch. The result is
		// MGR_STORE_KEEP_JUST_NEW on success, MGR_FAILED_NO_PRED_CONT when the file cannot be
		// opened, and MGR_FAILED for any other error, including validation failures and a failing
		// close.
		LOG.entering(CLASS, "createElement", filePath);

		int exitCode = UTMConstants.MGR_FAILED;
		int noContainerFile = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		int success = UTMConstants.MGR_STORE_KEEP_JUST_NEW;

		try {

			newContainerPath = filePath;

			if ((branchData.getId() == null) || (versionData.getId() == null)
					|| (elementData.getId() == null)) {

				throw new UTMException(UTMMessages.NULL_ARGUMENT);
			}

			// A creation time of -1 marks the value as unset and is rejected.
			if (versionData.getCreationTime() == -1) {

				throw new UTMException(UTMMessages.ILLEGAL_VALUE);
			}

			// setting branch data
			branchData.setBranchNum(MAIN_BRANCH_NUM);
			branchData.setSproutGenNum(ZERO_VERSION_GEN_NUM);
			branchData.setPredBranchInfo(new BranchInfo());
			branchData.getPredBranchInfo().setBranchNum(MAIN_BRANCH_PRED_NUM);

			// setting version data
			versionData.setBranchNum(MAIN_BRANCH_NUM);
			versionData.setGenNum(ZERO_VERSION_GEN_NUM);

			// if file does not exists it is/will be created
			writer = new Writer(newContainerPath, encodeType);

			// method called to construct the status record
			encodeContainerStatus(writer);

			// encoding each element method through the corresponding
			// manager
			VersionManager.encode(versionData, writer);
			BranchManager.encode(branchData, writer);
			ElementManager.encode(elementData, writer);

			// call fsync to flush the file to disk
			writer.fsync();

			exitCode = success;

		} catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
			exitCode = noContainerFile;

		} catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
			exitCode = displayFlag;

		}

		finally {

			try {

				// A close that fails turns an otherwise successful result into MGR_FAILED.
				if (writer != null) {

					writer.close();
				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
				exitCode = displayFlag;
			}
		}

		LOG.exiting(CLASS, "createElement", exitCode);
		return exitCode;
	}

	// methods that controls the fsync call by closing the writer object
	int createBranch(BranchInfo branchData, VersionInfo versionData, VersionInfo sproutVersionData,
			String newFilename, String oldFilename) {

		// Adds a branch to a copy of the container. It reads the old status, checks that the
		// branch is new and its predecessor exists, then writes the new status, version and branch
		// records ahead of every old record after the old status line. The result codes match
		// createElement's.
		LOG.entering(CLASS, "createBranch", new String[] { newFilename, oldFilename });

		int exitCode = UTMConstants.MGR_FAILED;
		int noContainerFile = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		int success = UTMConstants.MGR_STORE_KEEP_JUST_NEW;

		try {

			// assigning the filenames to objects for global access
			newContainerPath = newFilename;
			oldContainerPath = oldFilename;

			if ((branchData.getId() == null) || (branchData.getPredBranchInfo() == null)
					|| (branchData.getPredBranchInfo().getId() == null)
					|| (versionData.getId() == null)) {

				throw new UTMException(UTMMessages.NULL_ARGUMENT);
			}

			// A generation number of -1 on the sprout version marks it as unset.
			if ((versionData.getCreationTime() == -1) || (sproutVersionData.getGenNum() == -1)) {

				throw new UTMException(UTMMessages.ILLEGAL_VALUE);
			}

			// reader used to store the old container file
			reader = new Reader(oldContainerPath, encodeType, true);

			// decoding status and storing highest branch number
			decodeContainerStatus(reader.read());

			// The mark sits just after the status line. The later markReset returns here, so the
			// old status line is never copied and the new one replaces it.
			reader.markPosition();

			// checking if branch already exists and returning error if
			// it does as that isnt allowed
			if (BranchManager.search(branchData, reader)) {

				throw new UTMException(UTMMessages.ILLEGAL_VALUE);
			}

			if (!BranchManager.search(branchData.getPredBranchInfo(), reader)) {

				throw new UTMException(UTMMessages.ILLEGAL_VALUE);
			}

			// obtaining and assigning branch number
			branchData.setBranchNum(++highestBranchNumber);

			// assigning the sprout gen num of the branch
			branchData.setSproutGenNum(sproutVersionData.getGenNum());

			// assigning the branch number and gen number of version
			versionData.setBranchNum(branchData.getBranchNum());
			versionData.setGenNum(ZERO_VERSION_GEN_NUM);

			// if file does not exists it is/will be created
			writer = new Writer(newContainerPath, encodeType);

			// call to encode status in the new container
			encodeContainerStatus(writer);

			// encoding elements due to createBranch method
			VersionManager.encode(versionData, writer);
			BranchManager.encode(branchData, writer);

			// resetting file position back to what it was
			reader.markReset();

			// copying the remaining records from old to new container
			copyContainerUntilControlKind(ControlRecord.NONE, reader, writer);

			// call fsync to flush the file to disk
			writer.fsync();

			exitCode = success;

		} catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
			exitCode = noContainerFile;

		} catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
			exitCode = displayFlag;

		}

		finally {

			try {

				if (writer != null) {
					writer.close();
				}

				if (reader != null) {
					reader.close();

				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
				exitCode = displayFlag;
			}
		}

		LOG.exiting(CLASS, "createBranch", exitCode);
		return exitCode;
	}

	int createVersion(BranchInfo branchData, VersionInfo versionData,
			VersionInfo predVersionData, String newFilename, String oldFilename, String Filename) {

		// Stores a new version of the text in file Filename. The predecessor's text is rebuilt
		// from the old container into a temporary file and diffed against Filename. The old
		// container is then copied with delete and insert records placed at the changed spots, so
		// unchanged lines are stored only once. A branch that does not yet exist is created off
		// its predecessor branch in the same pass.
		LOG.entering(CLASS, "createVersion", new String[] { newFilename, oldFilename, Filename });

		int exitCode = UTMConstants.MGR_FAILED;
		int noContainerFile = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		int success = UTMConstants.MGR_STORE_KEEP_JUST_NEW;
		// Both flags are set when the new file matches its predecessor and the generation directly
		// follows it.
		int noChange = UTMConstants.MGR_STORE_FILES_ARE_IDENT | UTMConstants.MGR_STORE_KEEP_JUST_NEW;
		Session session = null;

		// Passed as copyUntilNLines' lineType. Its low three bits are zero, so no annotation is
		// done.
		int noChangesMade = 0;
		boolean createBranch = false;
		// Number of predecessor (base) lines already copied into the new container. Diff block
		// line numbers start at 1.
		long baseIndex = 0;

		ArrayList<VersionInfo> ancestorLineage = null;

		Writer mergeWriter = null;

		try {

			// assigning filenames to objects for global access
			newContainerPath = newFilename;
			oldContainerPath = oldFilename;

			if ((versionData.getId() == null) || (branchData.getId() == null)) {

				throw new UTMException(UTMMessages.NULL_ARGUMENT);
			}

			if ((versionData.getGenNum() == -1) || (versionData.getCreationTime() == -1)) {

				throw new UTMException(UTMMessages.ILLEGAL_VALUE);
			}

			reader = new Reader(oldContainerPath, encodeType, true);

			// decoding status and storing highest branch number
			decodeContainerStatus(reader.read());

			reader.markPosition();

			// An unknown branch is accepted only if its predecessor branch exists. In that case
			// the branch is created, taking the next branch number and sprouting from
			// predVersionData's generation.
			if (!BranchManager.search(branchData, reader)) {

				if (!BranchManager.search(branchData.getPredBranchInfo(), reader)) {

					throw new UTMException(UTMMessages.ILLEGAL_VALUE);

				} else {

					// obtaining and assigning branch number
					branchData.setBranchNum(++highestBranchNumber);

					// assigning the sprout gen num of the branch
					branchData.setSproutGenNum(predVersionData.getGenNum());

					createBranch = true;
				}

			}

			versionData.setBranchNum(branchData.getBranchNum());
			// The branch record is handed to the lineage builder only when the branch is new,
			// since the old container holds no record of it yet.
			ancestorLineage = VersionManager.constructLineage(versionData,
					createBranch ? branchData : null, true, reader);

			try {

				// Creating merge temporary file
				mergeWriter = new Writer(encodeType);

			} catch (Exception e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "createVersion", e.getMessage(), e);
				// temporary file creation operation failed
				throw new UTMException(UTMMessages.ILLEGAL_VALUE);
			}

			// The path is kept because mergeWriter is closed before Session reopens the file by
			// name.
			String mergeFilename = mergeWriter.getPath();

			// The predecessor's text is rebuilt in full (COPY_ALL_LINES means to end of input) into a
			// temporary file. With noHeader false only decoded text is written. The file is closed
			// before Session reads it.
			copyUntilNLines(false, noChangesMade, UTMConstants.COPY_ALL_LINES, ancestorLineage, reader, mergeWriter);

			// closing the temporary file before it is compared
			mergeWriter.close();

			// if file does not exists it is/will be created
			writer = new Writer(newContainerPath, encodeType);

			encodeContainerStatus(writer);

			// encoding methods due to createVersion
			VersionManager.encode(versionData, writer);

			if (createBranch) {

				BranchManager.encode(branchData, writer);

			}

			// Rebuilding the predecessor read the old container to its end, so the reader must
			// return to the record after the status line.
			reader.markReset();

			// Copies the old header records through the element record, leaving the reader at the
			// first delta or text record. The new version and branch records therefore sit ahead
			// of the old headers.
			copyContainerUntilControlKind(ControlRecord.ELEMENT, reader, writer);

			// Index 0 is the rebuilt predecessor (the base) and index 1 is the new file, which is
			// why inserted text is later read with getLineText(1, i).
			session = new Session(new String[] { mergeFilename, Filename }, encodeType, false, true);
			LineDiffEngine diffEngine = (LineDiffEngine) session.getDiffEngine();
			boolean isUnChanged = diffEngine.compare();
			if (isUnChanged) {

				// Identical text is reported as unchanged only when the new generation directly
				// follows the predecessor's. For example, predecessor 3 with new 4 qualifies, but
				// new 5 does not. With no diff blocks written, the old text is still copied
				// unchanged below.
				if (versionData.getGenNum() != predVersionData.getGenNum() + 1) {

					isUnChanged = false;
				}
			}

			else {
				DiffIterator dbl = diffEngine.createDiffIterator();

				while (dbl.hasNext()) {
					// Only the first block of each iterator step is used.
					DiffBlock currBlock = dbl.next().get(0);
					UTMConstants.DIFFTYPE diffType = currBlock.getDiffType();
					switch (diffType) {

					case UNCHANGED:
						// copying from container0
						copyUntilNLines(true, noChangesMade,
								currBlock.getBaseEnd() - baseIndex, ancestorLineage, reader,
								writer);
						baseIndex = currBlock.getBaseEnd();
						break;

					case CHANGED:
					case DELETE:
					case DELETE_MOVE:
						// write out what is common then write out a delete for the rest
						copyUntilNLines(true, noChangesMade,
								currBlock.getBaseStart() - baseIndex - 1, ancestorLineage, reader,
								writer);
						long imBaseStart = currBlock.getBaseStart() - 1;
						
						versionData
								.setNumberOfLinesDeleted(currBlock.getBaseEnd()
										- currBlock.getBaseStart() + 1);
						VersionManager.encodeInsertOrDelete(versionData, writer,
								UTMConstants.DIFFTYPE.DELETE);
						copyUntilNLines(true, noChangesMade,
								currBlock.getBaseEnd() - imBaseStart, ancestorLineage, reader,
								writer);
						baseIndex = currBlock.getBaseEnd();
						
						if(diffType == UTMConstants.DIFFTYPE.CHANGED)
						{
							//Don't break, write out the insert too
						}
						else
						{
							break;
						}
						
					// When CHANGED falls through to here, its base lines were already copied
					// above, so only the insert record and new text are written.
					case INSERT:
					case INSERT_MOVE:
						
						if(diffType != UTMConstants.DIFFTYPE.CHANGED)
						{
							copyUntilNLines(true, noChangesMade,
									currBlock.getBaseStart() - baseIndex, ancestorLineage, reader,
									writer);
							baseIndex = currBlock.getBaseStart();
						}
						
							versionData
							.setNumberOfLinesInserted(currBlock.getOtherEnd()
									- currBlock.getOtherStart() + 1);
							VersionManager.encodeInsertOrDelete(versionData, writer,
									UTMConstants.DIFFTYPE.INSERT);
							
							for (int i = currBlock.getOtherStart(); i <= currBlock
									.getOtherEnd(); i++) {

								String tempStr = diffEngine.getLineText(1, i);
								// Each new line passes through encodeText, so an unterminated last
								// line or a line that starts with the control marker is tagged
								// before storage.
								encodeText(tempStr, writer);
							}
						
						break;

					default:
						break;
					}
				}
			}

			// copy rest of the container as it remains unchanged
			copyContainerUntilControlKind(ControlRecord.NONE, reader, writer);

			// call fsync to flush the file to disk
			writer.fsync();

			if (isUnChanged) {

				exitCode = noChange;

			} else {

				exitCode = success;
			}

		} catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createVerison", e.getMessage(), e);
			exitCode = noContainerFile;

		} catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createVersion", e.getMessage(), e);
			exitCode = displayFlag;
		}

		finally {

			try {

				if (writer != null) {

					writer.close();
				}

				if (reader != null) {

					reader.close();
				}

				if (session != null) {

					session.close();
				}

				if (mergeWriter != null) {

					// The temporary file is closed and deleted on every path; closing it again
					// after the earlier close is part of this cleanup.
					mergeWriter.close();
					mergeWriter.delete();
				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "createVersion", e.getMessage(), e);
				exitCode = displayFlag;
			}
		}

		LOG.exiting(CLASS, "createVersion", exitCode);
		return exitCode;
	}

	/**
	 * Fails with ILLEGAL_VALUE when the version is not found in the container. The text is rebuilt
	 * by replaying every record after the status line against the version's ancestor lineage.
	 */
	int constructVersion(String containerPath, String version, VersionInfo versionData,
			int lineType) {

		// Rebuilds versionData's text into the file named by version. lineType DEFAULT gives plain text
		// and returns 102; other values give annotated lines and return 0.
		LOG.entering(CLASS, "constructVersion", new String[] { containerPath, version });

		int exitCode = UTMConstants.MGR_FAILED;
		int noContainerFile = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		int success = UTMConstants.MGR_CONSTRUCT_USE_NEW_FILE;

		try {

			oldContainerPath = containerPath;

			// The container is opened before versionData is checked, so a missing container gives
			// MGR_FAILED_NO_PRED_CONT even when the id is null.
			reader = new Reader(oldContainerPath, encodeType, true);

			if (versionData.getId() == null) {

				throw new UTMException(UTMMessages.NULL_ARGUMENT);
			}

			decodeContainerStatus(reader.read());

			reader.markPosition();

			if (!VersionManager.search(versionData, reader)) {

				throw new UTMException(UTMMessages.ILLEGAL_VALUE);

			}

			ArrayList<VersionInfo> ancestorLineage = VersionManager.constructLineage(versionData,
					null, false, reader);

			// if file does not exists it is/will be created
			if(!System.getProperty("os.name").toUpperCase().startsWith("WIN")){
				Sysutil.nfsFlush(new File(version).getParentFile());
			}
			writer = new Writer(version, encodeType);

			// lineType is passed straight through, so any of its low three bits set produces
			// annotated output rather than plain text.
			copyUntilNLines(false, lineType, UTMConstants.COPY_ALL_LINES, ancestorLineage, reader, writer);

			// call fsync to flush the file to disk
			writer.fsync();

			if (lineType == UTMConstants.DEFAULT) {
				exitCode = success;
			} else {
				exitCode = UTMConstants.MGR_OK;
			}

		} catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
			exitCode = noContainerFile;

		} catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
			exitCode = displayFlag;
		}

		finally {
			try {

				if (writer != null) {

					writer.close();
				}

				if (reader != null) {

					reader.close();
				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "createElement", e.getMessage(), e);
				exitCode = displayFlag;
			}
		}

		LOG.exiting(CLASS, "constructVersion");
		return exitCode;

	}

	int deleteBranchesAndVersions(String oldFilename, String newFilename, HashSet<String> versionsToRemove) {

		// Writes a copy of the container without the versions named in versionsToRemove. The
		// result is MGR_DELETE_KEEP_JUST_NEW on success, otherwise one of the same failure codes
		// as the other operations.
		LOG.entering(CLASS, "deleteBranchesAndVersions", new String[] { oldFilename, newFilename });

		int exitCode = UTMConstants.MGR_FAILED;
		int noContainerFile = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		int success = UTMConstants.MGR_DELETE_KEEP_JUST_NEW;

		try {

			oldContainerPath = oldFilename;
			newContainerPath = newFilename;

			reader = new Reader(oldContainerPath, encodeType, true);

			decodeContainerStatus(reader.read());

			writer = new Writer(newContainerPath, encodeType);

			// The highest branch number read from the old status is written back unchanged, so
			// removing branches never lowers it.
			encodeContainerStatus(writer);

			// Receives both the reader and the writer as well as the ids to remove. The returned
			// table maps each delta's version to a status that deleteOrCopyDeltas turns into keep,
			// tag or delete.
			Hashtable<VersionInfo, VersionStatusInfo> tempGenNum = VersionManager
					.createVersionStatusTable(reader, writer, versionsToRemove, false);
			deleteOrCopyDeltas(tempGenNum, reader, writer);

			// call fsync to flush the file to disk
			writer.fsync();

			exitCode = success;

		} catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "deleteBranchesAndVersions",
					e.getMessage(), e);
			exitCode = noContainerFile;

		} catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "deleteBranchesAndVersions",
					e.getMessage(), e);
			exitCode = displayFlag;
		}

		finally {

			try {

				if (writer != null) {

					writer.close();
				}

				if (reader != null) {

					reader.close();
				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "deleteBranchesAndVersions",
						e.getMessage(), e);
				exitCode = displayFlag;
			}
		}

		LOG.exiting(CLASS, "deleteBranchesAndVersions");
		return exitCode;
	}

	private void copyContainerUntilControlKind(String lineType, Reader reader, Writer writer)
			throws IOException {

		// Copies records verbatim, including the record that stops the copy. With NONE it copies
		// to the end of the input.
		LOG.entering(CLASS, "copyContainerUntilControlKind", lineType);

		String sourceString = null;

		while ((sourceString = reader.read()) != null) {

			// copying sourceString to destination
			writer.write(sourceString);

			// copying that command to destination and finish the loop
			if ((lineType != ControlRecord.NONE) && (sourceString.startsWith(lineType))) {

				break;
			}
		}

		LOG.exiting(CLASS, "copyContainerUntilControlKind");
	}

	private void copyUntilNLines(boolean noHeader, int lineType, long lineNum,
			ArrayList<VersionInfo> versionList, Reader reader, Writer writer)
					throws IOException, UTMException {

		// Replays container records after the reader's current position. Text lines are counted or
		// hidden using the lineage in versionList. With noHeader true every record read is copied
		// raw, and only the count decides where to stop. With noHeader false only decoded text
		// lines are written. The method stops once lineNum visible lines are found, or at end of
		// input for COPY_ALL_LINES.
		LOG.entering(CLASS, "copyUntilNLines", lineNum);

		long linesCopied = 0;
		// Number of upcoming text lines hidden from this version. Inserts by non-ancestors and
		// deletes by ancestors add to it, and each following text line uses one up. For example, a
		// non-ancestor insert of 2 lines hides the next 2 text lines.
		long linesOmit = 0;
		String sourceString = null;
		boolean embeddedInserts;
		boolean getAllLines;
		boolean linesMarked = false;

		int controlChar = '^';

		String idRec = null;
		String deltaId = null;

		ArrayList<VersionInfo> inserts = null;
		ArrayList<VersionInfo> deletes = null;

		Hashtable<VersionInfo, VersionStatusInfo> statustb = null;

		// Any of the low three bits of lineType turns on annotated output. Only ANNOTATE_ALL also
		// emits lines outside the lineage and deleted lines. Annotated mode never advances
		// linesCopied, so it always reads to end of input.
		embeddedInserts = (lineType & 7) != 0;
		getAllLines = lineType == UTMConstants.ANNOTATE_ALL;

		if (embeddedInserts) {

			// Annotation first returns to the mark and builds a status table for the whole
			// container. That table supplies the last living version id printed with each line.
			reader.markReset();
			inserts = new ArrayList<VersionInfo>();
			deletes = new ArrayList<VersionInfo>();
			statustb = VersionManager.createVersionStatusTable(reader, null, null, true);
		}

		while ((linesCopied < lineNum) && ((sourceString = reader.read()) != null)) {

			if (noHeader == true) {

				// Records are written before being inspected, so control records and hidden lines
				// are carried into the new container too.
				writer.write(sourceString);
			}

			if (sourceString.startsWith(ControlRecord.INSERT) == true) {

				VersionInfo tempVersionData = VersionManager.decodeInsertOrDelete(sourceString);

				if (!VersionManager.isAncestor(tempVersionData, versionList)) {

					linesOmit += tempVersionData.getNumberOfLinesInserted();
				}

				if (embeddedInserts) {

					// Every insert is pushed while annotating, whatever its ancestry, so each text
					// line can find the innermost insert that owns it.
					inserts.add(tempVersionData);
				}

				continue;
			}

			if (sourceString.startsWith(ControlRecord.DELETE) == true) {

				VersionInfo tempVersionData = VersionManager.decodeInsertOrDelete(sourceString);
				// A delete by a version outside the lineage does not hide anything, so it is
				// ignored.
				if (VersionManager.isAncestor(tempVersionData, versionList) == true) {

					linesOmit += tempVersionData.getNumberOfLinesDeleted();

					if (embeddedInserts == true) {

						// storing record in the deletes arraylist
						deletes.add(tempVersionData);
					}
				}

				continue;
			}

			if (sourceString.startsWith(ControlRecord.NO_NEWLINE_TEXT)) {

				// In annotated mode only the tag is removed, keeping the added newline so each
				// output line ends in one. Plain mode also drops that newline, restoring the
				// unterminated original line.
				if (embeddedInserts == true) {
					sourceString = sourceString.substring(3);

				} else {
					sourceString = sourceString.substring(3, sourceString.length() - 1);

				}

			} else if (sourceString.startsWith(ControlRecord.QUOTED_TEXT)) {

				sourceString = sourceString.substring(3);
			} else if (sourceString.charAt(0) == controlChar) {

				// Any other line starting with controlChar is a control record and is neither
				// counted nor written.
				continue;
			}

			if (embeddedInserts == true) {

				// The top of the stack is the innermost insert still open, and it owns this line.
				int insertStackPtr = inserts.size();
				// True when no lines are being hidden, meaning this line is visible in the
				// version.
				linesMarked = linesOmit == 0;
				if (insertStackPtr == 0) {

					throw new UTMException(UTMMessages.MALFORMED_DATA);

				}

				VersionInfo tempStatus = inserts.get(insertStackPtr - 1);

				VersionStatusInfo newStatus = statustb.get(tempStatus);
				boolean isAdded = VersionManager.isAncestor(tempStatus, versionList);
				if (newStatus.getlastLivingVersionId() == null) {
					// Lines whose insert has no last living version are not written, but are
					// still counted off their insert and the lines to omit below.
				} else if (isAdded && linesMarked) {

					// A visible line from an ancestor's insert is written as "I", the insert's
					// last living id and the text.
					writer.write("I " + newStatus.getlastLivingVersionId() + " " + sourceString);

				} else if (isAdded && !linesMarked) {

					// A line inserted by an ancestor but hidden was removed by an ancestor delete.
					// Only ANNOTATE_ALL shows it, tagged "D" with the insert's and delete's ids,
					// for example "D a,b text". The top delete is then counted down by one line.
					if (getAllLines == true) {

						int deleteStackPtr = deletes.size();

						VersionInfo deleteStatus = deletes.get(deleteStackPtr - 1);

						idRec = newStatus.getlastLivingVersionId() + ",";

						deltaId = statustb.get(deleteStatus).getlastLivingVersionId();

						idRec += deltaId;

						writer.write("D " + idRec + " " + sourceString);

						// decrementing line counts and adjusting stack
						if ((deleteStatus.getNumberOfLinesDeleted() - 1) == 0) {

							deletes.remove(deleteStackPtr - 1);

						} else {

							deleteStatus.setNumberOfLinesDeleted(deleteStatus.getNumberOfLinesDeleted()
									- 1);
						}
					}
				} else if (getAllLines == true) {

					// A line from an insert outside the lineage is written as "U" only under
					// ANNOTATE_ALL.
					writer.write("U " + newStatus.getlastLivingVersionId() + " " + sourceString);
				}

				// adjusting stack
				if ((tempStatus.getNumberOfLinesInserted() - 1) == 0) {

					inserts.remove(insertStackPtr - 1);

				} else {

					tempStatus.setNumberOfLinesInserted(tempStatus.getNumberOfLinesInserted() - 1);
				}

				if (linesOmit != 0) {

					linesOmit--;
				}

				continue;

			} else {

				// In plain mode hidden lines only use up linesOmit. Visible lines count toward
				// lineNum, and under noHeader they are not written twice.
				if (linesOmit != 0) {

					linesOmit--;
				} else {

					linesCopied += 1;

					if (noHeader == true) {

						continue;
					}
					writer.write(sourceString);
				}
			}
		}

		// Reaching the end of input before lineNum visible lines were found throws, which makes
		// createVersion fail.
		if ((lineNum != UTMConstants.COPY_ALL_LINES) && (linesCopied < lineNum)) {

			LOG.exiting(CLASS, "copyUntilNLines", "failed");
			throw new UTMException(UTMMessages.NULL_ARGUMENT);
		}

		LOG.exiting(CLASS, "copyUntilNLines", "success");
	}

	public int getContainerInfo(String containerName, String outputFileName) {

		// Writes a short report of the container's elements, branches and versions. Pass one reads
		// every record, mapping branch numbers to branch ids and versions to version ids. After
		// markReset, pass two writes one line per branch and version record and stops after the
		// element record. The outer loop runs exactly twice.
		LOG.entering(CLASS, "getContainerInfo");

		int exitCode = UTMConstants.MGR_OK;
		int failureCode = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		String NIL = "NIL";
		String branchId = "B";
		String versionId = "V";
		String elementId = "E";
		// Branch number used for the element's own branch, and the branch whose parent fields are
		// all reported as NIL.
		int branchTemp = 0;

		Hashtable<Long, String> branchInfoTable = null;
		Hashtable<VersionInfo, String> versionInfoTable = null;
		boolean pass1 = true;
		boolean looping = false;
		Reader reader = null;
		Writer writer = null;
		VersionInfo temp = new VersionInfo();

		try {

			branchInfoTable = new Hashtable<Long, String>();
			versionInfoTable = new Hashtable<VersionInfo, String>();
			reader = new Reader(containerName, encodeType, true);
			String line = reader.read();
			// A container without a leading status record gives MGR_FAILED; the finally block
			// still closes the reader.
			if (!line.startsWith(ControlRecord.CONTAINER_STATUS)) {
				return displayFlag;
			}
			decodeContainerStatus(line);
			reader.markPosition();
			writer = new Writer(outputFileName, "US-ASCII");

			while (true) {

				short wroteLine = 0;
				while ((wroteLine == 0) && ((line = reader.read()) != null)) {

					if (line.startsWith(ControlRecord.CONTAINER_STATUS)) {

						LOG.logp(java.util.logging.Level.FINE, CLASS, "getContainerInfo",
								"Status should only be first record in the file");
						throw new UTMException(UTMMessages.MALFORMED_DATA);

					}

					else if (line.startsWith(ControlRecord.ELEMENT)) {

						ElementInfo tempRec = ElementManager.decode(line);

						// Pass one writes nothing for the element record, so its inner loop runs
						// to end of input. In pass two the element record sets wroteLine and ends
						// the scan, giving for example "E id mainBranchId NIL".
						if (!pass1) {

							if (branchInfoTable.containsKey((long) branchTemp)) {

								writer.write(elementId + " " + tempRec.getId() + " "
										+ branchInfoTable.get((long) branchTemp) + " " + NIL + '\n');
							} else {

								writer.write(elementId + " " + tempRec.getId() + " " + NIL + " "
										+ NIL + '\n');
							}

							wroteLine = 1;
						}

					}

					else if (line.startsWith(ControlRecord.BRANCH)) {

						BranchInfo tempRec = BranchManager.decode(line);
						if (pass1) {

							branchInfoTable.put(tempRec.getBranchNum(), tempRec.getId());
						} else {
							String parentBranchId, parentVersionId, sproutVersion;
							if (tempRec.getBranchNum() != branchTemp) {

								if (branchInfoTable.containsKey(tempRec.getPredBranchInfo()
										.getBranchNum())) {

									parentBranchId = branchInfoTable.get(tempRec.getPredBranchInfo()
											.getBranchNum());
								} else {

									parentBranchId = NIL;
								}

								// The parent version is found with a reused VersionInfo carrying
								// the predecessor branch number and sprout generation. The match
								// therefore depends on VersionInfo's equals and hashCode.
								temp.setBranchNum(tempRec.getPredBranchInfo().getBranchNum());
								temp.setGenNum(tempRec.getSproutGenNum());
								if (versionInfoTable.containsKey(temp)) {

									parentVersionId = versionInfoTable.get(temp);
								} else {

									parentVersionId = NIL;
								}

								// The sprout generation is written in hex, unlike the version
								// line's generation, which is written in decimal.
								sproutVersion = Long.toHexString(tempRec.getSproutGenNum());
							} else {

								parentBranchId = NIL;
								parentVersionId = NIL;
								sproutVersion = NIL;
							}
							writer.write(branchId + " " + tempRec.getId().toString() + " "
									+ parentBranchId + " " + parentVersionId + " " + sproutVersion
									+ " " + NIL + '\n');
						}

					} else if (line.startsWith(ControlRecord.VERSION)) {

						VersionInfo tempRec = VersionManager.decode(line);
						if (pass1) {

							versionInfoTable.put(tempRec, tempRec.getId());
						} else {

							String versionBranchId;
							if (branchInfoTable.containsKey(tempRec.getBranchNum())) {

								versionBranchId = branchInfoTable.get(tempRec.getBranchNum());
							} else {

								versionBranchId = NIL;
							}
							writer.write(versionId + " " + tempRec.getId() + " "
									+ tempRec.getGenNum() + " " + versionBranchId + " "
									+ tempRec.getCreationTime() + '\n');
						}
					}
				}

				// Reaching the end in pass two means no element record was found, and the result
				// becomes MGR_FAILED.
				if ((line == null) && (!pass1)) {

					LOG.logp(java.util.logging.Level.FINE, CLASS, "getContainerInfo",
							"No Create Element record found.");
					exitCode = displayFlag;
				}

				// looping is set together with the switch to pass two, so this ends the outer loop
				// right after pass two.
				if (!pass1 && looping) {

					writer.fsync();
					break;
				}

				if (pass1) {

					reader.markReset();
					looping = true;
					pass1 = false;
				}
			}
		}

		catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "getContainerInfo", e.getMessage(), e);
			exitCode = failureCode;
		}

		catch (IOException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "dumpContainer", e.getMessage(), e);
			exitCode = displayFlag;
		}

		catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "getContainerInfo", e.getMessage(), e);
			exitCode = displayFlag;
		}

		finally {

			try {

				if (writer != null) {

					writer.close();
				}

				if (reader != null) {

					reader.close();
				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "getContainerInfo", e.getMessage(), e);
				exitCode = displayFlag;
			}

		}

		LOG.exiting(CLASS, "getContainerInfo", exitCode);
		return exitCode;
	}

	public int dumpContainer(String containerName) {

		// Writes a human-readable description of each record before the raw record. Plain text
		// lines, and records that match none of the listed prefixes, produce no output.
		LOG.entering(CLASS, "dumpContainer");

		int exitCode = UTMConstants.MGR_OK;
		int failureCode = UTMConstants.MGR_FAILED_NO_PRED_CONT;
		int displayFlag = UTMConstants.MGR_FAILED;
		Reader reader = null;
		Writer writer = null;

		try {

			reader = new Reader(containerName, encodeType, true);
			String line = reader.read();
			writer = new Writer(null, encodeType);
			decodeContainerStatus(line);

			if (line.startsWith(ControlRecord.CONTAINER_STATUS) == true) {

				// reads and decodes command
				decodeContainerStatus(line);

				// The highest branch number is printed in decimal here, although the status record
				// stores it in hex.
				writer.write("[[Container Status, format: " + Long.toHexString(
						SUPPORTED_CONTAINER_FORMAT) + ", highest branch number: "
						+ highestBranchNumber + "]]" + '\n');
			} else {

				return displayFlag;
			}

			// iterating over container and reading each record
			while ((line = reader.read()) != null) {

				if (line.startsWith(ControlRecord.CONTAINER_STATUS) == true) {

					LOG.logp(java.util.logging.Level.FINE, CLASS, "dumpContainer",
							"Status should only be first record in the file");
					throw new UTMException(UTMMessages.MALFORMED_DATA);
				}

				else if (line.startsWith(ControlRecord.ELEMENT) == true) {
					ElementInfo tempRec = ElementManager.decode(line);

					writer.write("[[New Element: , ID " + tempRec.getId() + "]] " + line + '\n');

				}

				else if (line.startsWith(ControlRecord.BRANCH) == true) {
					BranchInfo tempRec = BranchManager.decode(line);

					writer.write("[[New Branch: branch " + tempRec.getBranchNum()
							+ " created off branch " + tempRec.getPredBranchInfo().getBranchNum()
							+ " version " + tempRec.getSproutGenNum() + ", ID " + tempRec.getId()
							+ "]] " + line);

				}

				else if (line.startsWith(ControlRecord.VERSION) == true) {
					VersionInfo tempRec = VersionManager.decode(line);

					writer.write("[[New Version: branch " + tempRec.getBranchNum() + ", version "
							+ tempRec.getGenNum() + ", created " + tempRec.getCreationTime()
							+ ", ID " + tempRec.getId() + "]] " + line);
				}

			// checking for comment records, insert and delete markers
				else if (line.startsWith(ControlRecord.COMMENT) == true) {

					writer.write("[[Commented out record]] " + line);

				}

				else if (line.startsWith(ControlRecord.INSERT) == true) {

					VersionInfo tempVersionData = VersionManager.decodeInsertOrDelete(line);

					writer.write("[[Insert on branch " + tempVersionData.getBranchNum()
							+ " version " + tempVersionData.getGenNum() + ", "
							+ tempVersionData.getNumberOfLinesInserted() + " lines]] " + line);
				}

				else if (line.startsWith(ControlRecord.DELETE) == true) {

					VersionInfo tempVersionData = VersionManager.decodeInsertOrDelete(line);

					writer.write("[[Delete on branch " + tempVersionData.getBranchNum()
							+ " version " + tempVersionData.getGenNum() + ", "
							+ tempVersionData.getNumberOfLinesDeleted() + " lines]] " + line);
				}

				else if (line.startsWith(ControlRecord.NO_NEWLINE_TEXT) == true) {

					writer.write("[[Text (no newline)]] " + line);
				}
			
					
			}

		} catch (FileNotFoundException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "dumpContainer", e.getMessage(), e);
			exitCode = failureCode;

		} catch (IOException e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "dumpContainer", e.getMessage(), e);
			exitCode = displayFlag;
		}

		catch (Exception e) {

			LOG.logp(java.util.logging.Level.FINE, CLASS, "dumpContainerInfo", e.getMessage(), e);
			exitCode = displayFlag;
		}

		finally {
			try {

				if (writer != null) {

					writer.close();
				}

				if (reader != null) {

					reader.close();
				}

			} catch (IOException e) {

				LOG.logp(java.util.logging.Level.FINE, CLASS, "dumpContainer", e.getMessage(), e);
				exitCode = displayFlag;
			}
		}

		LOG.exiting(CLASS, "dumpContainer", exitCode);
		return exitCode;

	}

	private void deleteOrCopyDeltas(Hashtable<VersionInfo, VersionStatusInfo> tb, Reader reader,
			Writer writer) throws IOException, UTMException {

		// Copies the delta section record by record, keeping or dropping each delta by its
		// version's disposition in tb. An insert is pushed even when dropped, so the text lines
		// that follow are still assigned to it. Each text line is then kept or dropped with its
		// owning insert. A delta whose version is missing from tb gives ILLEGAL_VALUE.
		LOG.entering(CLASS, "deleteOrCopyDeltas");

		VersionInfo deltaVersion = null;
		String tempRecord = null;
		ArrayList<VersionInfo> insertStack = new ArrayList<VersionInfo>();

		boolean skipLine = false;

		while ((tempRecord = reader.read()) != null) {

			LOG.finer(tempRecord);

			if (tempRecord.startsWith(ControlRecord.INSERT)) {

				// Obtaining information for the completed delta
				deltaVersion = VersionManager.decodeInsertOrDelete(tempRecord);

				if (!tb.containsKey(deltaVersion)) {

					throw new UTMException(UTMMessages.ILLEGAL_VALUE);
				}

				switch (VersionManager.getVersionDisposition(tb.get(deltaVersion))) {

				case VER_DISP_KEEP:
				case VER_DISP_TAG_DELETE:
					insertStack.add(deltaVersion);
					LOG.fine("LINE WROTE " + tempRecord);
					writer.write(tempRecord);

					// skipLine keeps the control record itself from being handled as a text line
					// below.
					skipLine = true;
					break;
				case VER_DISP_DELETE:
					insertStack.add(deltaVersion);
					skipLine = true;
					break;
				default:
					throw new UTMException(UTMMessages.ILLEGAL_VALUE);

				}

			} else if (tempRecord.startsWith(ControlRecord.DELETE)) {

				// Obtaining information for the completed delta
				deltaVersion = VersionManager.decodeInsertOrDelete(tempRecord);

				if (!tb.containsKey(deltaVersion)) {

					throw new UTMException(UTMMessages.ILLEGAL_VALUE);
				}

				// Delete records are never pushed. The lines they cover still belong to the
				// enclosing insert, which decides whether those lines survive.
				switch (VersionManager.getVersionDisposition(tb.get(deltaVersion))) {

				case VER_DISP_KEEP:
				case VER_DISP_TAG_DELETE:
					LOG.fine("LINE WROTE " + tempRecord);
					writer.write(tempRecord);
					skipLine = true;
					break;
				case VER_DISP_DELETE:
					skipLine = true;
					break;
				default:
					throw new UTMException(UTMMessages.ILLEGAL_VALUE);

				}
			}

			if (skipLine) {

				skipLine = false;

			} else {

				int insertStackPtr = insertStack.size();

				// A text line with no open insert is malformed.
				if (insertStackPtr == 0) {
					throw new UTMException(UTMMessages.MALFORMED_DATA);
				}

				deltaVersion = insertStack.get(insertStackPtr - 1);

				VersionStatusInfo deltaVersionStatus = tb.get(deltaVersion);

				// Counts the line off its insert and pops the insert on its last line, so the next
				// line falls to the enclosing insert.
				if ((deltaVersion.getNumberOfLinesInserted() - 1) == 0) {
					insertStack.remove(insertStackPtr - 1);
				} else {

					deltaVersion.setNumberOfLinesInserted(deltaVersion.getNumberOfLinesInserted()
							- 1);
				}
				switch (VersionManager.getVersionDisposition(deltaVersionStatus)) {

				case VER_DISP_KEEP:
				case VER_DISP_TAG_DELETE:
					LOG.fine("LINE WROTE " + tempRecord);
					writer.write(tempRecord);
					break;

				case VER_DISP_DELETE:
					break;
				default:
					throw new UTMException(UTMMessages.ILLEGAL_VALUE);
				}
			}
		}

		LOG.exiting(CLASS, "deleteOrCopyDeltas");

	}

}
