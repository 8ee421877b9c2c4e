/*
 * Runs the version store command line in a child JVM for each case and checks exit codes,
 * container text and the text built back from a container. Before each test an element with an
 * empty version v0 is created in container c0, and then version v1 holding V1 is added, writing
 * c1. Each command reads one container and writes the next. Create commands exit with 103 on
 * success, construct_version with 102, reading commands with 0, and refused requests with 1.
 */
package com.ibm.rational.clearcase.utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The version store command line, run as its users run it. Every test starts from an element
 * (c0, version v0) and a first version v1 of it (c1).
 */
public class ContainerParserTest {

	/**
	 * V1 ends without a newline. V2 inserts there after the first line and adds the final newline,
	 * so the last line differs between the two versions.
	 */
	private static final String V1 = "hello\nworld\n^caret\nlast";
	private static final String V2 = "hello\nthere\nworld\n^caret\nlast\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	private ChildJvm run(String... args) throws Exception {
		return ChildJvm.run(ContainerParser.class, dir, null, args);
	}

	private String construct(String container, String version) throws Exception {
		assertEquals(102, run("construct_version", container, "out", version, "x", "UTF-8").code);
		return ChildJvm.readFile(dir, "out");
	}

	@Before
	public void element() throws Exception {
		dir = folder.getRoot();
		assertEquals(103, run("create_element", "1a", "elem1", "main", "v0", "c0", "x", "UTF-8").code);
		ChildJvm.write(dir, "f1", V1);
		assertEquals(103, run("create_version", "1b", "main", "v1", "1", "c1", "main", "v0", "0", "c0", "f1", "x", "UTF-8").code);
	}

	@Test
	public void createElementWritesTheRecords() throws Exception {
		// c0 holds only the status, version, branch and element records, with no text lines yet.
		assertEquals("^S db1 0\n^V v0 0 0 1a\n^B main 0 0 0\n^E elem1\n", ChildJvm.readFile(dir, "c0"));
	}

	@Test
	public void createVersionStoresDeltasAndSeesNoChange() throws Exception {
		ChildJvm.write(dir, "f2", V2);
		assertEquals(103, run("create_version", "1c", "main", "v2", "2", "c2", "main", "v1", "1", "c1", "f2", "x", "UTF-8").code);
		// The new container stores only the inserted line, there, as an insert record with branch
		// 0, version 2 and one line, in the field order the dump shows for v1's four lines.
		assertTrue(ChildJvm.readFile(dir, "c2").contains("^I 0 2 1\nthere\n"));
		// Storing v3 from the same text as v2 finds no change and exits with 231.
		assertEquals(231, run("create_version", "1d", "main", "v3", "3", "c3", "main", "v2", "2", "c2", "f2", "x", "UTF-8").code);
	}

	@Test
	public void constructVersionGivesEachTextBack() throws Exception {
		assertEquals(V1, construct("c1", "v1"));
		ChildJvm.write(dir, "f2", V2);
		run("create_version", "1c", "main", "v2", "2", "c2", "main", "v1", "1", "c1", "f2", "x", "UTF-8");
		assertEquals(V2, construct("c2", "v2"));
		assertEquals(V1, construct("c2", "v1"));
		// v0 builds back to empty text, and an unknown version fails with exit 1.
		assertEquals("", construct("c2", "v0"));
		assertEquals(1, run("construct_version", "c2", "out", "nosuch", "x", "UTF-8").code);
	}

	@Test
	public void branchesSproutFromAVersion() throws Exception {
		assertEquals(103, run("create_branch", "1e", "dev", "d0", "c2", "main", "v1", "1", "c1", "x", "UTF-8").code);
		ChildJvm.write(dir, "f3", "hello\nbranch\n");
		assertEquals(103, run("create_version", "1f", "dev", "d1", "1", "c3", "dev", "d0", "0", "c2", "f3", "x", "UTF-8").code);
		// d0 on branch dev starts from main's v1, so it still holds V1 after d1 gives the branch
		// new text.
		assertEquals("hello\nbranch\n", construct("c3", "d1"));
		assertEquals(V1, construct("c3", "d0"));
		assertEquals(V1, construct("c3", "v1"));
		// a branch that exists already is refused
		assertEquals(1, run("create_branch", "1g", "dev", "d9", "c4", "main", "v1", "1", "c3", "x", "UTF-8").code);
	}

	@Test
	public void deleteRemovesVersions() throws Exception {
		ChildJvm.write(dir, "f2", V2);
		run("create_version", "1c", "main", "v2", "2", "c2", "main", "v1", "1", "c1", "f2", "x", "UTF-8");
		// Deleting v2 writes c3, from which v2 can no longer be built while v1 still can.
		assertEquals(103, run("delete_branches_versions", "c2", "c3", "v2", "x", "UTF-8").code);
		assertEquals(1, run("construct_version", "c3", "out", "v2", "x", "UTF-8").code);
		assertEquals(V1, construct("c3", "v1"));
	}

	@Test
	public void containerInfoListsElementBranchesAndVersions() throws Exception {
		assertEquals(0, run("get_cont_info", "c1", "info", "UTF-8").code);
		assertEquals("V v1 1 main 27\nV v0 0 main 26\nB main NIL NIL NIL NIL\nE elem1 main NIL\n",
				ChildJvm.readFile(dir, "info"));
	}

	@Test
	public void dumpIsReadable() throws Exception {
		ChildJvm dump = run("dump_delta_container", "c1", "UTF-8");
		assertEquals(0, dump.code);
		assertTrue(dump.out.startsWith("[[Container Status, format: db1, highest branch number: 0]]\n"));
		// The dump puts a readable label before each raw record, and marks V1's unterminated last
		// line as text with no newline.
		assertTrue(dump.out.contains("[[Insert on branch 0 version 1, 4 lines]] ^I 0 1 4\n"));
		assertTrue(dump.out.contains("[[Text (no newline)]] ^N last\n"));
	}

	@Test
	public void annotateTagsLinesWithVersions() throws Exception {
		ChildJvm.write(dir, "f2", V2);
		run("create_version", "1c", "main", "v2", "2", "c2", "main", "v1", "1", "c1", "f2", "x", "UTF-8");
		assertEquals(0, run("annotate", "c2", "ann", "v2", "UTF-8").code);
		assertEquals("I v1 hello\nI v2 there\nI v1 world\nI v1 ^caret\nI v2 last\n", ChildJvm.readFile(dir, "ann"));
		// With -all the lines of other versions appear too, marked U: v2's there, and v2's last
		// with its newline next to v1's last without one.
		assertEquals(0, run("annotate", "-all", "c2", "ann", "v1", "UTF-8").code);
		assertEquals("I v1 hello\nU v2 there\nI v1 world\nI v1 ^caret\nI v1 last\nU v2 last\n",
				ChildJvm.readFile(dir, "ann"));

		// the lines of a deleted version with no living one after it are left out, and no more
		ChildJvm.write(dir, "c9", "^S db1 0\n^#^V v2 0 2 1c\n^V v1 0 1 1b\n^V v0 0 0 1a\n^B main 0 0 0\n^E elem1\n"
				+ "^I 0 1 2\na\n^I 0 2 1\nx\nb\n");
		// In c9 the insert of v2's x is nested inside v1's insert of a and b; annotating v1 drops
		// only x.
		assertEquals(0, run("annotate", "-all", "c9", "ann", "v1", "UTF-8").code);
		assertEquals("I v1 a\nI v1 b\n", ChildJvm.readFile(dir, "ann"));
	}
}
