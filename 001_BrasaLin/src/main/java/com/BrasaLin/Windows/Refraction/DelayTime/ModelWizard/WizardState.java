/*
 * Holds the wizard pages' settings for one DelayModel and applies them to its rows. The
 * constructor resets the settings from the model and builds the page tables, and the pages then
 * write the public fields. apply fills empty layer thicknesses and either places the model top or
 * scales the layers to a depth. It then rounds depths, sets every row's thickness and top, applies
 * the layer page's one change and the delay choice, notifies the model and rebuilds the tables.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.DelayTime.DelaySettings.DelayType;

/// \brief What the delay-model wizard (DelayModelPanel.runWizard) edits on a delay model: the name it is saved under
/// and how its delay is set (SourceStep), the top of one layer (LayerSettingsPage), the model's top, its layers'
/// depths and their default thickness (ModelSettingsPage); apply gives them to the model
public class WizardState
{
	/// \brief How the top of the layer chosen on the layer page is set
	public enum LayerSurfaceType
	{
		/// The top stays where it is, unless overridden (overrideValues)
		LayerSurface("Layer surface"),
		/// The top is at a given elevation
		FixedElevation("Fixed elevation"),
		/// The top is at a given depth below the model's top
		FixedDepth("Fixed depth"),
		/// The surface layer's velocity and thickness are set
		Surface("Surface layer");

		public final String Description;

		LayerSurfaceType(String description)
		{
			Description = description;
		}
	}

	/// \brief How the model's layers are placed in depth
	public enum ModelSurfaceType
	{
		/// The model's top is at a given elevation; the layers keep their thicknesses
		FixedElevation("Fixed elevation"),
		/// The base's top is at a given depth below the model's top; the layers above share it as they did
		FixedDepth("Fixed depth");

		public final String Description;

		ModelSurfaceType(String description)
		{
			Description = description;
		}
	}

	protected DelayModel delayModel;

	/// Source page: the name the model is saved under, and how its delay is set
	public String modelName = "";
	public DelayType delayType = DelayType.None;
	public String tieTarget = null;

	/// Layer page: the layer whose top is set (1: the second layer), how, and the values
	public LayerSurfaceType layerSurfaceType = LayerSurfaceType.LayerSurface;
	public int layerIndex = 1;
	public double layerDepth = 200.0;
	public double layerElevation = 0.0;
	public boolean overrideValues = false;
	public double overrideElevation = 100.0;
	public double overrideValue = 0.0;
	public double topResistivity = 100.0;
	public double topThickness = 0.0;

	/// Model page: how the layers are placed, the thickness given to layers that have none, the model's top
	/// elevation, the base's depth and the step the layer depths are rounded to (none when 0)
	public ModelSurfaceType modelSurfaceType = ModelSurfaceType.FixedElevation;
	public double thickness = 200.0;
	public double depth = 200.0;
	public double depthStep = 0.0;
	public double elevation = 0.0;

	/// The model's layers (layerRows) and their tops (surfaceRows) as the pages show them
	public Table_Memory layerRows = new Table_Memory();
	public Table_Memory surfaceRows = new Table_Memory();
	/// The vertical time (ms) from the model's top down to the top of each layer
	public double[] data = new double[0];

	public WizardState(DelayModel model) throws Exception
	{
		delayModel = model;
		reset();
		reloadPages();
	}

	public DelayModel getDelayModel()
	{
		return delayModel;
	}

	/// \brief Set the settings back to their starts: the model's own name, its delay kept, its layers as they are
	public void reset()
	{
		// Only these fields are reset; the depths, thicknesses, steps and the layer page's values
		// keep what they hold.
		modelName = delayModel.getName();
		delayType = DelayType.None;
		tieTarget = null;
		layerSurfaceType = LayerSurfaceType.LayerSurface;
		layerIndex = 1;
		overrideValues = false;
		modelSurfaceType = ModelSurfaceType.FixedElevation;
		// The model's top starts at the first row's elevation, or 0 for an empty model.
		elevation = delayModel.getRowCount() > 0 ? delayModel.getRow(0).elevation : 0.0;
	}

	/// \brief Fill the tables the pages show from the model's layers
	public void reloadPages() throws Exception
	{
		// New tables are made on each call, so anything holding the old ones keeps the old values.
		layerRows = new Table_Memory();
		int name = layerRows.column_append("Layer", DataType.Text);
		int type = layerRows.column_append("Type", DataType.Text);
		int velocity = layerRows.column_append("Velocity", DataType.Double);
		int thick = layerRows.column_append("Thickness", DataType.Double);
		int top = layerRows.column_append("Elevation", DataType.Double);

		surfaceRows = new Table_Memory();
		int surface = surfaceRows.column_append("Layer", DataType.Text);
		int surfaceTop = surfaceRows.column_append("Elevation", DataType.Double);
		int surfaceDepth = surfaceRows.column_append("Depth", DataType.Double);

		int count = delayModel.getRowCount();
		layerRows.row_countset(count);
		surfaceRows.row_countset(count);
		for (int i = 0; i < count; i++)
		{
			ModelRow row = delayModel.getRow(i);
			layerRows.putString(i, name, row.name);
			layerRows.putString(i, type, row.type.name());
			layerRows.putDouble(i, velocity, row.velocity);
			layerRows.putDouble(i, thick, row.thickness);
			layerRows.putDouble(i, top, row.elevation);
			surfaceRows.putString(i, surface, row.name);
			surfaceRows.putDouble(i, surfaceTop, row.elevation);
			// Depth is measured from the first row's top: tops 100, 80 and 50 give depths 0, 20
			// and 50.
			surfaceRows.putDouble(i, surfaceDepth, delayModel.getRow(0).elevation - row.elevation);
		}
		data = verticalTimes();
	}

	/// \return the vertical time (ms) from the model's top to the top of each layer
	protected double[] verticalTimes()
	{
		int count = delayModel.getRowCount();
		double[] times = new double[count];
		for (int i = 1; i < count; i++)
		{
			ModelRow above = delayModel.getRow(i - 1);
			// Each top adds the layer above's time in ms. For example, 20 m at 500 m/s adds 40 ms
			// and then 30 m at 1500 m/s adds 20 ms, giving 0, 40, 60; a layer without a positive
			// velocity adds 0.
			times[i] = times[i - 1] + (above.velocity > 0.0 ? 1000.0 * above.thickness / above.velocity : 0.0);
		}
		return times;
	}

	/// \brief Give the settings to the model: first the model page's (layers with no thickness take the default one;
	/// the top or the base placed; depths rounded to the step), then the layer page's for its layer, then the delay
	/// \throws IllegalArgumentException when a layer's top would come above the top of the layer over it
	public void apply() throws Exception
	{
		int count = delayModel.getRowCount();
		if (count > 0)
		{
			double[] thick = new double[count];
			double[] oldThick = new double[count];
			double[] oldTop = new double[count];
			double[] oldVelocity = new double[count];
			for (int i = 0; i < count; i++)
			{
				ModelRow row = delayModel.getRow(i);
				// A non-base layer with no positive thickness takes the default; for example, 0
				// becomes 200 when thickness is 200.
				thick[i] = row.type != ColumnType.Base && row.thickness <= 0.0 ? thickness : row.thickness;
				oldThick[i] = row.thickness;
				oldTop[i] = row.elevation;
				oldVelocity[i] = row.velocity;
			}
			double top = delayModel.getRow(0).elevation;
			// With a fixed elevation only the top moves. Otherwise the top stays and the layers
			// above the last row are scaled to fill depth.
			if (modelSurfaceType == ModelSurfaceType.FixedElevation)
				top = elevation;
			else
				scaleToDepth(thick, count - 1, depth);
			if (depthStep > 0.0)
				roundToStep(thick, count - 1, depthStep);
			try
			{
				// setLayers and applyLayerSetting change only thickness, elevation and velocity,
				// which is why those three are saved above and restored below.
				setLayers(thick, top);

				applyLayerSetting();
			}
			catch (IllegalArgumentException e)
			{
				for (int i = 0; i < count; i++)
				{
					ModelRow row = delayModel.getRow(i);
					row.thickness = oldThick[i];
					row.elevation = oldTop[i];
					row.velocity = oldVelocity[i];
				}
				// The exception is rethrown after restoring, so the delay is left alone and
				// listeners are not told.
				throw e;
			}
		}

		if (delayType == DelayType.ZeroMean)
			delayModel.setDelay(0.0);
		if (delayType == DelayType.TieToAnother)
			delayModel.setDelay(new DelayModel(tieTarget).delay);

		// Listeners are told before the page tables and times are rebuilt from the new rows.
		delayModel.notifyListeners();
		reloadPages();
	}

	/// \brief Share the depth among the layers above the base as they shared their thicknesses (equally when none had any)
	protected static void scaleToDepth(double[] thick, int layers, double depth)
	{
		double sum = 0.0;
		// Here layers excludes the last row. For example, thicknesses 20 and 30 with depth 200
		// give a sum of 50 and become 80 and 120; with a sum of 0, each takes 100.
		for (int i = 0; i < layers; i++)
			sum += thick[i];
		for (int i = 0; i < layers; i++)
			thick[i] = sum > 0.0 ? thick[i] * depth / sum : depth / layers;
	}

	/// \brief Round the depths of the layers' bases to the step, keeping each layer's base at or below its top
	protected static void roundToStep(double[] thick, int layers, double step)
	{
		double depthAbove = 0.0;
		double roundedAbove = 0.0;
		for (int i = 0; i < layers; i++)
		{
			depthAbove += thick[i];
			// Each base depth is rounded from the unrounded running sum, so errors do not add up.
			// It is never placed above the rounded base over it, so no thickness goes negative.
			// For example, 80 and 120 at step 50 give bases 100 and 200 and thicknesses 100 and
			// 100, while 10 and 10 give 0 and 0.
			double rounded = Math.max(roundedAbove, Math.round(depthAbove / step) * step);
			thick[i] = rounded - roundedAbove;
			roundedAbove = rounded;
		}
	}

	/// \brief Set the layers' thicknesses and their tops down from the model's top
	protected void setLayers(double[] thick, double top)
	{
		for (int i = 0; i < thick.length; i++)
		{
			ModelRow row = delayModel.getRow(i);
			row.thickness = thick[i];
			row.elevation = top;
			// The base's thickness does not move the running top, so the base and any row after it
			// share that top. For example, top 100 with thicknesses 20 and 30 gives tops 100, 80
			// and 50.
			if (row.type != ColumnType.Base)
				top -= thick[i];
		}
	}

	/// \brief Set the top of the layer page's layer (or the surface layer) as the page says
	protected void applyLayerSetting()
	{
		int count = delayModel.getRowCount();
		if (layerSurfaceType == LayerSurfaceType.Surface)
		{
			ModelRow surface = delayModel.getRow(0);
			// topResistivity is written as the surface velocity. With topThickness above 0, the
			// second layer's top goes that far below the surface, so 100 and 15 give 85;
			// layerIndex is not used here.
			surface.velocity = topResistivity;
			if (topThickness > 0.0 && count > 1)
				setTop(1, surface.elevation - topThickness);
			return;
		}
		// Layer 0 has no layer above it for setTop, and an index at or past the row count has no
		// layer, so both change nothing.
		if (layerIndex < 1 || layerIndex >= count)
			return;
		if (layerSurfaceType == LayerSurfaceType.FixedElevation)
			setTop(layerIndex, layerElevation);
		if (layerSurfaceType == LayerSurfaceType.FixedDepth)
			setTop(layerIndex, delayModel.getRow(0).elevation - layerDepth);
		if (layerSurfaceType == LayerSurfaceType.LayerSurface && overrideValues)
		{
			setTop(layerIndex, overrideElevation);
			// An override velocity of 0 or less keeps the layer's velocity.
			if (overrideValue > 0.0)
				delayModel.getRow(layerIndex).velocity = overrideValue;
		}
	}

	/// \brief Put the top of layer index at the elevation: the layer above ends there, the layers below keep their
	/// thicknesses
	protected void setTop(int index, double top)
	{
		ModelRow above = delayModel.getRow(index - 1);
		// An equal top is allowed and leaves the layer above 0 thick. The check comes before any
		// change, so a throw leaves the rows as they were on entry to this method.
		if (top > above.elevation)
			throw new IllegalArgumentException("top of " + delayModel.getRow(index).name + " above " + above.name);
		above.thickness = above.elevation - top;
		for (int i = index; i < delayModel.getRowCount(); i++)
		{
			ModelRow row = delayModel.getRow(i);
			// For example, index 2 set to 40 with the layer above at 80: that layer becomes 40
			// thick, layer 2 starts at 40, and each lower row starts where the one above ends.
			row.elevation = top;
			if (row.type != ColumnType.Base)
				top -= row.thickness;
		}
	}

	/// \return a line for the project's log: the model saved and how its delay is set
	public String describeSource()
	{
		// For example, "Delay model M2 from M1, delay TieToAnother M3"; the target is appended
		// only when tied.
		String text = "Delay model " + modelName + " from " + delayModel.getName() + ", delay " + delayType.name();
		if (delayType == DelayType.TieToAnother)
			text += " " + tieTarget;
		return text;
	}

	/// \return a line for the project's log: how the layer page set its layer
	public String describeLayers()
	{
		switch (layerSurfaceType)
		{
			case FixedElevation:
				return "Layer " + layerIndex + " top at elevation " + layerElevation;
			case FixedDepth:
				return "Layer " + layerIndex + " top at depth " + layerDepth;
			case Surface:
				return "Surface layer velocity " + topResistivity + ", thickness " + topThickness;
			default:
				// LayerSurface reports its override only when overrideValues is set; otherwise it
				// reports "Layer tops kept".
				return overrideValues ? "Layer " + layerIndex + " top at elevation " + overrideElevation + ", velocity " + overrideValue
						: "Layer tops kept";
		}
	}

	/// \return a line for the project's log: how the model page placed the layers
	public String describeSettings()
	{
		String text = modelSurfaceType == ModelSurfaceType.FixedElevation ? "Model top at elevation " + elevation
				: "Base at depth " + depth;
		text += ", default thickness " + thickness;
		if (depthStep > 0.0)
			text += ", depth step " + depthStep;
		return text;
	}
}
