/*
 * Builds a modal Swing dialog in which a click on a basemap picks a location, gathers the traces
 * for that location, runs them through an interactive processing sequence, and shows the result
 * beside a model inspector plot. A pointer click reaches updatePick, which fills binEnsemble (by
 * 2D or 3D binning, or from sparse CMP gathers) and adds a model at the snapped point. runSequence
 * then passes the data to the sequence worker, applies velocity shifts and redraws. Pick, key,
 * range-control and worker events all arrive in handleGenericObjectListener, which tells them
 * apart by comparing the source to each field. The RefractionSession singleton supplies the model,
 * tables, gathers and database that most methods share, and most methods hand any exception to
 * ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CmpGeometry;
import com.BrasaLin.Refraction.RefractionMarkers;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliConfig;
import com.BrasaLin.Refraction.GLI.ModelPaintable;
import com.BrasaLin.Refraction.GLI.RefractionModel;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.ChartOptions.AxisMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.ChartSpacer;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;
import com.BrasaLin.Windows.Shared.TabbedPanelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Dialog for picking model values on a basemap and inspecting
 * the binned traces and the model at the picked location.
 */
public class GliDialog extends JDialog
	implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, 
		       ItemListener
{
	/**
	 * showDialog sets this back to false each time the dialog is shown.
	 */
	public boolean suppressUpdates = false;

	protected CanvasWidget sectionView;
	protected ChoiceGroupWidget toolbar;
	/**
	 * refreshStringList fills this model from the session. handleGenericObjectListener ignores
	 * events whose source is this model.
	 */
	protected ComboStringListWrapper stringListModel = new ComboStringListWrapper();
	
	// labels
	protected JLabel titleLabel = new JLabel(strings[48]);
	protected JLabel messageLabel = new JLabel("");
	protected JLabel distanceLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel depthLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel velocityLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel statusLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel valueLabel = new JLabel("", JLabel.RIGHT);
	
	// other widgets
	protected JTextField xField = new JTextField("");
	protected JTextField yField = new JTextField(strings[12]);
	protected JTextField zField = new JTextField(strings[15]);
	protected JTextField nameField = new JTextField("");
	protected JTextField frequencyField = new JTextField(strings[43]);
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton resetButton;
	protected JCheckBox sparseCheckBox;
	protected JComboBox<String> offsetComboBox = new JComboBox<String>();
	protected EventHandler rotationWidget = new EventHandler();
	protected PickEventHandler pickHandler = new PickEventHandler();
	protected ClickEventHandler pointerHandler;
	protected KeyEventHandler keyHandler;
	protected LabeledValueWidget sourceControl;
	protected LabeledValueWidget xRangeControl;
	protected LabeledValueWidget yRangeControl;
	protected SliderWidget velocitySlider;
	/**
	 * Shows resultEnsemble. Its display options come from ensemblePanel, so ensemblePanel must
	 * exist before createSourcePanel runs.
	 */
	protected EnsembleGraph traceDisplay;
	protected EnsembleOptionsWidget ensemblePanel;
	protected SequencePanel sequenceEditor;
	protected EnsembleWorker_Sequence sequenceWorker;
	/**
	 * This is the basemap canvas. Clicks on it reach pointerHandler, which leads to updatePick.
	 */
	protected CanvasWidget mainView = new CanvasWidget(false);
	protected CanvasWidget inspectorView = new CanvasWidget(false);
	protected DataSeriesPaintable sourceMarker = null;
	protected DataSeriesPaintable receiverMarker = null;
	
	// members
	protected double pickX, pickY; // location picked by user
	/**
	 * Holds the inverse-distance weighted value at the last snapped pick. updatePick passes it to
	 * addModelAt.
	 */
	protected double interpolatedValue;
	protected Ensemble binEnsemble = new Ensemble(); // binned ensemble at the pick
	protected Ensemble workEnsemble = new Ensemble(); // ensemble used by sequence worker
	/**
	 * runSequence sets this to null when binEnsemble is null. applyShifts and redrawTraces both
	 * accept that case.
	 */
	protected Ensemble resultEnsemble = new Ensemble(); // ensemble result from sequence worker
	
	/**
	 * redrawInspector(true, ...) fills this from pickHandler and draws it only when it has data.
	 */
	protected ModelPaintable currentModel = new ModelPaintable();
	/**
	 * Holds the last active model seen by redrawInspector. It is compared by reference, so a new
	 * active model created by addModelAt causes a reload.
	 */
	protected ModelPaintable previousModel = null;
	/**
	 * Cleared on every pick-handler event and set when the pick depth changes. The flag is copied
	 * into the models before they are drawn.
	 */
	protected boolean modelModified;
	
	protected boolean initialized = false;
	/**
	 * The static block at the end of the class fills this array. Java runs that block when the
	 * class initializes, so it is done before field initializers such as titleLabel read from it.
	 */
	private static final String[] strings;
	
	/**
	 * Construct an empty dialog.
	 */
	public GliDialog()
	{
		// If any step fails, the exception is logged and the dialog stays in whatever state it had
		// reached.
		try
		{
			getContentPane().setLayout(new BorderLayout());
			currentModel.drawBorder = false;
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			// The left panel is built first for two reasons. It creates ensemblePanel, which
			// createSourcePanel hands to traceDisplay, and through createOptionsPanel it creates
			// sparseCheckBox, pointerHandler and keyHandler, which redrawMainView uses.
			splitter.setLeftComponent(createLeftPanel());
			splitter.setRightComponent(createMainPanel());
			
			// Markers are loaded before the first redrawMainView so that the first display already
			// contains them.
			loadMarkers();
			redrawMainView();
			
			getContentPane().add(splitter, strings[10]);
			// Because the dialog is application modal, setVisible(true) in showDialog blocks until
			// the dialog is hidden or disposed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(950, 750);
			setTitle(strings[24]);
			setLocationRelativeTo(null); // centers on screen
		}
		catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Copies the session's current string list into the combo model.
	 */
	protected void refreshStringList()
	{
try {
		ArrayList<String> v = RefractionSession.getInstance().getStringList();
		stringListModel.setStringArray(v);
} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Display the dialog.
	 */
	public void showDialog()
	{
// refreshAll runs before setVisible because a modal setVisible(true) blocks. requestFocus
// therefore runs only after the dialog closes.
try {
		suppressUpdates = false;
		refreshAll();
		setVisible(true);
		requestFocus();
} catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/** 
	 * Create the tabbed left panel (basemap, sequence and wiggle tabs).
	 */
	protected JComponent createLeftPanel()
	{
try {
		// The worker comes from the interactive sequence editor. Registering this dialog means a
		// finished run calls runSequence(false) through handleGenericObjectListener.
		sequenceEditor = new SequencePanel(strings[51], EnsembleWorker_Sequence.SequenceType.Interactive);
		sequenceWorker = sequenceEditor.getWorker();
		sequenceWorker.addListener(this);

		LinearLayoutWidget wiggleTab = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
			0, null);
		ensemblePanel = new EnsembleOptionsWidget(null);
		// The wiggle options are set to outline without fill, with a size limit and the alternate
		// mode selected. traceDisplay later reads these through setOptions.
		ensemblePanel.setFillAndOutline(false, true);
		ensemblePanel.setSizeLimit(true);
		ensemblePanel.selectAltMode();
		wiggleTab.addComponent(ensemblePanel, 0); 
		wiggleTab.addStretch(10);
				
		Tools_FontChanger.changeSizeOfFont(wiggleTab, -2, null, true);

		TabbedPanelWidget tabbedPanel = new TabbedPanelWidget();
		// createOptionsPanel is called here, so the basemap widgets and event handlers exist once
		// createLeftPanel returns.
		tabbedPanel.addPanel(ButtonType.Basemap, createOptionsPanel(), strings[4]);
		tabbedPanel.addPanel(ButtonType.Sequence, sequenceEditor, strings[33]);	
		tabbedPanel.addPanel(ButtonType.Wiggle, wiggleTab, strings[5]);
		return tabbedPanel;
	}
	catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	/**
	 * Create the split panel holding the trace panel and the inspector panel.
	 */
	protected JComponent createMainPanel()
	{
try {
		// The trace panel goes on the left and the model inspector on the right.
		JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitter.setLeftComponent(createSourcePanel());
		splitter.setRightComponent(createReceiverPanel());
		return splitter;
	}
	catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}	
	
	/**
	 * Create the trace panel with its controls.
	 */
	protected JComponent createSourcePanel()
	{
try {
		LinearLayoutWidget southPanel = LinearLayoutWidget.vert(0, null);
		
		LinearLayoutWidget topPanel = southPanel.createHorizontal(0, null, 0);
		
		// Sets the time range of traceDisplay through handleGenericObjectListener.
		sourceControl = new LabeledValueWidget(strings[30], strings[47]);
		sourceControl.getNotifier().addListener(this);
		topPanel.addComponent(sourceControl, 2);
		
		// This dialog is registered as the parameter listener, so slider changes arrive in
		// handleParameterWidgetChanged.
		velocitySlider = new SliderWidget(this, strings[36], strings[17], 0, 3000.0, 1000.0, 22000.0);
		topPanel.addComponent(velocitySlider, 3);
		
		traceDisplay = new EnsembleGraph(1);
		traceDisplay.setOffsets(0, 0);
		traceDisplay.padding = 0;
		traceDisplay.setDisplayMode(EnsembleDisplayMode.TraceHeader);
		// applyShifts reads this same header pair as the per-trace distance.
		traceDisplay.setHeader(strings[27], strings[19]);
		traceDisplay.setOptions(ensemblePanel); // uses ensemble options
		
		southPanel.addComponent(messageLabel, 0);
		southPanel.addComponent(traceDisplay, 10);
		// The graph is initialized after it is added to the layout. pickHandler is then attached
		// to graph 0, and its events reach handleGenericObjectListener.
		traceDisplay.initialize();
		traceDisplay.setEventHandler(0, pickHandler);
		pickHandler.addListener(this);
		return southPanel;
	}
	catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}	
	
	/**
	 * Create the inspector panel with its range controls.
	 */
	protected JComponent createReceiverPanel()
	{
try {
		LinearLayoutWidget northPanel = LinearLayoutWidget.vert(0, null);
		LinearLayoutWidget topPanel = northPanel.createHorizontal(0, null, 0);
		
		// The x and y range controls set the inspector canvas ranges. Their events return early in
		// handleGenericObjectListener.
		xRangeControl = new LabeledValueWidget(strings[34], strings[26]);
		xRangeControl.getNotifier().addListener(this);
		topPanel.addComponent(xRangeControl, 2);
	
		yRangeControl = new LabeledValueWidget(strings[22], strings[47]);
		yRangeControl.getNotifier().addListener(this);
		topPanel.addComponent(yRangeControl, 2);
		
		inspectorView.setCompactMode(false);
		northPanel.addComponent(inspectorView, 10);
		return northPanel;
	}
	catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}	
		
	/**
	 * Create the options panel.
	 * This is displayed in the basemap tab of the left panel.
	 */
	protected JComponent createOptionsPanel()
	{
// The value from ControlFlags.primary decides below whether the sparse option and the offset list
// are fully set up.
final int flag = ControlFlags.primary();

try {
		LinearLayoutWidget northPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
			0, null);
		
		sparseCheckBox = new JCheckBox(strings[39]);
	
		// The sparse checkbox is only ever enabled in 3D sessions whose gather manager is valid.
		// In 2D it is off and disabled, so updatePick enters its binning branch.
		if (RefractionSession.getInstance().isThreeDimensional())
		{
			LinearLayoutWidget vp = northPanel.createVertical(3, strings[45], 0);
			vp.addComponent(sparseCheckBox, 0);
			vp.createLabel(strings[50], 0, 0);	
			SparseCmpGatherManager gather = RefractionSession.getInstance().getGatherManager();
			sparseCheckBox.setSelected(gather.valid()); 
			sparseCheckBox.setEnabled(gather.valid()); 
			sparseCheckBox.addActionListener(this);
			// A flag of zero forces the checkbox off and disabled even when the gathers are valid.
			if (flag == 0)
			{
				sparseCheckBox.setSelected(false); 
				sparseCheckBox.setEnabled(false); 
			}
		}
		else
		{
			sparseCheckBox.setSelected(false); 
			sparseCheckBox.setEnabled(false); 			
		}
		
		resetButton = new JButton(strings[1]);
		resetButton.addActionListener(this);
		
		frequencyField.addActionListener(this);
		nameField.addActionListener(this);
		
		// Grid rows 0 to 2 hold the name, the frequency and the reset button.
		GridLayoutWidget g = northPanel.createGridLayoutWidget(0, strings[3], 0);
		g.addSimple(0, new JLabel(strings[38]), nameField);
		g.addSimple(1, new JLabel(strings[20]), frequencyField);
		g.addSimple(2, new JLabel(" "), resetButton);
		
		LinearLayoutWidget spinners = northPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 
										  0, strings[28], 0);
		
		// Index 0 is a fixed first entry. The size entries follow it, and updatePick passes the
		// selected index directly as binSize.
		offsetComboBox.addItem(strings[16]);
		comboSetup:
		{
			if (RefractionSession.getInstance().isThreeDimensional())
			{
				// Adds ten entries with odd sizes from 3 (i=1) to 21 (i=10). The 3D format uses
				// the size twice, as in 3 by 3, and the 2D format uses it once.
				for (int i = 1; i < 11; i++)
				{
					int num = 2*i + 1; // 3, 5, 7, ...
					String s = String.format(strings[37], num, num);
					offsetComboBox.addItem(s);
					// With flag zero, the loop leaves the labeled block after the first size
					// entry. This skips the default selection, placing the combo box, the two
					// labels and placing mainView.
					if (flag == 0) break comboSetup;
				}
			}
			else
			{
				for (int i = 1; i < 11; i++)
				{
					int num = 2*i + 1; // 3, 5, 7, ...
					String s = String.format(strings[18], num);
					offsetComboBox.addItem(s);
					if (flag == 0) break comboSetup;
				}			
			}
			// Index 1 selects the first size entry, which is 3.
			offsetComboBox.setSelectedIndex(1);
			spinners.addComponent(offsetComboBox, 10);	

			northPanel.createLabel(strings[21], 2, 0);		
			northPanel.createLabel(strings[6], 2, 0);		

			mainView.setButtonGroups(false, false);
			mainView.setCompactMode(true);
			
			northPanel.addComponent(mainView, 10);
		}
		
		// simple button panel 
		LinearLayoutWidget southPanel = northPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
			0, null, 0);
		// The cancel button does not close the dialog. actionPerformed uses it to reset the model
		// and clear the traces.
		cancelButton = southPanel.createButton(strings[46], this, 0);
		southPanel.addStretch(10);

		// The handlers are created last, but still before the constructor's redrawMainView
		// attaches them to the basemap canvas.
		pointerHandler = new ClickEventHandler(1);
		pointerHandler.addListener(this);
		
		keyHandler = new KeyEventHandler();
		keyHandler.addListener(this);
		return northPanel;
}
catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	/**
	 * Create a marker paintable from the x and y columns of a table.
	 */
	protected DataSeriesPaintable createMarker(String tableName, String xColumnName, String yColumnName)
	{
try {
		DataSeriesPaintable t = new DataSeriesPaintable();
		
		// The source table name is tableName plus a fixed suffix. The SQL template from the string
		// table is filled with both column names and both table names.
		String sourceTableName = tableName + strings[25];
		String sql = String.format(strings[35], xColumnName, yColumnName, sourceTableName, tableName);
		Table_Abstract table_source = getDatabase().queryTable(tableName, sql, Pecos.ALL_ROWS);
		t.setTable(table_source);
		
		t.drawLines = false;
		t.symbolColor = Color.BLACK;
		t.symbol = Java2D_PointSymbol.Plus;
		t.sizeByRow = false;
		// Each symbol is a black plus of size 3 with no connecting lines, colored by key.
		t.colorByKey = true;
		t.symbolSize = 3;
		t.setXColumn(xColumnName);
		t.setYColumn(yColumnName);
		return t;
}
catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	/**
	 * Returns the current database connection.
	 */
	protected DatabaseConnection getDatabase()
	{
// Returns null if the session lookup throws.
try {
		return RefractionSession.getInstance().getDatabase();
}
catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	/**
	 * Validate the widget inputs.
	 * @return true if the input is OK.
	 */
	protected boolean validateInput()
	{
try {
		// Checks run in order and stop at the first failure: a null text, a name shorter than 2
		// characters, an existing path, then a reserved name.
		String name = nameField.getText();
		if (name == null)
		{
			JOptionPane.showMessageDialog(null, strings[41], strings[55], JOptionPane.ERROR_MESSAGE);
			return false;				
		}
		// The cleaned name is written back into the field, so saveModel later reads the same text
		// that was checked.
		name = Tools_Strings.removeCrap(name, true);
		nameField.setText(name); // update name

		// For example, "A" is rejected and "AB" passes.
		if (name.length() < 2)
		{
			JOptionPane.showMessageDialog(null, strings[8], strings[9], JOptionPane.ERROR_MESSAGE);
			return false;				
		}

		String fileName = "";

		if (Tools_FileSystem.exists_path(fileName))
		{
			JOptionPane.showMessageDialog(null, strings[2], strings[9], JOptionPane.ERROR_MESSAGE);
			return false;				
		}	
		else if (name.equalsIgnoreCase(strings[13]))
		{
			JOptionPane.showMessageDialog(null, strings[57], strings[9], JOptionPane.ERROR_MESSAGE);
			return false;				
		}
		return true;
}
catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	/**
	 * Validate the input and hand a new configuration with the entered name to the session.
	 */
	protected void saveModel()
	{
try {
		// The name is read back from the field after validateInput has rewritten it.
		if (validateInput() == false) return;

		String fileName = nameField.getText();
		GliConfig config = new GliConfig();
		config.setName(fileName);
		RefractionSession.getInstance().addConfig(config);
		// dispose releases the dialog, whereas the window close button only hides it.
		dispose();
}
catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Return true if table contains the indicated columns.
	 */
	protected boolean hasRequiredColumns(Table_Abstract table)
	{
try {
		// Both columns must be present. A null table throws inside the try block, so the method
		// returns false.
		if (!table.column_exists(strings[49])) return false;
		if (!table.column_exists(strings[58])) return false;
		return true;
}
catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	/**
	 * Return true if both the shot table and the receiver table contain the required columns.
	 */
	protected boolean hasRequiredTables()
	{
try {
		// Both the shot table and the receiver table must pass hasRequiredColumns.
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract sourceTable = session.shotTable();
		Table_Abstract receiverTable = session.receiverTable();	
		
		if (!hasRequiredColumns(sourceTable)) return false;
		if (!hasRequiredColumns(receiverTable)) return false;
		return true; // success
}
catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	/** 
	 * Refresh all paintables and canvases.
	 */
	protected void refreshAll()
	{
try {
		// Redraws the basemap, then the traces, then the inspector without reading the current
		// pick into the model.
		redrawMainView();
		redrawTraces();
		redrawInspector(false, false);	
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Refresh mainView.
	 */
	public void redrawMainView()
	{
try {
		PlotCanvas plot = mainView.getCanvas();
		// The canvas is cleared first so repeated calls do not stack paintables. Every paintable
		// here is added at -9999.
		plot.clearPaintables();
		plot.resetView();
		if (sourceMarker != null)
			plot.addPaintable(sourceMarker, -9999);
		
		if (receiverMarker != null)
			plot.addPaintable(receiverMarker, -9999);
		
		// This null check covers a case where createOptionsPanel failed before it created the
		// checkbox.
		if (sparseCheckBox != null)
		{
			if (sparseCheckBox.isSelected())
			{
				SparseCmpGatherManager gather = RefractionSession.getInstance().getGatherManager();
				// A gather painter is added only when the sparse option is selected and the
				// manager holds at least one gather.
				if (gather.size() > 0)
				{
					GatherPainter tracePainter = new GatherPainter(gather);
					plot.addPaintable(tracePainter, -9999);
				}
			}
		}
						
		RefractionModel m = RefractionSession.getInstance().getModel();
		plot.addPaintable(m, -9999);
		plot.getOptions().setAxisMode(AxisMode.Basemap);
		
		// Axes are reset after all paintables are added so their range covers all of them. Both
		// handlers are attached again on each redraw.
		plot.resetAxes();
		plot.resetView();
		plot.refresh();
		
		plot.addEventHandler(pointerHandler);
		plot.addEventHandler(keyHandler);
	}
	catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Redraw the inspector plot.
	 * @param updateModel Also draw the current model.
	 * @param selectModel Reload the previous model from the refraction model even if it has not changed.
	 */
	public void redrawInspector(boolean updateModel, boolean selectModel)
	{
try {
		RefractionModel m = RefractionSession.getInstance().getModel();
		PlotCanvas plot = inspectorView.getCanvas();
		inspectorView.setTitle(strings[44]);
		inspectorView.setSubtitle(strings[0]);
		
		// The spacer, with legend and page number, is added at 2000 on a cleared canvas.
		ChartSpacer s = new ChartSpacer();
		s.drawLegend = true;
		s.drawPageNumber = true;
		plot.clearPaintables();
		plot.addPaintable(s, 2000);
		
		// get previous model graphic
		
		if (selectModel == true || previousModel != m.getActiveModel())
		{
			previousModel = m.getActiveModel();
			if (modelModified)
			{
				int debug = 0;
			}
			if (previousModel != null)
			{
				previousModel.setModified(modelModified);
				if (previousModel.hasData())
					previousModel.color = Color.RED;
			}
		}

		if (previousModel != null)
			plot.addPaintable(previousModel, 2001);
	
		// currentModel takes the pick handler's current state and is added at 2000 only when it
		// has data.
		if (updateModel)
		{
			pickHandler.applyToModel(currentModel, true);		
			currentModel.setModified(modelModified);
			if (currentModel.hasData())
				plot.addPaintable(currentModel, 2000);
		}

		plot.getOptions().setAxisMode(AxisMode.Inverted);
		plot.resetAxes();
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Update the bin ensemble based on pick location.
	 */
	public void updatePick()
	{
// The value from ControlFlags.secondary controls which of the binning paths below run in sequence.
final int flag = ControlFlags.secondary();

try {
		pickX = pointerHandler.worldX;
		pickY = pointerHandler.worldY;

		binning:
		{
			// Binning runs only when the sparse option is off. In 3D the world point becomes an
			// inline/crossline pair, and with flag zero the block ends there; otherwise the 2D
			// nearest-node steps also run.
			if (!sparseCheckBox.isSelected())
			{
				if (RefractionSession.getInstance().isThreeDimensional())
				{
					Grid3D_Conversion converter = RefractionSession.getInstance().getGridConversion();	
					converter.setWorldLocation(pointerHandler.worldX, pointerHandler.worldY);
					int binSize = offsetComboBox.getSelectedIndex();
					binEnsemble.clearTraces(false);
					RefractionSession.getInstance().ensemble_Bin3D(binEnsemble, converter.inline, converter.crossline, binSize, true);
					if (flag == 0) break binning;
				}
				// Snaps the pick to the nearest CMP node. For example, a click nearest to node 12
				// sets pickX and pickY to node 12's coordinates before 2D binning.
				CmpGeometry g = RefractionSession.getInstance().getCmpGeometry();
				int index = g.nearestIndex(pointerHandler.worldX, pointerHandler.worldY);
				int binSize = offsetComboBox.getSelectedIndex();
				pickX = g.nodeX(index);
				pickY = g.nodeY(index);
				binEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(binEnsemble, index, binSize, true);
				if (flag == 0) break binning;
			}

			// This path loads the nearest sparse CMP gather into binEnsemble, snaps the pick to
			// it, loads the traces and removes the mutes.
			SparseCmpGatherManager gather = RefractionSession.getInstance().getGatherManager();
			gather.selectNearestCMP(pointerHandler.worldX, pointerHandler.worldY, binEnsemble);
			pickX = gather.selectedX;
			pickY = gather.selectedY;
			RefractionSession.getInstance().loadEnsembleTraces(binEnsemble, true, true);
			RefractionSession.getInstance().removeMutes(binEnsemble);
		}

		
		RefractionModel m = RefractionSession.getInstance().getModel();
		
		// The depth step is 1000 in feet units and 300 otherwise.
		double deltaY;
		if (RefractionSession.getInstance().units_feet())
			deltaY = 1000.0;
		else
			deltaY = 300.0;
		
		// The value is interpolated at the snapped point, and addModelAt uses it and deltaY to
		// create the model there.
		interpolatedValue = interpolateValue(pickX, pickY);
		int debug = 0;

		m.addModelAt(pickX, pickY, interpolatedValue, deltaY);
		debug = 0;

		// The new active model takes the slider's current velocity settings before the sequence
		// runs.
		if (m.getActiveModel() != null)
		{
			m.getActiveModel().velocityEnabled = velocitySlider.isCheckSelected();
			m.getActiveModel().velocity = velocitySlider.getDoubleValue();
		}	
		
		// The traces are rebuilt with a restart, then the basemap is refreshed and repainted.
		runSequence(true);
		
		PlotCanvas plot = mainView.getCanvas();
		plot.refresh();
		plot.repaint();
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Return the inverse-distance weighted average of the shot and receiver values
	 * at a given X,Y, using only rows whose flag column is not set.
	 */
	protected double interpolateValue(double x, double y)
	{
		// The flag from ControlFlags.secondary changes how many rows the two loops read.
		final int flag = ControlFlags.secondary();
		
		try {		
		// A tiny nonzero denominator means that when no row counts the result is 0/1e-50, which is
		// 0 rather than NaN.
		double num = 0, den = 1e-50;
	
		Table_Abstract sourceTable = RefractionSession.getInstance().shotTable();
		Table_Abstract receiverTable = RefractionSession.getInstance().receiverTable();
		// Column indexes are looked up once, before the row loops.
		int sourceX = sourceTable.column_indexOfColumn(strings[7]);
		int sourceY = sourceTable.column_indexOfColumn(strings[14]);
		int sourceValue = sourceTable.column_indexOfColumn(strings[31]);
		int receiverX = receiverTable.column_indexOfColumn(strings[54]);
		int receiverY = receiverTable.column_indexOfColumn(strings[42]);
		int receiverValue = receiverTable.column_indexOfColumn(strings[40]);
		
		int sourceValueFlag = sourceTable.column_indexOfColumn(strings[29]);
		int receiverValueFlag = receiverTable.column_indexOfColumn(strings[53]);
		
		int receiverStart = 0;
		for (int r = 0; r < sourceTable.row_count(); r++)
		{
			boolean isKnown = sourceTable.getBool(r, sourceValueFlag);
			// With a nonzero flag only the first source row is read. receiverStart becomes 1 if
			// that row's flag is set and 0 if not, and no source row is added to the sums.
			if (flag != 0)
			{
				receiverStart = isKnown ? 1 : 0;
				break;
			}
			// Only rows whose flag column is false add to the weighted sums.
			if (isKnown == false) 
			{
				double sx = sourceTable.getDouble(r, sourceX);
				double sy = sourceTable.getDouble(r, sourceY);
				double sv = sourceTable.getDouble(r, sourceValue);
			
				double dx = x - sx;
				double dy = y - sy;
				double dd = dx*dx + dy*dy;
			
				// The weight is 1/(1+d⁴), where d is the distance. At d=1 the weight is 0.5, at
				// d=2 it is 1/17 (about 0.059), and at d=10 it is about 0.0001, so the nearest
				// rows dominate.
				double w = 1.0/(1.0 + dd*dd);
				num += w * sv;
				den += w;
			}
		}
		
		// Receiver rows use the same weighting. With a nonzero flag the loop stops after the first
		// row it visits.
		for (int r = receiverStart; r < receiverTable.row_count(); r++)
		{
			boolean isKnown = receiverTable.getBool(r, receiverValueFlag);
			if (isKnown == false)
			{
				double sx = receiverTable.getDouble(r, receiverX);
				double sy = receiverTable.getDouble(r, receiverY);
				double sv = receiverTable.getDouble(r, receiverValue);
				
				double dx = x - sx;
				double dy = y - sy;
				double dd = dx*dx + dy*dy;
				
				double w = 1.0/(1.0 + dd*dd);
				num += w * sv;
				den += w;
			}
			if (flag != 0) break;
		}
		
		// For example, value 100 at distance 1 (weight 0.5) and value 200 at distance 2 (weight
		// 1/17) give 61.76/0.559, which is about 110.5.
		double average = num/den; // weighted average
			
		return average;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return 0; }		
	}	
	
	/**
	 * Run the sequence.
	 * @param restart Redraw all traces instead of only refreshing the trace display.
	 */
	protected void runSequence(boolean restart)
	{
// The value from ControlFlags.primary decides below whether the worker step is skipped for a null
// ensemble and whether restart also calls update.
final int flag = ControlFlags.primary();

try {
		work:
		{
			// A null binEnsemble sets resultEnsemble to null. With a nonzero flag the worker step
			// is then skipped.
			if (binEnsemble == null)
			{
				resultEnsemble = null;
				if (flag != 0)
					break work;
			}
				
			// binEnsemble goes through copyToOtherEnsemble into workEnsemble, and only
			// workEnsemble is passed to the worker.
			binEnsemble.copyToOtherEnsemble(workEnsemble);
			resultEnsemble = sequenceWorker.work(workEnsemble);
		}
		
		// Shifts are applied to resultEnsemble after each run, before it is drawn.
		applyShifts(); // apply velocity correction
		
		// redrawTraces sets the ensemble and the overlay again. With a nonzero flag the method
		// returns there; otherwise update also runs.
		if (restart)
		{
			redrawTraces();
			if (flag != 0)
				return;
		}
		traceDisplay.update();
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Apply corrections based on current velocity.
	 */
	protected void applyShifts()
	{
final int flag = ControlFlags.primary();
	
try {		
		// Nothing is shifted without a result or without the required dictionary entry.
		if (resultEnsemble == null) return;
		if (!resultEnsemble.dictionary().containsEntry(strings[23], strings[52]))
			return;
			
		// This index is the header pair that createSourcePanel set as the display header.
		int entryIndex = resultEnsemble.dictionary().getEntryIndex(strings[27], strings[19]);
		if (velocitySlider.isCheckSelected())
		{
			double velocity = velocitySlider.getDoubleValue();

			for (int t = 0; t < resultEnsemble.traceCount(); t++)
			{
				FloatArrayWrapper samples = resultEnsemble.trace(t).data();
				double distance = (double) resultEnsemble.trace(t).header().getDouble(entryIndex);
				// The shift is 1000 × distance / velocity. For example, distance 3000 at velocity
				// 6000 gives 500, so the first sample coordinate moves back by 500.
				float shift = (float) (1000.0 * (distance/velocity));
				samples.addShiftToFirstSampleCoord(0f - shift);
				// With flag zero, only the first trace is shifted.
				if (flag == 0)
					return;
			}				
		}
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Redraw the paintables in traceDisplay.
	 */
	public void redrawTraces()
	{
try {
		// The upper frequency bound is read from frequencyField through
		// Tools_Widget.extractDouble, called with 2000, 10 and 22000.
		double frequency = Tools_Widget.extractDouble(frequencyField, 2000, 10, 22000);
		traceDisplay.setFrequencyRange(true, 0, frequency);
		
		// resultEnsemble may be null here, for example after the cancel button has cleared the bin
		// traces.
		traceDisplay.setEnsemble(0, resultEnsemble);
		traceDisplay.setDisplayRange(0, true, 0, 0, true, 0, 0);
		traceDisplay.finish();
		
		RefractionModel refractionModel = RefractionSession.getInstance().getModel();
		// The active model is overlaid at 1000, carrying the current modified flag.
		if (refractionModel.getActiveModel() != null) 
		{
			refractionModel.getActiveModel().setModified(modelModified);
			traceDisplay.setOverlay(0, refractionModel.getActiveModel(), 1000);
		}
		
		traceDisplay.update();		
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
		
	/**
	 * Load the source and receiver marker paintables.
	 */
	public void loadMarkers()
	{
try {
		// Both markers come from RefractionMarkers with the same second argument. They appear only
		// after the next redrawMainView.
		sourceMarker = RefractionMarkers.createMarker(strings[32], strings[40]);
		receiverMarker = RefractionMarkers.createMarker(strings[56], strings[40]);
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}
	
	/**
	 * Handle events from the pick, pointer, key and rotation handlers,
	 * the range controls and the sequence worker.
	 */
	public void handleGenericObjectListener(Object source, Object listenerData)
	{
// The value from ControlFlags.secondary decides whether an invalid pick's error message stays
// visible or is replaced by the distance.
int flag = ControlFlags.secondary();
	
try {
		RefractionModel m = RefractionSession.getInstance().getModel();

		// Every pick-handler event clears the message and the modified flag before looking at what
		// changed.
		if (source == pickHandler)
		{
			messageLabel.setText(" ");
			modelModified = false;
																	
			if (pickHandler.pickChanged)
			{
				boolean showDistance = true;
				// An invalid pick shows its error in red. With flag zero the distance is skipped
				// so the error stays; otherwise the blue distance replaces it.
				if (!pickHandler.isValidPick())
				{
					messageLabel.setForeground(Color.RED);
					messageLabel.setText(pickHandler.getErrorMessage());
					showDistance = flag != 0;
				}
				if (showDistance)
				{
					messageLabel.setForeground(Color.BLUE);
					// The distance is truncated to an int before formatting.
					String text = String.format(strings[11], (int) pickHandler.getDistance());
					messageLabel.setText(text);
				}
				redrawInspector(true, false); 		
			}
		
			// The order matters: the pick is applied to the active model, the pick is committed,
			// and the models are resampled. The inspector is then forced to reload with
			// selectModel true, because the active model reference has not changed and
			// previousModel must pick up the new modified flag.
			if (pickHandler.depthChanged)
			{
				modelModified = true;
		
				if (m.getActiveModel() != null)
				{
					pickHandler.applyToModel(m.getActiveModel(), false);
	 				pickHandler.applyPick();
					m.resampleModels();
				}
				redrawInspector(false, true);
				redrawTraces();
			}
		}

		if (source == stringListModel)
		{
			return;
		}
		
		if (source == rotationWidget) // rotation widget
		{
			// Converts radians to degrees, so an angle of π/2 is shown as 90.
			double angle = 180.0 * rotationWidget.angle/Math.PI;
			xField.setText(Double.toString(angle));
			refreshAll();
		}

		if (source == xRangeControl)
		{
			inspectorView.getCanvas().getOptions().setHorizontalRange(
				xRangeControl.isAutoRange(),
				xRangeControl.getMinimum(), 
				xRangeControl.getMaximum());
			inspectorView.getCanvas().resetAxes();
			return;
		}

		if (source == yRangeControl)
		{
			inspectorView.getCanvas().getOptions().setVerticalRange(
				yRangeControl.isAutoRange(),
				yRangeControl.getMinimum(), 
				yRangeControl.getMaximum());
			inspectorView.getCanvas().resetAxes();
			return;
		}		

		if (source == sourceControl)
		{
			traceDisplay.setTimeRange(
				sourceControl.isAutoRange(),
				sourceControl.getMinimum(), 
				sourceControl.getMaximum());
			return;
		}

		// When the worker reports that it has finished, runSequence(false) reruns it and updates
		// the display without a full redraw.
		if (source == sequenceWorker)
		{
			// event received from sequence worker
			
			if (sequenceWorker.state.finished)
				runSequence(false);
			return;
		}

		// Key code 82 rebuilds the basemap and repaints it.
		if (source == keyHandler) // key handler
		{
			if (keyHandler.keyCode == 82)
			{
				redrawMainView();
				mainView.getCanvas().repaint();
			}
		}
		
		// A pointer click on the basemap starts the whole pick, bin and sequence chain.
		if (source == pointerHandler)
		{
			updatePick();
		}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**----------------------IMPLEMENT ItemListener-------------------------*/
	/**
	 * Item events are ignored.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	/**----------------------IMPLEMENT IParameterWidgetListener-------------------------*/
	/**
	 * Handle a change of the velocity slider.
	 */
	public void handleParameterWidgetChanged(Object source)
	{
try {
		if (source == velocitySlider)
		{
			// The velocity settings go to both the pick handler and the active model. The sequence
			// then reruns from binEnsemble, so the shifts are recomputed rather than added on top
			// of earlier ones.
			pickHandler.velocityEnabled = velocitySlider.isCheckSelected();
			pickHandler.velocity = velocitySlider.getDoubleValue();
			
			RefractionModel m = RefractionSession.getInstance().getModel();
			if (m.getActiveModel() != null)
			{
				m.getActiveModel().velocityEnabled = velocitySlider.isCheckSelected();
				m.getActiveModel().velocity = velocitySlider.getDoubleValue();
			}
			
			runSequence(false);
		}
}
catch (Exception e) { ExceptionMonitor.add(e); return; }
	}	

	/**----------------------IMPLEMENT ActionListener-------------------------*/
	/**
	 * Handle actions from buttons and text fields.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
try {
		if (e.getSource() == xField)
		{
			refreshAll(); 
		}
		else if (e.getSource() == yField)
		{
			refreshAll();
		}
		else if (e.getSource() == zField)
		{
			refreshAll(); 
		}
		else if (e.getSource() == okButton)
		{
			// okButton is compared here, but this class never assigns it.
			dispose();
		}
		else if (e.getSource() == resetButton) // finish editing and save
		{
			saveModel();
		}
		else if (e.getSource() == cancelButton)
		{
			// Cancel resets the model and clears the bin traces. It reruns the sequence with a
			// restart so the trace view shows the cleared data, then redraws the basemap.
			RefractionModel m = RefractionSession.getInstance().getModel();
			m.reset();
			binEnsemble.clearTraces(true);
			runSequence(true);
			redrawMainView();
		}
}
catch (Exception exception) { ExceptionMonitor.add(exception); return; }
	}
	
/**
 * Fills the 59-entry table from two packed blocks. The second block starts writing at the index
 * returned by the first.
 */
static
{
	String[] t = new String[59];
	int count = decodeStrings("", 5, 5, t, 0);
	decodeStrings("", 12, 117, t, count);
	strings = t;
}

/**
 * Decode a packed block of strings into the table, starting at the given index.
 * Each string after the first is preceded by a length character.
 * @return the index after the last decoded string
 */
private static int decodeStrings(String data, int firstLength, int key, String[] t, int index)
{
	// Each segment is read at its current length. Every character in it is XORed with key XOR a
	// seed that cycles through seven constants by position, so position 7 reuses the seed of
	// position 0.
	int len = data.length();
	int c = firstLength;
	int off = 0;
	for (;;)
	{
		// Stops when the next segment would run past the end of the data, returning the next free
		// index.
		if (off + c > len) return index;
		char[] chars = data.substring(off, off + c).toCharArray();
		for (int ii = 0; ii < chars.length; ii++)
		{
			int seed;
			switch (ii % 7)
			{
			case 0: seed = 113; break;
			case 1: seed = 122; break;
			case 2: seed = 92; break;
			case 3: seed = 24; break;
			case 4: seed = 113; break;
			case 5: seed = 59; break;
			default: seed = 91; break;
			}
			chars[ii] = (char) (chars[ii] ^ (key ^ seed));
		}
		// Each decoded string is interned before it is stored at the next index.
		t[index++] = new String(chars).intern();
		off += c;
		if (off >= len)
			return index;
		// The character after each segment gives the next segment's length and is used as is,
		// without XOR.
		c = data.charAt(off);
		off++;
	}
}

}
