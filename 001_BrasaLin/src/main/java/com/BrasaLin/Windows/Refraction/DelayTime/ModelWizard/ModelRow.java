/*
 * Holds one layer's values as plain fields that ModelTableModel, WizardState, PlotPanel and
 * SampleEntry read and write directly. getValue and setValue reach velocity, thickness and
 * elevation through a ParameterKind, and isValid checks a row before use.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/// \brief One layer of a delay model (DelayModel), from the surface down: its kind, velocity (m/s), thickness (m),
/// top elevation (m), whether its values are held fixed, and a comment
public class ModelRow
{
	protected DelayModel model;
	protected String name;
	protected ColumnType type;
	protected double velocity = 0.0;
	protected double thickness = 0.0;
	protected double elevation = 0.0;
	protected boolean fixed = false;
	protected String comment = "";

	/// \brief A new layer of the kind for the model, named after its kind and the place it takes below the others
	public ModelRow(ColumnType type, DelayModel model)
	{
		this.type = type;
		this.model = model;
		// A null model counts as empty: a Base layer added to a model of three rows is named
		// "Base4", and with no model it is "Base1".
		name = type.name() + (model == null ? 1 : model.getRowCount() + 1);
	}

	/// \return the layer's name
	public String getName()
	{
		return name;
	}

	/// \return whether the layer can be used: a name, a velocity above 0, and a thickness above 0 unless it is the base
	public boolean isValid()
	{
		if (name == null || name.trim().isEmpty() || type == null)
			return false;
		// The test is written negated so that a NaN velocity, which compares false, is also
		// rejected.
		if (!(velocity > 0.0))
			return false;
		return type == ColumnType.Base || thickness > 0.0;
	}

	/// \return the value of the parameter
	public double getValue(ParameterKind kind)
	{
		switch (kind)
		{
			case Velocity:
				return velocity;
			case Thickness:
				return thickness;
			// Elevation falls to this default.
			default:
				return elevation;
		}
	}

	/// \brief Set the value of the parameter
	public void setValue(ParameterKind kind, double value)
	{
		switch (kind)
		{
			case Velocity:
				velocity = value;
				break;
			case Thickness:
				thickness = value;
				break;
			default:
				elevation = value;
				break;
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
