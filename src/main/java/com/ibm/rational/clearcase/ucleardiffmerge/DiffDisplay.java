package com.ibm.rational.clearcase.ucleardiffmerge;

import com.ibm.rational.clearcase.ucleardiffmerge.DiffConstants.MessageType;
import com.ibm.rational.clearcase.ucleardiffmerge.DiffConstants.ReportingStyle;
import com.ibm.rational.clearcase.utm.DiffBlock;
import com.ibm.rational.clearcase.utm.DiffIterator;
import com.ibm.rational.clearcase.utm.LineDiffEngine;
import com.ibm.rational.clearcase.utm.Session;
import com.ibm.rational.clearcase.utm.UTMConstants;
import com.ibm.rational.clearcase.utm.UTMException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.MalformedInputException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Perform a comparison between two or more files and display the results.
 * 
 * If the files are identical the main program's return value is set to
 * indicate that. Otherwise the differences are displayed. Depending on the
 * option(s) set in diffOptions this will be either "classic" style diff format,
 * (serial) diff3 style format, or parallel format.
 * 
 */

public class DiffDisplay {
    
    // Engine and services
    private Session diffSession = null;

    private LineDiffEngine diffEngine = null;

    private DiffIterator diffIterator = null;

    private String[] diffFiles = null;

    private String[] diffDisplayFiles = null;

    private DiffOptions diffOptions = null;

    private DiffReportOptions diffReportOptions = null;

    /**
     * Only the three-argument constructor overwrites this value. With the sentinel, the banner
     * loop runs zero times and file numbers are never suppressed.
     */
    private int numFiles = UTMConstants.UNINITIALISED_INT_VALUE; // default value that shouldn't be an issue.

    private static final String CLASS = DiffDisplay.class.getName();

    private static final Logger LOG = Logger.getLogger(DiffDisplay.class
            .getPackage().getName());
    
    
    // Program return value
    int programReturnValue = 1;

    // Default constructor
    DiffDisplay() {
    }
    
    /**
     * This constructor performs no comparison. diffFiles, diffEngine and diffDisplayFiles stay
     * null, and numFiles keeps its sentinel, so only reportDiff on blocks supplied by the caller
     * is usable.
     */
    DiffDisplay(MergeOptions diffOptions, OutputStreamWriter stdoutWriter, OutputStreamWriter stderrWriter) {
        this.diffOptions = diffOptions;
        createDiffReportOptions();
        this.stdoutWriter = stdoutWriter;
        this.stderrWriter = stderrWriter;
    }

    /**
     * This constructor runs the whole comparison and report. Every failure caught below leaves
     * programReturnValue at 1. A null fileNames or diffOptions throws before the try block and
     * escapes the constructor.
     */
    DiffDisplay(String[] fileNames, DiffOptions diffOptions, String encoding) {

        final String methodName = Messages.getString("DiffDisplay.1"); //$NON-NLS-1$
        LOG.entering(CLASS, methodName);

        // Remember what to compare
        this.diffFiles = fileNames;
        this.numFiles = this.diffFiles.length;
        // Remember options and encoding; without one the default stays
        this.diffOptions = diffOptions;
        if (encoding != null) {
            this.encoding = encoding;
        }
        
        // Display file name or path have been passed in?
        if (this.diffOptions.isFnamePassed()) {
            // These names are used only in the banner. Comparison still uses diffFiles, and the
            // banner indexes this array up to numFiles - 1, so it needs at least as many entries
            // as fileNames.
            this.diffDisplayFiles = this.diffOptions.fnameArgs;
        } else {
            this.diffDisplayFiles = this.diffFiles;
        }
        
        // This must follow the assignment of diffOptions, which it reads.
        createDiffReportOptions();
        try {
            // Buffer stdout and stderr for more efficient writing
            stdoutWriter = new OutputStreamWriter(System.out);
            stderrWriter = new OutputStreamWriter(System.err);
            
            // Check all contributors exist
            DiffMergeUtil.checkContributorsExist(diffFiles);

            // Obtain diff service
            
            this.diffSession = new Session(this.diffFiles, this.encoding,
                    diffOptions.isBlankIgnore(), !diffOptions.isIgnoreEncodingError());

            // If the engine is not a LineDiffEngine, the resulting ClassCastException ends up in
            // the generic Exception handler.
            this.diffEngine = (LineDiffEngine) diffSession.getDiffEngine();

            // Compare files
            compare();

            // Report differences unless files are identical
            if (programReturnValue != 0) {
                diffReport();
            }
            // Flush any remaining output to stdout and stderr
            stdoutWriter.close();
            // Closing an OutputStreamWriter also closes the stream it wraps, so System.out and
            // System.err are closed after this point. If closing stdout throws, stderr stays open
            // for the IOException handler below.
            stderrWriter.close();
            
        } catch (MalformedInputException e) {
            programReturnValue = 1;
            System.err.println(Messages.getString("DiffMessages.41")
                    + e.getMessage()); //$NON-NLS-1$
            LOG.logp(Level.FINE, CLASS, methodName, e.toString());
            LOG.exiting(CLASS, Messages.getString("DiffDisplay.4") //$NON-NLS-1$
                    + methodName);

        } catch (UTMException e) {
            // Engine failures are reported on stderr like the other errors
            programReturnValue = 1;
            System.err.println(Messages.getString("DiffMessages.1")
                    + e.getMessage());
            LOG.logp(Level.FINE, CLASS, methodName, e.toString());
            LOG.exiting(CLASS, Messages.getString("DiffDisplay.4") //$NON-NLS-1$
                    + methodName);
        } catch (UDiffException e) {
            programReturnValue = 1;
            System.err.println(Messages.getString("DiffMessages.1")
                    + e.getMessage());
            LOG.logp(Level.FINE, CLASS, methodName, e.toString());
            LOG.exiting(CLASS, Messages.getString("DiffDisplay.5") //$NON-NLS-1$
                    + methodName);
        } catch (IOException e) {
            programReturnValue = 1;
            System.err.println(Messages.getString("MSG_FAILED"));
            LOG.logp(Level.FINE, CLASS, methodName, e.toString());
            LOG.exiting(CLASS, Messages.getString("DiffDisplay.6") //$NON-NLS-1$
                    + methodName);
        } catch (Exception e) {
            programReturnValue = 1;
            e.printStackTrace();
            LOG.logp(Level.FINE, CLASS, methodName, e.toString());
            LOG.exiting(CLASS, Messages.getString("DiffDisplay.7") //$NON-NLS-1$
                    + methodName);
        }

        LOG.exiting(CLASS, methodName);
    }
    

    
    private void createDiffReportOptions() {
        // Set default reporting style ( note precedence order )
        ReportingStyle rs;
        // Diff format takes precedence over serial format when both are set; side-by-side is the
        // fallback.
        if (diffOptions.isDiffFormat()) {
            rs = DiffConstants.ReportingStyle.DIFF_STYLE;
        } else if (diffOptions.isSerialFormat()) {
            rs = DiffConstants.ReportingStyle.SERIAL_STYLE;
        } else {
            rs = DiffConstants.ReportingStyle.SIDE_BY_SIDE_STYLE;
        }
        
        // Bitwise AND binds looser than division, so this halves the columns left after a 4-column
        // gutter and then clears the low bit to force an even width. With 80 columns, (80 - 4) / 2
        // = 38 stays 38; 83 gives 39, rounded down to 38; 300 gives 148, capped at 128. Zero or
        // negative column counts fall back to the 38 minimum, so the width always lies between 38
        // and 128.
        int reportSideWidth = Math.min( DiffConstants.DIFF_REPORT_MAX_SIDE_WIDTH, (diffOptions.getNumColumns() - 4) / 2 & ~1) ;
        diffReportOptions = new DiffReportOptions(false, false, Math.max(DiffConstants.DIFF_REPORT_MIN_SIDE_WIDTH,reportSideWidth),rs);
        
    }
    
    
    OutputStreamWriter stdoutWriter = null; // for efficiency
    OutputStreamWriter stderrWriter = null; // for efficiency
   
    /**
     * Prints message to stdout or stderr stream , depending on messageType.
     * 
     * @param message
     *            Message to be printed
     * @param messageType
     *            Type of the message (e.g. OK, warning, etc.)
     * @throws IOException 
     */
    private void printOutput(String message,
            MessageType messageType) throws IOException {

        final String methodName = Messages.getString("DiffDisplay.8"); //$NON-NLS-1$
        LOG.entering(CLASS, methodName);

        // Message types other than these three write nothing. Each message is flushed at once, so
        // stdout and stderr text keeps the order it was produced in.
        switch (messageType) {
        case MSG_OK:
            stdoutWriter.write(message);
            stdoutWriter.flush();
            break;
        case MSG_WARNING:
            stderrWriter.write(DiffMessages.WARNING + message);
            stderrWriter.flush();
            break;
        case MSG_ERROR:
            stderrWriter.write(DiffMessages.ERROR + message);
            stderrWriter.flush();
            break;
        }
        LOG.exiting(CLASS, methodName);
    }

    /**
     * Runs the compare functionality of the diff engine.
     * 
     * @exception UTMException
     *                There was an error during comparing files
     */
    private void compare() throws UTMException, IOException {

        final String methodName = Messages.getString("DiffDisplay.10"); //$NON-NLS-1$
        LOG.entering(CLASS, methodName);

        // A true result means no differences. The identical-files notice is printed only when not
        // in diff format and when neither quiet nor status-only is set.
        if (this.diffEngine.compare()) {
            // No differences were detected
            programReturnValue = 0;

            if (!diffOptions.isDiffFormat() && !diffOptions.isQuiet()
                    && !diffOptions.isStatusOnly()) {
                printOutput(DiffMessages.IDENTICAL_FILES, MessageType.MSG_OK);
            }
        }

        LOG.exiting(CLASS, methodName);
    }

    /**
     * Reports differences between files.
     * 
     * @exception UTMException
     *                There was an error during comparing files
     */
    private void diffReport() throws UTMException, IOException {

        final String methodName = Messages.getString("DiffDisplay.11"); //$NON-NLS-1$
       
        // Handle status option: only the return value is reported
        if (diffOptions.isStatusOnly()) {
            // Status-only mode reports only through the return value, with no output at all.
            programReturnValue = 1;
            LOG.exiting(CLASS, methodName);
            return;
        }
        
        //Don't show file numbers when two files are being compared
        if (numFiles==2) {
            diffReportOptions.setNoFileNumbers(true);
        } else {
            diffReportOptions.setNoFileNumbers(false);
        }

        // Dont show title banner if in diffFormat or -q option specified
        if ( diffReportOptions.getReportingStyle() != ReportingStyle.DIFF_STYLE
                && !diffOptions.isQuiet() ) {
            printOutput(DiffMessages.DIFF_STARS, MessageType.MSG_OK);
            StringBuffer strBuf = new StringBuffer(DiffMessages.DIFF_LEFT_FILE);
            strBuf.append(1);
            strBuf.append(Messages.getString("DiffDisplay.12")); //$NON-NLS-1$
            strBuf.append(this.diffDisplayFiles[0]);
            strBuf.append(Messages.getString("DiffDisplay.13")); //$NON-NLS-1$
            printOutput(strBuf.toString(), MessageType.MSG_OK);

            for (int fileNum = 1; fileNum < numFiles; fileNum++) {
                strBuf = new StringBuffer(DiffMessages.DIFF_RIGHT_FILE);
                strBuf.append(fileNum + 1);
                strBuf.append(Messages.getString("DiffDisplay.14")); //$NON-NLS-1$
                strBuf.append(this.diffDisplayFiles[fileNum]);
                strBuf.append(Messages.getString("DiffDisplay.15")); //$NON-NLS-1$
                printOutput(strBuf.toString(), MessageType.MSG_OK);
            }

            printOutput(DiffMessages.DIFF_STARS, MessageType.MSG_OK);
        }

        ArrayList<DiffBlock> mergeGroups;
        this.diffIterator = this.diffEngine.createDiffIterator();
        while (diffIterator.hasNext()) {
            mergeGroups = diffIterator.next();

            for (DiffBlock diffBlock : mergeGroups) {
                // Null entries and PADDING blocks inside a group are skipped without output.
                if (diffBlock == null) {
                    continue;
                }
                if (diffBlock.getDiffType()!=UTMConstants.DIFFTYPE.PADDING) {
                    reportDiff(diffBlock);
                }
            }
        }
        // Reaching this point means differences were found, whatever the loop printed.
        programReturnValue = 1; // Differences were detected

        LOG.exiting(CLASS, methodName);
    }

    /**
     * Handles reporting one diff block.
     * 
     * Delegates calls to appropriate helpers to perform the case specific
     * work. Note that no reporting is done at all in the "unchanged" case
     * so it is not necessary to call this method on unchanged blocks.
     * 
     * @param diffBlock
     * @throws IOException
     * @throws UTMException
     */
    public void reportDiff(DiffBlock diffBlock) throws IOException, UTMException {
        // Report diff header info
        reportHeader(diffBlock);
        // In headers-only mode the header is printed but the block body is not.
        if (diffOptions.isHeadersOnly()){
            return;
        };
        
        
        
        // PADDING and any other unlisted type produce no body. UNCHANGED also produces no header,
        // because reportHeader has no case for it.
        switch (diffBlock.getDiffType()) {
        case UNCHANGED:
            reportUnchanged(diffBlock);
            break;
        case CHANGED:
            reportChanged(diffBlock);
            break;
        case INSERT:
            reportInsert(diffBlock);
            break;
        case DELETE:
            reportDelete(diffBlock);
            break;
        case INSERT_MOVE:
            reportInsertMove(diffBlock);
            break;
        case DELETE_MOVE:
            reportDeleteMove(diffBlock);
            break;
        }
    }

    /**
     * Reports a delete move block.
     * 
     * Uses reportDelete.
     * 
     * @param diffBlock
     * @throws UTMException
     * @throws IOException
     */
    private void reportDeleteMove(DiffBlock diffBlock) throws UTMException,
            IOException {
        reportDelete(diffBlock);
    }

    /**
     * Reports an insert move block.
     * 
     * Uses reportInsert.
     * 
     * @param diffBlock
     * @throws UTMException
     * @throws IOException
     */
    private void reportInsertMove(DiffBlock diffBlock) throws UTMException,
            IOException {
        reportInsert(diffBlock);
    }

    /**
     * Reports a deleted block.
     * 
     * Can be used blocks of type delete or deletemove. Produces output in the
     * current diff format.
     * 
     * @param diffBlock
     * @throws UTMException
     * @throws IOException
     */
    private void reportDelete(DiffBlock diffBlock) throws UTMException,
            IOException {
        String emptyFileLine = null;
        String dataPart = null;
        boolean firstPass = true;

        // This reads base lines until getBaseData returns null. A newline is appended to each line
        // so that a last line without EOL still ends its record.
        while ((dataPart = diffBlock.getBaseData()) != null) {
            // Trailing new line may not be present on files with no EOL
            // on last line, so add one.
            if (!dataPart.endsWith("\n")) {
                dataPart = dataPart.concat("\n");
            }
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                printOutput(String.format(DiffMessages.formatReportDLeft,
                        dataPart), MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatReportSLeft,
                        dataPart), MessageType.MSG_OK);
                break;
            default:
                // The right half of the first record is blanked. Later records print the null-part
                // placeholder on the right.
                printPLine(dataPart, emptyFileLine, false, firstPass);
                break;
            }
            firstPass = false;
        }
        // If getBaseData returns nothing, this closing record is the only side-by-side output for
        // the block.
        if (diffReportOptions.getReportingStyle() == DiffConstants.ReportingStyle.SIDE_BY_SIDE_STYLE) {

            // Terminate the parallel format line record
            printPLine(null,null,true,false);
        }
    }

    /**
     * Reports an inserted block.
     * 
     * Can be used for blocks of type insert or insertmove. Produces output in
     * the current diff format.
     * 
     * @param diffBlock
     * @throws UTMException
     * @throws IOException
     */
    private void reportInsert(DiffBlock diffBlock) throws UTMException,
            IOException {
        String emptyFileLine = null;
        String dataPart = null;

        boolean firstPass = true;

        while ((dataPart = diffBlock.getData()) != null) {
            // Trailing new line may not be present on files with no EOL
            // on last line, so add one.
            if (!dataPart.endsWith("\n")) {
                dataPart = dataPart.concat("\n");
            }
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                printOutput(String.format(DiffMessages.formatReportDRight,
                        dataPart), MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatReportSRight,
                        dataPart), MessageType.MSG_OK);
                break;
            default:
                // This mirrors reportDelete: the left half of the first record is blanked, and
                // later records use the null-part placeholder.
                printPLine(emptyFileLine, dataPart, firstPass, false);
                break;
            }
            firstPass = false;
        }
        if (diffReportOptions.getReportingStyle() == DiffConstants.ReportingStyle.SIDE_BY_SIDE_STYLE) {
            
            // Terminate the parallel format line record
            printPLine(null,null,false,true);
        }
    }

    /**
     * Reports a changed block.
     * 
     * It produces output in the current diff format. No special handling of
     * intraline differences is provided.
     * 
     * @param diffBlock
     * @throws UTMException
     * @throws IOException
     */
    private void reportChanged(DiffBlock diffBlock) throws UTMException,
            IOException {

        switch (diffReportOptions.getReportingStyle()) {

        // A changed block prints all deleted base lines, then a divider, then all inserted lines.
        case DIFF_STYLE:
            reportDelete(diffBlock);
            printOutput(DiffMessages.formatDChangeDivider, MessageType.MSG_OK);
            reportInsert(diffBlock);
            break;
        case SERIAL_STYLE:
            // Report the deleted part of the block.
            reportDelete(diffBlock);
            printOutput(DiffMessages.formatSChangeDivider, MessageType.MSG_OK);
            reportInsert(diffBlock);
            break;
        default: /*side by side style*/
            // Line counts come from the inclusive block range, so start 10 and end 12 give 3
            // lines.
            int leftLen = diffBlock.getBaseEnd() - diffBlock.getBaseStart() + 1;
            int rightLen = diffBlock.getOtherEnd() - diffBlock.getOtherStart() + 1;
            int maxLen = Math.max(leftLen, rightLen);
            String leftPart;
            String rightPart;
            // The loop runs maxLen + 1 times. The extra pass ends each side with one blank record.
            // With leftLen 2 and rightLen 4: records 0 and 1 print base lines, record 2 blanks the
            // left side, and records 3 and 4 use the filler text. The right side prints data for
            // records 0 to 3 and blanks record 4. getBaseData and getData are called exactly
            // leftLen and rightLen times.
            for ( int i = 0; i <= maxLen; i++ ) {
                if ( i < leftLen) {
                    leftPart = diffBlock.getBaseData();
                } else {
                    leftPart = Messages.getString("DiffDisplay.16"); //$NON-NLS-1$
                }
                if ( i < rightLen) {
                    rightPart = diffBlock.getData();
                } else {
                    rightPart = Messages.getString("DiffDisplay.17"); //$NON-NLS-1$
                }
                printPLine(leftPart, rightPart, i==leftLen, i==rightLen);
            }
            break;
        }
    }

    /**
     * Reports an unchanged block.
     * 
     * Does not produce any output for unchanged blocks.
     * 
     * @param diffBlock
     */
    private void reportUnchanged(DiffBlock diffBlock) {
        // There is no reporting necessary for unchanged blocks.
    }

    /**
     * Prepares an input string to be used in parallel format.
     * 
     * Tabs are converted to spaces and a trailing newline character is removed.
     * 
     * @param inputLine
     *            String to be detabified and normalised
     * @return The detabified and normalised String
     */
    private String detabifyAndNormalise(String inputLine) {
        String detabifiedLine = null;
        final String spaceStr = Messages.getString("DiffDisplay.18");
        
        // Handle the zero length line case.
        if (inputLine == null || inputLine.length() == 0) {
            return inputLine;
        }
        // Replace tabs with spaces
        detabifiedLine = inputLine.replaceAll(Messages.getString("DiffDisplay.19"), spaceStr);

        // Only a trailing "\n" or "\r\n" is stripped. A lone trailing '\r' stays, "ab\r\n" becomes
        // "ab", and "\n" alone becomes "". Null and "" are returned unchanged.
        if ( detabifiedLine.charAt(detabifiedLine.length() - 1) != '\n') {
            return detabifiedLine;
        } else {
            // Attempt to remove only terminating newline (\n) or
            // carriage return/newline sequence (\r\n)
            // or terminate the line with an empty string if only a newline is
            // present. (Yields a blank left or blank right part.)
            if (detabifiedLine.length() > 1) {
                if (detabifiedLine.charAt(detabifiedLine.length() - 2) == '\r') {
                    return detabifiedLine.substring(0,
                            detabifiedLine.length() - 2);
                } else {
                    return detabifiedLine.substring(0,
                            detabifiedLine.length() - 1);
                }
            } else {
                return "";
            }
        }
    }
    
    
    /**
     * Prints one record in the parallel diff format.
     *  
     * Parallel format consists of a left file part and a right
     * file part. Appropriate marker characters are placed between the
     * two parts corresponding to the type of line change being printed
     * (delete, insert, change).
     * 
     * Lines longer than the designated side-by-side column width are truncated.
     * 
     * @param leftPart
     *            Line on left file
     * @param rightPart
     *            Matching line on right file
     * @throws IOException
     */
    private void printPLine(String leftPart, String rightPart, boolean blankLeft, boolean blankRight ) throws IOException {
        StringBuffer strBuf = new StringBuffer();
        int actualPartWidth=0;
        int paddingLength=0;
        String paddedPartStr = null;

        boolean truncatedPart = false;
        if ( blankLeft ) {
            // Blank left hand side
            for ( int i=0; i<diffReportOptions.getReportSideWidth();i++) {
                strBuf.append(' ');
            }
            strBuf.append(Messages.getString("DiffDisplay.20"));
            printOutput(strBuf.toString(),MessageType.MSG_OK);
        } else {
            if (leftPart != null) {
                leftPart = detabifyAndNormalise(leftPart);
                actualPartWidth = leftPart.length();
                if (actualPartWidth > diffReportOptions.getReportSideWidth()) {
                    // Truncate left part for reporting
                    truncatedPart = true;
                    leftPart = leftPart.substring(0,
                            diffReportOptions.getReportSideWidth());
                }
            } else {
                leftPart = Messages.getString("DiffDisplay.21");
            }
            strBuf.append(leftPart);
            // The width is measured before truncation. A 50-character line at width 38 gives -12
            // and no padding, while a 30-character line gets 8 spaces. When the left part is null,
            // the width stays 0, so a full side width of spaces follows the placeholder text.
            paddingLength = diffReportOptions.getReportSideWidth() - actualPartWidth;

            if (paddingLength != 0) {
                for (int i = 0; i < paddingLength; i++) {
                    strBuf.append(' ');
                }
            }

            paddedPartStr = strBuf.toString();

            strBuf = null;

            if (truncatedPart) {
                paddedPartStr = String.format(
                        DiffMessages.formatReportPLeftOverflow, paddedPartStr);
            } else {
                paddedPartStr = String.format(DiffMessages.formatReportPLeft,
                        paddedPartStr);
            }

            printOutput(paddedPartStr, MessageType.MSG_OK);
        }
 
        if ( blankRight ) {
            // Blank right hand side
            printOutput(Messages.getString("DiffDisplay.22"), MessageType.MSG_OK);
        } else {
            // This reset is required because the left side may already have set the flag.
            truncatedPart = false;
            if (rightPart != null) {
                rightPart = detabifyAndNormalise(rightPart);
                // Truncate right part for reporting
                if (rightPart.length() > diffReportOptions.getReportSideWidth()) {
                    truncatedPart = true;
                    rightPart = rightPart.substring(0,
                            diffReportOptions.getReportSideWidth());
                }

            } else {
                rightPart = Messages.getString("DiffDisplay.23");
            }

            paddedPartStr = null;

            if (truncatedPart) {
                paddedPartStr = String.format(
                        DiffMessages.formatReportPRightOverflow, rightPart);
            } else {
                paddedPartStr = String.format(DiffMessages.formatReportPRight,
                        rightPart);
            }

            printOutput(paddedPartStr, MessageType.MSG_OK);
        }
    }

    /**
     * Produces header information for each diff section.
     * 
     * Header information depends on the type of diff block. Diff block type must
     * be one of insert, insertmove, delete, deletemove or changed.
     * 
     * Header information is displayed in accordance with the current line
     * reporting style options.
     * 
     * 
     * @param diffBlock
     *            The diffBlock to be printed
     * @throws IOException
     */
    private void reportHeader(DiffBlock diffBlock) throws IOException {
        String baseFileHeader;
        String otherFileHeader;
        String lhsRangeStr, rhsRangeStr, moveRangeStr;
        lhsRangeStr = formatRange(diffBlock.getBaseStart(), diffBlock
                .getBaseEnd());
        rhsRangeStr = formatRange(diffBlock.getOtherStart(), diffBlock
                .getOtherEnd());
        moveRangeStr = formatRange(diffBlock.getMoveStart(), diffBlock
                .getMoveEnd());

        // Generate left and right file headers unless suppressed
        if (!diffReportOptions.isNoFileNumbers()) {
            // The base file is always number 1; the other file's number is its zero-based index
            // plus one.
            baseFileHeader = String.format(DiffMessages.REPORT_FILE_INFO, 1);
            otherFileHeader = String.format(DiffMessages.REPORT_FILE_INFO,
                    diffBlock.getOtherFileIndex() + 1);
        } else {
            baseFileHeader = Messages.getString("DiffDisplay.24"); //$NON-NLS-1$
            otherFileHeader = Messages.getString("DiffDisplay.25"); //$NON-NLS-1$
        }

        // Build report header based on block type
        switch (diffBlock.getDiffType()) {
        case CHANGED:
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                printOutput(String.format(DiffMessages.formatDChange,
                        lhsRangeStr, rhsRangeStr, otherFileHeader),
                        MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatSChange,
                        lhsRangeStr, baseFileHeader, rhsRangeStr,
                        otherFileHeader), MessageType.MSG_OK);
                break;
            default:
                printPHeader(String.format(DiffMessages.formatPChange1,
                        lhsRangeStr, baseFileHeader), String.format(
                        DiffMessages.formatPChange2, rhsRangeStr,
                        otherFileHeader));
            }
            break;
        case INSERT:
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                // Insert headers give the base position as the single number getBaseStart, not as
                // a range.
                printOutput(String.format(DiffMessages.formatDInsert, diffBlock
                        .getBaseStart(), rhsRangeStr, otherFileHeader),
                        MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatSInsert,
                        diffBlock.getBaseStart(), baseFileHeader, rhsRangeStr,
                        otherFileHeader), MessageType.MSG_OK);
                break;
            default: /* Parallel style */
                printPHeader(String.format(DiffMessages.formatPInsert1,
                        diffBlock.getBaseStart(), baseFileHeader), String
                        .format(DiffMessages.formatPInsert2, rhsRangeStr,
                                otherFileHeader));
            }
            break;
        case DELETE:
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                printOutput(String.format(DiffMessages.formatDDelete,
                        lhsRangeStr, diffBlock.getOtherStart(), otherFileHeader),
                        MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatSDelete,
                        lhsRangeStr, baseFileHeader,
                        diffBlock.getOtherStart(), otherFileHeader),
                        MessageType.MSG_OK);
                break;
            default: /* Parallel format */
                printPHeader(String.format(DiffMessages.formatPDelete1,
                        lhsRangeStr, baseFileHeader), String.format(
                        DiffMessages.formatPDelete2, diffBlock.getOtherStart(),
                        otherFileHeader, otherFileHeader));
            }
            break;
        case INSERT_MOVE:
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                // Diff style prints moves with the plain insert and delete formats, without the
                // move range.
                printOutput(String.format(DiffMessages.formatDInsert, diffBlock
                        .getBaseStart(), rhsRangeStr, otherFileHeader),
                        MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatSInsertMove,
                        diffBlock.getBaseStart(), baseFileHeader, rhsRangeStr,
                        moveRangeStr, otherFileHeader), MessageType.MSG_OK);
                break;
            default: /* Parallel format */
                printPHeader(String.format(DiffMessages.formatPInsertMove1,
                        diffBlock.getBaseStart(), moveRangeStr, baseFileHeader),
                        String.format(DiffMessages.formatPInsertMove2,
                                rhsRangeStr, otherFileHeader));
            }
            break;
        case DELETE_MOVE:
            switch (diffReportOptions.getReportingStyle()) {
            case DIFF_STYLE:
                printOutput(String.format(DiffMessages.formatDDelete,
                        lhsRangeStr, diffBlock.getOtherStart(), otherFileHeader),
                        MessageType.MSG_OK);
                break;
            case SERIAL_STYLE:
                printOutput(String.format(DiffMessages.formatSDeleteMove,
                        lhsRangeStr, baseFileHeader,
                        diffBlock.getOtherStart(), moveRangeStr, otherFileHeader),
                        MessageType.MSG_OK);
                break;
            default: /* Parallel style */
                printPHeader(String.format(DiffMessages.formatPDeleteMove1,
                        lhsRangeStr, baseFileHeader), String.format(
                        DiffMessages.formatPDeleteMove2, diffBlock
                                .getOtherStart(), moveRangeStr, otherFileHeader));
            }
            break;
        }
    }

    /**
     * Prints a header record in the current parallel diff format.
     * 
     * 
     * 
     * @param leftPart String in left part of header
     * @param rightPart String in right part of header
     * @throws IOException on IO error
     */
    private void printPHeader(String leftPart, String rightPart) throws IOException {
        int leftPadding, rightPadding;
        int leftPartLength=0, rightPartLength=0;
        
        StringBuffer leftHeader = new StringBuffer();
        StringBuffer rightHeader = new StringBuffer();

        if (leftPart != null) {
            leftPartLength = leftPart.length();
        }
        if (rightPart != null) {
            rightPartLength = rightPart.length();
        }

        // Text is centred in dashes, and an odd remainder puts the extra dash on the right. At
        // width 38, a 20-character part gets 9 dashes each side; a 21-character part gets 8 before
        // and 9 after. A part longer than the width gets no dashes and is not cut.
        leftPadding = Math.max(0, diffReportOptions.getReportSideWidth() - leftPartLength);

        for (int i = 0; i < leftPadding / 2; i++) {
            leftHeader.append('-');
        }

        if (leftPart != null) {
            leftHeader.append(leftPart);
        }

        for (int i = 0; i < leftPadding - leftPadding / 2; i++) {
            leftHeader.append('-');
        }

        rightPadding = Math.max(0, diffReportOptions.getReportSideWidth() - rightPartLength);

        for (int i = 0; i < rightPadding / 2; i++) {
            rightHeader.append('-');
        }
        if (rightPart!= null) {
            rightHeader.append(rightPart);
        }

        for (int i = 0; i < rightPadding - rightPadding / 2; i++) {
            rightHeader.append('-');
        }

        printOutput(
                String.format(DiffMessages.formatReportDividedPLineHeader,
                        leftHeader.toString(), rightHeader.toString()),
                MessageType.MSG_OK);
    }
     /**
     * Format the start and end of a diff block for use by reportHeader.
     * Format used varies depending on reporting style.
     * 
     * @param startIndex
     * @param endIndex
     * @return the formatted range
     */
    private String formatRange(int startIndex, int endIndex) {
        StringBuffer strBuf = new StringBuffer();
        // A one-line range prints as a single number, so 5 to 5 gives "5". Otherwise the separator
        // between start and end depends on whether diff style is active, so diffReportOptions must
        // already exist.
        if (startIndex == endIndex) {
            strBuf.append(startIndex);
        } else {
            strBuf.append(startIndex);
            if (diffReportOptions.getReportingStyle() == ReportingStyle.DIFF_STYLE) {
                strBuf.append(Messages.getString("DiffDisplay.26"));
            } else {
                strBuf.append(Messages.getString("DiffDisplay.27"));
            }
            strBuf.append(endIndex);
        }

        return strBuf.toString();
    }

    /**
     * Returns the program return value to be used in main.
     * 
     * @return The return value to be used in main
     */
    int getProgramReturnValue() {
        // This is 0 only when compare found the files identical. It stays 1 if no comparison ran.
        return programReturnValue;
    }


    /**
     * Field initializers run before constructor bodies, so an encoding passed to the
     * three-argument constructor overrides this default; a null one leaves it.
     */
    String encoding = Messages.getString("DiffDisplay.0");
}
