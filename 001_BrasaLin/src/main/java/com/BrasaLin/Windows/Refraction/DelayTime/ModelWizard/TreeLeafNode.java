/*
 * Shows a parameter's value as a leaf that allows no children. The text is read from the layer at
 * each toString call, so a thickness of 12.5 shows "12.5" after any edit.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.tree.DefaultMutableTreeNode;

/// \brief The leaf of the delay-model tree under a parameter node (TreeNodeBase): it shows the parameter's current value
public class TreeLeafNode extends DefaultMutableTreeNode
{
	protected TreeNodeBase node;

	public TreeLeafNode(TreeNodeBase node)
	{
		super(null, false);
		this.node = node;
	}

	/// \return the parameter node above the leaf
	public TreeNodeBase getNode()
	{
		return node;
	}

	@Override
	public String toString()
	{
		return Double.toString(node.getRow().getValue(node.getKind()));
	}
}
