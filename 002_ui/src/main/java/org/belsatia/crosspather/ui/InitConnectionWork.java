/*
 * Connects to the frame's destination machine and fills the tree root with the first listing.
 * actualWork initialises a Client and requests a listing. success passes that list to populateRoot
 * and marks the frame connected, failed marks it not connected, and completed clears the busy
 * flag.
 */
package org.belsatia.crosspather.ui;

import java.util.List;

import org.belsatia.crosspather.client.Client;
import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.exception.CrossPatherException;
import org.belsatia.crosspather.exception.ExceptionFactory;
import org.belsatia.crosspather.ui.forms.MyFrame;

/**
 * Work that needs to be done on the client
 *
 */
public class InitConnectionWork implements Work, WorkerListener
{
	private MyFrame mainFrame;
	
	public InitConnectionWork(Object ... args)
	{
		this.mainFrame = (MyFrame)args[0];
	}

	@Override
	public Object actualWork() throws CrossPatherException
	{
		mainFrame.setBusy(true);
		mainFrame.setStatus("Connecting to " + mainFrame.getDestinationMachine() + "...");
		Client client = new Client(mainFrame.getDestinationMachine());
		Object obj;
		try
		{
			client.init();
			// The literal path NO_PATH is sent as is, and its result becomes the root's contents.
			obj = client.getList("NO_PATH");
		}
		catch(Throwable t)
		{
			// ThreadDeath is rethrown unchanged, so stopping the worker's thread still ends it.
			// Any other error, runtime ones included, is passed to ExceptionFactory with a fixed
			// message and thrown as a CrossPatherException.
			if(t instanceof ThreadDeath)
			{
				throw (ThreadDeath)t;
			}
			else
			{
				throw ExceptionFactory.createException("Unexpected connection error", t);
			}
		}
		
		return obj;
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
		mainFrame.setConnected(false);
		mainFrame.setStatus("Failed: " + e.getMessage());           
	}

	@Override
	public void success(Object result)
	{
		List<BrowseItem> dirContents = (List<BrowseItem>)result;
		mainFrame.getTreeHandler().populateRoot(dirContents);
		mainFrame.setConnected(true);
		mainFrame.setStatus("Connected to " + mainFrame.getDestinationMachine() + ".");           
	}
}
