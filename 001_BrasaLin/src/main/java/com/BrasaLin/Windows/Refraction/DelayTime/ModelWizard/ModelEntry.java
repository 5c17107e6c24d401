/*
 * Wraps a delay-model layer as a Swing tree node. The layer is both the node's user object and a
 * kept field, and the node's label is the layer's name.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.tree.DefaultMutableTreeNode;

/// \brief A node of the delay-model tree (DelayTreeModel) that stands for one layer (ModelRow); it shows its name
public class ModelEntry extends DefaultMutableTreeNode
{
	protected ModelRow row;

	public ModelEntry(ModelRow row)
	{
		super(row);
		this.row = row;
	}

	/// \return the layer the node stands for
	public ModelRow getRow()
	{
		return row;
	}

	@Override
	public String toString()
	{
		return row.getName();
	}
}
