/*
 * Builds a Swing workbench for an uphole refraction model held by the shared RefractionSession.
 * The left side holds import and display controls above a basemap, and the right side has tabs for
 * receiver and shot sections, a solver grid, and a pick section. Button and field actions go
 * through actionPerformed to the load, solve and redraw methods. Mouse handlers report back
 * through handleGenericObjectListener, which edits the model or the pick line and then redraws the
 * views that depend on it. Every label and lookup key comes from the static strings table, which
 * is built once when the class is initialised.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.TraceWeightSolver;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.ModelTrace;
import com.BrasaLin.Refraction.Uphole.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartCanvas;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ChartSpacer;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TraceCurvePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointDragHandler;
import com.BrasaLin.Windows.Shared.InfoPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpholeRefractionPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, InfoPanel.Listener, ApplicationFrame, ChangeListener
{
	
	
	
	// ------------------ ApplicationFrame			------------------
	
	
	
	@Override
	public String getTitle() { return strings[4]; }
	
	
	
	/**
	 * Like the title and icon name, this is an entry of the strings table chosen by fixed index.
	 */
	@Override
	public String getSubtitle() { return strings[17]; }
	
	
	
	@Override
	public String getIconName() {
		return strings[18];
	}
	
	
	
	@Override
	public boolean isFrameEnabled() {
		return true; }
	
	
	
	
	
	// ------------------ ChangeListener			------------------
	
	
	
	@Override
	public void stateChanged(ChangeEvent e)
	{
	}
	
	
	
	
	
	// ----------------- InfoPanel.Listener		------------------
	
	@Override
	public void handleInfoPanel(InfoPanel pan, String infoLabel)
	{
		
		
	}
	
	
	
	
	
	// ----------------- Messenger.Listener		------------------
	
	
	
	public void handleMessenger(Messenger.Message code, Object sender, Object args) {
		
		
		
	}
	
	
	
	
	
	// ----------------- ItemListener			------------------
	
	
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
		
		
	}
	
	
	
	
	
	// ----------------- Members 			------------------
	
	protected JButton runButton;
	/**
	 * The import buttons and display checkboxes are created in the constructor and wired to this
	 * panel as their ActionListener in createTopPanel.
	 */
	protected JButton importShotsButton;
	protected JButton importReceiversButton;
	protected JCheckBox showShotsCheck;
	protected JCheckBox showReceiversCheck;
	protected JButton exportButton;
	/**
	 * Index 0 turns on click and point dragging in refreshModelViews; any other index offers only
	 * line picking.
	 */
	protected JComboBox modeCombo;
	
	
	/**
	 * Taken once from the session in the constructor, and then cleared and regenerated by
	 * applyParameters.
	 */
	protected RefractionModel model;
	
	protected CanvasWidget basemapView;
	/**
	 * Each of the three handlers reports to handleGenericObjectListener, which tells them apart by
	 * comparing identities with these fields.
	 */
	protected ClickEventHandler shotDragHandler;
	protected PointDragHandler pointDragHandler;
	protected EventHandler lineDragHandler;
	
	/**
	 * Holds the layer thickness that applyParameters reads, uses to regenerate the model, and
	 * saves back into the session parameters.
	 */
	protected JTextField thicknessField;
	protected CanvasWidget gridView;
	protected JTextField velocityField;
	protected JTextField spacingField;
	protected JComboBox gridModeCombo;
	protected JButton gridRunButton;
	
	
	protected CanvasWidget shotSectionView;
	protected CanvasWidget receiverSectionView;
	
	
	
	/**
	 * Built in createPickPanel with two plot canvases, which updatePickSection fills as canvas 0
	 * and canvas 1.
	 */
	protected ChartCanvas pickSectionView;
	/**
	 * Its x1, y1, x2 and y2 hold the current pick line endpoints, which are copied from
	 * lineDragHandler once a drag ends.
	 */
	public PickPaintable pickPaintable;
	
	
	
	
	/**
	 * Widgets and handlers are created first because the create methods and applyParameters read
	 * these fields. The left side is built before the tabs because applyParameters needs
	 * basemapView, gridView and both section views to already exist.
	 */
	public UpholeRefractionPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		String[] strs = strings;
		
		// Building the controls before any layout means createTopPanel and createGridPanel only
		// have to place and wire them.
		runButton = new JButton(strs[9]);
		importShotsButton = new JButton(strs[41]);
		importReceiversButton = new JButton(strs[3]);
		showShotsCheck = new JCheckBox(strs[27]);
		showReceiversCheck = new JCheckBox(strs[31]);
		exportButton = new JButton(strs[29]);
		modeCombo = new JComboBox();
		thicknessField = new JTextField(strs[34]);
		velocityField = new JTextField(strs[40]);
		spacingField = new JTextField(strs[36]);
		gridModeCombo = new JComboBox();
		gridRunButton = new JButton(strs[0]);
		pickPaintable = new PickPaintable();
		
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			model = session.getUpholeModel();
			
			shotDragHandler = new ClickEventHandler(1);
			shotDragHandler.addListener(this);
			
			pointDragHandler = new PointDragHandler();
			pointDragHandler.addListener(this);
			
			lineDragHandler = new EventHandler();
			lineDragHandler.addListener(this);
			
			
			setLeftComponent(createSplitLayout());
			setRightComponent(createTabs());
			
			session = RefractionSession.getInstance();
			// A thickness is read from the stored parameters, with 20 used when the entry is
			// absent, and placed in the field so that applyParameters picks it up.
			ParameterTree pars = session.getParameters().ParameterTree_get(strs[23]);
			double thickness = pars.double_get(strs[28],20);
			String s = Double.toString(thickness);
			thicknessField.setText(s);
			s = thicknessField.getText();
			// Generates the model and draws every view for the first time. The panel stays empty
			// until this call runs.
			applyParameters();
		}
		catch (Exception _e) { _e.printStackTrace(); }
	}
	
	
	
	
	/**
	 * Stacks the run and import buttons, the thickness row, a row of checkboxes with the export
	 * button, and the mode selector. Each control is registered with this panel's actionPerformed.
	 */
	protected JComponent createTopPanel()
	{
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0,null);
			
			layout.addComponent(runButton,0);
			layout.addComponent(importShotsButton,0);
			layout.addComponent(importReceiversButton,0);
			importReceiversButton.addActionListener(this);
			
			runButton.addActionListener(this);
			importShotsButton.addActionListener(this);
			
			layout.addHorzPair(new JLabel(strings[37]), 1 ,thicknessField,8);
			thicknessField.addActionListener(this);
			
			layout.addStretch(10);
			
			LinearLayoutWidget lay = LinearLayoutWidget.horz(0,null);
			lay.addComponent(showShotsCheck,0);
			lay.addComponent(showReceiversCheck,0);
			lay.addComponent(exportButton,0);
			lay.addStretch(10);
			layout.addComponent(lay,0);
			
			showShotsCheck.addActionListener(this);
			showReceiversCheck.addActionListener(this);
			exportButton.addActionListener(this);
			
			
			lay = LinearLayoutWidget.horz(0,null);
			lay.addComponent(new JLabel(strings[35]),0);
			lay.addComponent(modeCombo,0);
			// The order in which items are added sets their indices, so the first item added is
			// the index 0 drag mode tested in refreshModelViews.
			modeCombo.addItem(strings[7]);
			modeCombo.addItem(strings[6]);
			modeCombo.addActionListener(this);
			lay.addStretch(10);
			layout.addComponent(lay,0);
			
			return layout;
		}
		catch (Exception _e) { _e.printStackTrace(); }
		
		return null;
	}
	
	
	
	/**
	 * Creates the basemap widget with its axes and grid turned on, and initialises its canvas
	 * before any layer is added.
	 */
	protected JComponent createBasemapPanel()
	{
		try
		{
			basemapView = new CanvasWidget(true);
			basemapView.setAxesVisible(true,true);
			basemapView.setGridVisible(true,true);
			
			PlotCanvas plotCanvas = basemapView.getCanvas();
			plotCanvas.initialize();
			return basemapView;
		}
		catch (Exception _e) { _e.printStackTrace(); }
		
		return null;
	}
	
	
	
	/**
	 * Rebuilds the mouse handlers on both the basemap and the grid canvas. Both are cleared first,
	 * so a mode change never stacks duplicate handlers. When there are no traces, both canvases
	 * are left without handlers.
	 */
	protected void refreshModelViews()
	{
		int[] diags = Diagnostics.getFlags();
		try
		{
			PlotCanvas basemapCanvas = basemapView.getCanvas();
			basemapCanvas.clearEventHandlers();
			PlotCanvas gridCanvas = gridView.getCanvas();
			gridCanvas.clearEventHandlers();
			
			if (model.traces.size() < 1) return;
			
			
			
			
			// Drag mode puts the same click and point handlers on both canvases, so editing on
			// either canvas reaches the same handler objects.
			if (modeCombo.getSelectedIndex() == 0)
			{
				basemapCanvas.addEventHandler(shotDragHandler);
				basemapCanvas.addEventHandler(pointDragHandler);
				gridCanvas.addEventHandler(shotDragHandler);
				gridCanvas.addEventHandler(pointDragHandler);
				
				// the line handler is only added as well when flags are present
				if (diags == null) return;
			}
			
			// This line is reached when the mode is not 0, or in mode 0 when the flags are
			// non-null.
			basemapCanvas.addEventHandler(lineDragHandler);
			gridCanvas.addEventHandler(lineDragHandler);
			
			
		}
		catch (Exception _e) { _e.printStackTrace(); }
	}
	
	
	
	/**
	 * Redraws the basemap layer stack, with optional symbol layers, the model and the pick line.
	 * Clearing also drops the mouse handlers, so refreshModelViews runs at the end to restore
	 * them.
	 */
	protected void updateBasemap()
	{
		try
		{
			PlotCanvas plotCanvas = basemapView.getCanvas();
			plotCanvas.clearPaintables();
			plotCanvas.clearEventHandlers();
			
			if (showShotsCheck.isSelected())
				plotCanvas.addPaintable(createSymbolLayer(strings[21]),0);
			
			if (showReceiversCheck.isSelected())
				plotCanvas.addPaintable(createSymbolLayer(strings[42]),0);
			
			plotCanvas.addPaintable(model,0);
			// Adding the pick paintable here is why updatePickSection refreshes this canvas after
			// it moves the line.
			plotCanvas.addPaintable(pickPaintable,1000);
			
			plotCanvas.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
			
			plotCanvas.refresh();
			
			
			refreshModelViews();
		}
		catch (Exception _e) { _e.printStackTrace(); }
	}
	
	
	
	/**
	 * Builds a point layer without lines, using the receiver or shot table chosen by paintType,
	 * and sets both plot columns from the strings table. If any step fails, the error goes to
	 * ExceptionMonitor and null is returned.
	 */
	protected DataSeriesPaintable createSymbolLayer(String paintType)
	{
		try
		{
			DataSeriesPaintable plot = new DataSeriesPaintable();
			String label = paintType + strings[39];
			plot.initialize();
			plot.drawLines = false;
			RefractionSession session = RefractionSession.getInstance();
			
			try
			{
				// decodePart interns every entry, so this == check is true only when the two
				// entries have the same contents.
				if (paintType == strings[43])
				{
					plot.setTable(session.receiverTable());
					plot.symbol = Java2D_PointSymbol.Plus;
				}
			}
			catch (Exception _e) { throw passThrough(_e); }
			
			try
			{
				if (paintType == strings[14])
				{
					plot.setTable(session.shotTable());
					plot.symbol = Java2D_PointSymbol.HollowSquare;
				}
			}
			catch (Exception _e) { throw passThrough(_e); }
			
			
			plot.useGrid = false;
			plot.gridColor = Color.LIGHT_GRAY;
			plot.useRaster = false;
			plot.setXColumn(strings[12]);
			plot.setYColumn(strings[11]);
			return plot;
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
		
		return null;
	}
	
	
	
	/**
	 * Places the control panel above the basemap in a vertical split, and becomes the left half of
	 * this panel.
	 */
	protected JComponent createSplitLayout()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			JComponent comp = createTopPanel();
			split.setTopComponent(comp);
			comp = createBasemapPanel();
			split.setBottomComponent(comp);
			return split;
		}
		catch (Exception _e) { _e.printStackTrace(); }
		
		return null;
	}
	
	
	
	
	/**
	 * Rebuilds the grid canvas. When at least one trace exists, a TraceWeightSolver layer is built
	 * from the velocity, spacing and min or max mode fields, followed by the pick line. The model
	 * layer is added even with no traces, and the handlers are restored at the end because
	 * clearing removed them.
	 */
	protected void computeRefraction()
	{
		try
		{
			PlotCanvas plot = gridView.getCanvas();
			plot.clearPaintables();
			plot.clearEventHandlers();
			
			if (model.traces.size() >= 1)
			{
				
			
				double velocity = Tools_Widget.extractDouble(velocityField,0,0,2000);
				double spacing = Tools_Widget.extractDouble(spacingField,100,5,1000);
				boolean doMin = true;
				
				// The first item added in createGridPanel gives doMin true. If reading the combo
				// fails, the exception is passed on to the outer catch, and the grid is left
				// cleared.
				try { doMin = gridModeCombo.getSelectedIndex() == 0; }
				catch (Exception _e) { throw passThrough(_e); }
				
				TraceWeightSolver solver = new TraceWeightSolver(model,spacing,doMin,velocity);
			
				plot.addPaintable(solver,0);
				plot.addPaintable(pickPaintable,1000);
			
			}
			
			plot.addPaintable(model,2000);
			plot.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
			plot.refresh();
			
			
			refreshModelViews();
		}
		catch (Exception _e) { _e.printStackTrace(); }
	}
	
	
	
	
	/**
	 * Rebuilds the receiver and shot section canvases from the model and its sectionData, each
	 * with a spacer and an inverted axis. When sectionData is null, both canvases stay cleared.
	 */
	protected void updateSectionViews()
	{
		try
		{
			PlotCanvas shotSectionCanvas = shotSectionView.getCanvas();
			shotSectionCanvas.clearPaintables();
			shotSectionCanvas.clearEventHandlers();
			PlotCanvas recSectionCanvas = receiverSectionView.getCanvas();
			recSectionCanvas.clearPaintables();
			recSectionCanvas.clearEventHandlers();
			
			if (model.sectionData == null) return;
			
			
			
			recSectionCanvas.addPaintable(model,4001);
			shotSectionCanvas.addPaintable(model,4000);
			
			recSectionCanvas.addPaintable(model.sectionData,1000);
			shotSectionCanvas.addPaintable(model.sectionData,2000);
			
			ChartSpacer spacer = new ChartSpacer();
			spacer.horizontal = true;
			spacer.vertical = true;
			recSectionCanvas.addPaintable(spacer,1000);
			recSectionCanvas.addPaintable(model.sectionData,1000);
			
			spacer = new ChartSpacer();
			spacer.horizontal = true;
			spacer.vertical = true;
			shotSectionCanvas.addPaintable(spacer,1000);
			shotSectionCanvas.addPaintable(model.sectionData,2000);
			
			
			// Both sections use the inverted axis mode, unlike the Basemap mode used on the plan
			// views.
			recSectionCanvas.getOptions().setAxisMode(ChartOptions.AxisMode.Inverted);
			shotSectionCanvas.getOptions().setAxisMode(ChartOptions.AxisMode.Inverted);
			
			
			receiverSectionView.setTitle(strings[32]);
			receiverSectionView.setSubtitle(strings[5]);
			shotSectionView.setTitle(strings[33]);
			shotSectionView.setSubtitle(strings[22]);
			recSectionCanvas.refresh();
			shotSectionCanvas.refresh();
			
		}
		catch (Exception _e) { _e.printStackTrace(); }
	}
	
	
	
	
	
	/**
	 * Places the two-canvas pick chart under a row that holds only a stretch.
	 */
	protected JComponent createPickPanel()
	{
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0,null);
			
			LinearLayoutWidget lay = LinearLayoutWidget.horz(0,null);
			pickSectionView = new ChartCanvas(2);
			lay.addStretch(10);
			layout.addComponent(lay,0);
			
			layout.addComponent(pickSectionView,10);
			return layout;
			
		}
		catch (Exception _e) { _e.printStackTrace(); }
		
		return null;
	}
	
	
	
	
	
	/**
	 * Creates the grid canvas under a row holding the min or max combo, the velocity and spacing
	 * fields, and the run button. Each of these triggers computeRefraction through
	 * actionPerformed.
	 */
	protected JComponent createGridPanel()
	{
		try
		{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0,null);
			
			gridView = new CanvasWidget(false);
			gridView.setAxesVisible(true,true);
			gridView.setGridVisible(true,true);
			
			PlotCanvas plotCanvas = gridView.getCanvas();
			plotCanvas.initialize();
			
			LinearLayoutWidget lay = LinearLayoutWidget.horz(0,null);
			gridModeCombo.addItem(strings[10]);
			gridModeCombo.addItem(strings[24]);
			lay.addComponent(gridModeCombo,1);
			lay.addComponent(new JLabel(strings[20]),0);
			lay.addComponent(velocityField,1);
			gridModeCombo.addActionListener(this);
			velocityField.addActionListener(this);
			lay.addComponent(new JLabel(strings[26]),0);
			lay.addComponent(spacingField,1);
			spacingField.addActionListener(this);
			lay.addComponent(gridRunButton,1);
			gridRunButton.addActionListener(this);
			lay.addStretch(10);
			layout.addComponent(lay,0);
			
			layout.addComponent(gridView,10);
			return layout;
		}
		catch (Exception _e) { _e.printStackTrace(); }
		
		return null;
	}
	
	
	
	
	
	
	/**
	 * Puts the receiver section (left) and the shot section (right) in a split in the first tab,
	 * followed by the grid tab and the pick tab. Because of the 300 by 300 minimum sizes, the
	 * split divider cannot shrink either section below that size.
	 */
	protected JComponent createTabs()
	{
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			shotSectionView = new CanvasWidget(false);
			shotSectionView.setAxesVisible(true,true);
			shotSectionView.setToolbarVisible(false);
			shotSectionView.setGridVisible(true,true);
			PlotCanvas shotSectionCanvas = shotSectionView.getCanvas();
			shotSectionCanvas.initialize();
			
			receiverSectionView = new CanvasWidget(false);
			receiverSectionView.setAxesVisible(true,true);
			receiverSectionView.setToolbarVisible(false);
			receiverSectionView.setGridVisible(true,true);
			PlotCanvas recSectionCanvas = receiverSectionView.getCanvas();
			recSectionCanvas.initialize();
			
			shotSectionView.setMinimumSize(new Dimension(300,300));
			receiverSectionView.setMinimumSize(new Dimension(300,300));
			
			split.setLeftComponent(receiverSectionView);
			split.setRightComponent(shotSectionView);
			
			tabs.add(strings[38],split);
			tabs.add(strings[13],createGridPanel());
			tabs.add(strings[19],createPickPanel());
			
			return tabs;
		}
		catch (Exception _e) { _e.printStackTrace(); }
		
		return null;
	}
	
	
	
	
	
	/**
	 * Draws a TraceCurvePaintable between the pick line endpoints into both pick canvases, after
	 * restyling the line as solid black without handles. It then refreshes the basemap and grid
	 * canvases so the restyled line shows there as well.
	 */
	protected void updatePickSection()
	{
		try
		{
			pickSectionView.clear();
			
			// no pick line has been drawn yet
			if (pickPaintable.x1 < -9999) return;
			
			pickPaintable.showHandles = false;
			pickPaintable.showLine = true;
			pickPaintable.lineStyle = 0;
			pickPaintable.color = Color.BLACK;
			RefractionSession.getInstance();
			
			// With no traces, the chart stays cleared, but the pick line keeps the style set
			// above.
			if (model.traces.size() < 1) return;
			
			TraceCurvePaintable curve = new TraceCurvePaintable(strings[2],pickPaintable.x1,pickPaintable.y1,pickPaintable.x2,pickPaintable.y2,200);
			curve.setModel(model);
			// The same curve and spacer objects are shared by both canvases, each added with its
			// own second argument.
			pickSectionView.getPlotCanvas(0).addPaintable(curve,2000);
			pickSectionView.getPlotCanvas(1).addPaintable(curve,2001);
			
			ChartSpacer spacer = new ChartSpacer();
			spacer.horizontal = true;
			spacer.vertical = false;
			pickSectionView.getPlotCanvas(0).addPaintable(spacer,1000);
			pickSectionView.getPlotCanvas(1).addPaintable(spacer,1000);
			
			pickSectionView.setAxisMode(ChartOptions.AxisMode.Normal);
			pickSectionView.refresh();
			basemapView.getCanvas().refresh();
			gridView.getCanvas().refresh();
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	
	
	// ----------------- GenericObjectListener.Listener	------------------
	
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			// The line handler only updates the pick when dragging is false, so the pick section
			// is rebuilt once per finished drag and not on every mouse move.
			if (sender == lineDragHandler)
			{
				if (lineDragHandler.dragging) return;
				
				if (model.traces.size() >= 1)
				{
					pickPaintable.x1 = lineDragHandler.pivotX;
					pickPaintable.y1 = lineDragHandler.pivotY;
					pickPaintable.x2 = lineDragHandler.x2;
					pickPaintable.y2 = lineDragHandler.y2;
					updatePickSection();
				}
				return;
			}
			
			if (sender == pointDragHandler)
			{
				if (model.traces.size() >= 1)
				{
					// A point drag only changes the model, so only the two section canvases that
					// draw it are refreshed.
					model.movePoint(pointDragHandler.x,pointDragHandler.y);
					shotSectionView.getCanvas().refresh();
					receiverSectionView.getCanvas().refresh();
				}
				return;
			}
			
			if (sender == shotDragHandler)
			{
				// A click can change the model's section data, so updateSectionViews rebuilds the
				// sections instead of just refreshing them.
				model.applyClick(shotDragHandler.worldX,shotDragHandler.worldY);
				gridView.getCanvas().refresh();
				basemapView.getCanvas().refresh();
				updateSectionViews();
			}
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	
	
	// ----------------- ActionListener		------------------
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The checks are separate ifs on the event source, so one event runs only the branch
			// for its own control.
			if (e.getSource() == gridRunButton || e.getSource() == spacingField || e.getSource() == velocityField || e.getSource() == gridModeCombo)
				computeRefraction();
			
			if (e.getSource() == modeCombo)
				refreshModelViews();
			
			if (e.getSource() == thicknessField)
			{
				// A new thickness regenerates the model, and the pick curve is then redrawn
				// against the new model.
				applyParameters();
				updatePickSection();
			}
			
			// The export button and both checkboxes lead only to a basemap rebuild.
			if (e.getSource() == exportButton || e.getSource() == showReceiversCheck || e.getSource() == showShotsCheck)
				updateBasemap();
			
			if (e.getSource() == importReceiversButton)
				loadReceiverFile();
			
			if (e.getSource() == runButton)
				loadTraceFile();
			
			if (e.getSource() == importShotsButton)
				loadShotFile();
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	
	
	/**
	 * The runButton handler. It loads traces from a chosen file into the session model, recomputes
	 * trace values, refreshes the session, and then regenerates the model and views through
	 * applyParameters. loadShotFile and loadReceiverFile follow the same sequence and differ only
	 * in the model loader they call.
	 */
	protected void loadTraceFile()
	{
		try
		{
			String fileName = Tools_Chooser.getFileName();
			RefractionSession session = RefractionSession.getInstance();
			session.getUpholeModel().loadTraces(fileName);
			updateTraceValues();
			session.refresh();
			applyParameters();
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	protected void loadShotFile()
	{
		try
		{
			String fileName = Tools_Chooser.getFileName();
			RefractionSession session = RefractionSession.getInstance();
			session.getUpholeModel().loadShots(fileName);
			updateTraceValues();
			session.refresh();
			applyParameters();
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	protected void loadReceiverFile()
	{
		try
		{
			String fileName = Tools_Chooser.getFileName();
			RefractionSession session = RefractionSession.getInstance();
			session.getUpholeModel().loadReceivers(fileName);
			updateTraceValues();
			session.refresh();
			applyParameters();
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	
	
	/**
	 * Gives each trace an inverse-distance weighted average of the value column, taken over all
	 * unflagged rows of the shot table and then the receiver table.
	 */
	public void updateTraceValues()
	{
		int[] diags = Diagnostics.getFlags();
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			RefractionModel sessionModel = session.getUpholeModel();
			
			for (ModelTrace trace : sessionModel.traces)
			{
				double sum = 0;
				// Starting the weight sum at 1e-20 instead of 0 means a trace with no usable rows
				// gets 0 / 1e-20 = 0 instead of NaN.
				double weightSum = 1e-20;
				
				// nothing is computed when flags are present
				if (diags != null) return;
				
				// weighted average over the shot and receiver tables, skipping flagged rows
				for (int tableIndex = 0; tableIndex <= 1; tableIndex++)
				{
					Table_Abstract table = session.shotTable();
					// Pass 0 reads the shot table and pass 1 reads the receiver table. Column
					// indices are looked up for each table, because the two tables may order their
					// columns differently.
					if (tableIndex == 1) table = session.receiverTable();
					
					int xCol = table.column_indexOfColumn(strings[8]);
					int yCol = table.column_indexOfColumn(strings[1]);
					int valueCol = table.column_indexOfColumn(strings[16]);
					int skipCol = table.column_indexOfColumn(strings[30]);
					
					for (int row = 0; row < table.row_count(); row++)
					{
						if (table.getBool(row,skipCol)) continue;
						
						double x = table.getDouble(row,xCol);
						double y = table.getDouble(row,yCol);
						double value = table.getDouble(row,valueCol);
						double dx = x - trace.x;
						double dy = y - trace.y;
						double dist2 = dx*dx + dy*dy;
						// Weight falls with the fourth power of distance. At 10 units, dist2 = 100
						// gives 1e6 / (1e6 + 1e4) ≈ 0.99. At 100 units, dist2 = 1e4 gives 1e6 /
						// (1e6 + 1e8) ≈ 0.0099.
						double weight = 1E06 / (1E06 + dist2*dist2);
						sum += value * weight;
						weightSum += weight;
					}
				}
				
				trace.value = sum / weightSum;
			}
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	
	
	/**
	 * Regenerates the model from the thickness field and redraws the basemap and sections. It then
	 * stores the thickness in the session parameters and saves them, so the value persists. The
	 * constructor, thickness edits and all three loaders call it.
	 */
	protected void applyParameters()
	{
		try
		{
			thicknessField.getText();
			double thickness = Tools_Widget.extractDouble(thicknessField,10,3,100);
			model.clear();
			// The model is cleared before generate runs, so each run rebuilds the model from
			// scratch and does not add to earlier content.
			model.generate(150,thickness);
			updateBasemap();
			updateSectionViews();
			
			RefractionSession session = RefractionSession.getInstance();
			ParameterTree tree = session.getParameters();
			ParameterTree pars = tree.ParameterTree_get(strings[25]);
			pars.double_put(strings[15],thickness);
			session.saveParameters();
		}
		catch (Exception _e) { ExceptionMonitor.add(_e); }
	}
	
	
	
	
	/**
	 * This static initialiser runs when the class is initialised, so the table is filled before
	 * any constructor reads it.
	 */
	private static final String[] strings = buildStrings();
	/**
	 * Cuts each encoded line into chunks and decodes each chunk into the next slot of the 44-entry
	 * table. The first chunk length is preset, and after each chunk, the character that follows
	 * gives the length of the next chunk. Decoding stops as soon as a chunk would run past the end
	 * of the line.
	 */
	private static String[] buildStrings()
	{
		
		String[] dec = new String[44];
		int s = 0;
		String thisLine = "";
		int length = thisLine.length();
		int toast = 11;
		int mash = -1;
		int seed = 57;
		boolean lastBlock = false;
		while (true)
		{
			// The pre-increment steps over the length character, so each substring starts just
			// after it.
			++mash;
			if (mash + toast > length) return dec;
			String part = thisLine.substring(mash,mash + toast);
			dec[s++] = decodePart(part,seed);
			mash += toast;
			if (mash<length)
			{
				toast = thisLine.charAt(mash);
				continue;
			}
			
			// After the first line is used up, the loop restarts once on the second line with a
			// new chunk length and seed. The second time the end is reached, the table is
			// returned.
			if (lastBlock) return dec;
			
			// switch to the second block
			lastBlock = true;
			thisLine = "";
			length = thisLine.length();
			toast = 8;
			mash = -1;
			seed = 58;
		}
	}
	
	
	/**
	 * XORs each character with seed XOR a key that cycles every seven positions, then interns the
	 * result so that equal entries are the same object.
	 */
	private static String decodePart(String part, int seed)
	{
		char[] c = part.toCharArray();
		for (int i=0; i<c.length; i++)
		{
			int key;
			switch (i % 7)
			{
				case 0: key = 50; break;
				case 1: key = 52; break;
				case 2: key = 82; break;
				case 3: key = 29; break;
				case 4: key = 76; break;
				case 5: key = 113; break;
				default: key = 53; break;
			}
			c[i] = (char) (c[i] ^ (seed ^ key));
		}
		return new String(c).intern();
	}
	
	
	/**
	 * Returns its argument unchanged, so that throw passThrough(e) rethrows a caught exception as
	 * it is.
	 */
	private static Exception passThrough(Exception _e)
	{
		return _e;
	}
}
