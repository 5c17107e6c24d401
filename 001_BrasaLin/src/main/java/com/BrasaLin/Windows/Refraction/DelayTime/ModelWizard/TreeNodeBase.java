/*
 * Ties a layer to one of its parameters. As a ModelEntry it still returns the layer from getRow,
 * but its label is the parameter's name, such as "Thickness".
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief A node of the delay-model tree under a layer: one parameter (ParameterKind) of the layer, whose value the
/// leaf below it (TreeLeafNode) shows
public class TreeNodeBase extends ModelEntry
{
	protected ParameterKind kind;

	public TreeNodeBase(ModelRow row, ParameterKind kind)
	{
		super(row);
		this.kind = kind;
	}

	/// \return the parameter the node stands for
	public ParameterKind getKind()
	{
		return kind;
	}

	@Override
	public String toString()
	{
		return kind.name();
	}
}
