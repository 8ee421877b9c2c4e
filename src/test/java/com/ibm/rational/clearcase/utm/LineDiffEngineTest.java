/*
 * Exercises the comparison library through small files written to a temporary folder. Each test
 * builds a Session over a base text and one or more other texts, then checks one of three things:
 * what compare returns, the difference sets the iterator yields, the merged text from a
 * MergeIterator, or the lines a Reader gives back. The helpers turn texts into files and
 * difference sets into short strings, so expected results read as line ranges.
 */
package com.ibm.rational.clearcase.utm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library calls, and the rules of the engine that the diff, merge and version store jobs rest
 * on.
 */
public class LineDiffEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The name is "f" plus the number of entries already in the folder, so every call in one test
	 * gets a fresh name. Files written directly by a test also count toward that number.
	 */
	private String file(String text) throws Exception {
		return ChildJvm.write(folder.getRoot(), "f" + folder.getRoot().list().length, text).getPath();
	}

	/**
	 * The first text becomes the base and the rest become the other files, in order; that is why
	 * every block prints the base range first.
	 */
	private Session session(boolean ignoreBlanks, String... texts) throws Exception {
		String[] names = new String[texts.length];
		for (int i = 0; i < texts.length; i++)
			names[i] = file(texts[i]);
		return new Session(names, "UTF-8", ignoreBlanks);
	}

	/**
	 * Each difference set as "TYPE base-range other-range" per block, "-" for a padding slot.
	 */
	private List<String> sets(Session session) throws Exception {
		List<String> sets = new ArrayList<String>();
		DiffIterator iterator = (DiffIterator) session.getIterator();
		while (iterator.hasNext()) {
			StringBuilder set = new StringBuilder();
			// One set holds one block per other file, in file order; a padding block stands where
			// that file has nothing at the set's place, as in "INSERT 3-3 4-4 -".
			for (DiffBlock block : iterator.next()) {
				if (block.getDiffType() == UTMConstants.DIFFTYPE.PADDING) {
					set.append("- ");
					continue;
				}
				set.append(block.getDiffType()).append(' ').append(block.getBaseStart()).append('-')
						.append(block.getBaseEnd()).append(' ').append(block.getOtherStart()).append('-')
						.append(block.getOtherEnd()).append(' ');
			}
			// Trimming drops the space left after the last block.
			sets.add(set.toString().trim());
		}
		return sets;
	}

	@Test
	public void sessionComparesAndWalksTheDifferenceSets() throws Exception {
		Session session = session(false, "a\nb\nc\nd\ne\n", "a\nB\nc\nd\ne\nf\n");
		// compare returns false when the files differ and true when they match, as checked at the
		// end of this test.
		assertFalse(session.getDiffEngine().compare());
		assertEquals(Arrays.asList("UNCHANGED 1-1 1-1", "CHANGED 2-2 2-2", "UNCHANGED 3-5 3-5",
				"INSERT 5-5 6-6"), sets(session));

		// get(2) returns the CHANGED set, which is second in the list, so sets are numbered from 1
		// here.
		DiffBlock changed = ((DiffIterator) session.getIterator()).get(2).get(0);
		assertEquals("b\n", changed.getBaseData());
		assertEquals("B\n", changed.getData());
		session.close();

		assertTrue(session(false, "a\nb\n", "a\nb\n").getDiffEngine().compare());
	}

	@Test
	public void mergeIteratorGivesTheMergedBlocks() throws Exception {
		// One other file changes b and appends f, one drops d, and one matches the base. All three
		// edits merge into a B c e f.
		Session session = session(false, "a\nb\nc\nd\ne\n", "a\nB\nc\nd\ne\nf\n", "a\nb\nc\ne\n", "a\nb\nc\nd\ne\n");
		session.getDiffEngine().compare();
		MergeIterator merge = new MergeIterator(session.getDiffEngine());
		merge.doMerge();
		StringBuilder text = new StringBuilder();
		List<UTMConstants.MERGETYPE> types = new ArrayList<UTMConstants.MERGETYPE>();
		while (merge.hasNext()) {
			MergeBlock block = merge.next();
			types.add(block.getType());
			// getData is called until it returns null, yielding the block's lines one at a time.
			for (String line; (line = block.getData()) != null;)
				text.append(line);
		}
		assertEquals("a\nB\nc\ne\nf\n", text.toString());
		assertTrue(types.contains(UTMConstants.MERGETYPE.AUTOMATIC));

		Session conflict = session(false, "a\nb\n", "a\nB\n", "a\nX\n");
		conflict.getDiffEngine().compare();
		merge = new MergeIterator(conflict.getDiffEngine());
		merge.doMerge();
		merge.next();
		assertEquals(UTMConstants.MERGETYPE.UNRESOLVED, merge.next().getType());
	}

	@Test
	public void encodingsAndReadability() throws Exception {
		assertTrue(Arrays.asList(Session.getSupportedEncodings()).contains("UTF-8"));
		assertTrue(Session.isSupportedEncoding("UTF-16LE"));
		assertFalse(Session.isSupportedEncoding("no-such-encoding"));

		File latin1 = new File(folder.getRoot(), "latin1");
		// A lone 0xe9 byte is not valid UTF-8, so checkReadability reports this file as unreadable
		// under UTF-8.
		java.nio.file.Files.write(latin1.toPath(), new byte[] { 'c', 'a', 'f', (byte) 0xe9, '\n' });
		ArrayList<String> editions = new ArrayList<String>(Arrays.asList(file("caf\u00e9\n"), latin1.getPath()));
		assertArrayEquals(new boolean[] { true, false },
				Session.checkReadability(editions, new ArrayList<String>(Arrays.asList("UTF-8", "UTF-8"))));
	}

	@Test
	public void changesOfAllFilesThatOverlapFormOneSet() throws Exception {
		// file 1 changes 2-3, file 2 changes 3-4, file 3 inserts inside 2-4, file 4 changes nothing
		Session session = session(false, "a\nb\nc\nd\ne\n", "a\nB\nC\nd\ne\n", "a\nb\nC\nD\ne\n",
				"a\nb\nc\nnew\nd\ne\n", "a\nb\nc\nd\ne\n");
		assertEquals("CHANGED 2-4 2-4 CHANGED 2-4 2-4 CHANGED 2-4 2-5 UNCHANGED 2-4 2-4", sets(session).get(1));

		// a change next to another is not an overlap, nor an insert at the end of a change
		session = session(false, "a\nb\nc\nd\n", "a\nB\nc\nx\nd\n", "a\nb\nC\nd\n");
		assertEquals(Arrays.asList("UNCHANGED 1-1 1-1 UNCHANGED 1-1 1-1", "CHANGED 2-2 2-2 UNCHANGED 2-2 2-2",
				"UNCHANGED 3-3 3-3 CHANGED 3-3 3-3", "INSERT 3-3 4-4 -", "UNCHANGED 4-4 5-5 UNCHANGED 4-4 4-4"),
				sets(session));
	}

	@Test
	public void deletesAndInsertsAtTheEdges() throws Exception {
		Session session = session(false, "a\nb\nc\n", "x\nb\n");
		assertEquals(Arrays.asList("CHANGED 1-1 1-1", "UNCHANGED 2-2 2-2", "DELETE 3-3 2-2"), sets(session));

		// the tail does not overlap the head
		session = session(false, "a\na\n", "a\na\na\n");
		// The extra line is matched as an insert after both common lines, not at the start.
		assertEquals(Arrays.asList("UNCHANGED 1-2 1-2", "INSERT 2-2 3-3"), sets(session));

		session = session(false, "", "a\n");
		// An empty base gives an insert with base range 0-0, and two empty files give no sets at
		// all.
		assertEquals(Arrays.asList("INSERT 0-0 1-1"), sets(session));
		assertEquals(Arrays.asList(), sets(session(false, "", "")));
	}

	@Test
	public void lineEndsCountUnlessBlanksAreIgnored() throws Exception {
		// Line ends take part in the comparison: "\n" against "\r\n", and a missing final line
		// end, make the files differ.
		assertFalse(session(false, "a\nb\n", "a\r\nb").getDiffEngine().compare());
		// When blanks are ignored, runs of spaces, tabs and line ends compare equal. Removing a
		// blank entirely still counts as a difference.
		Session blanks = session(true, "a b\n\tc\n", "a   b\r\nc ");
		assertTrue(blanks.getDiffEngine().compare());
		assertFalse(session(true, "ab\n", "a b\n").getDiffEngine().compare());
		// the text stays the file's own
		assertEquals("a   b\r\n", ((LineDiffEngine) blanks.getDiffEngine()).getLineText(1, 1));
	}

	private List<String> backward(Reader reader) throws Exception {
		List<String> lines = new ArrayList<String>();
		// The false flags make the reader walk from the end of the file toward its start.
		reader.setupRead(false);
		for (String line; (line = reader.getNextString(false)) != null;)
			lines.add(line);
		return lines;
	}

	@Test
	public void readerGivesTheLinesBackward() throws Exception {
		File utf32 = new File(folder.getRoot(), "utf32");
		// Form feed, U+0085, a lone CR and LF each end a line, and every line keeps its own end.
		// U+010D does not end a line, and the last line has no end.
		java.nio.file.Files.write(utf32.toPath(), "a\fb\u0085c\rd\u010de\nf".getBytes("UTF-32BE"));
		Reader reader = new Reader(utf32.getPath(), "UTF-32BE", UTMConstants.ReadType.FILE_READ);
		List<String> lines = Arrays.asList("f", "d\u010de\n", "c\r", "b\u0085", "a\f");
		assertEquals(lines, backward(reader));
		// a second pass gives the same lines
		assertEquals(lines, backward(reader));

		// A line of 9000 characters must still come back whole.
		String longLine = "x".repeat(9000) + "\n";
		assertEquals(Arrays.asList(longLine, "a\n"),
				backward(new Reader(file("a\n" + longLine), "UTF-8", UTMConstants.ReadType.FILE_READ)));
		// a container in a charset that is read byte by byte
		assertEquals(Arrays.asList("b\n", "a\n"), backward(new Reader(file("a\nb\n"), "ISO-8859-1", true)));
	}

	@Test
	public void movesNameEachOthersRange() throws Exception {
		Session session = session(false, "1\n2\n3\n4\n5\n", "1\n4\n5\n2\n3\n");
		DiffIterator iterator = (DiffIterator) session.getIterator();
		DiffBlock delete = iterator.get(2).get(0);
		DiffBlock insert = iterator.get(4).get(0);
		assertEquals(UTMConstants.DIFFTYPE.DELETE_MOVE, delete.getDiffType());
		assertEquals(4, delete.getMoveStart());
		assertEquals(5, delete.getMoveEnd());
		assertEquals(UTMConstants.DIFFTYPE.INSERT_MOVE, insert.getDiffType());
		assertEquals(2, insert.getMoveStart());
		assertEquals(3, insert.getMoveEnd());
	}

	/**
	 * The 40000-line comparison must finish within the timeout.
	 */
	@Test(timeout = 20000)
	public void largeFilesCompareAsLongestCommonSubsequence() throws Exception {
		StringBuilder base = new StringBuilder();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < 40000; i++) {
			base.append(i).append('\n');
			// every 10th line changed, every 7th dropped
			if (i % 7 == 3)
				continue;
			other.append(i % 10 == 5 ? "x" + i : String.valueOf(i)).append('\n');
		}
		Session session = session(false, base.toString(), other.toString());
		int baseLines = 0, otherLines = 0;
		for (String set : sets(session)) {
			String[] block = set.split(" ");
			// Only UNCHANGED blocks are summed, so both totals equal the number of lines the two
			// files share in order.
			if (!block[0].equals("UNCHANGED"))
				continue;
			String[] range = block[1].split("-");
			String[] otherRange = block[2].split("-");
			baseLines += Integer.parseInt(range[1]) - Integer.parseInt(range[0]) + 1;
			otherLines += Integer.parseInt(otherRange[1]) - Integer.parseInt(otherRange[0]) + 1;
		}
		// lines neither changed nor dropped: 40000 - 5714 dropped - 4000 changed + 571 both
		assertEquals(30857, baseLines);
		assertEquals(30857, otherLines);
	}
}
