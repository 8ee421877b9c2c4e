package com.ibm.rational.clearcase.utm;

import com.ibm.icu.charset.CharsetICU;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetEncoder;
import java.util.logging.Logger;

/**
 * A Writer class for writing data to an event stream or to events.dat. Both the files can be maintained in
 * different locales via File Type. To write to an event stream, a Writer with default constructor needs
 * to be initialized, with a specified file type. For reading from and writing to events.dat, the Writer
 * must be initialized with events.dat path name and file type of events.dat.
 */
public class Writer {

    private String filePath;

    private String fileType;

    FileChannel fc;

    FileOutputStream fos;

    File file;

    java.io.Writer writer;

    private static final String CLASS = Writer.class.getName();

    private static final Logger LOG = Logger.getLogger(Writer.class.getPackage().getName());

    /**
     * Constructor for Writing to a file with a specific file type.
     * @param filePath the name of the file to be written to. For default output stream filrPath is NULL.
     * @param fileType The name of the charset which the file is encoded in.
     * @throws Exception
     */

    public Writer(String filePath, String fileType)
            throws Exception {
        LOG.entering(CLASS, "Writer", new String[] { filePath, fileType });
        this.filePath = filePath;
        this.fileType = fileType;
        // This is the minimum buffer capacity for Channels.newWriter. Output stays in that buffer
        // until flush() or close().
        int bufferSize = UTMConstants.MAX_CONTAINER_UTF32_LINE_SIZE;
        
        // A null or empty charset name is rejected before any file is opened.
        if (this.fileType == null || this.fileType.length() == 0)
            throw new UTMException(UTMMessages.NULL_ARGUMENT);
        if (filePath == null || filePath.length() == 0) {
            // An empty path writes to standard output. In that case close() also closes
            // System.out, and file and fos stay null, so neither delete() nor fsync() can be used.
            writer = new OutputStreamWriter(System.out, CharsetICU.forNameICU(fileType));
        } else {
            file = new File(filePath);
            // The charset is looked up first, so an unknown one leaves no file open.
            CharsetEncoder encoder = (CharsetICU.forNameICU(fileType)).newEncoder();
            // An existing file is truncated.
            fos = new FileOutputStream(file);
            fc = fos.getChannel();
            writer = Channels.newWriter(fc, encoder, bufferSize);
        }
        LOG.exiting(CLASS, "Writer");
    }

    /**
     * Constructor for Writing to a temporary file.
     * @param fileType the character encoding used in file to be written to.
     * @throws Exception
     */
    public Writer(String fileType)
            throws Exception {
        LOG.entering(CLASS, "Writer to create temp file", new String[] { fileType });
        this.fileType = fileType;
        if (this.fileType == null || this.fileType.length() == 0)
            throw new UTMException(UTMMessages.NULL_ARGUMENT);

        // The temporary file is not removed automatically; delete() removes it.
        file = File.createTempFile("Utm", "cc.tmp");
        filePath = file.getAbsolutePath();
        fos = new FileOutputStream(file);
        fc = fos.getChannel();
        writer = Channels.newWriter(fc, (CharsetICU.forNameICU(fileType)).newEncoder(), UTMConstants.MAX_CONTAINER_UTF32_LINE_SIZE);
        LOG.exiting(CLASS, "Writer" + filePath);
    }

    /**
     * Returns the path for the file being written to. For default output stream the string returned is NULL.
     * @return String the the absolute path of the file which was opened.
     */
    public String getPath() {
        // For the first constructor this is the path as given, not made absolute. It is null or
        // empty for standard output.
        return filePath;
    }

    /**
     * Writes a specified string to the file denoted by Writer's filePath.
     * @param s The string to be written to the stream or File.
     * @throws IOException
     */
    public void write(String s)
            throws IOException {
        LOG.finest(s);
        writer.write(s);
    }

    /**
     * Closes the Stream.
     * @throws IOException
     */
    public void close()
            throws IOException {
        writer.close();
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Synchronizes the in memory data to disk.
     * @throws IOException
     */
    public void fsync()
            throws IOException {
        // This only reaches data already handed to fos, so flush() must come first for buffered
        // writes to be synced.
        Sysutil.fsync(fos);
    }

    /**
     * Flushes a buffer. Sync method writes to the disk.
     * @throws IOException
     */
    public void flush()
            throws IOException {
        writer.flush();

    }

}
