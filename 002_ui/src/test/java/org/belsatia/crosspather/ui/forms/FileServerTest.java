/*
 * Sends requests for CODE to the relay directly, without Client, and checks the file server's raw
 * messages. These cover the JSON and HTML listings, a file's bytes after its upload statuses, a
 * zipped folder, refusals as text, and a stop and restart from the menu. Each test calls
 * startFileServer() first, because the window and its server are shared across tests. ask()
 * gathers every message up to the first one that is not a status.
 */
package org.belsatia.crosspather.ui.forms;

import static org.belsatia.crosspather.ui.forms.Fixture.BIG;
import static org.belsatia.crosspather.ui.forms.Fixture.CODE;
import static org.belsatia.crosspather.ui.forms.Fixture.DOCS;
import static org.belsatia.crosspather.ui.forms.Fixture.SERVED;
import static org.belsatia.crosspather.ui.forms.Fixture.click;
import static org.belsatia.crosspather.ui.forms.Fixture.startFileServer;
import static org.belsatia.crosspather.ui.forms.Fixture.waitForStatus;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.belsatia.crosspather.common.util.HTTPHelper;
import org.belsatia.crosspather.ui.MenuHandler.ACTION_MENUS;
import org.junit.Test;

/**
 * Requests sent to the relay by hand for the window's MY_CODE, answered by FileServer > Start.
 */
public class FileServerTest {

	private static final String STATUS = "FILE_CLIENT_UPLOAD_STATUS?";

	@Test
	public void listsAsJsonAndAsHtml() throws Exception {
		startFileServer();
		// Listing "NO_PATH" must include SERVED as an absolutePath, as a permitted location.
		assertTrue(text(last(ask("LIST?NO_PATH"))).contains("\"absolutePath\":\"" + SERVED + "\""));
		String html = text(last(ask("PATH?" + DOCS)));
		// Each HTML link carries the formatted size as its title, and its href asks "PATH?" for
		// the child's path.
		assertTrue(html, html.contains("title=\"5.000 bytes\" href=\"PATH?" + DOCS + "/a.txt\">a.txt</a>"));
		// Folders come before files in the HTML listing too.
		assertTrue(html, html.indexOf(">sub<") < html.indexOf(">a.txt<"));
	}

	@Test
	public void sendsAFilesBytesAfterItsUploadStatus() throws Exception {
		startFileServer();
		List<HttpResponse<byte[]>> answer = ask("FILE?" + BIG);
		assertArrayEquals(Files.readAllBytes(BIG.toPath()), last(answer).body());
		// For BIG, exactly two status messages come before the bytes.
		assertEquals(3, answer.size());
		assertTrue(text(answer.get(0)).startsWith(STATUS));
		assertTrue(text(answer.get(1)).startsWith(STATUS));
	}

	@Test
	public void sendsAFolderZipped() throws Exception {
		startFileServer();
		// The TreeSet sorts the names, so the comparison does not depend on the order in which the
		// folder is listed.
		Set<String> names = new TreeSet<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(last(ask("ZIP?" + DOCS)).body()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		// Folder entries end with "/", and "empty/" appears even though it holds nothing.
		assertEquals("[a.txt, empty/, sub/, sub/b.txt]", names.toString());
	}

	@Test
	public void refusesAPathOutsideThePermittedLocationsAndGoesOn() throws Exception {
		startFileServer();
		String outside = SERVED.getParent();
		// A ZIP request is refused as well, because the path is checked for every command; no
		// space separates "file" from the path.
		assertEquals("SecurityViolation: Refused request for unpermitted file" + outside,
				text(last(ask("ZIP?" + outside))));
		// After a refusal the server goes on to the next request, and a missing path is answered
		// with text.
		assertEquals("Invalid selection.", text(last(ask("LIST?" + SERVED + "/none"))));
	}

	@Test
	public void stopsAndStartsAgainFromTheMenu() throws Exception {
		startFileServer();
		click(ACTION_MENUS.FILESERVER_STOP);
		waitForStatus("Stopped FileServer (" + CODE + ").");
		assertTrue(ACTION_MENUS.FILESERVER_START.getMenuRef().isEnabled());
		assertFalse(ACTION_MENUS.FILESERVER_STOP.getMenuRef().isEnabled());
		startFileServer();
		assertFalse(ACTION_MENUS.FILESERVER_START.getMenuRef().isEnabled());
		// After the restart the server answers again, and the listing is a JSON array.
		assertTrue(text(last(ask("LIST?NO_PATH"))).startsWith("["));
	}

	/**
	 * Sends the request for the window's code and reads its messages up to the first that is not
	 * an upload status.
	 */
	private static List<HttpResponse<byte[]>> ask(String request) throws Exception {
		HttpClient client = HTTPHelper.prepareHttpClient();
		String key = text(HTTPHelper.callRelay(client, "send?to=", CODE, "text/plain", BodyPublishers.ofString(request)));
		List<HttpResponse<byte[]>> messages = new ArrayList<HttpResponse<byte[]>>();
		// Polls until a message that is not a status arrives. A 204 means nothing is waiting yet,
		// so nothing is added for it.
		Fixture.waitFor("the answer to " + request, () -> {
			try {
				HttpResponse<byte[]> message = HTTPHelper.callRelay(client, "read?key=", key, null, null);
				if (message.statusCode() != HttpURLConnection.HTTP_NO_CONTENT) {
					messages.add(message);
				}
				return !messages.isEmpty() && !text(last(messages)).startsWith(STATUS);
			} catch (Exception e) {
				// Wraps the failure because the condition cannot throw checked exceptions; the
				// AssertionError fails the test.
				throw new AssertionError(e);
			}
		});
		return messages;
	}

	private static HttpResponse<byte[]> last(List<HttpResponse<byte[]>> messages) {
		return messages.get(messages.size() - 1);
	}

	private static String text(HttpResponse<byte[]> message) {
		// Decodes with the platform's default charset, which is enough for the ASCII text these
		// tests compare.
		return new String(message.body());
	}
}
