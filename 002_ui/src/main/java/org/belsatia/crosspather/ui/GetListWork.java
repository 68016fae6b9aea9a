/*
 * Loads the children of one remote directory into an existing tree node. The arguments are the
 * remote path, the node to fill, the frame and the node's tree path as an Object array, in that
 * order. actualWork marks the frame busy and returns a fresh Client's listing. success adds one
 * CrosspatherTreeNode per item and expands the node, while failed and completed report any error
 * and clear the busy flag.
 */
package org.belsatia.crosspather.ui;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.client.Client;
import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.ui.forms.MyFrame;

public class GetListWork implements Work, WorkerListener
{
	private String								absolutePath;
	private DefaultMutableTreeNode	node;
	private MyFrame								mainFrame;
	private Object[]							treePath;
	
	public GetListWork(Object ... args)
	{
		this.absolutePath = (String)args[0];
		this.node = (DefaultMutableTreeNode)args[1];
		this.mainFrame = (MyFrame)args[2];
		this.treePath = (Object[])args[3];
	}


	@Override
	public Object actualWork() throws CrossPatherException
	{
		mainFrame.setBusy(true);
		mainFrame.setStatus("Fetching contents...");
		Client client = new Client(mainFrame.getDestinationMachine());
		client.init();
		return client.getList(absolutePath);
	}
	
	@Override
	public void completed()
	{
		mainFrame.setBusy(false);                
	}

	@Override
	public void failed(Exception e)
	{
		e.printStackTrace();
		mainFrame.setStatus("Failed: " + e.getMessage());           
	}

	@Override
	public void success(Object result)
	{
		List<BrowseItem> dirContents = (List<BrowseItem>)result;
		DefaultMutableTreeNode childNode;
		// A null list adds nothing, but the node is still expanded and the status still says the
		// contents were retrieved.
		if(dirContents != null)
		{
			for(BrowseItem item:dirContents)
			{
				childNode = new CrosspatherTreeNode(item);
				// Children are appended after any the node already has; nothing is cleared or
				// checked for duplicates.
				node.add(childNode);
			}
		}
		
		//need to expand the tree to show the contents
		mainFrame.getTreeHandler().expandNode(treePath);

		mainFrame.setStatus("Contents Retrieved.");           
	}
}
