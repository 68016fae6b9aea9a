/*
 * Downloads the contents of the selected remote directory into a new timestamped folder under the
 * output directory. The constructor fixes the selected node and the destination. actualWork marks
 * the frame busy and asks a fresh Client for that directory. success, failed and completed then
 * update the status line and clear the busy flag.
 */
package org.belsatia.crosspather.ui;

import java.io.File;
import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.client.Client;
import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.ui.forms.MyFrame;

public class GetDirContentWork implements Work, WorkerListener
{
	private MyFrame mainFrame;
	private DefaultMutableTreeNode selectedNode;
	private String destination;

	/**
	 * Expects the frame as the first argument. The selection is read now, so changing it later
	 * does not change what is downloaded.
	 */
	public GetDirContentWork(Object ... args)
	{
		mainFrame = (MyFrame) args[0];
		selectedNode = mainFrame.getSelectedNode();
		// The destination is the output directory, the platform's separator, then the current
		// milliseconds. For example, "C:\out" becomes "C:\out\1700000000000" on Windows.
		destination = mainFrame.getOutDirectory() + File.separator + new Date().getTime();
	}

	@Override
	public Object actualWork() throws CrossPatherException
	{
		mainFrame.setStatus("Getting zipped contents to " + destination + "...");
		mainFrame.setBusy(true);
		Client client = new Client(mainFrame.getDestinationMachine());
		client.init();
		// When there is no selection, or the node is not a BrowseItem, or it is a file, nothing is
		// fetched and null is still returned.
		if (selectedNode != null)
		{
			Object object = selectedNode.getUserObject();
			if (object instanceof BrowseItem)
			{
				if (!((BrowseItem) object).isFile())
				{
					// we got the selected object
					client.getDirContents(((BrowseItem) object).getAbsolutePath(), destination);
				}
			}
		}
		return null;
	}

	@Override
	public void success(Object result)
	{
		mainFrame.setStatus("Download Complete at " + destination);
	}

	@Override
	public void failed(Exception e)
	{
		e.printStackTrace();
		mainFrame.setStatus("Failed: " + e.getMessage());           
	}

	@Override
	public void completed()
	{
		mainFrame.setBusy(false);
	}
}
