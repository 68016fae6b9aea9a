/*
 * Services a frame offers to TreeHandler and background work: status and busy feedback, output
 * directory, destination machine, the connection flag, tree access and context-menu refresh.
 */
package org.belsatia.crosspather.ui.forms;

import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.ui.ScheduleHandler;
import org.belsatia.crosspather.ui.TreeHandler;

public interface MyFrame {
	public void setStatus(String statusMessage);
	public void setBusy(boolean isBusy);
	public String getOutDirectory();
	public TreeHandler getTreeHandler();
	public String getDestinationMachine();
	public void setConnected(boolean isConnected);
	public boolean isConnected();
	public ScheduleHandler getScheduleHandler();
	public DefaultMutableTreeNode getSelectedNode();
	public void updateContextMenu();
}
