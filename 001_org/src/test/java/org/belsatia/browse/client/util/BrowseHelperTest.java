/*
 * Tests BrowseHelper.getContents against a "permitted" folder that is set up once for the whole
 * class. The cases cover the JSON listing and its order, a file compared with a missing path, and
 * refusal of any path that resolves outside PERMITTED_LOCATIONS.
 */
package org.belsatia.browse.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.belsatia.crosspather.common.util.ClientProperties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseHelperTest {

	// BrowseHelper keeps the permitted list once read, so every case here shares it.
	private static final File PERMITTED = new File("permitted").getAbsoluteFile();

	@BeforeClass
	public static void serveFolder() throws Exception {
		// Builds a folder dirA and a five-byte fileB.txt inside the permitted folder, plus a
		// sibling folder permitted2 that stays outside it and holds secret.txt.
		new File(PERMITTED, "dirA").mkdirs();
		Files.write(new File(PERMITTED, "fileB.txt").toPath(), "12345".getBytes());
		new File("permitted2").mkdirs();
		Files.write(new File("permitted2", "secret.txt").toPath(), "x".getBytes());
		// This changes only the session's values, since save() is never called;
		// PERMITTED_LOCATIONS names the permitted folder alone.
		ClientProperties.getInstance().setProperty("PERMITTED_LOCATIONS", PERMITTED.getPath());
	}

	@Test
	public void jsonListingHasFoldersFirstAndTheKeysOfABrowseItem() throws Exception {
		// false asks for the JSON listing; ServerPing passes true only for a "PATH?" request.
		JSONArray list = new JSONArray(BrowseHelper.getContents(PERMITTED.getPath(), false).getData());
		// Exactly two entries: the folder comes first, then the file.
		assertEquals(2, list.length());
		JSONObject dir = list.getJSONObject(0);
		assertEquals("dirA", dir.getString("name"));
		assertFalse(dir.getBoolean("file"));
		JSONObject file = list.getJSONObject(1);
		assertEquals(new File(PERMITTED, "fileB.txt").getPath(), file.getString("absolutePath"));
		assertTrue(file.getBoolean("file"));
		// 5 is the byte count of "12345".
		assertEquals(5, file.getLong("length"));
	}

	@Test
	public void aFileGivesItsFileAndAMissingPathIsAnInvalidSelection() {
		File file = new File(PERMITTED, "fileB.txt");
		assertEquals(file, BrowseHelper.getContents(file.getPath(), false).getFile());
		// A missing path is not an exception; it comes back as the text "Invalid selection.".
		assertEquals("Invalid selection.", BrowseHelper.getContents(PERMITTED + "/none", false).getData());
	}

	@Test
	public void pathsOutsideThePermittedLocationsAreRefused() {
		// Three cases: the sibling folder, a ".." path that starts inside the permitted folder but
		// resolves outside it, and an absolute path far from it.
		String[] outside = { new File("permitted2").getAbsolutePath(), PERMITTED + "/../permitted2/secret.txt",
				"/nowhere/at/all" };
		for (String path : outside) {
			try {
				BrowseHelper.getContents(path, false);
				fail("served " + path);
			} catch (RuntimeException e) {
				// The refusal is a RuntimeException whose message starts with "SecurityViolation";
				// that message is also shown if the assertion fails.
				assertTrue(e.getMessage(), e.getMessage().startsWith("SecurityViolation"));
			}
		}
	}
}
