/*
 * Tree node whose label comes from toString: a file shows its name directly followed by its
 * formatted length in parentheses, a directory shows only its name, any other object uses its own
 * toString, and a null user object gives null.
 */
package org.belsatia.crosspather.ui;

import javax.swing.tree.DefaultMutableTreeNode;

import org.belsatia.crosspather.common.util.BrowseItem;

public class CrosspatherTreeNode extends DefaultMutableTreeNode
{

	public CrosspatherTreeNode(Object o)
	{
		super(o);
	}
	
	@Override
	public String toString()
	{
		if(userObject == null)
		{
			return null;
		}
		else if(userObject instanceof BrowseItem)
		{
			if(((BrowseItem)userObject).isFile())
			{
				return ((BrowseItem)userObject).getName() + "(" + ((BrowseItem)userObject).getFormattedLength() + ")";
			}
			else
			{
				return ((BrowseItem)userObject).getName();
			}
		}
		else
		{
			return userObject.toString();
		}
	}

}
