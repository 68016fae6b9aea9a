/*
 * Builds the application's menu items and reacts to them. addMenu creates a JMenuItem for an
 * ACTION_MENUS constant, stores it on that constant and registers this handler as its listener.
 * actionPerformed maps the item's text back to the constant and runs its action: a Worker for
 * connecting and downloads, or the ScheduleHandler for the file server. setConnectedStyle, setBusy
 * and updateContextMenu then enable or disable the stored items, so addMenu must have run for
 * every constant before any of them is called.
 */
package org.belsatia.crosspather.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.common.util.ClientProperties;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.ui.forms.MainFrame;
import org.belsatia.crosspather.ui.forms.MyFrame;
import org.belsatia.crosspather.ui.forms.Settings;

public class MenuHandler implements ActionListener
{
	private MyFrame		mainFrame;
	/**
	 * Holds the most recently started Worker; DISCONNECT stops whichever one this is.
	 */
	private Worker		worker;
	/**
	 * Remembers whether the file server was started, so setBusy(false) can restore the Start and
	 * Stop items.
	 */
	private boolean		fileServerStarted;

	public MenuHandler(MyFrame mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	/**
	 * Each constant holds its menu text, which doubles as its lookup key, and the JMenuItem
	 * created for it.
	 */
	public enum ACTION_MENUS
	{
		CONNECT("Connect")
		, DISCONNECT("Disconnect")
		, ZIPDIR("Download Directory Contents")
		, EXIT("Exit")
		, FILESERVER_START("Start")
		, FILESERVER_STOP("Stop")
		, ABOUT("About")
		, SETTINGS("Settings")
		, DOWNLOAD_FILE("Download File");

		private final String		text;

		/**
		 * Filled by each constant's constructor. The field has no initializer, so the entries
		 * stored while the constants are built are not overwritten when the class's static fields
		 * are set up.
		 */
		private static Map<String, ACTION_MENUS>	map;

		private ACTION_MENUS(String text)
		{
			this.text = text;
			init(text);
		}

		private void init(String key)
		{
			if (map == null)
			{
				map = new HashMap<String, ACTION_MENUS>();
			}
			map.put(key, this);
		}

		public String text()
		{
			return text;
		}

		/**
		 * Returns null for text that matches no constant.
		 */
		public static ACTION_MENUS getEnum(String key)
		{
			return map.get(key);
		}
		
		/**
		 * There is one per constant, so a second addMenu for the same constant replaces the item
		 * that later enable and disable calls reach.
		 */
		private JMenuItem menu;
		public void setMenuRef(JMenuItem menu)
		{
			this.menu = menu;
		}

		public JMenuItem getMenuRef()
		{
			return menu;
		}
	}

	/**
	 * The text arrives as the action command, which for a JMenuItem defaults to its label, here
	 * the constant's text.
	 */
	private void action(String text)
	{
		ACTION_MENUS menu = ACTION_MENUS.getEnum(text);
		switch (menu)
		{
		case CONNECT:
		{
			// The menus switch to the connected layout before the proxy prompt and before the
			// connection attempt.
			setConnectedStyle(true);
			obtainUserNamePassword();
			
			worker = new Worker(new InitConnectionWork(mainFrame));
			worker.start();
			break;
		}
		
		case DISCONNECT:
		{
			// The running worker is stopped before the user is asked, so answering No keeps the
			// tree but does not restart the worker.
			worker.stop();
			// When not connected, the tree is cleared without asking.
			int option = JOptionPane.YES_OPTION;
			
			if(mainFrame.isConnected())
			{
				option = JOptionPane.showConfirmDialog((MainFrame) mainFrame, 
					"Disconnecting will cause currently browsed folder structures to be cleared. Proceed?",
					"Warning", JOptionPane.YES_NO_OPTION);
			}
			if(option == JOptionPane.YES_OPTION)	//yes
			{
				// initTree resets the tree before the frame is marked disconnected.
				mainFrame.getTreeHandler().initTree();
				mainFrame.setStatus("Disconnected from " + mainFrame.getDestinationMachine());
				mainFrame.setConnected(false);
			}
			
			break;
		}

		case EXIT:
			System.exit(0);
			break;

		case FILESERVER_START:
			// Start is disabled before the scheduler is tried; a failure puts both items back to
			// the stopped state.
			setFileServerStyle(true);
			obtainUserNamePassword();
			try
			{
				mainFrame.getScheduleHandler().startScheduler();
				mainFrame.setStatus("Started FileServer (" + ClientProperties.getInstance().getProperty("MY_CODE") + ").");
			}
			catch (CrossPatherException e)
			{
				e.printStackTrace();
				setFileServerStyle(false);
				mainFrame.setStatus("Failed: " + e.getMessage());
			}
			break;

		case FILESERVER_STOP:
			setFileServerStyle(false);
			mainFrame.getScheduleHandler().stopScheduler();
			mainFrame.setStatus("Stopped FileServer (" + ClientProperties.getInstance().getProperty("MY_CODE") + ").");
			break;

		case ABOUT:
			MainFrame.showInfo((MainFrame) mainFrame, "CrossPather v1.152\nOpensource Software\nCreated by: Alex Sample\nWebsite: http://project.example/", "About");
			break;

		case SETTINGS:
		{
			new Settings((MainFrame) mainFrame, menu.text, true);
			break;
		}

		case ZIPDIR:
		{
			worker = new Worker(new GetDirContentWork(mainFrame));
			worker.start();
			break;
		}
		
		case DOWNLOAD_FILE:
		{
			// Two nulls make GetFileWork take the path and the name from the selected node.
			worker = new Worker(new GetFileWork(null, null, mainFrame));
			worker.start();
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		action(event.getActionCommand());
	}

	/**
	 * A constant not listed below keeps visible false and gets no item. The icon string is a file
	 * name given to ImageIcon's file constructor, and the character mnemonic is widened to an int
	 * key code.
	 */
	public void addMenu(ACTION_MENUS menuItem, JMenuItem menu)
	{
		String icon = null;
		String menuText = null;
		int mnemonic = -1;
		boolean enabled = true;
		boolean visible = false;
		switch (menuItem)
		{
		case CONNECT:
			icon = "connect.png";
			mnemonic = 'N';
			enabled = true;
			visible = true;
			break;

		case DISCONNECT:
			icon = "disconnect.png";
			mnemonic = 'D';
			enabled = false;
			visible = true;
			break;

		case EXIT:
			icon = "exit.png";
			mnemonic = 'X';
			enabled = true;
			visible = true;
			break;

		case FILESERVER_START:
			icon = "exit.png";
			mnemonic = 'X';
			enabled = true;
			visible = true;
			break;

		case FILESERVER_STOP:
			icon = "exit.png";
			mnemonic = 'X';
			enabled = false;
			visible = true;
			break;
			
		case DOWNLOAD_FILE:
			icon = "downloadFile.png";
			mnemonic = 'F';
			enabled = false;
			visible = true;
			break;

		case ZIPDIR:
			icon = "disconnect.png";
			mnemonic = 'I';
			enabled = false;
			visible = true;
			break;

		case ABOUT:
			icon = "about.png";
			mnemonic = 'U';
			enabled = true;
			visible = true;
			break;

		case SETTINGS:
			icon = "settings.png";
			mnemonic = 'S';
			enabled = true;
			visible = true;
			break;

		default:
			break;
		}
		
		if (visible)
		{
			menuText = menuItem.text();
			JMenuItem item = new JMenuItem(menuText, new ImageIcon(icon));
			menuItem.setMenuRef(item);
			item.setToolTipText(menuText);
			item.setMnemonic(mnemonic);
			item.addActionListener(this);
			item.setEnabled(enabled);
			menu.add(item);
		}
	}

	/**
	 * Connecting disables Connect, enables Disconnect and sets the download items from the
	 * selection; disconnecting disables both download items.
	 */
	public void setConnectedStyle(boolean connected)
	{
		ACTION_MENUS.CONNECT.getMenuRef().setEnabled(!connected);
		ACTION_MENUS.DISCONNECT.getMenuRef().setEnabled(connected);
		if(connected)	updateContextMenu();
		else
		{
			ACTION_MENUS.DOWNLOAD_FILE.getMenuRef().setEnabled(false);
			ACTION_MENUS.ZIPDIR.getMenuRef().setEnabled(false);
		}
	}

	public void updateContextMenu()
	{
		// With no selection, or with a node whose object is not a BrowseItem, both download items
		// keep their current state.
		DefaultMutableTreeNode selectedNode = mainFrame.getSelectedNode();
		if(selectedNode != null)
		{
			Object object = selectedNode.getUserObject();
			if(object != null && object instanceof BrowseItem)
			{
				// A file enables only Download File; a directory enables only Download Directory
				// Contents.
				if(((BrowseItem)object).isFile())
				{
					ACTION_MENUS.DOWNLOAD_FILE.getMenuRef().setEnabled(true);
					ACTION_MENUS.ZIPDIR.getMenuRef().setEnabled(false);
				}
				else
				{
					ACTION_MENUS.DOWNLOAD_FILE.getMenuRef().setEnabled(false);
					ACTION_MENUS.ZIPDIR.getMenuRef().setEnabled(true);
				}
			}
		}
	}

	private void setFileServerStyle(boolean started)
	{
		fileServerStarted = started;
		ACTION_MENUS.FILESERVER_START.getMenuRef().setEnabled(!started);
		ACTION_MENUS.FILESERVER_STOP.getMenuRef().setEnabled(started);
	}

	/**
	 * Prompts for proxy credentials only when PROXY_HOST is set and USER is not. In that case both
	 * prompts always appear. A cancelled or empty answer leaves its property unset, so while no
	 * USER is saved the prompts return on the next Connect or Start.
	 */
	private void obtainUserNamePassword()
	{
		ClientProperties properties = ClientProperties.getInstance();
		String host = properties.getProperty("PROXY_HOST");
		if (host != null)
		{
			String userId = properties.getProperty("USER");
			if (userId == null)
			{
				String username = JOptionPane.showInputDialog((MainFrame) mainFrame,
						"Please enter Proxy username or leave blank if none");
				String password = JOptionPane.showInputDialog((MainFrame) mainFrame,
						"Please enter Proxy password or leave blank if none");
				if (username != null && !username.equals(""))
				{
					properties.setProperty("USER", username);
				}
				if (password != null && !password.equals(""))
				{
					properties.setProperty("PASSWORD", password);
				}
			}
		}
	}

	public void setBusy(boolean busy)
	{
		// CONNECT, DISCONNECT and ABOUT stay enabled while busy. Clearing busy enables EXIT and
		// SETTINGS again, sets the file server items as the server stands, and re-evaluates
		// DOWNLOAD_FILE and ZIPDIR.
		if(busy)
		{
			for(ACTION_MENUS menu:ACTION_MENUS.values())
			{
				if(!isVitalMenu(menu))
				{
					menu.getMenuRef().setEnabled(false);
				}
			}
		}
		else
		{
			ACTION_MENUS.EXIT.getMenuRef().setEnabled(true);
			ACTION_MENUS.SETTINGS.getMenuRef().setEnabled(true);
			setFileServerStyle(fileServerStarted);
			updateContextMenu();
		}
	}
	
	/**
	 * Connect, Disconnect and About are the only items that setBusy leaves enabled.
	 */
	private boolean isVitalMenu(ACTION_MENUS menu)
	{
		if(menu.equals(ACTION_MENUS.CONNECT) ||
			 menu.equals(ACTION_MENUS.DISCONNECT) ||
			 menu.equals(ACTION_MENUS.ABOUT))
		{
			return true;
		}
		return false;
	}
}
