/*
 * Panel of tabbed display settings for the picks. The widgets are filled from the session's
 * parameter tree at construction and are also wired into a shot image exporter, which draws the
 * images with them. Every widget change reaches handleGenericObjectListener, which hands a plane
 * change to the grouping and sorting widgets before telling this window's listeners. Save stores
 * only the pick options; Reset restores the defaults of grouping, sorting and trace options.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/// \brief The picks menu's display settings: the pick plane, the pick options, the grouping and the sorting of the
/// gathers, the trace display options and the pick symbols, in tabs, loaded from the project's settings, and the
/// export of an image of every shot gather drawn with them (with its axes and processing sequence). A change of
/// plane is handed to the grouping and sorting widgets; every change is told to the window's listeners.
public class DisplaySettingsWindow extends JPanel implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Assigned in the constructor because it is given this window; handleGenericObjectListener
	 * treats it as the plane source.
	 */
	protected final PickPlaneComboBox planeCombo;
	protected final PickOptionsWidget pickOptions = new PickOptionsWidget("Picks");
	protected final EnsembleGroupingWidget groupingWidget = new EnsembleGroupingWidget();
	protected final EnsembleSortingWidget sortingWidget = new EnsembleSortingWidget();
	protected final EnsembleOptionsWidget ensembleOptions = new EnsembleOptionsWidget(null);
	protected final PickSymbolTable symbolTable = new PickSymbolTable();
	protected final LabeledValueWidget xAxisWidget = new LabeledValueWidget("Traces", "");
	protected final LabeledValueWidget yAxisWidget = new LabeledValueWidget("Time", "ms");
	protected final SequencePanel sequencePanel = new SequencePanel("Processing", EnsembleWorker_Sequence.SequenceType.Interactive);
	/**
	 * Has no settings of its own; the constructor points its fields at the widgets of this window.
	 */
	protected final ShotImageExporter imageExporter = new ShotImageExporter();
	protected final JButton saveButton = new JButton("Save"), resetButton = new JButton("Reset");
	protected final GenericObjectListener listener = new GenericObjectListener();

	public GenericObjectListener getListener()	{ return listener; }

	public DisplaySettingsWindow()
	{
		super(new BorderLayout());
		// Created before the try block so the final field is set even if building the layout
		// fails.
		planeCombo = new PickPlaneComboBox(this, true);
		try
		{
			JPanel planePanel = new JPanel(new BorderLayout());
			planePanel.add(planeCombo, BorderLayout.NORTH);
			planePanel.add(pickOptions, BorderLayout.CENTER);

			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Plane", planePanel);
			tabs.addTab("Grouping", groupingWidget);
			tabs.addTab("Sorting", sortingWidget);
			tabs.addTab("Traces", ensembleOptions);
			tabs.addTab("Symbols", symbolTable);
			JPanel imagePanel = new JPanel(new BorderLayout());
			JPanel axes = new JPanel(new BorderLayout());
			axes.add(xAxisWidget, BorderLayout.NORTH);
			axes.add(yAxisWidget, BorderLayout.SOUTH);
			imagePanel.add(axes, BorderLayout.NORTH);
			imagePanel.add(sequencePanel, BorderLayout.CENTER);
			imagePanel.add(imageExporter, BorderLayout.SOUTH);
			tabs.addTab("Shot images", imagePanel);
			add(tabs, BorderLayout.CENTER);

			JPanel buttons = new JPanel();
			buttons.add(saveButton);
			buttons.add(resetButton);
			add(buttons, BorderLayout.SOUTH);
			saveButton.addActionListener(this);
			resetButton.addActionListener(this);

			// Each widget's change comes back to handleGenericObjectListener and is passed on to
			// this window's listeners.
			pickOptions.getListener().addListener(this);
			groupingWidget.getListener().addListener(this);
			sortingWidget.getListener().addListener(this);
			ensembleOptions.getChangeListener().addListener(this);
			symbolTable.getListener().addListener(this);

			// the shot images are drawn with the settings of this window
			imageExporter.xAxisSpec = xAxisWidget;
			imageExporter.yAxisSpec = yAxisWidget;
			imageExporter.sequenceWorker = sequencePanel.getWorker();
			imageExporter.headerUpdater = new HeaderUpdater();
			imageExporter.ensembleProcessor = pickOptions;
			imageExporter.plotRenderer = ensembleOptions;
			imageExporter.shotProcessor = symbolTable;
			imageExporter.pickPlotSource = groupingWidget;
			imageExporter.spacingOptions = sortingWidget;
			imageExporter.pickPlaneSource = planeCombo;
			// Called only after every exporter field above is assigned.
			imageExporter.registerListeners();

			// Loads the saved settings first, then gives grouping and sorting the combo's plane,
			// then updates the exporter's status.
			loadSettings(RefractionSession.getInstance().getParameters());
			setPickPlane(planeCombo.getSelectedPlane());
			imageExporter.updateStatus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Show the settings kept in the tree
	public void loadSettings(ParameterTree tree)
	{
		// Loads pick options, grouping, sorting and trace options; the plane and the symbol table
		// are not read from the tree.
		pickOptions.loadSettings(tree);
		groupingWidget.loadParameters(tree);
		sortingWidget.loadParameters(tree);
		ensembleOptions.loadSettings(tree);
	}

	/// \brief Hand the plane to the widgets that choose header fields by plane
	protected void setPickPlane(PickPlaneEnum plane)
	{
		groupingWidget.setPickPlane(plane);
		sortingWidget.setPickPlane(plane);
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// The plane goes to grouping and sorting before the broadcast, so listeners see them
			// already switched. The incoming data is ignored, and the source is passed on as the
			// data.
			if (source == planeCombo)
				setPickPlane(planeCombo.getSelectedPlane());
			listener.broadcast(this, source);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief Save keeps the pick options in the project's settings; Reset sets the grouping, sorting and trace options back to their defaults
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The two checks are independent; a click matches at most one button.
			if (e.getSource() == saveButton)
				pickOptions.saveSettings();
			if (e.getSource() == resetButton)
			{
				groupingWidget.resetSettings();
				sortingWidget.resetSettings();
				ensembleOptions.resetSettings();
				// A single broadcast with null data follows the reset of all three widgets.
				listener.broadcast(this, null);
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
