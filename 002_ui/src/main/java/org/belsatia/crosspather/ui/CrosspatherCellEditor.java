/*
 * Restricts in-place editing of the JTree to the root node, which holds the target host, and
 * blocks that edit with an information dialog while the frame reports a connection. The frame
 * passed in is used both for the connection check and as the dialog's parent, so it must also be a
 * MainFrame.
 */
package org.belsatia.crosspather.ui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.belsatia.crosspather.ui.forms.MainFrame;
import org.belsatia.crosspather.ui.forms.MyFrame;

public class CrosspatherCellEditor extends DefaultTreeCellEditor
{
	/**
	 * Supplies isConnected and serves as the dialog parent; it is cast to MainFrame when the
	 * dialog is shown.
	 */
	private MyFrame			mainFrame;

	public CrosspatherCellEditor(MyFrame mainFrame, JTree tree, DefaultTreeCellRenderer renderer)
	{
		super(tree, renderer);
		this.mainFrame = mainFrame;
	}

	/**
	 * Only the root node (the target host) may be edited, and only while
	 * not connected.
	 */
	@Override
	public boolean isCellEditable(EventObject object)
	{
		if (object instanceof MouseEvent)
		{
			// Mouse events are judged by the node under the pointer, so a click on a child row
			// never edits the root, even when the root is selected. A path of length 1 holds only
			// the root.
			TreePath treePath = tree.getPathForLocation(((MouseEvent) object).getX(), ((MouseEvent) object).getY());
			if (treePath != null && treePath.getPath().length == 1)
			{
				// The superclass rule runs first, so the dialog appears only for a gesture that
				// would otherwise start editing.
				boolean cellEditable = super.isCellEditable(object);
				if(cellEditable && mainFrame.isConnected())
				{
					JOptionPane.showMessageDialog((MainFrame) mainFrame,
							"Disconnect before attempting to change target host",
							"Info", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				return cellEditable;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Key events and calls with a null event have no location, so the current selection
			// decides instead.
			if (tree.getSelectionPath() != null && tree.getSelectionPath().getPath().length == 1)
			{
				boolean cellEditable = super.isCellEditable(object);
				if(cellEditable && mainFrame.isConnected())
				{
					JOptionPane.showMessageDialog((MainFrame) mainFrame,
							"Disconnect before attempting to change target host",
							"Info", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				return cellEditable;
			}
			else
			{
				return false;
			}
		}
	}
}
