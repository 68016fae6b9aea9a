/*
 * Downloads one remote file into the output directory under its own name. The arguments are the
 * remote absolute path, the file name and the frame, in that order. When either of the first two
 * is null, both are taken from the selected tree node instead. actualWork marks the frame busy,
 * initialises a fresh Client and copies the file, and the listener methods report the outcome and
 * clear the busy flag.
 */
package org.belsatia.crosspather.ui;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.client.Client;
import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.ui.forms.MyFrame;

public class GetFileWork implements Work, WorkerListener
{
	private String	absolutePath;
	private String	fileName;
	private MyFrame	mainFrame;

	public GetFileWork(Object ... args)
	{
		absolutePath = (String) args[0];
		fileName = (String) args[1];
		mainFrame = (MyFrame) args[2];
		// A null in either argument replaces both, so a given path is never paired with another
		// node's name. With no selection, both keep the values passed in.
		if(absolutePath == null || fileName == null)
		{
			DefaultMutableTreeNode selectedNode = mainFrame.getSelectedNode();
			if (selectedNode != null)
			{
				Object object = selectedNode.getUserObject();
				absolutePath = ((BrowseItem)object).getAbsolutePath();
				fileName = ((BrowseItem)object).getName();
			}
		}
	}

	@Override
	public Object actualWork() throws CrossPatherException
	{
		mainFrame.setStatus("Downloading file to " + mainFrame.getOutDirectory() + "...");
		mainFrame.setBusy(true);
		Client client = new Client(mainFrame.getDestinationMachine());
		client.init();
		// The target is the output directory joined to the file name with the platform's separator.
		client.getFile(absolutePath, mainFrame.getOutDirectory() + File.separator + fileName);
		return null;
	}

	@Override
	public void success(Object result)
	{
		// The output directory is read again here, so the message matches the target only if the
		// directory has not changed since the download began.
		mainFrame.setStatus("Download Complete (" + mainFrame.getOutDirectory() + File.separator + fileName + ").");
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
