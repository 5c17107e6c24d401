/*
 * Mirrors a DelayModel as a Swing tree: a root named after the model, one entry per layer, one
 * parameter node per ParameterKind under each entry, and one value leaf under each parameter node.
 * The tree registers itself as the model's listener, so every model change runs build, which
 * clears and refills the root and then reloads the tree.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/// \brief The tree of a delay model that the model editor shows: the model, its layers (ModelEntry), each layer's
/// parameters (TreeNodeBase) and their values (TreeLeafNode); built anew whenever the model changes
public class DelayTreeModel extends DefaultTreeModel implements DelayModelListener
{
	protected DelayModel model;

	public DelayTreeModel(DelayModel model)
	{
		super(new DefaultMutableTreeNode(model.getName()));
		this.model = model;
		build();
		// Registered after the first build, so the tree is complete before any change can trigger
		// a rebuild.
		model.addListener(this);
	}

	/// \brief Build the nodes of the model's layers below the root
	protected void build()
	{
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		root.removeAllChildren();
		// Reset on each build, so a renamed model shows its new name.
		root.setUserObject(model.getName());
		for (int r = 0; r < model.getRowCount(); r++)
		{
			ModelRow row = model.getRow(r);
			ModelEntry entry = new ModelEntry(row);
			for (ParameterKind kind : ParameterKind.values())
			{
				// The base has no thickness, so its entry has no thickness node.
				if (kind == ParameterKind.Thickness && row.type == ColumnType.Base)
					continue;
				TreeNodeBase node = new TreeNodeBase(row, kind);
				node.add(new TreeLeafNode(node));
				entry.add(node);
			}
			root.add(entry);
		}
		reload();
	}

	@Override
	public void expandAllRows(Object source, String text)
	{
		build();
	}
}
