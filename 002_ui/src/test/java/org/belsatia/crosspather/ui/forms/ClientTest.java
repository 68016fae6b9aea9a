/*
 * Drives the shared Fixture.frame through its menus and tree, waits on its status text, and checks
 * menus, tree nodes and downloaded files. The frame and its connection last across tests. Each
 * test therefore first calls connect(), disconnect() or startFileServer() to reach the state it
 * needs, whatever the order the tests run in. Tree helpers find nodes by their BrowseItem name.
 * open() and fetched() select folders so that their contents are requested, then wait for
 * "Contents Retrieved.".
 */
package org.belsatia.crosspather.ui.forms;

import static org.belsatia.crosspather.ui.forms.Fixture.BIG;
import static org.belsatia.crosspather.ui.forms.Fixture.CODE;
import static org.belsatia.crosspather.ui.forms.Fixture.DOCS;
import static org.belsatia.crosspather.ui.forms.Fixture.OUT;
import static org.belsatia.crosspather.ui.forms.Fixture.SERVED;
import static org.belsatia.crosspather.ui.forms.Fixture.click;
import static org.belsatia.crosspather.ui.forms.Fixture.find;
import static org.belsatia.crosspather.ui.forms.Fixture.frame;
import static org.belsatia.crosspather.ui.forms.Fixture.press;
import static org.belsatia.crosspather.ui.forms.Fixture.startFileServer;
import static org.belsatia.crosspather.ui.forms.Fixture.waitFor;
import static org.belsatia.crosspather.ui.forms.Fixture.waitForStatus;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.belsatia.crosspather.client.Client;
import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.ui.MenuHandler.ACTION_MENUS;
import org.junit.Test;

/**
 * The Client menu and the tree, on the window that serves itself.
 */
public class ClientTest {

	@Test
	public void connectAsksForProxyCredentialsAndShowsThePermittedLocations() throws Exception {
		// Starts disconnected so that the CONNECT menu is enabled for the click below.
		disconnect();
		ClientProperties props = ClientProperties.getInstance();
		// The relay stand-in serves requests sent to it as a proxy too.
		props.setProperty("PROXY_HOST", "localhost");
		props.setProperty("PROXY_PORT", props.getProperty("SERVER_URL").replaceAll(".*:", ""));
		try {
			click(ACTION_MENUS.CONNECT);
			// The two input dialogs are answered in order: the first value must end up as USER,
			// the second as PASSWORD.
			answer("proxyUser");
			answer("proxyPassword");
			waitForStatus("Connected to " + CODE + ".");
		} finally {
			// The entry set is a view of the session's values, so this removes PROXY_HOST from the
			// session. Later clients then go direct, because prepareHttpClient reads PROXY_PORT,
			// USER and PASSWORD only when PROXY_HOST is set.
			props.getEntrySet().removeIf(entry -> entry.getKey().equals("PROXY_HOST"));
		}
		assertEquals("proxyUser", props.getProperty("USER"));
		assertEquals("proxyPassword", props.getProperty("PASSWORD"));
		assertTrue(frame.isConnected());
		assertFalse(ACTION_MENUS.CONNECT.getMenuRef().isEnabled());
		// The root's children are the permitted locations; the child whose name is the full SERVED
		// path carries that same path.
		assertEquals(SERVED.getPath(), item(child(root(), SERVED.getPath())).getAbsolutePath());
	}

	@Test
	public void selectingAFolderShowsItsFoldersAndFilesWithSizes() throws Exception {
		DefaultMutableTreeNode docs = open(DOCS);
		assertEquals("sub", child(docs, "sub").toString());
		// A folder node shows its name alone, and a file node shows its name followed by its
		// formatted size in parentheses.
		assertEquals("a.txt(5.000 bytes)", child(docs, "a.txt").toString());
	}

	@Test
	public void downloadFileSavesTheFileIntoTheOutputFolder() throws Exception {
		// Deletes any copy left by an earlier run, so the byte comparison proves that this
		// download wrote the file.
		Files.deleteIfExists(new File(OUT, BIG.getName()).toPath());
		select(child(open(SERVED), BIG.getName()));
		assertTrue(ACTION_MENUS.DOWNLOAD_FILE.getMenuRef().isEnabled());
		click(ACTION_MENUS.DOWNLOAD_FILE);
		waitForStatus("Download Complete (" + new File(OUT, BIG.getName()) + ").");
		assertArrayEquals(Files.readAllBytes(BIG.toPath()), Files.readAllBytes(new File(OUT, BIG.getName()).toPath()));
	}

	@Test
	public void downloadDirectoryContentsUnpacksTheTreeIntoANewFolder() throws Exception {
		select(open(DOCS));
		assertTrue(ACTION_MENUS.ZIPDIR.getMenuRef().isEnabled());
		click(ACTION_MENUS.ZIPDIR);
		// The status ends with the destination folder's path, which is read back on the next line.
		waitFor("the download", () -> Fixture.status().startsWith("Download Complete at "));
		File destination = new File(Fixture.status().substring("Download Complete at ".length()));
		assertEquals(OUT, destination.getParentFile());
		assertEquals("world", new String(Files.readAllBytes(new File(destination, "sub/b.txt").toPath())));
		assertEquals("hello", new String(Files.readAllBytes(new File(destination, "a.txt").toPath())));
		// The empty folder still arrives, because the zip holds an entry of its own for every
		// folder.
		assertTrue(new File(destination, "empty").isDirectory());
	}

	@Test
	public void disconnectAsksThenClearsTheTreeAndPutsTheMenusBack() throws Exception {
		connect();
		click(ACTION_MENUS.DISCONNECT);
		// "No" must leave the connection as it was.
		press("No");
		assertTrue(frame.isConnected());
		click(ACTION_MENUS.DISCONNECT);
		press("Yes");
		assertEquals(0, root().getChildCount());
		assertFalse(frame.isConnected());
		assertTrue(ACTION_MENUS.CONNECT.getMenuRef().isEnabled());
		assertFalse(ACTION_MENUS.DISCONNECT.getMenuRef().isEnabled());
	}

	@Test
	public void theTargetChangesOnlyWhileDisconnectedAndConnectToNobodyFails() throws Exception {
		connect();
		// invokeLater is used because, while connected, the edit opens a modal message that would
		// block invokeAndWait; press("OK") closes it, and its result is compared with that
		// message.
		SwingUtilities.invokeLater(() -> edit("NOBODY"));
		assertEquals("Disconnect before attempting to change target host", press("OK"));
		assertEquals(CODE, frame.getDestinationMachine());
		disconnect();
		// Once disconnected no dialog opens, so invokeAndWait finishes the edit before the
		// assertion below.
		SwingUtilities.invokeAndWait(() -> edit("NOBODY"));
		try {
			assertEquals("NOBODY", frame.getDestinationMachine());
			click(ACTION_MENUS.CONNECT);
			// No file server answers the code NOBODY, so the connect must end in the failure
			// status and leave the menus as they are when disconnected.
			waitForStatus("Failed: Unexpected connection error");
			assertFalse(frame.isConnected());
			assertTrue(ACTION_MENUS.CONNECT.getMenuRef().isEnabled());
			assertFalse(ACTION_MENUS.DISCONNECT.getMenuRef().isEnabled());
		} finally {
			// Puts the own code back, so later tests connect to the window's file server.
			SwingUtilities.invokeAndWait(() -> edit(CODE));
		}
	}

	@Test
	public void getListOutsideThePermittedLocationsFailsWithTheRefusal() throws Exception {
		// Bypasses the window; init() must come before any request, because it creates the
		// HttpClient that every call uses.
		startFileServer();
		Client client = new Client(CODE);
		client.init();
		try {
			client.getList(SERVED.getParent());
			fail("listed");
		} catch (CrossPatherException e) {
			// The file server's refusal text becomes the exception message unchanged, with the
			// path appended and no space before it.
			assertEquals("SecurityViolation: Refused request for unpermitted file" + SERVED.getParent(), e.getMessage());
		}
	}

	private static void connect() throws Exception {
		startFileServer();
		// Clicks CONNECT only when needed, so the helper can be called any number of times.
		if (!frame.isConnected()) {
			click(ACTION_MENUS.CONNECT);
			waitForStatus("Connected to " + CODE + ".");
		}
	}

	private static void disconnect() throws Exception {
		startFileServer();
		if (frame.isConnected()) {
			click(ACTION_MENUS.DISCONNECT);
			press("Yes");
		}
	}

	private static void answer(String text) throws Exception {
		// Fills the first text field found in an input dialog, on the event thread, then confirms.
		JTextField field = (JTextField) Fixture.inDialog("an input dialog", c -> c instanceof JTextField);
		SwingUtilities.invokeAndWait(() -> field.setText(text));
		press("OK");
	}

	/**
	 * Edits the root, as the user does, on the event thread.
	 */
	private static void edit(String code) {
		JTree tree = tree();
		// Row 0 is the root, whose label is the target code.
		tree.setSelectionRow(0);
		tree.startEditingAtPath(tree.getPathForRow(0));
		// If the tree does not start editing, the code is left unchanged.
		if (tree.isEditing()) {
			((JTextField) find(tree, c -> c instanceof JTextField)).setText(code);
			tree.stopEditing();
		}
	}

	/**
	 * Connects, then opens each folder from the permitted location down to the folder.
	 */
	private static DefaultMutableTreeNode open(File folder) throws Exception {
		connect();
		DefaultMutableTreeNode node = child(root(), SERVED.getPath());
		// For example, with SERVED "/s" and folder "/s/docs/sub", the remainder "/docs/sub" splits
		// into "", "docs" and "sub". The empty first part is skipped, and for SERVED itself the
		// single empty part leaves the node at SERVED.
		for (String name : folder.getPath().substring(SERVED.getPath().length()).split("/")) {
			node = name.isEmpty() ? node : child(fetched(node), name);
		}
		return fetched(node);
	}

	/**
	 * Selects a folder whose contents have not come yet, and waits for them.
	 */
	private static DefaultMutableTreeNode fetched(DefaultMutableTreeNode folder) throws Exception {
		// A leaf is a folder whose contents have not arrived yet. The status is cleared first so
		// that an earlier "Contents Retrieved." cannot satisfy the wait.
		if (folder.isLeaf()) {
			frame.setStatus("");
			select(folder);
			waitForStatus("Contents Retrieved.");
		}
		return folder;
	}

	private static void select(DefaultMutableTreeNode node) throws Exception {
		// Changes the selection on the event thread and returns only after it has been made.
		SwingUtilities.invokeAndWait(() -> tree().setSelectionPath(new TreePath(node.getPath())));
	}

	private static JTree tree() {
		return (JTree) find(frame.getContentPane(), c -> c instanceof JTree);
	}

	private static DefaultMutableTreeNode root() {
		return (DefaultMutableTreeNode) tree().getModel().getRoot();
	}

	private static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			// Matches on the BrowseItem's name rather than the node's label, which for files also
			// carries the size.
			if (item(child).getName().equals(name)) {
				return child;
			}
		}
		// Fails the calling test when no child has that name.
		throw new AssertionError(name + " not under " + parent);
	}

	private static BrowseItem item(DefaultMutableTreeNode node) {
		return (BrowseItem) node.getUserObject();
	}
}
