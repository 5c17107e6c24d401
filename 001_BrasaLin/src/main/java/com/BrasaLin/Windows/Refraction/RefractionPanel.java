package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CmpGeometry;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;
import com.BrasaLin.Windows.Shared.TabbedPanelWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener {

	protected Ensemble sourceEnsemble = new Ensemble(); // ensemble gathered from the map pick
	protected Ensemble workingEnsemble = new Ensemble(); // in-progress ensemble
	protected Ensemble resultEnsemble = new Ensemble();  // transformed ensemble
	protected JTabbedPane viewTabs = new JTabbedPane();

	protected JComboBox<String> binSizeCombo = new JComboBox<String>();

	// ensemble panel: top-left
	protected EnsembleGraph ensembleViewer;
	protected EnsembleOptionsWidget wiggleWidget;
	protected SequencePanel sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected LabeledValueWidget offsetRangeWidget;
	protected LabeledValueWidget timeRangeWidget;
	protected PickEventHandler ensemblePickHandler = new PickEventHandler();

	protected RefractionModel refractionModel = new RefractionModel();
	protected double pickEasting, pickNorthing;
	protected CanvasWidget canvasPanel = new CanvasWidget(false); // main map canvas
	protected JButton clearButton;
	protected DataSeriesPaintable basemapLayer = null;
	protected DataSeriesPaintable gridLayer = null;
	protected ClickEventHandler mouseSelectionHandler;
	protected KeyEventHandler keyEventHandler;

	protected boolean compactMode;

	protected LinearLayoutWidget layoutWidget;
	protected TableWidget velocityPanel;
	protected TableWidget timePanel;
	protected CanvasWidget secondaryCanvas = new CanvasWidget(false); // supplementary map canvas

	protected JRadioButton cmpRadio;
	protected JRadioButton binRadio;
	protected JRadioButton shotRadio;
	protected ButtonGroup modeGroup;
	protected JTextField binSizeField;
	protected JTextField offsetField;
	protected JTextField spacingField;

	protected JButton applyButton;
	protected SliderWidget velocitySlider;
	protected ChoiceGroupWidget modeSelector;
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0007';
		int position = -1;
		nextPart: while (true) {
			int key = 19;
			position++;
			if (position + partLength > packedLength) { STRINGS = decoded; break nextPart; }
			String part = packed.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < packedLength) {
									partLength = packed.charAt(position);
									break;
								}
								STRINGS = decoded;
								break nextPart;
							default:
								decoded[count++] = value;
								if ((position += partLength) < packedLength) {
									partLength = packed.charAt(position);
									continue nextPart;
								}
								packed = "";
								packedLength = "".length();
								partLength = '\u0005';
								position = -1;
								break;
						}
						key = 38;
						position++;
						part = packed.substring(position, position + partLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 23;
							break;
						case 1:
							mask = 30;
							break;
						case 2:
							mask = 96;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 56;
							break;
						case 5:
							mask = 105;
							break;
						default:
							mask = 47;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public RefractionPanel(boolean compactMode) {
		super(JSplitPane.HORIZONTAL_SPLIT);

		this.cmpRadio = new JRadioButton(STRINGS[25]);
		this.binRadio = new JRadioButton(STRINGS[12]);
		this.shotRadio = new JRadioButton(STRINGS[18]);
		this.modeGroup = new ButtonGroup();
		this.binSizeField = new JTextField(STRINGS[10]);
		this.offsetField = new JTextField(STRINGS[40]);
		this.spacingField = new JTextField(STRINGS[39]);

		try {
			this.compactMode = compactMode;
			RefractionSession thisSession = RefractionSession.getInstance();
			this.refractionModel.setSessionName(thisSession.getName());
			this.ensemblePickHandler.model = this.refractionModel;

			// left side: basemap, sequence and wiggle tabs; right side: view tabs
			setLeftComponent(createSequencePanel());
			setRightComponent(createViewTabs());

			// load layers
			loadLayers();

			// display layers
			updatePlot();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadFile(String filename) {
		try {
			this.refractionModel.load(filename);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void refreshData() {
		try {
			RefractionSession thisSession = RefractionSession.getInstance();
			this.refractionModel.open(thisSession.getName());
			thisSession.getParameters().save(thisSession.getName());

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createControlPanel() {

		try {
			SparseCmpGatherManager gatherManager = RefractionSession.getInstance().getGatherManager();

			LinearLayoutWidget panelAll = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					0, null);

			LinearLayoutWidget l1 = panelAll.createVertical(3, STRINGS[42], 0);
			l1.addComponent(this.cmpRadio, 0);
			l1.addComponent(this.binRadio, 0);
			l1.addComponent(this.shotRadio, 0);
			boolean three_d_allowed = gatherManager.valid() && RefractionSession.getInstance().isThreeDimensional();
			this.cmpRadio.setEnabled(three_d_allowed);
			if (three_d_allowed) {
				this.cmpRadio.setSelected(true);
			} else {
				this.shotRadio.setSelected(true);
			}
			this.cmpRadio.addActionListener(this);
			this.binRadio.addActionListener(this);
			this.shotRadio.addActionListener(this);
			this.modeGroup.add(this.cmpRadio);
			this.modeGroup.add(this.binRadio);
			this.modeGroup.add(this.shotRadio);

			LinearLayoutWidget l2 = panelAll.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[15], 0);
			this.binSizeCombo.addItem(STRINGS[36]);
			boolean threeDim = RefractionSession.getInstance().isThreeDimensional();
			for (int i=1; i<=10; i++) {
				int binSize = 2*i+1;
				String s = threeDim
						? String.format(STRINGS[16], binSize, binSize)
						: String.format(STRINGS[0], binSize);
				this.binSizeCombo.addItem(s);
			}
			this.binSizeCombo.setSelectedIndex(1);
			l2.addComponent(this.binSizeCombo, 10);

			panelAll.createLabel(STRINGS[17], 2, 0);
			panelAll.createLabel(STRINGS[7], 2, 0);

			// inner plan view
			this.canvasPanel.setAxisLabelsVisible(false, false);
			this.canvasPanel.setLegendVisible(false);
			panelAll.addComponent(this.canvasPanel, 10);

			// bottom button row
			LinearLayoutWidget l4 = panelAll.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.clearButton = l4.createButton(STRINGS[27], this, 0);
			l4.addStretch(10);

			this.mouseSelectionHandler = new ClickEventHandler(MouseEvent.BUTTON1);
			this.mouseSelectionHandler.addListener(this);
			this.keyEventHandler = new KeyEventHandler();
			this.keyEventHandler.addListener(this);

			return panelAll;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Left-side tabs: basemap controls, ensemble sequence and wiggle options.
	 */
	protected JComponent createSequencePanel() {

		try {
			this.sequenceWidget = new SequencePanel(STRINGS[41], EnsembleWorker_Sequence.SequenceType.Interactive);
			this.sequenceWorker = this.sequenceWidget.getWorker();
			this.sequenceWorker.addListener(this);

			// wiggle settings
			this.wiggleWidget = new EnsembleOptionsWidget(null);
			this.wiggleWidget.setAutoScale(false);
			this.wiggleWidget.setSizeLimit(true);
			this.wiggleWidget.selectAltMode();

			// tabs
			TabbedPanelWidget panelTabs = new TabbedPanelWidget();
			panelTabs.addPanel(ButtonType.Basemap, createControlPanel(), STRINGS[46]);
			panelTabs.addPanel(ButtonType.Sequence, this.sequenceWidget, STRINGS[26]);
			panelTabs.addPanel(ButtonType.Wiggle, this.wiggleWidget, STRINGS[23]);
			return panelTabs;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Top-level view tabs, including trace panel and other plan views.
	 */
	protected JComponent createViewTabs() {
		try {
			// trace widget
			JSplitPane tracePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			if (this.compactMode) {
				tracePanel.setLeftComponent(createTracePanel());
			} else {
				tracePanel.setLeftComponent(createEnsemblePanel());
			}
			tracePanel.setRightComponent(createAxisPanel());
			tracePanel.setOneTouchExpandable(true);

			tracePanel.setResizeWeight(1.0);

			// other plan views
			this.viewTabs.addTab(STRINGS[33], tracePanel);
			this.viewTabs.addTab(STRINGS[37], new RefractionModelPanel(this.refractionModel, RefractionModelPanel.Kind.Velocity));
			this.viewTabs.addTab(STRINGS[19], new RefractionModelPanel(this.refractionModel, RefractionModelPanel.Kind.Time));
			return this.viewTabs;

		} catch ( Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Trace widget for display in the inner panel.
	 */
	protected JComponent createTracePanel() {
		try {
			JSplitPane splitTracePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitTracePanel.setLeftComponent(createEnsemblePanel());

			// arrange text fields and tables
			LinearLayoutWidget l = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// top group: text fields and apply button
			LinearLayoutWidget l2 = l.createHorizontal(0, null, 0);
			GridLayoutWidget l21 = l2.createGridLayoutWidget(0, 5);
			int i=0;
			l21.addSimple(i++, new JLabel(STRINGS[8]), this.spacingField);
			l21.addSimple(i++, new JLabel(STRINGS[32]), this.binSizeField);
			l21.addSimple(i++, new JLabel(STRINGS[20]), this.offsetField);
			LinearLayoutWidget l22 = l2.createVertical(0, null, 5);
			this.applyButton = l22.createButton(STRINGS[22], this, 0);
			l22.addStretch(10);

			// table panels
			JTabbedPane tabT = new JTabbedPane();
			this.velocityPanel = new TableWidget();
			this.timePanel = new TableWidget();
			tabT.addTab(STRINGS[35], this.secondaryCanvas);
			tabT.addTab(STRINGS[47], this.velocityPanel);
			tabT.addTab(STRINGS[38], this.timePanel);
			l.addComponent(tabT, 10);
			splitTracePanel.setRightComponent(l);

			return splitTracePanel;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Top-left ensemble view.
	 */
	protected JComponent createEnsemblePanel() {
		try {
			LinearLayoutWidget topLeftLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			topLeftLayout.addComponent(createModePanel(), 0);

			// ensemble viewer
			this.ensembleViewer = new EnsembleGraph(1);
			this.ensembleViewer.setDisplayMode(EnsembleDisplayMode.TraceHeader);
			this.ensembleViewer.setLabels(STRINGS[34], STRINGS[43]);
			this.ensembleViewer.setOptions(this.wiggleWidget);
			topLeftLayout.addComponent(this.ensembleViewer, 10);

			// initial display
			this.ensembleViewer.initialize();
			this.ensembleViewer.setPickHandler(0, this.ensemblePickHandler);
			this.ensemblePickHandler.active = true;
			this.ensemblePickHandler.addListener(this);

			return topLeftLayout;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	protected JComponent createModePanel() {

		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			// mode selector
			this.modeSelector = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Vertical,
					STRINGS[14], STRINGS[4], STRINGS[48], STRINGS[6]);
			this.modeSelector.getModel().addListener(this);
			panel.addComponent(this.modeSelector, 2);

			// velocity slider
			this.velocitySlider = new SliderWidget(this,
					null,
					STRINGS[21],
					0,
					3000.0,
					1000.0,
					22000.0);
			panel.addComponent(this.velocitySlider, 3);

			// add filler when not in compact mode
			if (!this.compactMode) {
				panel.addStretch(4);
			}

			readControls();

			return panel;

		} catch ( Exception e ) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createAxisPanel() {
		try {
			LinearLayoutWidget axisPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			this.offsetRangeWidget = new LabeledValueWidget(STRINGS[5], STRINGS[24]);
			this.offsetRangeWidget.getNotifier().addListener(this);
			this.timeRangeWidget = new LabeledValueWidget(STRINGS[9], STRINGS[2]);
			this.timeRangeWidget.getNotifier().addListener(this);

			axisPanel.addComponent(this.offsetRangeWidget, 0);
			axisPanel.addComponent(this.timeRangeWidget, 0);
			axisPanel.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(axisPanel, -1, null, true);
			return axisPanel;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	protected void readControls() {
		try {
			this.refractionModel.useVelocityShift = this.modeSelector.getSelectedIndex() == 1;
			this.refractionModel.useTimeShift = this.modeSelector.getSelectedIndex() == 2;
			this.refractionModel.velocity = this.velocitySlider.getDoubleValue();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			boolean attachIfActive = true;

			if (sender == this.velocitySlider) {
				readControls();
				processEnsemble(!attachIfActive);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Loads basemap and grid layers for placement in the map view.
	 */
	protected void loadLayers() {
		try {
			this.basemapLayer = FlowControl.loadLayer(STRINGS[28]);
			this.gridLayer = FlowControl.loadLayer(STRINGS[1]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Create and render the map plot, including the fixed base layers and category entries.
	 */
	protected void updatePlot() {
		try {
			// ensure empty state
			PlotCanvas plot = this.canvasPanel.getCanvas();
			plot.clearPaintables();
			plot.resetView();

			try {
				// layers we always load
				if (this.basemapLayer != null) {
					plot.addPaintable(this.basemapLayer, -9999);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				if (this.gridLayer != null) {
					plot.addPaintable(this.gridLayer, -9999);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				plot.addPaintable(this.refractionModel, RefractionModel.View.Map.ordinal());

				// loaded dynamically
				if (this.cmpRadio != null && this.cmpRadio.isSelected()) {
					SparseCmpGatherManager gm = RefractionSession.getInstance().getGatherManager();
					if (gm.size() > 0) {
						GatherPainter gp = new GatherPainter(gm);
						plot.addPaintable(gp, -9999);
					}
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			// modify basemap axes
			plot.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);

			// compute screen dimensions
			plot.layout();

			// display screen
			plot.resetView();
			plot.repaint();

			// support interactive selection
			plot.addEventHandler(this.mouseSelectionHandler);
			plot.addEventHandler(this.keyEventHandler);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			if (ev.getSource() == this.applyButton) {
				onApplyRequested();
				return;
			}

			if (ev.getSource() == this.clearButton) {
				this.refractionModel.reset();
				this.sourceEnsemble.clearTraces(true);
				processEnsemble(true);
				updatePlot();
			}

			if (ev.getSource() == this.cmpRadio
					|| ev.getSource() == this.shotRadio
					|| ev.getSource() == this.binRadio) {
				updatePlot();
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows the result ensemble in the ensemble viewer with the model's branch overlay.
	 */
	public void updateTraceView() {
		try {
			this.ensembleViewer.setEnsemble(0, this.resultEnsemble);
			this.ensembleViewer.setDisplayRange(0, true, 0.0, 0.0, true, 0.0, 0.0);
			this.ensembleViewer.prepare();
			this.ensembleViewer.setModel(0, this.refractionModel, RefractionModel.View.Branch.ordinal());
			this.ensembleViewer.finish();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void processEnsemble(boolean forceView) {
		try {
			if (this.sourceEnsemble == null) {
				this.resultEnsemble = null;

			} else {
				this.sourceEnsemble.copyToOtherEnsemble(this.workingEnsemble);
				this.resultEnsemble = this.sequenceWorker.work(this.workingEnsemble);
			}

			applyShifts();

			if (forceView) {
				updateTraceView();
			} else {
				this.ensembleViewer.update();
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void applyShifts() {

		try {
			if ( this.modeSelector.getSelectedIndex() == 0 ) return;
			if ( this.resultEnsemble == null) return;

			int offsetIndex = this.resultEnsemble.dictionary().getEntryIndex(STRINGS[13], STRINGS[11]);
			int sx = this.resultEnsemble.dictionary().getEntryIndex(STRINGS[44], STRINGS[3]);
			int sy = this.resultEnsemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[45]);
			int rx = this.resultEnsemble.dictionary().getEntryIndex(STRINGS[30], STRINGS[29]);
			int ry = this.resultEnsemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[31]);


			if ( this.modeSelector.getSelectedIndex() == 1) {
				double modelVelocity = this.velocitySlider.getDoubleValue();
				for (int i = 0; i < this.resultEnsemble.traceCount(); i++) {

					FloatArrayWrapper data = this.resultEnsemble.trace(i).data();
					double offset = this.resultEnsemble.trace(i).header().getDouble(offsetIndex);
					float shiftFactor = (float)(1000.0*offset/modelVelocity);

					data.addShiftToFirstSampleCoord(0-shiftFactor);

				}
			} else if ( this.modeSelector.getSelectedIndex() == 2 ) {
				for (int i = 0; i < this.resultEnsemble.traceCount(); i++) {

					EnsembleTrace t = resultEnsemble.trace(i);

					FloatArrayWrapper data = t.data();
					double offset = t.header().getDouble(offsetIndex);
					double ix = t.header().getDouble(sx);
					double iy = t.header().getDouble(sy);
					double rx1 = t.header().getDouble(rx);
					double ry1 = t.header().getDouble(ry);
					double mx = 0.5*(ix + rx1);
					double my = 0.5*(iy + ry1);
					float shiftFactor = this.refractionModel.getTime(mx, my, (float) offset,true);

					data.addShiftToFirstSampleCoord(0-shiftFactor);
				}

			}

		} catch ( Exception e){
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Called by the apply button and after a pick; does nothing here.
	 */
	public void onApplyRequested() {

	}

	@Override
	public void handleGenericObjectListener(Object source, Object message) {
		try {
			if ( source == this.modeSelector) {
				readControls();

				boolean forceView = true; // we know we changed modes
				processEnsemble(forceView);

			} else if ( source == this.ensemblePickHandler) {
				this.refractionModel.setCenter(this.ensemblePickHandler.pickX, this.ensemblePickHandler.pickY, this.ensemblePickHandler.pickZ);
				this.refractionModel.recompute();

				processEnsemble(false);
				onApplyRequested();

			} else if (source == this.timeRangeWidget) {
				// change axis range for time
				this.ensembleViewer.setTimeRange(this.timeRangeWidget.getMinimum(), this.timeRangeWidget.getMaximum(), this.timeRangeWidget.getStep());

			} else if (source == this.offsetRangeWidget) {
				// change axis range for offset
				this.ensembleViewer.setOffsetRange(this.offsetRangeWidget.getMinimum(), this.offsetRangeWidget.getMaximum(), this.offsetRangeWidget.getStep());

			} else if (source == this.sequenceWorker) {
				// changes from sequence dialog
				if (this.sequenceWorker.state.changed) {
					processEnsemble(false);
				}

			} else if (source == this.keyEventHandler) {
				if (this.keyEventHandler.keyCode == KeyEvent.VK_R) {
					this.refractionModel.setPoint(this.keyEventHandler.cursorX, this.keyEventHandler.cursorY);
					updatePlot();
					this.canvasPanel.getCanvas().repaint();

					// reload the ensemble when no pick is set
					if (this.refractionModel.pick == null) {
						this.sourceEnsemble.clearTraces(false);
						processEnsemble(true);
					}
				}

			} else if (source == this.mouseSelectionHandler) {
				handlePick();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handlePick() {
		try {
			this.pickEasting = this.mouseSelectionHandler.worldX;
			this.pickNorthing = this.mouseSelectionHandler.worldY;

			// handle different modes
			if (this.binRadio.isSelected()) {
				// pick point for bin determination
				this.refractionModel.setPickLocation(this.mouseSelectionHandler.screenX,this.mouseSelectionHandler.screenY,this.pickEasting,this.pickNorthing);
				this.refractionModel.recompute();
				this.pickEasting = this.refractionModel.pick.easting;
				this.pickNorthing = this.refractionModel.pick.northing;

				// load the binned ensemble
				if ( RefractionSession.getInstance().isThreeDimensional()) {
					Grid3D_Conversion gridConverter = RefractionSession.getInstance().getGridConversion();
					gridConverter.setWorldLocation(this.pickEasting, this.pickNorthing);
					int binSize = this.binSizeCombo.getSelectedIndex();
					this.sourceEnsemble.clearTraces(false);
					RefractionSession.getInstance().ensemble_Bin3D(this.sourceEnsemble, gridConverter.inline, gridConverter.crossline, binSize, true);
				} else {
					CmpGeometry cmpGeometry = RefractionSession.getInstance().getCmpGeometry();
					int binIndex = cmpGeometry.nearestIndex(this.pickEasting, this.pickNorthing);
					int binSize = this.binSizeCombo.getSelectedIndex();
					this.sourceEnsemble.clearTraces(false);
					RefractionSession.getInstance().ensemble_Bin2D(this.sourceEnsemble, binIndex, binSize, true);
				}
			}

			if (this.cmpRadio.isSelected()) {
				// search for nearest CMP
				// save location using CMP midpoint instead of mouse location
				SparseCmpGatherManager gm = RefractionSession.getInstance().getGatherManager();
				gm.selectNearestCMP(this.mouseSelectionHandler.worldX, this.mouseSelectionHandler.worldY, this.sourceEnsemble);
				RefractionSession.getInstance().loadEnsembleTraces(this.sourceEnsemble, true, true);
				RefractionSession.getInstance().loadEnsemblePicks(this.sourceEnsemble);
				this.refractionModel.setCenter(gm.selectedX, gm.selectedY, 100.0);
			}
			if (this.shotRadio.isSelected()) {
				// create ensemble
				this.refractionModel.setPickLocation(this.mouseSelectionHandler.screenX,this.mouseSelectionHandler.screenY,this.pickEasting,this.pickNorthing);
				this.refractionModel.recompute();
				this.pickEasting = this.refractionModel.pick.easting;
				this.pickNorthing = this.refractionModel.pick.northing;

				this.sourceEnsemble.clearTraces(true);

				RefractionSession.getInstance().shotTable().selectNearestSpatialPoint(this.pickEasting, this.pickNorthing);
				int index = RefractionSession.getInstance().shotTable().nearestRow;
				RefractionSession.getInstance().ensemble_Shot(this.sourceEnsemble, index, true);
				RefractionSession.getInstance().loadEnsemblePicks(this.sourceEnsemble);
			}

			// Create the shifted ensemble for display
			processEnsemble(true);

			PlotCanvas plot = this.canvasPanel.getCanvas();
			plot.refresh();
			plot.repaint();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshIfNeeded() {
		try {
			if (this.refractionModel.dirty) {
				if ( this.refractionModel.pick.cell == null) {
					this.refractionModel.setGrid(this.refractionModel.gridEastings.length, this.refractionModel.gridEastings, this.refractionModel.gridNorthings);
					this.refractionModel.recompute();
				}
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static Exception wrapException(Exception e) {
		return e;
	}
}
