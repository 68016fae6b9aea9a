/*
 * Drives a JTree whose root is labelled with the frame's destination machine and whose children
 * wrap BrowseItem entries. initTree builds a fresh model and registers this object as the tree's
 * expansion and selection listener, and populateRoot then fills the first level. Selecting a leaf
 * that is a directory starts a background Worker running GetListWork for that path. The node and
 * path go with it so the listing can be attached there. Every non-null selection also asks the
 * frame to refresh its context menu.
 */
package org.belsatia.crosspather.ui;

import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.belsatia.crosspather.common.util.BrowseItem;
import org.belsatia.crosspather.ui.forms.MyFrame;

public class TreeHandler implements TreeExpansionListener, TreeSelectionListener {

	private MyFrame mainFrame;
	private JTree tree;

	public TreeHandler(MyFrame mainFrame, JTree tree) {
		this.mainFrame = mainFrame;
		this.tree = tree;
		initTree();
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			Object obj = node.getUserObject();

			// Only leaves are fetched, so a directory that already has children is not listed
			// again when reselected. An empty directory stays a leaf and is fetched each time.
			// Files and nodes that are not BrowseItems, such as the root, fall through.
			if (node.isLeaf() && obj instanceof BrowseItem
					&& !((BrowseItem) obj).isFile()) {
				Worker w = new Worker(new GetListWork(
						((BrowseItem) obj).getAbsolutePath(), node, mainFrame,
						path.getPath()));
				// The listing runs off the event thread, and expandPath does not wait for the
				// worker to deliver any children.
				new Thread(w).start();
				tree.expandPath(path);
			} else {
				if (obj instanceof BrowseItem && ((BrowseItem) obj).isFile()) {
				}
			}
			mainFrame.updateContextMenu();
			System.out.println("valueChanged:"
					+ tree.getLastSelectedPathComponent());
		}
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		System.out.println("treeExpanded:" + event.getPath().toString());		
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		System.out.println("treeCollapsed:" + event.getPath().toString());
	}

	/**
	 * Appends one node per item under the current root without removing existing children; null or
	 * empty input changes nothing. reload is needed because adding to the node directly fires no
	 * model events. Row 0, the root, is then expanded.
	 */
	public void populateRoot(List<BrowseItem> source) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		if (source != null && source.size() > 0) {
			for (BrowseItem item : source) {
				root.add(new CrosspatherTreeNode(item));
			}
			((DefaultTreeModel) tree.getModel()).reload();
			tree.expandRow(0);
		}

	}
	
	/****
	 * Sets up an editable tree model with its cell editor, listeners and renderer.
	 *****/
	public void initTree() {
		// DATA MODEL
		Object[] items = { "Remote", "C:\\", "D:\\" };

		// Root node named after the destination machine
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
				mainFrame.getDestinationMachine());
		// The editor gets the renderer the tree holds at this point, which must be a
		// DefaultTreeCellRenderer. The renderer installed at the end of this method is set later
		// and is not the one passed here.
		tree.setEditable(true);
		tree.setCellEditor(new CrosspatherCellEditor(mainFrame, tree, (DefaultTreeCellRenderer) tree.getCellRenderer())); 

		// Setup model for the tree
		tree.setModel(new DefaultTreeModel(rootNode));

		// initTree is public and may run more than once, so listeners are matched by identity and
		// added only when absent. This keeps each event from reaching this handler twice.
		boolean isTreeExpansionContained = false;
		TreeExpansionListener[] tsnListeners = tree.getTreeExpansionListeners();
		if (tsnListeners != null) {
			for (TreeExpansionListener ls : tsnListeners) {
				if (ls == this)
					isTreeExpansionContained = true;
			}
		}
		if (!isTreeExpansionContained)
			tree.addTreeExpansionListener(this);

		boolean isTreeSelectionContained = false;
		TreeSelectionListener[] tselListeners = tree
				.getTreeSelectionListeners();
		if (tselListeners != null) {
			for (TreeSelectionListener ls : tselListeners) {
				if (ls == this)
					isTreeSelectionContained = true;
			}
		}
		if (!isTreeSelectionContained)
			tree.addTreeSelectionListener(this);

		tree.setExpandsSelectedPaths(true);
		tree.setCellRenderer(new CrosspatherTreeRenderer());

	}

	/*************
	 * METHOD expects an array as follows:
	 * 
	 * Object[] nodes = {"ROOT", NODE_1,NODE_2}; NODE_L= {LEAF0, LEAF1}
	 ***************/
	private DefaultMutableTreeNode processHierarchy(Object[] hierarchy,
			DefaultMutableTreeNode treeNode) {
		// When treeNode is given, hierarchy[0] is skipped and the children go under that node.
		// Nested arrays recurse: {"R","a",{"B","c"}} yields R with children a and B, and B with
		// child c.
		DefaultMutableTreeNode node = (treeNode != null ? treeNode : new CrosspatherTreeNode(hierarchy[0]));
		DefaultMutableTreeNode child = null;
		for (int i = 1; i < hierarchy.length; i++) {
			Object nodeSpecifier = hierarchy[i];
			if (nodeSpecifier instanceof Object[]) // Ie node has children
				child = processHierarchy((Object[]) nodeSpecifier, null);
			else
				child = new CrosspatherTreeNode(nodeSpecifier); // Ie Leaf
			node.add(child);
		}
		return (node);
	}

	/**
	 * The array must hold the model's node objects from the root down to the target node.
	 */
	public void expandNode(Object[] treeObjects) {
		tree.expandPath(new TreePath(treeObjects));
	}

	/**
	 * Returns the root node's label, which is the destination machine string it was created with.
	 */
	public String getRoot() {
		return tree.getModel().getRoot().toString();
	}
	
	/**
	 * Returns null when nothing is selected; the cast assumes every model node is a
	 * DefaultMutableTreeNode.
	 */
	public DefaultMutableTreeNode getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			return (DefaultMutableTreeNode) path.getLastPathComponent();
		}
		return null;
	}
}
