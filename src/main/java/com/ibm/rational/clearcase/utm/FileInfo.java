package com.ibm.rational.clearcase.utm;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class is a reference to one of the files and its associated details
 * involved in a Text Merge session.
 * User can execute methods on the FileInfo object to find details about
 * the file.
 */
public class FileInfo
{
    /**
     * Stays at UNINITIALISED_OFFSET (-2) until setStartTailOffset is called, so -2 can be told
     * apart from any real offset.
     */
    int                             startTailOffset                 = UTMConstants.UNINITIALISED_OFFSET;
    /**
     * Holds -1 until setStartUnchangedTailNumber is called.
     */
    int                             startUnchangedTailNumber        = -1;
    Reader reader;

    /**
     * Constructor for class FileInfo
     * 
     * @param filename
     *            Filename of the file
     * @param encoding
     *            encoding of the file
     * @throws IOException
     *             if file could not be opened
     */
    FileInfo(String filename, String encoding)
        throws IOException, UTMException
    {
        reader = new Reader(filename, encoding, UTMConstants.ReadType.FILE_READ);
    }
    
    /**
     * Same as the two-argument constructor, with UTF-8 as the encoding.
     */
    FileInfo(String filename)
    	throws IOException, UTMException
    {
    	reader = new Reader(filename, "UTF-8", UTMConstants.ReadType.FILE_READ);
	}

    /**
     * Closes the underlying reader, which every other method delegates to, so call this last.
     */
    void close()
        throws IOException
    {
        reader.close();
    }

    /**
     * Returns the file length
     * 
     * @return file length
     */
    public int getFileLength()
    {
    	return reader.getFileLength();
    }

    /**
     * Returns the current offset
     * 
     * @return current offset
     */
    public int getCurrentOffset()
    {
        return reader.getCurrentOffset();
    }

    /**
     * Returns the string until EOL is found
     * 
     * @param isForward
     *            true to read the next line forward, false to read backward
     * @return String read
     * @throws IOException
     *             if the line read is larger than the supported line size
     *             or the reader fails
     */
    String getNextString(boolean isForward)
    	throws IOException
    {
    	// An ArrayIndexOutOfBoundsException from the reader is treated as a line longer than
    	// FILE_LINE_SIZE_LIMIT (32000); it is logged at SEVERE and rethrown as an IOException, so
    	// callers handle only the declared checked type.
    	try {
            return reader.getNextString(isForward);
		} catch (ArrayIndexOutOfBoundsException e) {
			String stack = FileInfo.class.getName();
			// Logs under the logger named after Reader's package.
			Logger logger = Logger.getLogger(Reader.class.getPackage().getName());
			String exceptionMessage = String.format(Messages.getString("MSG_LINE_TOO_LONG"), //$NON-NLS-1$
					UTMConstants.FILE_LINE_SIZE_LIMIT);
			logger.logp(Level.SEVERE, stack, "getNextString", exceptionMessage); //$NON-NLS-1$
			IOException ioex = new IOException();
			ioex.initCause(new ArrayIndexOutOfBoundsException());
			throw ioex;
		}
    }

    /**
     * Prepares the underlying reader for reading in the given direction
     * 
     * @throws UTMException
     * @throws IOException 
     */
    void setupRead(boolean fromFront)
    	throws UTMException, IOException
    {
        reader.setupRead(fromFront);
    }

    void setupRead(boolean fromFront, int offset)
            throws UTMException, IOException
    {
	 	// Reader takes the offset first and the direction second, the reverse of this method's
	 	// order.
	 	reader.setupRead(offset, fromFront);
    }

    boolean atBOForEOF()
    {
        return reader.atBOForEOF();
    }
    
    public int getCurrentLineLength()
    {
        return reader.getCurrentLineLength();
    }

    int getStartTailOffset()
    {
        return startTailOffset;
    }

    void setStartTailOffset(int startTailOffset)
    {
        this.startTailOffset = startTailOffset;
    }

    void setStartUnchangedTailNumber(int startUnchangedTailNumber)
    {
        this.startUnchangedTailNumber = startUnchangedTailNumber;
    }

    int getStartUnchangedTailNumber()
    {
        return this.startUnchangedTailNumber;
    }
    
	void setReportReadError(boolean reportReadError) {
		reader.setReportReadError(reportReadError);
	}
	
	public boolean isBOMFound()
	{
		return reader.isBomFound();
	}
	
	public void setIgnoreBOMInDiffMerge(boolean setBOM)
	{
		reader.setIgnoreBOMInDiffMerge(setBOM);
	}
}
