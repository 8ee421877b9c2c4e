package com.ibm.rational.clearcase.ucleardiffmerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rational.clearcase.utm.ChildJvm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The diff and merge command line, run as its users run it.
 */
public class ClearDiffMergeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	@Before
	public void files() throws Exception {
		dir = folder.getRoot();
		ChildJvm.write(dir, "base", "a\nb\nc\nd\ne\n");
		ChildJvm.write(dir, "c1", "a\nB\nc\nd\ne\nf\n");
		ChildJvm.write(dir, "c2", "a\nb\nc\ne\n");
		ChildJvm.write(dir, "c3", "a\nX\nc\nd\ne\n");
	}

	/**
	 * Every run starts in the temporary folder, so the file names in args are relative to it;
	 * stdin is piped in only when it is not null.
	 */
	private ChildJvm run(String stdin, String... args) throws Exception {
		return ChildJvm.run(ClearDiffMerge.class, dir, stdin, args);
	}

	private boolean exists(String name) {
		return new File(dir, name).exists();
	}

	@Test
	public void sideBySideReportIsTheDefault() throws Exception {
		ChildJvm diff = run(null, "base", "c1");
		// Files that differ exit with 1; identical files exit with 0 and print only a notice.
		assertEquals(1, diff.code);
		assertTrue(diff.out.contains("<<< file 1 : base\n>>> file 2 : c1\n"));
		// the separator stands in one column in headers and records
		assertTrue(diff.out.contains("[changed 2]---------------|------------------[2]---"));
		// The base line b is padded to 38 characters before the column bar, and c1's B follows on
		// the right.
		assertTrue(diff.out.contains("\nb" + " ".repeat(37) + " | B\n"));

		ChildJvm same = run(null, "base", "base");
		assertEquals(0, same.code);
		assertEquals("Files are identical\n", same.out);
	}

	@Test
	public void diffFormatPrintsWhatPosixDiffPrints() throws Exception {
		ChildJvm diff = run(null, "-diff", "base", "c1");
		assertEquals(1, diff.code);
		assertEquals("2c2\n< b\n---\n> B\n5a6\n> f\n", diff.out);
		assertEquals("4d3\n< d\n", run(null, "-dif", "base", "c2").out);
		assertEquals("", run(null, "-diff_format", "base", "base").out);
	}

	@Test
	public void serialFormatGivesOneHeaderPerBlock() throws Exception {
		ChildJvm diff = run(null, "-serial", "base", "c1");
		assertEquals(1, diff.code);
		// Each block gets its own bracketed header with base and other line numbers, then its
		// lines marked < for the base and > for the other file.
		assertTrue(diff.out.endsWith("-----[2 changed to 2]-----\n< b\n---\n> B\n"
				+ "-----[after 5 inserted 6]-----\n> f\n"));
	}

	@Test
	public void moreFilesCompareTheBaseWithEachOther() throws Exception {
		ChildJvm diff = run(null, "-dif", "base", "c1", "c2", "c3");
		assertEquals(1, diff.code);
		assertEquals("2c2 (file 2)\n< b\n---\n> B\n2c2 (file 4)\n< b\n---\n> X\n"
				+ "4d3 (file 3)\n< d\n5a6 (file 2)\n> f\n", diff.out);
	}

	@Test
	public void reportControls() throws Exception {
		// -headers_only drops the lines under each header; -ser is taken as -serial.
		ChildJvm headers = run(null, "-headers_only", "-ser", "base", "c1");
		assertTrue(headers.out.contains("-----[2 changed to 2]-----\n-----[after 5 inserted 6]-----\n"));

		ChildJvm quiet = run(null, "-quiet", "-ser", "base", "c1");
		// -quiet leaves out everything before the first block header.
		assertTrue(quiet.out.startsWith("-----[2 changed to 2]-----"));

		ChildJvm status = run(null, "-status_only", "base", "c1");
		assertEquals(1, status.code);
		assertEquals("", status.out);

		ChildJvm wide = run(null, "-columns", "100", "base", "c1");
		// With -columns 100 the left field grows to 48 characters, ten more than by default.
		assertTrue(wide.out.contains("\nb" + " ".repeat(47) + " | B\n"));

		ChildJvm names = run(null, "-fname", "old", "-fname", "new", "base", "c1");
		assertTrue(names.out.contains("<<< file 1 : old\n>>> file 2 : new\n"));
	}

	@Test
	public void blankIgnoreTakesWhiteSpaceAsEqual() throws Exception {
		ChildJvm.write(dir, "s1", "a\n  b \nc\td\n");
		ChildJvm.write(dir, "s2", "a\nb\nc d\n");
		assertEquals(0, run(null, "-blank_ignore", "s1", "s2").code);
		assertEquals("2,3c2,3\n<   b \n< c\td\n---\n> b\n> c d\n", run(null, "-dif", "s1", "s2").out);
	}

	@Test
	public void encodings() throws Exception {
		// little endian with a BOM, as iconv -t UTF-16 writes it
		Files.write(new File(dir, "u1").toPath(), "\uFEFFa\nb\nc\n".getBytes("UTF-16LE"));
		Files.write(new File(dir, "u2").toPath(), "\uFEFFa\nB\nc\n".getBytes("UTF-16LE"));
		assertEquals("2c2\n< b\n---\n> B\n", run(null, "-encoding", "UTF-16", "-dif", "u1", "u2").out);

		Files.write(new File(dir, "l1").toPath(), "caf\u00e9\n".getBytes("ISO-8859-1"));
		Files.write(new File(dir, "l2").toPath(), "cafe\n".getBytes("ISO-8859-1"));
		assertEquals("1c1\n< caf\u00e9\n---\n> cafe\n", run(null, "-encoding", "ISO-8859-1", "-dif", "l1", "l2").out);

		// Without -encoding the Latin-1 text fails to decode: nothing goes to standard output, and
		// the error goes to standard error with exit code 1.
		ChildJvm undecodable = run(null, "-dif", "l1", "l2");
		assertEquals(1, undecodable.code);
		assertEquals("", undecodable.out);
		assertTrue(undecodable.err.contains("Error: the input cannot be decoded in this encoding"));

		ChildJvm replaced = run(null, "-ignore_encoding_error", "-dif", "l1", "l2");
		// -ignore_encoding_error puts the replacement character U+FFFD in place of the byte that
		// fails.
		assertEquals("1c1\n< caf\uFFFD\n---\n> cafe\n", replaced.out);
	}

	@Test
	public void movedBlocksAreReportedAsMoves() throws Exception {
		ChildJvm.write(dir, "m1", "one\ntwo\nthree\nfour\nfive\n");
		ChildJvm.write(dir, "m2", "one\nfour\nfive\ntwo\nthree\n");
		// m2 moves lines two and three of m1 to after five. The delete and the insert of the same
		// lines are paired, and each header points at the other's lines.
		ChildJvm serial = run(null, "-ser", "m1", "m2");
		assertTrue(serial.out.contains("-----[deleted 2-3 after 1, moved to 4-5]-----\n< two\n< three\n"
				+ "-----[after 5 inserted 4-5, moved from 2-3]-----\n> two\n> three\n"));
		ChildJvm sideBySide = run(null, "m1", "m2");
		assertTrue(sideBySide.out.contains("[after 1, moved to 4-5]"));
		assertTrue(sideBySide.out.contains("[after 5, moved from 2-3]"));
	}

	@Test
	public void threeWayMergeTakesSingleChangesAutomatically() throws Exception {
		ChildJvm merge = run(null, "-out", "r", "-base", "base", "c1", "c2");
		assertEquals(0, merge.code);
		assertTrue(merge.out.contains("Automatic: Taking change from file 2 (line 2)"));
		assertTrue(merge.out.contains("Automatic: Taking delete from file 3 (base line 4)"));
		assertEquals("a\nB\nc\ne\nf\n", ChildJvm.readFile(dir, "r"));
	}

	@Test
	public void conflictsAreAskedOrAbort() throws Exception {
		ChildJvm abort = run(null, "-abort", "-out", "r", "-base", "base", "c1", "c3");
		assertEquals(1, abort.code);
		assertTrue(abort.err.contains("Merge aborted."));
		assertFalse(exists("r"));

		// both answers come through one pipe: no to file 2, yes to file 3
		ChildJvm asked = run("n\ny\n", "-out", "r", "-base", "base", "c1", "c3");
		assertEquals(0, asked.code);
		assertTrue(asked.out.contains("Take the change from file 2? [YES]\nTake the change from file 3? [YES]\n"));
		assertEquals("a\nX\nc\nd\ne\nf\n", ChildJvm.readFile(dir, "r"));

		// -qall asks for the change that would be taken automatically; ABORT stops there
		ChildJvm qall = run("abort\n", "-qall", "-out", "r2", "-base", "base", "c1", "c2");
		assertEquals(1, qall.code);
		assertTrue(qall.out.contains("Take the change from file 2? [YES]"));
		assertFalse(exists("r2"));

		// ABORT at the last difference, which is asked when the merge ends
		ChildJvm last = run("y\ny\nabort\n", "-qall", "-out", "r3", "-base", "base", "c1", "c2");
		assertEquals(1, last.code);
		assertFalse(exists("r3"));
	}

	@Test
	public void twoWayMergeWarnsAndAsksEveryDifference() throws Exception {
		ChildJvm merge = run("\nno\n", "-out", "r", "base", "c1");
		assertEquals(0, merge.code);
		assertTrue(merge.err.contains("Warning: No base given"));
		assertTrue(merge.out.contains("Take the change from file 2? [YES]"));
		assertTrue(merge.out.contains("Take the insert from file 2? [YES]"));
		assertEquals("a\nB\nc\nd\ne\n", ChildJvm.readFile(dir, "r"));
	}

	@Test
	public void identicalContributorsAreCopied() throws Exception {
		ChildJvm merge = run(null, "-out", "r", "-base", "base", "base", "base");
		assertEquals(0, merge.code);
		assertTrue(merge.out.contains("Files are identical"));
		assertEquals("a\nb\nc\nd\ne\n", ChildJvm.readFile(dir, "r"));
	}

	@Test
	public void diffFormatMergePrintsNoBannerNorNotice() throws Exception {
		// In diff format a merge of identical files prints nothing at all; with changes, the
		// output opens directly with the first block.
		ChildJvm merge = run(null, "-dif", "-out", "r", "-base", "base", "base");
		assertEquals(0, merge.code);
		assertEquals("", merge.out);
		ChildJvm changes = run(null, "-dif", "-out", "r2", "-base", "base", "c1", "c2");
		assertTrue(changes.out.startsWith("2c2 (file 2)\n"));
	}

	@Test
	public void favouredContributorStatusOnlyAndExistingResult() throws Exception {
		ChildJvm.write(dir, "s1", "a\n  b\n");
		ChildJvm.write(dir, "s2", "a\nb\n");
		// s1 and s2 differ only in blanks; under -blank_ignore, -favor_contrib 2 makes the result
		// take s2's text of the line.
		ChildJvm favoured = run(null, "-blank_ignore", "-favor_contrib", "2", "-out", "r", "-base", "s1", "s2");
		assertEquals(0, favoured.code);
		assertEquals("a\nb\n", ChildJvm.readFile(dir, "r"));

		ChildJvm noBlank = run(null, "-favor_contrib", "2", "-out", "r2", "-base", "s1", "s2");
		assertEquals(1, noBlank.code);
		assertTrue(noBlank.err.contains("-favor_contrib needs -blank_ignore."));

		// -status_only gives only the exit code and writes no result file.
		assertEquals(1, run(null, "-status_only", "-out", "r3", "-base", "base", "c1", "c2").code);
		assertEquals(0, run(null, "-status_only", "-out", "r4", "-base", "base", "base").code);
		assertFalse(exists("r3") || exists("r4"));

		// r was written by the first merge of this test, so this merge to it is refused and r
		// keeps its text.
		ChildJvm existing = run(null, "-out", "r", "-base", "base", "c1", "c2");
		assertEquals(1, existing.code);
		assertTrue(existing.err.contains("The output file already exists: \"r\"."));
		assertEquals("a\nb\n", ChildJvm.readFile(dir, "r"));
	}

	@Test
	public void usageAndErrors() throws Exception {
		ChildJvm usage = run(null);
		// The usage text appears exactly once, on standard output, with nothing on standard error
		// and exit code 1.
		assertEquals(usage.out, usage.out.indexOf("Usage: java -jar ucleardiffmerge.jar"),
				usage.out.lastIndexOf("Usage: java -jar ucleardiffmerge.jar"));
		assertTrue(usage.out.contains("Usage: java -jar ucleardiffmerge.jar"));
		assertEquals("", usage.err);
		assertEquals(1, usage.code);

		assertError("Error: Option given more than once: \"-dif\"", "-dif", "-dif", "base", "c1");
		assertError("Error: Only one option of this group may be given", "-dif", "-ser", "base", "c1");
		assertError("Error: Missing value for option: out", "-out");
		assertError("Error: Not a whole number.", "-columns", "x", "base", "c1");
		assertError("Error: Unrecognized option: -base", "-base", "base", "c1", "c2");
		assertError("Error: Too few files.", "base");
		assertError("Error: Unsupported encoding: bogus", "-diff_format", "-encoding", "bogus", "base", "c1");
		assertError("Error: nofile: no such file, or it cannot be read.", "base", "nofile");
		// 33 names are one more than the 32 files allowed.
		String[] many = new String[33];
		java.util.Arrays.fill(many, "base");
		assertError("Error: Too many files: 32 at most.", many);
	}

	private void assertError(String message, String... args) throws Exception {
		ChildJvm run = run(null, args);
		assertTrue(run.err, run.err.startsWith(message));
		// The leading Error: is skipped, so the message must be the only error reported.
		assertFalse(run.err, run.err.substring(1).contains("Error: "));
		assertEquals(1, run.code);
	}
}
