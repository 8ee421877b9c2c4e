package com.ibm.rational.clearcase.utm;

import com.ibm.icu.charset.CharsetICU;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instantiate different implementations of diff and merge based on the
 * configuration file param {@link Session#deName} </p>
 *
 */
public class Session {

	private IDiffEngine de = null;
	private String deName;
	
	private final static String CLASS = Session.class.getName();
	private final static Logger LOG = Logger.getLogger(Container.class.getPackage().getName()); 
	
	/**
	 * The caller sets up names, encoding, ignoreBlanks. The same encoding is
	 * used for every name.
	 */
	public Session(String[] names, String encoding, boolean ignoreBlanks) throws UTMException, IOException {
		if (names == null || encoding == null)
			throw new UTMException(UTMMessages.NULL_ARGUMENT);
		
		// Every name gets the same encoding, so the engine always receives one encoding per name;
		// an empty names array gives an empty encodings array.
		String[] encodings = new String[names.length];
		for (int i = 0; i < names.length; i++)
			encodings[i] = encoding;

		// SessionInitialise must run first because it creates the engine that every following call
		// uses.
		SessionInitialise(names, encodings, ignoreBlanks);
		de.initialise();
	}


	/**
	 * The caller sets up names, encoding, ignoreBlanks, reportReadError. The
	 * same encoding is used for every name.
	 */
	public Session(String[] names, String encoding, boolean ignoreBlanks, boolean reportReadError) 
	throws UTMException, IOException {
		if (names == null || encoding == null)
			throw new UTMException(UTMMessages.NULL_ARGUMENT);
		
		String[] encodings = new String[names.length];
		for (int i = 0; i < names.length; i++)
			encodings[i] = encoding;

		SessionInitialise(names, encodings, ignoreBlanks);

		// The read-error setting is passed to the engine before initialise() is called.
		de.setReportReadError(reportReadError);

		de.initialise();
	}


	/**
	 * This constructor takes a separate encoding for each name.
	 */
	public Session(String[] names, String[] encodings, boolean ignoreBlanks, boolean reportReadError, boolean ignoreBOMInDiffMerge) 
	throws UTMException, IOException {
		if (names == null || encodings == null)
			throw new UTMException (UTMMessages.NULL_ARGUMENT);

		if (names.length != encodings.length)
			throw new UTMException (UTMMessages.ENCODING_MISMATCH);

		// Each entry is checked here, so a null encoding fails with NULL_ARGUMENT before the
		// config file is read or an engine is created.
		for (int i = 0; i < names.length; i++){

			if (encodings[i] == null)
				throw new UTMException (UTMMessages.NULL_ARGUMENT);
		}

		SessionInitialise(names, encodings, ignoreBlanks);

		de.setIgnoreBOMInDiffMerge(ignoreBOMInDiffMerge);

		de.setReportReadError(reportReadError);

		de.initialise();
	}


	private void SessionInitialise (String[] names, String[] encodings, boolean ignoreBlanks) 
	throws UTMException, IOException {

		String eName = null;

		// This sets deName, which Class.forName below depends on, so it must come first.
		readConfigFile();

		// All encodings are checked before the engine is created, so one unsupported name fails
		// the whole session, with that name in the message.
		for (int i = 0; i < encodings.length; i++) {

			if ( ! isSupportedEncoding(encodings[i]) ) {
				eName = String.format(UTMMessages.UNSUPPORTED_ENCODING, encodings[i]);
				throw new UTMException(eName);
			}
		}

		try {
			// The class is chosen at run time from deName, so it needs a public no-argument
			// constructor and must implement IDiffEngine; otherwise the session fails.
			de = (IDiffEngine) Class.forName(deName).newInstance();
		} 
		catch (IllegalAccessException e) {
			throw new UTMException(e.toString());
		}
		catch (InstantiationException e) {
			throw new UTMException(e.toString());
		}
		catch (ClassNotFoundException e) {
			throw new UTMException(e.toString());
		}

		de.setArgs(names);

		de.setEncodingArray(encodings);

		de.setIgnoreBlanks(ignoreBlanks);
	}


	/**
	 * This method creates an iterator. Calling this method should only be
	 * done after initialise() has been called and has returned without
	 * throwing an exception.
	 */
	public IDiffIterator getIterator() throws UTMException {
		return de.createDiffIterator();
	}

	public IDiffEngine getDiffEngine() {
		return de;
	}


	/*
	 * Reads the diff engine class name from Engine.properties, falling back
	 * to LineDiffEngine if the file cannot be read.
	 */
	private void readConfigFile() throws IOException, FileNotFoundException {

		String propertiesFilePath;

		try {

			String javaHome = System.getProperty("java.home");
			Properties prop = new Properties();

			// The properties file is looked up three directories above java.home, with the
			// separator and directory case chosen by platform.
			if (System.getProperty("os.name").toUpperCase().startsWith("WIN"))
				propertiesFilePath = javaHome.concat("\\..\\..\\..\\ClearCase\\lib\\mgrs\\Engine.properties");
			else
				propertiesFilePath = javaHome.concat("/../../../clearcase/lib/mgrs/Engine.properties");

			LOG.fine("propertiesFilePath = "+ propertiesFilePath);

			try (FileInputStream in = new FileInputStream(propertiesFilePath)) {
				prop.load(in);
			}

			// A file without an Engine key also falls back to LineDiffEngine.
			deName = prop.getProperty("Engine", "com.ibm.rational.clearcase.utm.LineDiffEngine");

			LOG.fine("Engine Name " + deName);
		}
		catch(Exception e) {

			// Any failure, including a missing file, is only logged at FINE and the default engine
			// is used, so this method never throws.
			LOG.logp(Level.FINE, CLASS, "readConfigFile", e.getMessage(), e);

			deName = "com.ibm.rational.clearcase.utm.LineDiffEngine";
		}

	}

	public void close() throws IOException {
		((LineDiffEngine) de).close();
	}

	public static String[] getSupportedEncodings() {

		Set<String> charset_set = CharsetICU.availableCharsets().keySet();
		String[] encodings = new String[charset_set.size()];

		int i = 0;

		for (String charset:charset_set) {
			encodings[i] = charset;
			i++;
		}

		return encodings;
	}

	public static boolean isSupportedEncoding(String encoding) {

		if (CharsetICU.isSupported(encoding))
			return true;

		return false;
	}

	/**
	 * Each edition is read to its end with read errors reported. An entry is true when the whole
	 * file decoded and false on a CharacterCodingException. Other IOExceptions propagate, and the
	 * reader is closed in every case.
	 */
	public static boolean[] checkReadability(ArrayList<String> editions, ArrayList<String> encodings)
	throws FileNotFoundException, IOException, UTMException {

		Reader reader = null;
		String nextLine = null;
		boolean decodableFile;
		boolean[] unreadableEditions;

		if (editions == null || encodings == null)
			throw new UTMException(UTMMessages.NULL_ARGUMENT);

		if (editions.size() != encodings.size())
			throw new UTMException(UTMMessages.ENCODING_MISMATCH);

		unreadableEditions = new boolean[editions.size()];
		for(int i = 0; i < editions.size(); i++){

			decodableFile = true;
			reader = new Reader(editions.get(i), encodings.get(i), UTMConstants.ReadType.FILE_READ);
			reader.setReportReadError(true);

			try {
				while((nextLine = reader.read()) != null);
			}
			catch (CharacterCodingException e) {
				decodableFile = false;
			}
			finally
			{
				reader.close();
			}

			unreadableEditions[i] = decodableFile;
		}

		return unreadableEditions;
	}
}
