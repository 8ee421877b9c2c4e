package com.ibm.rational.clearcase.ucleardiffmerge;

import com.ibm.rational.clearcase.utm.UTMConstants;
import com.ibm.rational.clearcase.utm.UTMException;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * 
 * This class parses the command line and based on that calls either diff or
 * merge.
 * 
 */
public class ClearDiffMerge {

	/**
	 * The logger is named after the package, so logging settings for the package apply here.
	 */
	private final static String CLASS = ClearDiffMerge.class.getName();
	private final static Logger LOG = Logger.getLogger(ClearDiffMerge.class
			.getPackage().getName());

	/** Arguments that are not files */
	private ArrayList<String> args = new ArrayList<String>();

	/**
	 * files stores only names, not options or arguments to an option or -fname
	 * option arguments
	 */
	private String[] files;

	private String[] fileDisplayNames = null;

	/**
	 * Creates a ClearDiffMerge object for handling the command line
	 */
	public ClearDiffMerge() {
		super();
	}

	/**
	 * Main method, creates a ClearDiffMerge and lets it parse the command
	 * line.
	 * 
	 * @param argv
	 *            an array of Strings that represents the command line
	 *            arguments.
	 */
	public static void main(String[] argv) {
		ClearDiffMerge driver = new ClearDiffMerge();
		driver.parse(argv);
		// parse returns only after an error was reported
		System.exit(DiffConstants.COMPARE_FAILED);
	}

	/**
	 * Handles the command line. If an output file option was given a merge is
	 * performed, otherwise a diff.
	 * 
	 * @param argv
	 *            An array of Strings, representing the command line arguments
	 */
	void parse(String[] argv) {
		LOG.entering(CLASS, "parse", new Object[] { argv });

		// Give usage if no parameters were given
		if (argv.length == 0) {
			printUsage();
			return;
		}

		try {
			// Apache commons CLI
			CommandLineParser pars = new BasicParser();
			Options options = FillOptions();

			// Before doing standard parse, remove any -fname pairs,
			// put the non -fname arguments into args and associated fnames
			// into fileDisplayNames.
			preParseCheck(options, argv);

			// args holds only options and their values, so the parser never sees file names, and a
			// file name starting with "-" is never taken for an option here.
			CommandLine line = pars.parse(options, args.toArray(new String[args.size()]), false);

			// during post parse checks we throw on unrecognized
			// options, misformatted options and a wrong number of files.
			postParseCheck(line);

			// Only the presence of the output option selects merge. postParseCheck has already
			// rejected a base or favoured contributor given without it.
			if (line.hasOption(DiffConstants.OPTION_OUT))
				DoMerge(line, fileDisplayNames);
			else
				DoDiff(line, fileDisplayNames);
		} catch (NumberFormatException e) {
			parseMsgAndPrintError("MSG_INVALIDINT", "");
			printUsage();
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		} catch (UnrecognizedOptionException e) {
			parseMsgAndPrintError("MSG_UNRECONGNIZEDOPTION",
					e.getMessage());
			printUsage();
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		} catch (AlreadySelectedException e) {
			parseMsgAndPrintError("MSG_ALREADYSELECTED", e.getMessage());
			printUsage();
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		} catch (MissingArgumentException e) {
			parseMsgAndPrintError("MSG_MISSINGARG", e.getMessage());
			printUsage();
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		} catch (ParseException e) {
			// ParseException must stay after its subclasses above, or those catches become
			// unreachable and their specific messages are lost.
			printError("MSG_UNDEXPECTEDERROR", e.getMessage());
			printUsage();
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		} catch (UTMException e) { // Internal exception
			printError("", e.getMessage());
			printUsage();
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		} catch (UDiffException e) {
			// errors from diff/merge itself get no usage text
			printError("", e.getMessage());
			LOG.logp(Level.FINE, CLASS, "parse", "", e);
		}

		// DoDiff and DoMerge end in System.exit, so this is reached only after an error was
		// reported.
		LOG.exiting(CLASS, "parse");
	}

	/**
	 * Do Apache commons CLI API calls to fill out the list of expected options
	 * 
	 * @return org.apache.commons.cli.Options
	 * 
	 */
	Options FillOptions() {
		Options options = new Options();
		// encoding
		options.addOption(DiffConstants.ENCODING_TYPE, true, "");

		// ordinary
		options.addOption(DiffConstants.OPTION_OUT, true, "");
		options.addOption(DiffConstants.OPTION_BASE, DiffConstants.OPTION_LONG_BASE, true, "");

		// optional arguments
		OptionGroup optionGroup = new OptionGroup();
		// Options in one group exclude each other, and giving two raises AlreadySelectedException
		// during parsing. DoMerge relies on this to pick a single query mode.
		optionGroup.addOption(new Option(DiffConstants.OPTION_QUERY,
				DiffConstants.OPTION_LONG_QUERY, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_QALL,
				DiffConstants.OPTION_LONG_QALL, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_QNTRIVIAL,
				DiffConstants.OPTION_LONG_QNTRIVIAL, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_ABORT,
				DiffConstants.OPTION_LONG_ABORT, false, ""));
		options.addOptionGroup(optionGroup);

		optionGroup = new OptionGroup();
		// Only columns in this group takes a value; postParseCheck verifies that it is an integer.
		optionGroup.addOption(new Option(DiffConstants.OPTION_DIFF_FORMAT,
				DiffConstants.OPTION_LONG_DIFF_FORMAT, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_SERIAL_FORMAT,
				DiffConstants.OPTION_LONG_SERIAL_FORMAT, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_COLUMNS,
				DiffConstants.OPTION_LONG_COLUMNS, true, ""));
		options.addOptionGroup(optionGroup);

		optionGroup = new OptionGroup();
		optionGroup.addOption(new Option(DiffConstants.OPTION_HEADERS_ONLY,
				DiffConstants.OPTION_LONG_HEADERS_ONLY, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_QUIET,
				DiffConstants.OPTION_LONG_QUIET, false, ""));
		optionGroup.addOption(new Option(DiffConstants.OPTION_STATUS_ONLY,
				DiffConstants.OPTION_LONG_STATUS_ONLY, false, ""));
		options.addOptionGroup(optionGroup);

		options.addOption(DiffConstants.OPTION_BLANK_IGNORE,
				DiffConstants.OPTION_LONG_BLANK_IGNORE, false, "");
		// Takes a value that must be an integer, and is accepted only together with the output
		// option.
		options.addOption(DiffConstants.OPTION_FAVOR_CONTRIB,
				DiffConstants.OPTION_LONG_FAVOR_CONTRIB, true, "");
		options.addOption(DiffConstants.OPTION_IGNORE_ENCODING_ERROR,
				DiffConstants.OPTION_LONG_IGNORE_ENCODING_ERROR, false, "");
		return options;
	}

	/**
	 * We have to handle filenames that start with the '-' character as well as
	 * make sure that a mistyped argument is caught through parsing but we don't
	 * know what is a file name and what is an argument without repeating the
	 * internal logic the apache parser uses.
	 * 
	 * To make it easier all instances of -fname and the associated argument
	 * are removed from the argument list and the arguments stored in
	 * fileDisplayNames. Abbreviated long forms of the diff and serial format
	 * options are also shortened.
	 * 
	 * @param options
	 * @param argv
	 */
	void preParseCheck(Options options, String[] argv) throws UTMException {

		int fnameCount = 0; // number of instances of -fname
		// count -fname args, shorten abbreviated long format options,
		// ignore other args
		for (int x = 0; x < argv.length; x++) {
			// Matched against the whole argument, so OPTION_FNAME must hold the option exactly as
			// typed, dash included.
			if (argv[x].equals(DiffConstants.OPTION_FNAME)) {
				// -fname needs a value after it
				if (x == argv.length - 1)
					throw new UTMException(Messages.getString("MSG_MISSINGARG") + argv[x]);
				fnameCount++;
			}
			// Needs a long serial name of at least six characters and a long diff name of at least
			// four, or substring throws. Both rewrites leave the dash plus the first three
			// letters: for a long name "abcdefgh", "-abcdef" becomes "-abc". The caller's argv is
			// changed in place.
			if (argv[x].equals('-'
					+ DiffConstants.OPTION_LONG_SERIAL_FORMAT.substring(0, 6)))
				argv[x] = argv[x].substring(0, 4);

			if (argv[x].equals('-'
					+ DiffConstants.OPTION_LONG_DIFF_FORMAT.substring(0, 4)))
				argv[x] = argv[x].substring(0, 4);
		}

		// remove -fname params
		String cleanedArgs[] = new String[argv.length - fnameCount * 2];
		// Each -fname drops itself and its value, so 7 arguments with 2 pairs leave 3 cleaned
		// ones. Display names keep command-line order, and with no -fname the array is empty
		// rather than null.
		fileDisplayNames = new String[fnameCount]; // length initial value is
													// zero, can access it
													// unconditionally
		int clean = 0;
		int dirty = 0;
		int nameIndex = 0;
		while (dirty < argv.length) {
			if (argv[dirty].equals(DiffConstants.OPTION_FNAME)) {
				// The value after -fname is taken as it stands, even when it starts with "-".
				fileDisplayNames[nameIndex++] = argv[++dirty];
				// parse to next arg, no need to parse this one
				dirty++;
				continue;
			}
			cleanedArgs[clean++] = argv[dirty++];
		}

		// If every argument is an option, the file list stays empty.
		int fileArgsStart = cleanedArgs.length;
		// Keyed by short name, so the long and short forms of one option count as a duplicate.
		ArrayList seen = new ArrayList();

		// take options out, put in args
		for (int x = 0; x < cleanedArgs.length; x++) {
			Option option = null;
			// Only dashed arguments are looked up, so a bare word always starts the file list.
			if (cleanedArgs[x].startsWith("-"))
				option = options.getOption(cleanedArgs[x]);
			// The first non-option ends option scanning. Everything after it, dashed or not, is a
			// file.
			if (option == null) {
				// Not a command line option so it must be a file arg
				fileArgsStart = x;
				break;
			}
			// Else it's a command line option
			if (option != null) {
				// It's already been selected
				if (seen.contains(option.getOpt()))
					throw new UTMException(Messages.getString("MSG_DUPLICATEOPTION") + " "
							+ "\"" + cleanedArgs[x] + "\"");
				// Add option to args
				args.add(cleanedArgs[x]);
				// Mark it as selected
				seen.add(option.getOpt());
				// The next argument becomes the value whatever it looks like. If the option is
				// last, no value is added and the parser reports MissingArgumentException.
				if (option.hasArg()) {
					// This option takes an argument
					// check that it is not last argument
					if (x + 1 < cleanedArgs.length) {
						// add this option's argument to args
						x++;
						args.add(cleanedArgs[x]);
					}
				}
			}
		}
		// add filenames to the list of files
		files = new String[cleanedArgs.length - fileArgsStart];
		int index = 0;
		for (int x = fileArgsStart; x < cleanedArgs.length; x++)
			files[index++] = cleanedArgs[x];
	}

	void postParseCheck(CommandLine line) throws NumberFormatException,
			UnrecognizedOptionException, UTMException {
		// Parsed only to validate it; a NumberFormatException becomes MSG_INVALIDINT in parse.
		// DoDiff and DoMerge parse the value again.
		if (line.hasOption(DiffConstants.OPTION_COLUMNS))
			Integer.parseInt(line
					.getOptionValue(DiffConstants.OPTION_COLUMNS));

		// The favoured contributor belongs to merge only. Without the output option it is reported
		// as an unrecognized option, before its value is checked.
		if (!line.hasOption(DiffConstants.OPTION_OUT)) 
			if (line.hasOption(DiffConstants.OPTION_FAVOR_CONTRIB))
				throw new UnrecognizedOptionException("-"
						+ DiffConstants.OPTION_FAVOR_CONTRIB);
			
		if (line.hasOption(DiffConstants.OPTION_FAVOR_CONTRIB))
			Integer.parseInt(line
					.getOptionValue(DiffConstants.OPTION_FAVOR_CONTRIB));

		if (!line.hasOption(DiffConstants.OPTION_OUT)) {
			if (line.hasOption(DiffConstants.OPTION_BASE))
				throw new UnrecognizedOptionException("-"
						+ DiffConstants.OPTION_LONG_BASE);
		}

		// Accepts 2 to 32 files, or exactly 1 when a base is given. A base requires the output
		// option, so a single file always means merge.
		if (files.length < 2) { // a single file is only allowed with a base
			if (files.length != 1 || !line.hasOption(DiffConstants.OPTION_BASE)) {
				throw new UTMException(Messages.getString("MSG_TOOFEWFILES"));
			}
		}
		else if (files.length > UTMConstants.MAX_FILES) 
			throw new UTMException(Messages.getString("MSG_TOOMANYFILES"));
	}

	/**
	 * Filled out and correct command line. Now perform only the specified diff
	 * actions.
	 * 
	 * @param line
	 * @param fileNames
	 * 
	 */
	void DoDiff(CommandLine line, String[] fileNames) {

		DiffOptions diffOptions = new DiffOptions();
		diffOptions.setBlankIgnore(line
				.hasOption(DiffConstants.OPTION_BLANK_IGNORE));
		diffOptions.setHeadersOnly(line
				.hasOption(DiffConstants.OPTION_HEADERS_ONLY));
		diffOptions.setQuiet(line.hasOption(DiffConstants.OPTION_QUIET));
		diffOptions.setStatusOnly(line
				.hasOption(DiffConstants.OPTION_STATUS_ONLY));
		diffOptions.setDiffFormat(line
				.hasOption(DiffConstants.OPTION_DIFF_FORMAT));
		diffOptions.setSerialFormat(line
				.hasOption(DiffConstants.OPTION_SERIAL_FORMAT));

		if (line.hasOption(DiffConstants.OPTION_LONG_IGNORE_ENCODING_ERROR)
				|| line.hasOption(DiffConstants.OPTION_IGNORE_ENCODING_ERROR)) {
			diffOptions.setIgnoreEncodingError(true);
		}

		// If columns is passed in via command line
		diffOptions.setColumnsPassed(line
				.hasOption(DiffConstants.OPTION_COLUMNS));
		// Get numColumns
		if (line.hasOption(DiffConstants.OPTION_COLUMNS)) {
			// Cannot fail here, because postParseCheck already parsed the same value.
			diffOptions.setNumColumns(Integer.parseInt(line
					.getOptionValue(DiffConstants.OPTION_COLUMNS)));
		}

		if (fileNames.length != 0) {
			diffOptions.setFnameIsPassed(true, fileNames.length);
			diffOptions.setFnameArg(fileNames);
		}
		// Ends the JVM with the DiffDisplay return value, so this method never returns. The
		// encoding is null when that option was not given, and DiffDisplay then uses its default.
		System.exit(new DiffDisplay(files, diffOptions, line
				.getOptionValue(DiffConstants.ENCODING_TYPE))
				.getProgramReturnValue());
	}

	/**
	 * 
	 * @param line
	 * @param fileNames
	 * @throws UDiffException
	 */
	void DoMerge(CommandLine line, String[] fileNames) throws UDiffException {

		// Builds MergeOptions from the checked command line and exits with the MergeDriver return
		// value. A UDiffException goes to parse, which prints it without usage text.
		MergeOptions mergeOptions = new MergeOptions();
		mergeOptions.setOutputPath(line
				.getOptionValue(DiffConstants.OPTION_OUT));
		mergeOptions.setBaseProvided(line.hasOption(DiffConstants.OPTION_BASE));

		if (line.hasOption(DiffConstants.OPTION_BASE)) {
			mergeOptions
					.setBasePath(line.getOptionValue(DiffConstants.OPTION_BASE));
		}

		if (line.hasOption(DiffConstants.OPTION_LONG_IGNORE_ENCODING_ERROR)
				|| line.hasOption(DiffConstants.OPTION_IGNORE_ENCODING_ERROR)) {
			mergeOptions.setIgnoreEncodingError(true);
		}

		// The query group admits at most one of these, so the order of the tests does not matter.
		if (line.hasOption(DiffConstants.OPTION_QUERY)) {
			mergeOptions.setQueryMode(MergeConstants.QueryMode.QUERY_CONTRIB);
			mergeOptions.setQuerySelected(true);
		} else if (line.hasOption(DiffConstants.OPTION_QALL)) {
			mergeOptions.setQueryMode(MergeConstants.QueryMode.QUERY_ALWAYS);
			mergeOptions.setQuerySelected(true);
		} else if (line.hasOption(DiffConstants.OPTION_QNTRIVIAL)) {
			mergeOptions.setQueryMode(MergeConstants.QueryMode.QUERY_NTRIVIAL);
			mergeOptions.setQuerySelected(true);
		} else if (line.hasOption(DiffConstants.OPTION_ABORT)) {
			mergeOptions.setQueryMode(MergeConstants.QueryMode.QUERY_ABORT);
			mergeOptions.setQuerySelected(true);
		} else {
			// There were no "query" type options given
			mergeOptions.setQuerySelected(false);
		}

		mergeOptions.setBlankIgnore(line
				.hasOption(DiffConstants.OPTION_BLANK_IGNORE));
		mergeOptions.setHeadersOnly(line
				.hasOption(DiffConstants.OPTION_HEADERS_ONLY));
		mergeOptions.setQuiet(line.hasOption(DiffConstants.OPTION_QUIET));
		mergeOptions.setStatusOnly(line
				.hasOption(DiffConstants.OPTION_STATUS_ONLY));
		mergeOptions.setDiffFormat(line
				.hasOption(DiffConstants.OPTION_DIFF_FORMAT));
		mergeOptions.setSerialFormat(line
				.hasOption(DiffConstants.OPTION_SERIAL_FORMAT));

		// If columns is passed in via command line
		mergeOptions.setColumnsPassed(line
				.hasOption(DiffConstants.OPTION_COLUMNS));
		// Get numColumns
		if (line.hasOption(DiffConstants.OPTION_COLUMNS)) {
			mergeOptions.setNumColumns(Integer.parseInt(line
					.getOptionValue(DiffConstants.OPTION_COLUMNS)));
		}
		// Favoured contributor, if given
		mergeOptions.setFavouredContribProvided(line
				.hasOption(DiffConstants.OPTION_FAVOR_CONTRIB));
		if (line.hasOption(DiffConstants.OPTION_FAVOR_CONTRIB)) {
			mergeOptions.setFavouredContributor(Integer.parseInt(line
					.getOptionValue(DiffConstants.OPTION_FAVOR_CONTRIB)));
		}

		if (fileNames.length != 0) {
			mergeOptions.setFnameIsPassed(true, fileNames.length);
			mergeOptions.setFnameArg(fileNames);
		}
		System.exit(new MergeDriver(files, mergeOptions,
				line.getOptionValue(DiffConstants.ENCODING_TYPE))
				.getProgramReturnValue());
	}

	/**
	 * Keeps only the text after the last colon of a parser message, so "Unrecognized option: -x"
	 * prints as "-x". With no colon, or one only at the start, the whole message is kept, trimmed.
	 */
	void parseMsgAndPrintError(String msgTag, String msg) {
		int pos = msg.lastIndexOf(":");
		if (pos > 0)
			msg = msg.substring(pos + 1);
		else
			msg = msg.substring(0);
		msg = msg.trim();
		printError(msgTag, msg);
	}

	void printError(String msgTag, String msg) {
		// An empty tag prints only the MSG_ERROR prefix before the message. Errors go to standard
		// error and usage to standard output.
		System.err.println(Messages.getString("MSG_ERROR")
				+ (msgTag.length() > 0 ? Messages.getString(msgTag) : "") + msg);
	}

	/**
	 * Prints the usage statements to standard output.
	 */
	void printUsage() {
		// Usage statements
		StringBuffer buffer = new StringBuffer();
		buffer.append(
				Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE0")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE1")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE2")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE3")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE4")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE5")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE6")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE7")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE8")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE9")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE10")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE11")
				+ Messages.getString("MSG_NEWLINE")
				+ Messages.getString("MSG_USAGE12")
				+ Messages.getString("MSG_NEWLINE"));

		System.out.println(buffer.toString());
	}
}
