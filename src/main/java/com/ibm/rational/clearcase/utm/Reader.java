package com.ibm.rational.clearcase.utm;

import com.ibm.icu.charset.CharsetICU;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reading the data from utm file starting from either end
 */
public class Reader {

	private FileChannel fileChannel;
	private ByteBuffer byteBuffer;

	/**
	 * -1 means no window is loaded yet, so the first fillBuffer always reads.
	 */
	private int bufferStartOffset = -1;
	private int bufferEndOffset = -1;

	// current reference point of this reader
	private int currentOffset;

	private CharsetDecoder decoder;

	private int markValue;

	private int fileSize;

	/* Constants for UTF8 encoding */
	private final int UTF8LSANDPSBYTE1 = (byte) 0xE2;
	/**
	 * Each byte constant is cast to byte before it widens to int, so it holds the sign-extended
	 * value (0x85 becomes -123). Comparisons with array elements, which are signed bytes, match
	 * only because both sides are sign-extended. A plain hex literal above 0x7F would never be
	 * equal.
	 */
	private final int UTF8LSANDPSBYTE2 = (byte) 0x80;
	private final int UTF8LSBYTE3 = (byte) 0xA8;
	private final int UTF8PSBYTE3 = (byte) 0xA9;
	private final int UTF8NELBYTE1 = (byte) 0xC2;
	private final int UTF8NELBYTE2 = (byte) 0x85;

	/* Constants for UTF16 and UTF32 encoding */
	private final int UTF1632LSANDPSBYTE1 = (byte) 0x20;
	private final int UTF1632LSBYTE2 = (byte) 0x28;
	private final int UTF1632PSBYTE2 = (byte) 0x29;
	private final int UTF1632NELBYTE = (byte) 0x85;

	/* Constants for UTF8, UTF16 and UTF32 common soft line beaks */
	private final int UTF81632CRBYTE = (byte) 0x0D;
	private final int UTF81632FFBYTE = (byte) 0x0C;
	private final int UTF81632LFBYTE = (byte) 0x0A;

	/* Constants for UTF16 and UTF32 BOM */
	private final int UTFBOMBYTE1 = (byte) 0xFF;
	private final int UTFBOMBYTE2 = (byte) 0xFE;

	/* Constants for UTF8 BOM */
	private final int UTF8BOMBYTE1 = (byte) 0xEF;
	private final int UTF8BOMBYTE2 = (byte) 0xBB;
	private final int UTF8BOMBYTE3 = (byte) 0xBF;

	private boolean isDecoderTypeUTF8 = false;

	private boolean isDecoderTypeUTF16LE = false;

	private boolean isDecoderTypeUTF16BE = false;

	private boolean isDecoderTypeUTF16 = false;

	private boolean isDecoderTypeUTF32LE = false;

	private boolean isDecoderTypeUTF32BE = false;

	private boolean isDecoderTypeUTF32 = false;

	private boolean HASEOLATEND = false;

	private boolean isPrevCharLF = false;

	private boolean isAFullCharacter = false;

	private boolean nonUnicodeEncoding = false;

	/* array to store a line in bytes */
	private byte array[];

	private int MAX_LINE_SIZE;

	Direction direction;

	int lineLength;

	int bufferPosition = 0;

	private static final String CLASS = Reader.class.getName();

	private static final Logger LOG = Logger.getLogger(Reader.class
			.getPackage().getName());

	private boolean reportReadError = false;

	boolean requireBOM;

	private boolean bomFound = false;

	private boolean ignoreBOM = false;

	// Initially setting it to default
	private boolean treatAsBE = true;

	/* default max buffer size is 6MB */
	private final int DEFAULT_BUFFERSIZE = UTMConstants.BUFFER_SIZE;

	/**
	 * Constructor
	 * 
	 * @param filePath
	 * @param charSet
	 * @param reportErrors
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws UTMException
	 */
	public Reader(final String filePath, final String charSet,
			final boolean reportErrors) throws FileNotFoundException,
			IOException, UTMException {
		this(filePath, charSet, UTMConstants.ReadType.CONTAINER_READ);
		this.setReportReadError(reportErrors);
	}

	/**
	 * 
	 * Constructor
	 * 
	 * @param filePath
	 *            -the path of the UTM file
	 * @param charSet
	 *            -Character set of the task
	 * @param readType
	 *            -the type of data needs to be read
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws UTMException
	 */
	public Reader(final String filePath, final String charSet,
			final UTMConstants.ReadType readType)
			throws FileNotFoundException, IOException, UTMException {

		LOG.entering(CLASS, "Reader", new String[] { filePath, " ", charSet });

		if (filePath == null || filePath.length() == 0) {

			throw new UTMException(UTMMessages.NULL_ARGUMENT);
		}
		// Read the FileChannel to get the file size
		this.fileChannel = new FileInputStream(filePath).getChannel();
		this.fileSize = (int) this.fileChannel.size();
		Charset cs = null;

		try {

			cs = CharsetICU.forNameICU(charSet);

		} catch (final UnsupportedCharsetException e) {

			final String msg = String.format(UTMMessages.UNSUPPORTED_ENCODING,
					e.getCharsetName());
			LOG.logp(Level.SEVERE, CLASS, "Reader", e.getMessage());
			this.fileChannel.close();
			throw new UTMException(msg);
		} catch (final IllegalCharsetNameException e) {

			final String msg = String.format(UTMMessages.UNSUPPORTED_ENCODING,
					e.getCharsetName());
			LOG.logp(Level.SEVERE, CLASS, "Reader", e.getMessage());
			this.fileChannel.close();
			throw new UTMException(msg);
		}

		// Exactly one encoding flag is set, chosen from the charset's canonical name. requireBOM
		// is true only for the explicit LE and BE forms. For UTF-16 and UTF-32 the byte order
		// comes from the file's first bytes. Any other charset is scanned byte by byte, and only
		// LF, CR and CRLF end a line.
		if (cs.name().equalsIgnoreCase("UTF-8")) {

			this.isDecoderTypeUTF8 = true;
			isAFullCharacter = true;
			requireBOM = false;
		} else {

			requireBOM = true;

			if (cs.name().equalsIgnoreCase("UTF-16LE")) {

				this.isDecoderTypeUTF16LE = true;
			} else if (cs.name().equalsIgnoreCase("UTF-16BE")) {

				this.isDecoderTypeUTF16BE = true;
			} else if (cs.name().equalsIgnoreCase("UTF-16")) {
				requireBOM = false;

				this.isDecoderTypeUTF16 = true;

				treatAsBE = isEquivalentToBE();
			} else if (cs.name().equalsIgnoreCase("UTF-32LE")) {

				this.isDecoderTypeUTF32LE = true;
			} else if (cs.name().equalsIgnoreCase("UTF-32BE")) {

				this.isDecoderTypeUTF32BE = true;
			} else if (cs.name().equalsIgnoreCase("UTF-32")) {
				requireBOM = false;

				this.isDecoderTypeUTF32 = true;

				treatAsBE = isEquivalentToBE();
			} else {

				nonUnicodeEncoding = true;
				isAFullCharacter = true;
				requireBOM = false;
			}
		}

		this.decoder = cs.newDecoder();
		// A line without a BOM is read as big endian by the UTF-16 and UTF-32 decoders, so a
		// little endian BOM calls for the decoders that default to little endian (and still
		// drop the BOM of the first line).
		if (!treatAsBE) {
			this.decoder = Charset.forName(isDecoderTypeUTF16 ? "x-UTF-16LE-BOM" : "X-UTF-32LE-BOM").newDecoder();
		}
		// reportReadError is still false here, so the decoder starts with REPLACE. The
		// three-argument-with-flag constructor switches to REPORT afterwards when asked.
		this.setReportReadError(reportReadError);
		this.setupRead(true);
		this.lineLength = 0;
		this.markValue = 0;
		// Container reads allow 8004 (UTF-8 and the charsets scanned byte by byte), 8008 or 8016
		// bytes by encoding width, and other reads allow 8000. Each size keeps the multiple-of-2
		// or multiple-of-4 alignment that the backward parity checks need.
		if (readType == UTMConstants.ReadType.CONTAINER_READ) {
			if (this.isDecoderTypeUTF8 || nonUnicodeEncoding) {
				MAX_LINE_SIZE = UTMConstants.MAX_CONTAINER_UTF8_LINE_SIZE;
			} else if (this.isDecoderTypeUTF16LE || this.isDecoderTypeUTF16BE
					|| this.isDecoderTypeUTF16) {
				MAX_LINE_SIZE = UTMConstants.MAX_CONTAINER_UTF16_LINE_SIZE;
			} else if (this.isDecoderTypeUTF32LE || this.isDecoderTypeUTF32BE
					|| this.isDecoderTypeUTF32) {
				MAX_LINE_SIZE = UTMConstants.MAX_CONTAINER_UTF32_LINE_SIZE;
			}

		} else {
			MAX_LINE_SIZE = UTMConstants.MAX_FILE_LINE_SIZE;
		}
		array = new byte[MAX_LINE_SIZE];

		LOG.exiting(CLASS, "Reader");
	}

	/**
	 * Checks whether the file is to be treated as big endian, i.e. it does
	 * not start with a little endian BOM. Used for UTF-16 and UTF-32.
	 * 
	 * @return
	 */
	private boolean isEquivalentToBE() {

		// Big endian is the default. It stays true for files shorter than 2 bytes, on a read
		// error, and whenever the first two bytes are not FF FE.
		boolean returnValue = true;
		try {

			long size = this.fileChannel.size();

			if (size > 1) {

				ByteBuffer bf = ByteBuffer.allocate(2);
				this.fileChannel.read(bf, 0);
				byte byte_array[] = new byte[2];

				for (int i = 0; i < 2; i++) {

					byte_array[i] = bf.get(i);
				}

				if (byte_array[0] == UTFBOMBYTE1
						&& byte_array[1] == UTFBOMBYTE2) {

					returnValue = false;
				}
			}
		} catch (IOException e) {

			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * The method will check whether BOM is found or not for UTF8
	 */
	private void checkBOMFound() {

		try {

			long size = this.fileChannel.size();
			// Only UTF-8 files of at least 3 bytes are examined; otherwise bomFound keeps its
			// value.
			if (this.isDecoderTypeUTF8 && (size > 2)) {

				ByteBuffer bf = ByteBuffer.allocate(3);
				this.fileChannel.read(bf, 0);

				byte byte_array[] = new byte[3];

				for (int i = 0; i < 3; i++) {

					byte_array[i] = bf.get(i);
				}

				if (byte_array[0] == UTF8BOMBYTE1
						&& byte_array[1] == UTF8BOMBYTE2
						&& byte_array[2] == UTF8BOMBYTE3) {

					bomFound = true;
				}
			}
		} catch (IOException e) {
			// BOM is treated as not found
		}
	}

	public boolean isBomFound() {

		return bomFound;
	}

	/**
	 * The method will initialize the variables for read
	 * 
	 * @param fromFront
	 * @throws UTMException
	 */
	public void setupRead(boolean fromFront) throws UTMException {

		if (fromFront) {
			setupRead(0, true);
		} else {
			if (this.fileSize == 0) {
				setupRead(0, false);
			} else {
				// Backward reads start on the last byte, and atBOF becomes true once currentOffset
				// reaches -1.
				setupRead(this.fileSize - 1, false);
			}
		}
	}

	/**
	 * The method will set the flag to raise an exception in case of malformed
	 * data
	 * 
	 * @param reportReadError
	 */
	public void setReportReadError(final boolean reportReadError) {

		this.reportReadError = reportReadError;
		if (reportReadError) {

			this.decoder.onMalformedInput(CodingErrorAction.REPORT);
			this.decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		} else {

			this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
			this.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		}
	}

	/**
	 * The method will initialize the variables for read
	 * 
	 * @param offSetStart
	 * @param fromFront
	 * @throws UTMException
	 */
	public void setupRead(final int offSetStart, final boolean fromFront)
			throws UTMException {
		LOG.entering(CLASS, "setupRead");
		LOG.fine("offset " + offSetStart + "fromFront " + fromFront);
		// Valid offsets are 0..fileSize-1, and an empty file accepts only 0.
		if (offSetStart < 0 || (offSetStart > this.fileSize - 1 && fileSize != 0)) {

			throw new UTMException(UTMMessages.INVALID_OFFSET);
		}
		this.currentOffset = offSetStart;
		if (fromFront) {

			direction = Direction.FORWARD;
		} else {
			direction = Direction.BACKWARD;
		}

		LOG.exiting(CLASS, "setupRead");

	}

	/**
	 * The method will check whether we are at EOF if the direction of the read
	 * is forward, else it will check whether we are at BOF.
	 * 
	 * @return
	 */
	public boolean atBOForEOF() {

		return (direction == Direction.FORWARD) ? atEOF() : atBOF();
	}

	/**
	 * The method will check whether we are at EOF.
	 * 
	 * @return
	 */
	boolean atEOF() {

		// Forward reading ends once currentOffset has passed the last byte. An empty file is at
		// EOF from the start, so its first read returns null.
		return currentOffset == this.fileSize;
	}

	/**
	 * The method will check whether we are at BOF.
	 * 
	 * @return
	 */
	boolean atBOF() {

		// an empty file starts and ends at offset 0
		if (this.fileSize == 0) {
			return currentOffset == 0;
		}
		return currentOffset == -1;
	}

	/**
	 * Reads the next line in forward direction.
	 * 
	 * @return Decoded string
	 * @throws IOException
	 */
	public String read() throws IOException {

		return getNextString(true);
	}

	/**
	 * For reading the line from either end.
	 * 
	 * @param isForward
	 * @return Decoded string
	 * @throws IOException
	 */
	public String getNextString(final boolean isForward) throws IOException {

		LOG.entering(CLASS, "getNextString", "isForward " + isForward);

		// Returning null - signifying end of File.
		String lineContent = null;

		// The end check uses the direction left by setupRead or by the previous call, not
		// isForward. Call setupRead before reading the other way; null is returned at the end.
		if (!this.atBOForEOF()) {
			if (isForward) {
				// reading forward
				direction = Direction.FORWARD;
				lineContent = readNextLine();
				if (requireBOM && !ignoreBOM) {

					// readNextLine decoded the line without its BOM bytes. This puts back a single
					// U+FEFF when the raw bytes in array start with the BOM. It reads array, so it
					// must run before the next read overwrites it. Every line is checked, not only
					// the first.
					lineContent = matchForBOMAndEncode(lineContent);
				}
			} else {
				// reading backward
				direction = Direction.BACKWARD;
				lineContent = readPreviousLine();
			}
		}

		LOG.exiting(CLASS, "getNextString", lineContent);

		return lineContent;
	}

	private void fillBuffer() throws IOException {

		LOG.entering(CLASS, "fillBuffer");
		LOG.finer("current Offset " + currentOffset + "bufferStartOffset "
				+ bufferStartOffset + "bufferEndOffset" + bufferEndOffset);
		// The buffer reloads only when currentOffset lies outside the loaded window. Forward
		// windows start at currentOffset and backward windows end there, each at most
		// DEFAULT_BUFFERSIZE bytes. For example, a 10485760-byte file read backward from offset
		// 10485759 loads 4194304..10485759.
		if ((currentOffset < bufferStartOffset)
				|| (currentOffset > bufferEndOffset)) {

			switch (direction) {

			case FORWARD:

				bufferStartOffset = currentOffset;

				if (fileSize - bufferStartOffset <= DEFAULT_BUFFERSIZE) {

					bufferEndOffset = this.fileSize - 1;
				} else {

					bufferEndOffset = bufferStartOffset + DEFAULT_BUFFERSIZE
							- 1;
				}
				break;

			case BACKWARD:

				bufferEndOffset = currentOffset;

				if (bufferEndOffset < DEFAULT_BUFFERSIZE) {

					bufferStartOffset = 0;
				} else {

					bufferStartOffset = bufferEndOffset - DEFAULT_BUFFERSIZE
							+ 1;
				}
				break;

			default:

				break;
			}

			LOG.finest("bufferStartOffset " + bufferStartOffset
					+ "bufferEndOffset" + bufferEndOffset);
			fileChannel.position(bufferStartOffset);
			byteBuffer = null;
			byteBuffer = ByteBuffer.allocate(bufferEndOffset - bufferStartOffset
					+ 1);
			fileChannel.read(byteBuffer);
		}
	}

	/**
	 * Reads the next line from the current offset. A BOM at the start of the
	 * line is skipped where the encoding requires or ignores it.
	 * 
	 * @return the next line in the file as per the charset specified
	 * @throws IOException
	 * @throws CharacterCodingException
	 */
	private String readNextLine() throws IOException, CharacterCodingException {

		LOG.entering(CLASS, "readNextLine");
		bufferPosition = 0; // fill the line array from the front
		boolean eolFound = false;

		CharBuffer charSequence = null;

		// if it exceeds the max limit, simply cannot do anything
		// this should ideally never happen
		int extraOffset = MAX_LINE_SIZE;

		fillBuffer();
		while (true) {

			if (currentOffset <= bufferEndOffset) {

				try {

					array[bufferPosition] = byteBuffer.get(currentOffset
							- bufferStartOffset);
				} catch (IndexOutOfBoundsException e) {

					// extraOffset starts at MAX_LINE_SIZE and rises by 8000 per overflow. For a
					// UTF-8 container read the array grows 8004, 16004, 24004, 32004. The next
					// overflow rethrows because extraOffset is then at least 32000.
					if (extraOffset >= UTMConstants.FILE_LINE_SIZE_LIMIT) {

						throw e;
					}

					extraOffset += UTMConstants.FILE_LINE_RESIZE_STEP;

					// grow
					if (extraOffset > array.length) {

						// Copying to the front keeps the bytes already read at the same indexes.
						// bufferPosition stays valid, and the failed store is retried at the same
						// index.
						this.growArray(extraOffset, true);
					}

					// Do not update bufferPosition
					array[bufferPosition] = byteBuffer.get(currentOffset
							- bufferStartOffset);
				}
				currentOffset++;
				bufferPosition++;

				if (isNewLineInForward()) {

					eolFound = true;
					break;
				}
				continue;
			}

			if (eolFound || atEOF()) {

				break;
			}

			// Refill the buffer
			fillBuffer();
		}

		// lineLength is the raw byte count, including the line break and any BOM bytes, even when
		// the returned string leaves the BOM out.
		lineLength = bufferPosition;
		try {

			if (requireBOM) {

				if (isDecoderTypeUTF16LE) {

					if (array[0] == UTFBOMBYTE1 && array[1] == UTFBOMBYTE2) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 2, lineLength - 2));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF16BE) {

					if (array[0] == UTFBOMBYTE2 && array[1] == UTFBOMBYTE1) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 2, lineLength - 2));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF32LE) {

					if (array[0] == UTFBOMBYTE1 && array[1] == UTFBOMBYTE2) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 4, lineLength - 4));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF32BE) {

					if (array[2] == UTFBOMBYTE2 && array[3] == UTFBOMBYTE1) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 4, lineLength - 4));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				}
			}

			if (ignoreBOM) {

				if (isDecoderTypeUTF8) {

					if (array[0] == UTF8BOMBYTE1 && array[1] == UTF8BOMBYTE2
							&& array[2] == UTF8BOMBYTE3) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 3, lineLength - 3));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF16 && !treatAsBE) {

					if (array[0] == UTFBOMBYTE1 && array[1] == UTFBOMBYTE2) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 2, lineLength - 2));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF16 && treatAsBE) {

					if (array[0] == UTFBOMBYTE2 && array[1] == UTFBOMBYTE1) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 2, lineLength - 2));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF32 && treatAsBE) {

					if (array[2] == UTFBOMBYTE2 && array[3] == UTFBOMBYTE1) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 4, lineLength - 4));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				} else if (isDecoderTypeUTF32 && !treatAsBE) {

					if (array[0] == UTFBOMBYTE1 && array[1] == UTFBOMBYTE2) {

						charSequence = this.decoder.decode(ByteBuffer.wrap(
								array, 4, lineLength - 4));
						LOG.exiting(CLASS, "readNextLine", "lineLength "
								+ lineLength);
						return charSequence.toString();
					}
				}
			}

			charSequence = this.decoder.decode(ByteBuffer.wrap(array, 0,
					lineLength));
			LOG.exiting(CLASS, "readNextLine", "lineLength " + lineLength);
			return charSequence.toString();
		} catch (final CharacterCodingException e) {

			// need to replace before logging for UTF8
			this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
			if (this.isDecoderTypeUTF8) {

				charSequence = this.decoder.decode(ByteBuffer.wrap(array, 0,
						lineLength));
				final String errChar = this.decoder.replacement();
				final String str = Messages.getString("MSG_MALFORMED_UNMAPPABLE_INPUT"); //$NON-NLS-1$
				final String detail = String.format(
						Messages.getString("MSG_MALFORMED_UNMAPPABLE_DETAIL"), errChar); //$NON-NLS-1$

				LOG.logp(Level.SEVERE, CLASS, "readNextLine", str + detail //$NON-NLS-1$
						+ "\"" + charSequence.toString() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			} else {

				final String str = Messages.getString("MSG_MALFORMED_UNMAPPABLE_INPUT"); //$NON-NLS-1$
				LOG.logp(Level.SEVERE, CLASS, "readNextLine", str); //$NON-NLS-1$
			}

			setReportReadError(this.reportReadError);
			// As a safe - approach , reset error handling before raising
			// exception
			throw e;
		}
	}

	/**
	 * @param extraOffset
	 * @param copyToFront
	 */
	private void growArray(final int extraOffset, boolean copyToFront) {

		byte[] temp = new byte[extraOffset];
		if (copyToFront) {
			System.arraycopy(array, 0, temp, 0, array.length);
		} else {
			System.arraycopy(array, 0, temp, temp.length - array.length,
					array.length);
		}

		array = temp;
	}

	/**
	 * Read the previous line from the current offset
	 * 
	 * @return the previous line(as per the direction of the traversal)
	 * @throws IOException
	 */
	private String readPreviousLine() throws IOException {

		LOG.entering(CLASS, "readPreviousLine");
		// The line fills from the end of array toward index 0. The parity checks in
		// isNewLineInBackward need MAX_LINE_SIZE to be a multiple of 2 for UTF-16 and 4 for
		// UTF-32. For example, a UTF-16 container read stores its first byte at 8007, and the byte
		// read at 8006 completes that code unit.
		bufferPosition = MAX_LINE_SIZE - 1; // fill the line array from the end
		byte b;
		CharBuffer charSequence;
		fillBuffer();
		boolean odd = true;
		isPrevCharLF = false;
		// Set again below only when this line ends with its own break
		HASEOLATEND = false;

		// if it exceeds the max limit, simply cannot do anything
		// this should ideally never happen
		int extraOffset = MAX_LINE_SIZE;

		while (true) {
			if (currentOffset >= bufferStartOffset) {
				b = byteBuffer.get(currentOffset - bufferStartOffset);

				if (isNewLineInBackward(b, odd)) {
					// The terminator found at the very end of the scan belongs to this line, and
					// HASEOLATEND marks that case. It is kept and odd is cleared, so only the next
					// terminator ends the line. Backward lines, like forward ones, include their
					// own line break.
					if (odd && HASEOLATEND) {

						// First new line character that is ignored
						// -- this signifies EOL
						if (odd) {
							odd = false;
						}
					} else {
						break;
					}
				} else if (isAFullCharacter) {

					// isPrevCharLF is cleared only at a complete character. For UTF-16 and UTF-32
					// the zero bytes inside the CR and LF code units leave it set, so CRLF is
					// still recognised across code units.
					isPrevCharLF = false;
				}
				try {
					array[bufferPosition] = b;
				} catch (IndexOutOfBoundsException e) {
					if (extraOffset > UTMConstants.FILE_LINE_SIZE_LIMIT) {
						throw e;
					}

					extraOffset += UTMConstants.FILE_LINE_RESIZE_STEP;

					// grow with byte to spread
					if (extraOffset > array.length) {
						// The old bytes are copied to the end of the larger array, which is 8000
						// bytes longer. bufferPosition moves up by 8000 so it still points at the
						// free slot just before the stored bytes.
						growArray(extraOffset, false);
						bufferPosition += UTMConstants.FILE_LINE_RESIZE_STEP;
					}

					array[bufferPosition] = b;
				}
				bufferPosition--;
				currentOffset--;
			} else if (atBOF()) {

				break;
			} else {

				fillBuffer();
			}
		}

		// The line's bytes occupy array[bufferPosition + 1 .. extraOffset - 1]; extraOffset is
		// MAX_LINE_SIZE unless the array grew during this line.
		lineLength = extraOffset - bufferPosition - 1;
		charSequence = this.decoder.decode(ByteBuffer.wrap(array,
				bufferPosition + 1, lineLength));
		LOG.exiting(CLASS, "readPreviousLine", "lineLength"
				+ lineLength);
		return charSequence.toString();
	}

	/**
	 * @return
	 */
	public int getCurrentLineLength() {

		return lineLength;
	}

	/***
	 * Gets the current offset of the file
	 * 
	 * @return
	 */
	public int getCurrentOffset() {

		return currentOffset;
	}

	/**
	 * 
	 * @return
	 */
	public int getFileLength() {

		return fileSize;
	}

	/**
	 * You close a Reader to release the file handle. Further reads are not
	 * possible after a call to close() has been made.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {

		fileChannel.close();
	}

	/**
	 * Sets a mark on the current position of the Reader
	 */
	void markPosition() {

		markValue = currentOffset;
	}

	/**
	 * Resets a Reader to the marked offset
	 * 
	 * @throws UTMException
	 * @throws IOException
	 */
	void markReset() throws UTMException, IOException {

		// Resetting always resumes forward reading from the mark, whatever the direction was
		// before.
		setupRead(markValue, true);
	}

	private String matchForBOMAndEncode(String lineContent) {
		String finalToReturn = null;
		LOG.entering(CLASS, "matchForBOMAndEncode ", lineContent);
		if (isDecoderTypeUTF16LE) {

			if (array[0] == UTFBOMBYTE1 && array[1] == UTFBOMBYTE2) {

				char prependValue[] = new char[1];
				prependValue[0] = '\ufeff';
				finalToReturn = new String(prependValue).concat(lineContent);
				LOG.logp(Level.FINE, CLASS, "matchForBOMAndEncode",
						finalToReturn);
			}
		} else if (isDecoderTypeUTF16BE) {

			if (array[0] == UTFBOMBYTE2 && array[1] == UTFBOMBYTE1) {

				char prependValue[] = new char[1];
				prependValue[0] = '\ufeff';
				finalToReturn = new String(prependValue).concat(lineContent);
				LOG.logp(Level.FINE, CLASS, "matchForBOMAndEncode",
						finalToReturn);
			}
		} else if (isDecoderTypeUTF32LE) {

			if (array[0] == UTFBOMBYTE1 && array[1] == UTFBOMBYTE2) {

				char prependValue[] = new char[1];
				prependValue[0] = '\ufeff';
				finalToReturn = new String(prependValue).concat(lineContent);
				LOG.logp(Level.FINE, CLASS, "matchForBOMAndEncode",
						finalToReturn);
			}
		} else if (isDecoderTypeUTF32BE) {

			if (array[2] == UTFBOMBYTE2 && array[3] == UTFBOMBYTE1) {

				char prependValue[] = new char[1];
				prependValue[0] = '\ufeff';
				finalToReturn = new String(prependValue).concat(lineContent);
				LOG.logp(Level.FINE, CLASS, "matchForBOMAndEncode",
						finalToReturn);
			}
		}

		if (finalToReturn == null) {
			return lineContent;
		} else {
			return finalToReturn;
		}
	}

	/**
	 * Check for new line in forward direction, when encountered a new line
	 * remove all the extra bytes appended to match the non/soft line breaks.
	 * 
	 * @return true, if new line match found.
	 * @throws IOException
	 */
	private boolean isNewLineInForward() throws IOException {

		if (isDecoderTypeUTF8) {

			// This is a cheap filter, since no single-byte terminator is above CR. The trailing
			// bytes of NEL, LS and PS are above 0x7F, so they are negative as signed bytes and
			// still pass this check.
			if (array[bufferPosition - 1] > UTF81632CRBYTE) {

				return false;
			}

			if (array[bufferPosition - 1] == UTF81632LFBYTE
					|| array[bufferPosition - 1] == UTF81632FFBYTE) {

				return true;
			}

			if (bufferPosition >= 2) {

				if (array[bufferPosition - 1] == UTF8NELBYTE2
						&& array[bufferPosition - 2] == UTF8NELBYTE1) {

					return true;
				}
			}

			if (array[bufferPosition - 1] == UTF81632CRBYTE) {

				// A CR as the last byte of the file ends the line with nothing left to peek at.
				if (atEOF()) {

					return true;
				}

				// currentOffset has just moved past the CR and may lie beyond the loaded window,
				// so the buffer is refilled before peeking. A following LF is appended to the line
				// and consumed, so CRLF ends one line, not two.
				fillBuffer();
				if (currentOffset <= bufferEndOffset) {

					byte secondSymbol = byteBuffer.get(currentOffset
							- bufferStartOffset);

					if (secondSymbol == UTF81632LFBYTE) {

						// Appending the LF to \r\n [CRLF case]
						array[bufferPosition] = secondSymbol;
						bufferPosition += 1;
						currentOffset += 1;
					}
				}

				return true;
			}

			if (bufferPosition < 3) {

				return false;
			}

			if (((array[bufferPosition - 1] == UTF8PSBYTE3) || (array[bufferPosition - 1] == UTF8LSBYTE3))
					&& (array[bufferPosition - 2] == UTF8LSANDPSBYTE2)
					&& (array[bufferPosition - 3] == UTF8LSANDPSBYTE1)) {

				return true;
			}
		} else if (isDecoderTypeUTF16LE || (isDecoderTypeUTF16 && !treatAsBE)) {

			// Terminators are tested only once a whole 2-byte code unit has been read.
			// bufferPosition counts bytes from the start of the line.
			if (bufferPosition % 2 != 0) {

				return false;
			}

			// This filters on the low byte of the code unit. The NEL byte is negative as a signed
			// byte, so it passes; every other terminator's low byte is at most the PS byte.
			if (array[bufferPosition - 2] > UTF1632PSBYTE2) {

				return false;
			}

			// LF, FF and NEL are single code units whose high byte is zero.
			if (array[bufferPosition - 2] == UTF81632LFBYTE
					|| array[bufferPosition - 2] == UTF81632FFBYTE
					|| array[bufferPosition - 2] == UTF1632NELBYTE) {

				return array[bufferPosition - 1] == 0x00;
			}

			if (array[bufferPosition - 2] == UTF81632CRBYTE) {

				if (array[bufferPosition - 1] == 0x00) {

					if (atEOF()) {

						return true;
					}

					// The LF code unit is peeked only when both of its bytes are inside the loaded
					// window.
					fillBuffer();
					if (currentOffset + 1 <= bufferEndOffset) {

						byte byte1 = byteBuffer.get(currentOffset
								- bufferStartOffset);
						byte byte2 = byteBuffer.get(currentOffset + 1
								- bufferStartOffset);

						if (byte1 == UTF81632LFBYTE && byte2 == 0x00) {

							// Appending the LF to \r\n [CRLF case]
							array[bufferPosition] = byte1;
							bufferPosition += 1;
							array[bufferPosition] = byte2;
							bufferPosition += 1;
							currentOffset += 2;
						}
					}

					return true;
				}
			}

			return ((array[bufferPosition - 2] == UTF1632LSBYTE2) || (array[bufferPosition - 2] == UTF1632PSBYTE2))
					&& (array[bufferPosition - 1] == UTF1632LSANDPSBYTE1);
		} else if (isDecoderTypeUTF16BE || (isDecoderTypeUTF16 && treatAsBE)) {

			if (bufferPosition % 2 != 0) {

				return false;
			}

			if (array[bufferPosition - 1] > UTF1632PSBYTE2) {

				return false;
			}

			if (array[bufferPosition - 1] == UTF81632LFBYTE
					|| array[bufferPosition - 1] == UTF81632FFBYTE
					|| array[bufferPosition - 1] == UTF1632NELBYTE) {

				return array[bufferPosition - 2] == 0x00;
			}

			if (array[bufferPosition - 1] == UTF81632CRBYTE) {

				if (array[bufferPosition - 2] == 0x00) {

					if (atEOF()) {

						return true;
					}

					fillBuffer();
					if (currentOffset + 1 <= bufferEndOffset) {

						byte byte1 = byteBuffer.get(currentOffset
								- bufferStartOffset);
						byte byte2 = byteBuffer.get(currentOffset
								- bufferStartOffset + 1);

						if (byte2 == UTF81632LFBYTE && byte1 == 0x00) {

							// Appending the LF to \r\n [CRLF case]
							array[bufferPosition] = byte1;
							bufferPosition += 1;
							array[bufferPosition] = byte2;
							bufferPosition += 1;
							currentOffset += 2;
						}
					}

					return true;
				}
			}

			return ((array[bufferPosition - 1] == UTF1632LSBYTE2) || (array[bufferPosition - 1] == UTF1632PSBYTE2))
					&& (array[bufferPosition - 2] == UTF1632LSANDPSBYTE1);
		} else if (nonUnicodeEncoding) {

			if (array[bufferPosition - 1] == UTF81632LFBYTE) {

				return true;
			}

			if (array[bufferPosition - 1] == UTF81632CRBYTE) {

				if (atEOF()) {

					return true;
				}

				fillBuffer();
				if (currentOffset <= bufferEndOffset) {

					byte secondSymbol = byteBuffer.get(currentOffset
							- bufferStartOffset);

					if (secondSymbol == UTF81632LFBYTE) {

						// Appending the LF to \r\n [CRLF case]
						array[bufferPosition] = secondSymbol;
						bufferPosition += 1;
						currentOffset += 1;
					}
				}

				return true;
			}
		} else if (isDecoderTypeUTF32LE || (isDecoderTypeUTF32 && !treatAsBE)) {

			// Terminators are tested only once a whole 4-byte code unit has been read.
			if (bufferPosition % 4 != 0) {

				return false;
			}

			if (array[bufferPosition - 4] > UTF1632PSBYTE2) {

				return false;
			}

			if (array[bufferPosition - 4] == UTF81632LFBYTE
					|| array[bufferPosition - 4] == UTF81632FFBYTE
					|| array[bufferPosition - 4] == UTF1632NELBYTE) {

				return array[bufferPosition - 3] == 0x00
						&& array[bufferPosition - 2] == 0x00
						&& array[bufferPosition - 1] == 0x00;
			}

			if (array[bufferPosition - 4] == UTF81632CRBYTE) {

				if (array[bufferPosition - 3] == 0x00
						&& array[bufferPosition - 2] == 0x00
						&& array[bufferPosition - 1] == 0x00) {

					if (atEOF()) {

						return true;
					}

					fillBuffer();
					if (currentOffset + 3 <= bufferEndOffset) {

						byte byte1 = byteBuffer.get(currentOffset
								- bufferStartOffset);
						byte byte2 = byteBuffer.get(currentOffset
								- bufferStartOffset + 1);
						byte byte3 = byteBuffer.get(currentOffset
								- bufferStartOffset + 2);
						byte byte4 = byteBuffer.get(currentOffset
								- bufferStartOffset + 3);

						if (byte1 == UTF81632LFBYTE && byte2 == 0x00
								&& byte3 == 0x00 && byte4 == 0x00) {

							// Appending the LF to \r\n (CRLF case)
							array[bufferPosition] = byte1;
							bufferPosition += 1;
							array[bufferPosition] = byte2;
							bufferPosition += 1;
							array[bufferPosition] = byte3;
							bufferPosition += 1;
							array[bufferPosition] = byte4;
							bufferPosition += 1;
							currentOffset += 4;
						}
					}

					return true;
				}
			}

			return ((array[bufferPosition - 4] == UTF1632LSBYTE2) || (array[bufferPosition - 4] == UTF1632PSBYTE2))
					&& (array[bufferPosition - 3] == UTF1632LSANDPSBYTE1)
					&& array[bufferPosition - 2] == 0x00
					&& array[bufferPosition - 1] == 0x00;
		} else if (isDecoderTypeUTF32BE || (isDecoderTypeUTF32 && treatAsBE)) {

			if (bufferPosition % 4 != 0) {

				return false;
			}

			if (array[bufferPosition - 1] > UTF1632PSBYTE2) {

				return false;
			}

			if (array[bufferPosition - 1] == UTF81632LFBYTE
					|| array[bufferPosition - 1] == UTF81632FFBYTE
					|| array[bufferPosition - 1] == UTF1632NELBYTE) {

				return array[bufferPosition - 2] == 0x00
						&& array[bufferPosition - 3] == 0x00
						&& array[bufferPosition - 4] == 0x00;
			}

			if (array[bufferPosition - 1] == UTF81632CRBYTE) {

				if (array[bufferPosition - 2] == 0x00
						&& array[bufferPosition - 3] == 0x00
						&& array[bufferPosition - 4] == 0x00) {

					if (atEOF()) {

						return true;
					}

					fillBuffer();
					if (currentOffset + 3 <= bufferEndOffset) {

						byte byte1 = byteBuffer.get(currentOffset
								- bufferStartOffset);
						byte byte2 = byteBuffer.get(currentOffset
								- bufferStartOffset + 1);
						byte byte3 = byteBuffer.get(currentOffset
								- bufferStartOffset + 2);
						byte byte4 = byteBuffer.get(currentOffset
								- bufferStartOffset + 3);

						if (byte4 == UTF81632LFBYTE && byte1 == 0x00
								&& byte2 == 0x00 && byte3 == 0x00) {

							// Appending the LF to \r\n (CRLF case)
							array[bufferPosition] = byte1;
							bufferPosition++;
							array[bufferPosition] = byte2;
							bufferPosition++;
							array[bufferPosition] = byte3;
							bufferPosition++;
							array[bufferPosition] = byte4;
							bufferPosition++;
							currentOffset += 4;
						}
					}

					return true;
				}
			}

			return ((array[bufferPosition - 1] == UTF1632LSBYTE2) || (array[bufferPosition - 1] == UTF1632PSBYTE2))
					&& (array[bufferPosition - 2] == UTF1632LSANDPSBYTE1)
					&& array[bufferPosition - 3] == 0x00
					&& array[bufferPosition - 4] == 0x00;
		}

		return false;
	}

	/**
	 * Check for new line in backward direction, when encountered a new line
	 * remove all the extra bytes appended to match the non/soft line breaks.
	 * 
	 * @param value
	 * @param odd
	 * @return true, if new line match found.
	 * @throws IOException
	 */
	private boolean isNewLineInBackward(byte value, boolean odd)
			throws IOException {

		if (isDecoderTypeUTF8) {

			if (value > UTF81632CRBYTE) {

				return false;
			}

			if (value == UTF81632LFBYTE) {

				// EOF at a single LF?
				if (bufferPosition == MAX_LINE_SIZE - 1) {

					HASEOLATEND = true;
				}
				// Stamping this\n
				isPrevCharLF = true;
				return true;
			}

			if (value == UTF81632FFBYTE) {

				// EOF at a single FF?
				if (bufferPosition == MAX_LINE_SIZE - 1) {

					HASEOLATEND = true;
				}
				return true;
			}

			if (value == UTF81632CRBYTE) {

				if (bufferPosition == MAX_LINE_SIZE - 1) {

					HASEOLATEND = true;
					return true;
				}

				// Treating a as _\r\n_ encountered as a _\n_
				if (isPrevCharLF) {

					// An LF was seen just before this CR in the backward scan, so the CR is the
					// first half of CRLF. Returning false stores it with the line instead of
					// counting CRLF as two breaks.
					return false;
				}

				return true;
			}

			if (value == UTF8NELBYTE1
					&& array[bufferPosition + 1] == UTF8NELBYTE2) {

				// A two-byte NEL starts at MAX_LINE_SIZE - 2 when it is the line's trailing break.
				if (bufferPosition == MAX_LINE_SIZE - 2) {

					HASEOLATEND = true;
					return true;
				}

				// Case- We have encountered a NEL, hence update array
				if (!(odd && HASEOLATEND)) {

					// The NEL's second byte was already stored. Stepping bufferPosition and
					// currentOffset forward drops it from this line and leaves currentOffset on
					// the terminator's last byte. The next backward read then starts with this NEL
					// as its own trailing break.
					bufferPosition++;
					currentOffset++;

				}

				return true;
			}

			if (value == UTF8LSANDPSBYTE1) {

				// The LS/PS test needs the two following bytes already stored. With fewer than two
				// stored, no match is possible.
				if (bufferPosition >= MAX_LINE_SIZE - 2) {

					return false;
				}

				if (array[bufferPosition + 1] == UTF8LSANDPSBYTE2
						&& (array[bufferPosition + 2] == UTF8LSBYTE3 || array[bufferPosition + 2] == UTF8PSBYTE3)) {

					// A three-byte LS or PS starts at MAX_LINE_SIZE - 3 when it is the line's
					// trailing break.
					if (bufferPosition == MAX_LINE_SIZE - 3) {

						// EOF at a either LS or PS
						HASEOLATEND = true;
						return true;
					}

					// Case- We have encountered LS or PS
					if (!(odd && HASEOLATEND)) {

						bufferPosition += 2;
						currentOffset += 2;
					}

					return true;
				}
			}
		} else if (isDecoderTypeUTF16LE || (isDecoderTypeUTF16 && !treatAsBE)) {

			// A byte at an odd index is the high byte of a code unit whose low byte is not read
			// yet. It is stored untested, and the character counts as incomplete.
			if (bufferPosition % 2 != 0) {

				isAFullCharacter = false;
				return false;
			}
			isAFullCharacter = true;
			if (value > UTF1632PSBYTE2) {

				return false;
			}

			if (value == UTF81632LFBYTE) {

				if (array[bufferPosition + 1] == 0x00) {

					isPrevCharLF = true;
					// EOF at a LF
					if (bufferPosition == MAX_LINE_SIZE - 2) {

						HASEOLATEND = true;
						return true;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition++;
						currentOffset++;
					}
					return true;
				}
			} else if (value == UTF81632FFBYTE || value == UTF1632NELBYTE) {

				if (array[bufferPosition + 1] == 0x00) {

					// EOF at a either FF or NEL
					if (bufferPosition == MAX_LINE_SIZE - 2) {

						HASEOLATEND = true;
						return true;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition++;
						currentOffset++;
					}
					return true;
				}
			} else if (value == UTF81632CRBYTE) {

				if (array[bufferPosition + 1] == 0x00) {

					if (bufferPosition == MAX_LINE_SIZE - 2) {

						HASEOLATEND = true;
						return true;
					}

					if (isPrevCharLF) {

						return false;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition++;
						currentOffset++;
					}

					return true;
				}
			} else if ((value == UTF1632LSBYTE2 || value == UTF1632PSBYTE2)
					&& array[bufferPosition + 1] == UTF1632LSANDPSBYTE1) {

				// EOF at a either LS or PS
				if (bufferPosition == MAX_LINE_SIZE - 2) {

					HASEOLATEND = true;
					return true;
				}

				// Case- We have encountered LS or PS
				if (!(odd && HASEOLATEND)) {

					bufferPosition++;
					currentOffset++;
				}

				return true;
			}
		} else if (isDecoderTypeUTF16BE || (isDecoderTypeUTF16 && treatAsBE)) {

			if (bufferPosition % 2 != 0) {

				isAFullCharacter = false;
				return false;
			}
			isAFullCharacter = true;
			if (array[bufferPosition + 1] > UTF1632PSBYTE2) {

				return false;
			}

			if (array[bufferPosition + 1] == UTF81632LFBYTE && value == 0x00) {

				isPrevCharLF = true;
				// EOF at a LF
				if (bufferPosition == MAX_LINE_SIZE - 2) {

					HASEOLATEND = true;
					return true;
				}

				if (!(odd && HASEOLATEND)) {

					bufferPosition++;
					currentOffset++;
				}
				return true;
			}

			if ((array[bufferPosition + 1] == UTF81632FFBYTE || array[bufferPosition + 1] == UTF1632NELBYTE)
					&& value == 0x00) {

				// EOF at a either FF or NEL
				if (bufferPosition == MAX_LINE_SIZE - 2) {

					HASEOLATEND = true;
					return true;
				}

				if (!(odd && HASEOLATEND)) {

					bufferPosition++;
					currentOffset++;
				}
				return true;
			}

			if (array[bufferPosition + 1] == UTF81632CRBYTE && value == 0x00) {

				if (bufferPosition == MAX_LINE_SIZE - 2) {

					HASEOLATEND = true;
					return true;
				}

				if (isPrevCharLF) {

					return false;
				}

				if (!(odd && HASEOLATEND)) {

					bufferPosition++;
					currentOffset++;
				}

				return true;
			}

			if (value == UTF1632LSANDPSBYTE1
					&& (array[bufferPosition + 1] == UTF1632LSBYTE2 || array[bufferPosition + 1] == UTF1632PSBYTE2)) {

				// EOF at a either LS or PS
				if (bufferPosition == MAX_LINE_SIZE - 2) {

					HASEOLATEND = true;
					return true;
				}

				// Case- We have encountered LS or PS
				if (!(odd && HASEOLATEND)) {

					bufferPosition++;
					currentOffset++;
				}

				return true;
			}
		} else if (nonUnicodeEncoding) {

			if (value == UTF81632LFBYTE) {

				// EOF at a single LF?
				if (bufferPosition == MAX_LINE_SIZE - 1) {

					HASEOLATEND = true;
				}
				// Stamping this\n
				isPrevCharLF = true;
				return true;
			}

			if (value == UTF81632CRBYTE) {

				if (bufferPosition == MAX_LINE_SIZE - 1) {

					HASEOLATEND = true;
					return true;
				}

				// Treating a as _\r\n_ encountered as a _\n_
				if (isPrevCharLF) {

					return false;
				}

				return true;
			}
		} else if (isDecoderTypeUTF32LE || (isDecoderTypeUTF32 && !treatAsBE)) {

			if (bufferPosition % 4 != 0) {

				isAFullCharacter = false;
				return false;
			}
			isAFullCharacter = true;
			if (value > UTF1632PSBYTE2) {

				return false;
			}

			if (value == UTF81632LFBYTE) {

				if (array[bufferPosition + 1] == 0x00
						&& array[bufferPosition + 2] == 0x00
						&& array[bufferPosition + 3] == 0x00) {

					isPrevCharLF = true;
					// EOF at a LF
					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}
					return true;
				}
			} else if (value == UTF81632FFBYTE || value == UTF1632NELBYTE) {

				if (array[bufferPosition + 1] == 0x00
						&& array[bufferPosition + 2] == 0x00
						&& array[bufferPosition + 3] == 0x00) {

					// EOF at a either FF or NEL
					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}
					return true;
				}
			} else if (value == UTF81632CRBYTE) {

				if (array[bufferPosition + 1] == 0x00
						&& array[bufferPosition + 2] == 0x00
						&& array[bufferPosition + 3] == 0x00) {

					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					if (isPrevCharLF) {

						return false;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}

					return true;
				}
			} else if ((value == UTF1632LSBYTE2 || value == UTF1632PSBYTE2)
					&& array[bufferPosition + 1] == UTF1632LSANDPSBYTE1
					&& array[bufferPosition + 2] == 0x00
					&& array[bufferPosition + 3] == 0x00) {

				// EOF at a either LS or PS
				if (bufferPosition == MAX_LINE_SIZE - 4) {

					HASEOLATEND = true;
					return true;
				}

				// Case- We have encountered LS or PS
				if (!(odd && HASEOLATEND)) {

					bufferPosition += 3;
					currentOffset += 3;
				}

				return true;
			}
		} else if (isDecoderTypeUTF32BE || (isDecoderTypeUTF32 && treatAsBE)) {

			if (bufferPosition % 4 != 0) {

				isAFullCharacter = false;
				return false;
			}
			isAFullCharacter = true;
			if (array[bufferPosition + 3] > UTF1632PSBYTE2) {

				return false;
			}

			if (value == 0x00 && array[bufferPosition + 1] == 0x00
					&& array[bufferPosition + 2] == 0x00) {

				if (array[bufferPosition + 3] == UTF81632LFBYTE) {

					isPrevCharLF = true;
					// EOF at a LF
					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}
					return true;
				}

				// FF, NEL and CR have the same three zero bytes as LF
				if (array[bufferPosition + 3] == UTF81632FFBYTE
						|| array[bufferPosition + 3] == UTF1632NELBYTE) {

					// EOF at a either FF or NEL
					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}
					return true;
				}

				if (array[bufferPosition + 3] == UTF81632CRBYTE) {

					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					if (isPrevCharLF) {

						return false;
					}

					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}

					return true;
				}
			} else {
				if (value == 0x00 && array[bufferPosition + 1] == 0x00
						&& array[bufferPosition + 2] == UTF1632LSANDPSBYTE1
						&& (array[bufferPosition + 3] == UTF1632LSBYTE2 || array[bufferPosition + 3] == UTF1632PSBYTE2)) {

					// EOF at a either LS or PS
					if (bufferPosition == MAX_LINE_SIZE - 4) {

						HASEOLATEND = true;
						return true;
					}

					// Case- We have encountered LS or PS
					if (!(odd && HASEOLATEND)) {

						bufferPosition += 3;
						currentOffset += 3;
					}

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This API is called for setting the flag ignoreBOM. When set, a BOM at
	 * the start of a read line is skipped.
	 * 
	 */
	public void setIgnoreBOMInDiffMerge(boolean ignoreBOM) {
		this.ignoreBOM = ignoreBOM;
		if (this.ignoreBOM) {
			// bomFound is computed only when ignoring is switched on. Switching it off leaves the
			// previous value.
			checkBOMFound();
		}
	}

}
