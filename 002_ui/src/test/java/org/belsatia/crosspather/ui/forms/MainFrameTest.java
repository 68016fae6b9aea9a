/*
 * Drives the shared window from Fixture through its menus and dialogs and checks what each path
 * leaves behind: the title and menus, every branch of the settings dialog, the settings dialog
 * opened on its own, the about box, and Exit in a separate program. Dialog buttons are pressed
 * with Fixture.press, which returns the option pane's message so each check can compare it. The
 * tests share one frame and the ClientProperties instance.
 */
package org.belsatia.crosspather.ui.forms;

import static org.belsatia.crosspather.ui.forms.Fixture.CODE;
import static org.belsatia.crosspather.ui.forms.Fixture.click;
import static org.belsatia.crosspather.ui.forms.Fixture.frame;
import static org.belsatia.crosspather.ui.forms.Fixture.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.ui.MenuHandler;
import org.belsatia.crosspather.ui.MenuHandler.ACTION_MENUS;
import org.junit.Test;

public class MainFrameTest {

	@Test
	public void windowShowsTitleMenusAndTheTargetAsRoot() throws Exception {
		MainFrame frame = frame();
		assertEquals("Crosspather - " + CODE, frame.getTitle());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("App FileServer Client", bar.getMenu(0).getText() + " " + bar.getMenu(1).getText() + " "
				+ bar.getMenu(2).getText());
		assertEquals(CODE, frame.getTreeHandler().getRoot());

		// The Exit item's first listener is taken as the MenuHandler. Switching busy on and off on
		// the event thread must leave Exit and Settings enabled, and exactly one of start and stop
		// enabled.
		MenuHandler handler = (MenuHandler) ACTION_MENUS.EXIT.getMenuRef().getActionListeners()[0];
		SwingUtilities.invokeAndWait(() -> {
			handler.setBusy(true);
			handler.setBusy(false);
		});
		assertTrue(ACTION_MENUS.EXIT.getMenuRef().isEnabled() && ACTION_MENUS.SETTINGS.getMenuRef().isEnabled());
		assertTrue(ACTION_MENUS.FILESERVER_START.getMenuRef().isEnabled() != ACTION_MENUS.FILESERVER_STOP.getMenuRef().isEnabled());
	}

	@Test
	public void settingsSaveChecksResetAndCancel() throws Exception {
		frame();
		ClientProperties props = ClientProperties.getInstance();
		JTable table = openSettings();
		// The table shows one row per property entry.
		assertEquals(props.getEntrySet().size(), table.getRowCount());
		press("Save for this session");
		assertEquals("No property values were changed.", press("OK"));
		// Renaming the key in column 0 is refused; only column 1 may change.
		SwingUtilities.invokeAndWait(() -> table.setValueAt("NO_SUCH_KEY", 0, 0));
		press("Save for this session");
		assertEquals("Only property values can be changed.", press("OK"));
		// Cancel closes the dialog and keeps nothing from the refused edit.
		press("Cancel");

		JTable edited = openSettings();
		int row = rowOf(edited, "ACTIVE_PING_INTERVAL_SECS");
		SwingUtilities.invokeAndWait(() -> edited.setValueAt("2", row, 1));
		press("Save for this session");
		assertEquals("Properties updated for this session.", press("OK"));
		assertEquals("2", props.getProperty("ACTIVE_PING_INTERVAL_SECS"));

		JTable saved = openSettings();
		// The value goes back to 1 before the save, so the file gets the line that the assert
		// below looks for.
		SwingUtilities.invokeAndWait(() -> saved.setValueAt("1", rowOf(saved, "ACTIVE_PING_INTERVAL_SECS"), 1));
		press("Save permanently");
		press("Yes");
		press("OK");
		assertTrue(Files.readAllLines(new File("client.properties").toPath()).contains("ACTIVE_PING_INTERVAL_SECS=1"));

		// This change is in memory only, so Reset must bring back 1 from the saved file.
		props.setProperty("ACTIVE_PING_INTERVAL_SECS", "9");
		openSettings();
		press("Reset");
		press("Yes");
		press("OK");
		assertEquals("1", props.getProperty("ACTIVE_PING_INTERVAL_SECS"));
	}

	@Test
	public void settingsMainOpensTheDialogAlone() throws Exception {
		frame();
		Settings.main(new String[0]);
		Window settings = SwingUtilities.getWindowAncestor(Fixture.inDialog("the settings", c -> c instanceof JTable));
		assertTrue(settings instanceof Settings && settings.getOwner() != frame);
		press("Cancel");
		assertTrue(!settings.isShowing());
	}

	@Test
	public void aboutShowsItsBoxAndExitEndsTheProgram() throws Exception {
		frame();
		click(ACTION_MENUS.ABOUT);
		assertTrue(press("OK").startsWith("CrossPather v1.152"));

		// Runs this class's main in a new JVM with the same classpath. Exit value 0 shows that
		// Exit ended the program before main reached System.exit(3).
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MainFrameTest.class.getName()).start();
		assertTrue(program.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, program.exitValue());
	}

	/**
	 * Run by the exit test in a program of its own: App > Exit, or exit code 3.
	 */
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> new MainFrame().setVisible(true));
		// invokeAndWait returns only if the click did not end the program.
		SwingUtilities.invokeAndWait(ACTION_MENUS.EXIT.getMenuRef()::doClick);
		System.exit(3);
	}

	private static JTable openSettings() throws Exception {
		click(ACTION_MENUS.SETTINGS);
		return (JTable) Fixture.inDialog("the settings", c -> c instanceof JTable);
	}

	/**
	 * Finds a key by scanning column 0. A missing key fails the test with its name.
	 */
	private static int rowOf(JTable table, String key) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (key.equals(table.getValueAt(row, 0))) {
				return row;
			}
		}
		throw new AssertionError(key);
	}
}
