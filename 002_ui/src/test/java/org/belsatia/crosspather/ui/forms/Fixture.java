package org.belsatia.crosspather.ui.forms;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.common.util.HTTPHelper;
import org.belsatia.crosspather.ui.MenuHandler.ACTION_MENUS;

/**
 * What the window tests share: the relay stand-in, started from stubs/ as the README starts it,
 * the settings, the served folders and one MainFrame, since the ACTION_MENUS constants hold the
 * menu items of the last frame built. The frame serves itself: TARGET_CODE is its MY_CODE.
 */
public class Fixture {

	static final String CODE = "TESTER";
	static final File SERVED = new File("served").getAbsoluteFile();
	static final File DOCS = new File(SERVED, "docs");
	static final File BIG = new File(SERVED, "big.bin");
	static final File OUT = new File("out").getAbsoluteFile();
	static MainFrame frame;

	static synchronized MainFrame frame() throws Exception {
		if (frame == null) {
			new File(DOCS, "sub").mkdirs();
			new File(DOCS, "empty").mkdirs();
			Files.write(new File(DOCS, "a.txt").toPath(), "hello".getBytes());
			Files.write(new File(DOCS, "sub/b.txt").toPath(), "world".getBytes());
			byte[] big = new byte[2500000];
			new Random(7).nextBytes(big);
			Files.write(BIG.toPath(), big);
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process relay = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"../../stubs/RelayServer.java", String.valueOf(port)).start();
			Runtime.getRuntime().addShutdownHook(new Thread(relay::destroy));
			ClientProperties props = ClientProperties.getInstance();
			props.setProperty("MY_CODE", CODE);
			props.setProperty("TARGET_CODE", CODE);
			props.setProperty("DEFAULT_OUT_DIRECTORY", OUT.getPath());
			props.setProperty("PERMITTED_LOCATIONS", SERVED.getPath());
			props.setProperty("ACTIVE_PING_INTERVAL_SECS", "1");
			props.setProperty("ANSWER_TIMEOUT_SECS", "3");
			props.setProperty("SERVER_URL", "http://localhost:" + port);
			HttpClient client = HTTPHelper.prepareHttpClient();
			waitFor("the relay", () -> {
				try {
					return HTTPHelper.callRelay(client, "read?key=", "none", null, null) != null;
				} catch (Exception e) {
					return false;
				}
			});
			SwingUtilities.invokeAndWait(() -> {
				frame = new MainFrame();
				frame.setVisible(true);
			});
		}
		return frame;
	}

	static String status() {
		return frame.statusLabel.getText();
	}

	/**
	 * Clicks the menu item as a user would, on the event thread, without waiting: the item may
	 * open a modal dialog.
	 */
	static void click(ACTION_MENUS menu) {
		frame.setStatus("");
		SwingUtilities.invokeLater(menu.getMenuRef()::doClick);
	}

	static void waitForStatus(String status) throws InterruptedException {
		waitFor("status " + status, () -> status.equals(status()));
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Waited in vain for " + what + (frame == null ? "" : "; status: " + status()));
			}
			Thread.sleep(50);
		}
	}

	/**
	 * The first component of a showing dialog that passes the test, once there is one.
	 */
	static Component inDialog(String what, Predicate<Component> test) throws InterruptedException {
		Component[] found = new Component[1];
		waitFor(what, () -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && (found[0] = find((Container) window, test)) != null) {
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Presses the button of that text in a showing dialog and gives the message of that dialog, or
	 * null when it is no option pane.
	 */
	static String press(String text) throws Exception {
		AbstractButton button = (AbstractButton) inDialog("a button " + text,
				c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
		JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, button);
		SwingUtilities.invokeLater(button::doClick);
		// Returns once the click has been handled or has opened a modal dialog.
		SwingUtilities.invokeAndWait(() -> {
		});
		return pane == null ? null : String.valueOf(pane.getMessage());
	}

	static Component find(Container container, Predicate<Component> test) {
		for (Component child : container.getComponents()) {
			Component found = test.test(child) ? child : child instanceof Container ? find((Container) child, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void startFileServer() throws Exception {
		frame();
		if (ACTION_MENUS.FILESERVER_START.getMenuRef().isEnabled()) {
			click(ACTION_MENUS.FILESERVER_START);
			waitForStatus("Started FileServer (" + CODE + ").");
		}
	}
}
