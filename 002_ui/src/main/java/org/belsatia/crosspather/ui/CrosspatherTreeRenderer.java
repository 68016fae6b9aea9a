/*
 * Draws tree rows with the default renderer, then gives leaf rows that hold a directory BrowseItem
 * the open or closed folder icon, so directories whose contents have not been added yet still look
 * like folders.
 */
package org.belsatia.crosspather.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.belsatia.crosspather.common.util.BrowseItem;

public class CrosspatherTreeRenderer extends DefaultTreeCellRenderer
{

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// The && limits isDirectory, and its cast, to leaf rows; non-leaf rows keep the icons set
		// by the superclass.
		if (leaf && isDirectory(value))
		{
			if (expanded)
			{
				setIcon(this.getOpenIcon());
			}
			else
			{
				setIcon(this.getClosedIcon());
			}
		}

		return this;
	}

	private boolean isDirectory(Object node)
	{
		// Assumes every node in the tree is a DefaultMutableTreeNode; any other node type throws
		// ClassCastException here.
		Object object = ((DefaultMutableTreeNode) node).getUserObject();
		if (object instanceof BrowseItem)
		{
			if (((BrowseItem) object).isFile())
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		// Reached only for a BrowseItem that is not a file.
		return true;
	}

}
