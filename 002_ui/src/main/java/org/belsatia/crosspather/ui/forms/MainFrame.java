/*
 * Main application window with a status bar at the bottom, App, FileServer and Client menus built
 * through MenuHandler, and a scrollable tree in the centre managed by TreeHandler. It implements
 * MyFrame so the handlers and background work can set the status and toggle a busy state. They can
 * also read the output directory and destination machine and track the connection flag, which
 * restyles the menus too. Defaults come from ClientProperties.
 */
package org.belsatia.crosspather.ui.forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Label;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.ui.MenuHandler;
import org.belsatia.crosspather.ui.MenuHandler.ACTION_MENUS;
import org.belsatia.crosspather.ui.ScheduleHandler;
import org.belsatia.crosspather.ui.TreeHandler;

public class MainFrame extends JFrame implements MyFrame {
	
	/**
	 * Read once when the class loads, so later property changes do not alter the returned
	 * directory.
	 */
	private static String OUT_DIRECTORY = ClientProperties.getInstance().getProperty("DEFAULT_OUT_DIRECTORY");
	final Label statusLabel = new Label();
	/**
	 * Field initialisers run before the constructor body, so the handler already has this frame
	 * before any menu is added.
	 */
	private MenuHandler menuHandler = new MenuHandler(this);
	private TreeHandler treeHandler;
	private boolean isConnected = false;
	private ScheduleHandler scheduleHandler = new ScheduleHandler();
	/**
	 * Used only until the tree handler exists; after that getDestinationMachine replaces it with
	 * the tree root's label.
	 */
	private String targetMachineCode = ClientProperties.getInstance().getProperty("TARGET_CODE"); //default fallback code

	public MainFrame() {
		super();
		// The size is set before setLocationRelativeTo(null) so the window is centred using its
		// final size.
		setSize(300, 200);
		setTitle("Main");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);//to center
		
		JToolBar toolbar = new JToolBar();
		toolbar.add(statusLabel);
		toolbar.setSize(toolbar.getSize().width, 50);
		add(toolbar, BorderLayout.SOUTH);
		
		// menu starts here
		JMenuBar menubar = new JMenuBar();
		
		JMenu appMenu = new JMenu("App");
		appMenu.setMnemonic(KeyEvent.VK_A);
		menuHandler.addMenu(ACTION_MENUS.SETTINGS, appMenu);
		menuHandler.addMenu(ACTION_MENUS.ABOUT, appMenu);
		menuHandler.addMenu(ACTION_MENUS.EXIT, appMenu);
		menubar.add(appMenu);

		JMenu fileServerMenu = new JMenu("FileServer");
		fileServerMenu.setMnemonic(KeyEvent.VK_S);
		menuHandler.addMenu(ACTION_MENUS.FILESERVER_START, fileServerMenu);
		menuHandler.addMenu(ACTION_MENUS.FILESERVER_STOP, fileServerMenu);
		menubar.add(fileServerMenu);
		
		JMenu clientMenu = new JMenu("Client");
		clientMenu.setMnemonic(KeyEvent.VK_C);
		menuHandler.addMenu(ACTION_MENUS.CONNECT, clientMenu);
		menuHandler.addMenu(ACTION_MENUS.DISCONNECT, clientMenu);
		menuHandler.addMenu(ACTION_MENUS.DOWNLOAD_FILE, clientMenu);
		menuHandler.addMenu(ACTION_MENUS.ZIPDIR, clientMenu);
		
		menubar.add(clientMenu);
		
		setJMenuBar(menubar);
		// menu ends here
		
		Container container = getContentPane();
		// TreeHandler's constructor calls getDestinationMachine while treeHandler is still null,
		// so the root is labelled with the TARGET_CODE property value.
		JTree rootTree = new JTree();
		treeHandler = new TreeHandler(this, rootTree);
		container.add(new JScrollPane(rootTree), BorderLayout.CENTER);
		
		// Replaces the "Main" title set at the start of the constructor.
		setTitle("Crosspather - " + ClientProperties.getInstance().getProperty("MY_CODE"));
	}
	
	public static void main(String args[]){
		new MainFrame().setVisible(true);
	}

	public void setStatus(String status) {
		statusLabel.setText(status);
		
	}
	
	/**
	 * The menu bar sits outside the content pane, so menus stay usable while busy. Clearing busy
	 * enables every descendant, including any disabled for other reasons.
	 */
	public void setBusy(boolean isBusy) {
		if (isBusy) {
			getContentPane().setCursor(
					new Cursor(Cursor.WAIT_CURSOR));
			setChildrenEnabled(getContentPane(), false);
		} else {
			getContentPane().setCursor(
					new Cursor(Cursor.DEFAULT_CURSOR));
			setChildrenEnabled(getContentPane(), true);
		}
	}

	public String getOutDirectory() {
		return OUT_DIRECTORY;
	}

	/**
	 * Recurses depth first. The container passed in is never toggled itself, because each child's
	 * state is set by its parent's loop. Components that are not Containers, such as the status
	 * Label, are set by that loop and again by the base case.
	 */
	private void setChildrenEnabled(Component comp, boolean enabled) {
		if (comp instanceof Container) {
			Container cont = (Container) comp;
			Component[] childcomps = cont.getComponents();
			if (childcomps.length > 0) {
				for (Component c : childcomps) {
					c.setEnabled(enabled);
					setChildrenEnabled(c, enabled);
				}
			}
		} else {
			comp.setEnabled(enabled); // base case
		}
	}
	
	public TreeHandler getTreeHandler() {
		return treeHandler;
	}

	public ScheduleHandler getScheduleHandler() {
		return scheduleHandler;
	}

	@Override
	public String getDestinationMachine() {
		// Once the tree exists its root label wins, and the cached code is overwritten on every
		// call.
		if (treeHandler != null && treeHandler.getRoot() != null)
			targetMachineCode = treeHandler.getRoot();
		return targetMachineCode;
	}
	
	@Override
	public boolean isConnected() {
		return isConnected;
	}
	
	@Override
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
		// Keeps the menu styling in step with the connection flag.
		menuHandler.setConnectedStyle(isConnected);
	}
	
	public DefaultMutableTreeNode getSelectedNode() {
		return treeHandler.getSelectedNode();
	}
	
	/******
	 *  UTIL methods
	 **/
	public static void showInfo(Component parentComp, String message, String title) {
		// DEFAULT_OPTION shows a single OK button, and the dialog's return value is ignored.
		JOptionPane.showConfirmDialog(parentComp, message, title, JOptionPane.DEFAULT_OPTION);
	}
	
	public static void showInfo(Component parentComp, String message) {
		MainFrame.showInfo(parentComp, message, "Info");
	}
	@Override
	public void updateContextMenu() {
		// Delegates to MenuHandler, which TreeHandler triggers on every non-null selection.
		menuHandler.updateContextMenu();
		
	}
}
