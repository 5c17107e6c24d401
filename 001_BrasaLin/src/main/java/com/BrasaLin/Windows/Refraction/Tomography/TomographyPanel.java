/*
 * Builds an interactive refraction-tomography workspace as a horizontal split pane. The left side
 * has tabs for the map controls, a processing sequence and wiggle-display options. The right side
 * shows the gathered traces next to a trace plot. A click on the map collects a gather into
 * sourceEnsemble, and refreshTraces runs that gather through the sequence worker into
 * resultEnsemble, shifts each trace by offset over velocity and redraws it. Picks made on the
 * traces flow through pickState into the current layer of the session's InteractiveModel. The
 * eikonal and VNS buttons then build models from those picks and announce them through Messenger.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CmpGeometry;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Java2D.ChartOptions.AxisMode;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.ChartSpacer;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickState;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Shared.TabbedPanelWidget;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsWindow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TomographyPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener,com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame {

	/**
	 * Raw traces gathered around the last map click; handlePick fills it, and the reset button and
	 * the 'R' key empty it.
	 */
	protected Ensemble sourceEnsemble = new Ensemble();
	/**
	 * Scratch ensemble that receives a copy of sourceEnsemble before each pass through the
	 * sequence worker.
	 */
	protected Ensemble workEnsemble = new Ensemble();
	/**
	 * Output of the sequence worker, replaced on every refreshTraces and set to null when there is
	 * no source; it is the ensemble the trace view displays.
	 */
	protected Ensemble resultEnsemble = new Ensemble();

	/**
	 * Entry 0 is a fixed first item, and entry i from 1 to 10 names an aperture of width 2i+1. The
	 * selected index is passed directly as the aperture argument when binning, so index 1 asks for
	 * a 3-wide (or 3 by 3) gather.
	 */
	protected JComboBox<String> apertureCombo = new JComboBox<String>();

	protected EnsembleGraph ensembleView;
	protected EnsembleOptionsWidget seismicViewer;
	protected com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel sequenceWindow;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected LabeledValueWidget offsetWidget;
	protected LabeledValueWidget bottomWidget;
	protected LabeledValueWidget topWidget;

	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	protected PickState pickState = new PickState();

	/**
	 * Map location of the current pick, snapped to the chosen gather or 2D node when one applies,
	 * and otherwise the raw click position.
	 */
	protected double pickX;
	protected double pickY;
	/**
	 * Value interpolated at pickX/pickY by inverseDistanceAverage and handed to the model with the
	 * pick location.
	 */
	protected double pickValue;

	protected JCheckBox gatherCheck;

	protected CanvasWidget plotWidget = new CanvasWidget(false);
	protected JButton resetButton;

	protected DataSeriesPaintable basemapPaintable = null;
	protected DataSeriesPaintable overlayPaintable = null;

	protected ClickEventHandler clickHandler;
	protected KeyEventHandler keyHandler;

	protected JTextField velocityField = new JTextField(stringTable[0]);
	protected JButton eikonalButton;
	protected JButton vnsButton;

	protected LinearLayoutWidget controlLayout;

	protected TableWidget leftConfig;
	protected TableWidget rightConfig;

	protected CanvasWidget traceCanvas = new CanvasWidget(false);

	protected SliderWidget offsetSlider;

	/**
	 * Scratch layer that pickState fills with in-progress picks for drawing only; it starts
	 * disabled in the constructor and is never the model's own layer.
	 */
	protected ModelLayer pickLayer = new ModelLayer();
	
	/**
	 * Created lazily on first use and reused on later runs.
	 */
	protected EikonalRunner eikonalModel;
	protected VnsRunner vnsModel;

	/**
	 * Layer last drawn on traceCanvas; refreshPlot compares it by identity with the model's
	 * current layer to decide whether to recompute and recolour it.
	 */
	protected ModelLayer selectedLayer = null;

	protected float[] primaryBuffer = new float[100];
	protected float[] secondaryBuffer = new float[100];

	@Override
	public String getTitle() {
		return stringTable[34];
	}

	@Override
	public String getSubtitle() {
		return stringTable[1];
	}

	@Override
	public String getIconName() {
		return stringTable[8];
	}

	@Override
	public boolean isFrameEnabled() {
		return true;
	}
	
	/**
	 * The left panel must be built before the right one, because createTracePanel hands
	 * seismicViewer (created in createLeftPanel) to the ensemble view. Basemaps are loaded before
	 * refreshDisplay so that their paintables exist when the canvas is filled.
	 */
	public TomographyPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			pickLayer.enabled = false;

			RefractionSession.getInstance();

			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());

			loadBasemaps();

			refreshDisplay();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Starts the session's action batch with the current session settings; failures go to
	 * ExceptionMonitor.
	 */
	public void applyModel() {
		try {
			RefractionSession session = RefractionSession.getInstance();

			session.getActionBatch().start(session.getSettings());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Creates gatherCheck, the model buttons, the aperture list, the map canvas and the click and
	 * key handlers. It returns null on failure, which leaves later fields such as gatherCheck
	 * unset.
	 */
	protected JComponent createControlPanel() {
		try {
			LinearLayoutWidget host = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			gatherCheck = new JCheckBox(stringTable[43]);

			// Gather selection is offered only for 3D sessions, and there only when the gather
			// manager reports itself valid. In 2D the box stays off, so handlePick never takes the
			// gather branch.
			if (RefractionSession.getInstance().isThreeDimensional()) {

				LinearLayoutWidget refractionGroup = host.createVertical(3,stringTable[32],0);
				refractionGroup.addComponent(gatherCheck,0);
				refractionGroup.createLabel(stringTable[3],0,0);

				SparseCmpGatherManager gatherManager = RefractionSession.getInstance().getGatherManager();
				gatherCheck.setSelected(gatherManager.valid());
				gatherCheck.setEnabled(gatherManager.valid());

				gatherCheck.addActionListener(this);

			} else {
				gatherCheck.setSelected(false);
				gatherCheck.setEnabled(false);
			}

			eikonalButton = new JButton(stringTable[13]);
			eikonalButton.addActionListener(this);

			vnsButton = new JButton(stringTable[21]);
			vnsButton.addActionListener(this);

			velocityField.addActionListener(this);

			GridLayoutWidget modelGroup = host.createGridLayoutWidget(0,stringTable[16],0);
			modelGroup.addSimple(0, new JLabel(stringTable[18]), velocityField);
			modelGroup.addSimple(1, new JLabel(" "), eikonalButton);
			modelGroup.addSimple(2, new JLabel(" "), vnsButton);

			LinearLayoutWidget pickGroup = host.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,stringTable[22],0);

			apertureCombo.addItem(stringTable[45]);

			if (RefractionSession.getInstance().isThreeDimensional()) {

				// Builds ten aperture labels for bin values 1 to 10, giving widths 3, 5, up to 21;
				// for example, bin 4 gives n = 9.
				for (int bin = 1;bin<11;bin++) {

					int n = 2 * bin + 1;
					String label = String.format(stringTable[17], n , n);
					apertureCombo.addItem(label);
				}

			} else {
				for (int bin = 1;bin<11;bin++) {
					int n = 2 * bin + 1;
					String label = String.format(stringTable[14], n);
					apertureCombo.addItem(label);
				}
			}

			// Index 1 preselects the smallest aperture, width 3.
			apertureCombo.setSelectedIndex(1);

			pickGroup.addComponent(apertureCombo,10);
			host.createLabel(stringTable[20],2,0);
			host.createLabel(stringTable[11],2,0);

			plotWidget.setScrollbarsVisible(false,false);
			plotWidget.setToolbarVisible(true);
			host.addComponent(plotWidget,10);

			LinearLayoutWidget bodyGroup = host.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			resetButton = bodyGroup.createButton(stringTable[29],this,0);
			bodyGroup.addStretch(10);

			// Both handlers report back through handleGenericObjectListener, and refreshDisplay
			// attaches them to the map canvas.
			clickHandler = new ClickEventHandler(1);
			clickHandler.addListener(this);

			keyHandler = new KeyEventHandler();
			keyHandler.addListener(this);

			return host;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * The sequence worker's listener is this panel, so a changed sequence triggers a trace refresh
	 * in handleGenericObjectListener.
	 */
	protected JComponent createLeftPanel() {
		try {
			sequenceWindow = new com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel(stringTable[5], com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWindow.getWorker();
			sequenceWorker.addListener(this);

			LinearLayoutWidget wiggleGroup = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			seismicViewer = new EnsembleOptionsWidget(null);
			seismicViewer.setFillAndOutline(false, true);
			seismicViewer.setSizeLimit(true);
			seismicViewer.selectAltMode();
			wiggleGroup.addComponent(seismicViewer,0);
			wiggleGroup.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(wiggleGroup,-2,null,true);

			TabbedPanelWidget tabs = new TabbedPanelWidget();
			tabs.addPanel(ButtonType.Basemap,createControlPanel(),stringTable[2]);
			tabs.addPanel(ButtonType.Sequence,sequenceWindow,stringTable[38]);
			tabs.addPanel(ButtonType.Wiggle,wiggleGroup,stringTable[26]);

			return tabs;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Builds the reduced-time trace view: an offset-range widget and the reduction slider above an
	 * EnsembleGraph whose picks feed pickState.
	 */
	protected JComponent createTracePanel() {
		try {
			LinearLayoutWidget host = LinearLayoutWidget.vert(0,null);

			LinearLayoutWidget sliderLayout = host.createHorizontal(0,null,0);

			offsetWidget = new LabeledValueWidget(stringTable[24],stringTable[4]);
			offsetWidget.getNotifier().addListener(this);
			sliderLayout.addComponent(offsetWidget,2);

			offsetSlider = new SliderWidget(this, stringTable[51], stringTable[23], 0, 3000.0, 1000.0, 22000.0);
			sliderLayout.addComponent(offsetSlider,3);

			ensembleView = new EnsembleGraph(1);
			ensembleView.setSizes(0,0);
			ensembleView.displayIndex = 0;
			ensembleView.setDisplayMode(EnsembleDisplayMode.TraceHeader);
			ensembleView.setHeader(stringTable[6],stringTable[42]);
			ensembleView.setOptions(seismicViewer);
			host.addComponent(statusLabel,0);
			host.addComponent(ensembleView,10);
			ensembleView.initialize();
			// Picks made in the graph go into pickState, whose notifications drive the status
			// label and the trace plot.
			ensembleView.setPickHandler(0,pickState);
			pickState.addListener(this);

			return host;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Holds the trace plot canvas and the two widgets that set its vertical and horizontal ranges.
	 */
	protected JComponent createLimitsPanel() {
		try {
			LinearLayoutWidget host = LinearLayoutWidget.vert(0, null);

			LinearLayoutWidget countsGroup = host.createHorizontal(0, null, 0);

			topWidget = new LabeledValueWidget(stringTable[28],stringTable[47]);
			topWidget.getNotifier().addListener(this);
			countsGroup.addComponent(topWidget,2);

			bottomWidget = new LabeledValueWidget(stringTable[36],stringTable[4]);
			bottomWidget.getNotifier().addListener(this);
			countsGroup.addComponent(bottomWidget,2);

			traceCanvas.setToolbarVisible(false);
			host.addComponent(traceCanvas,10);

			return host;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Puts the trace view on the left and the limits panel on the right of a nested split pane.
	 */
	protected JComponent createRightPanel() {
		try {
			JSplitPane group = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			group.setLeftComponent(createTracePanel());
			group.setRightComponent(createLimitsPanel());
			return group;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Slider changes copy its check state and value into the pick reduction settings and into the
	 * current layer's autoScale and limitValue. The traces are then reprocessed without a full
	 * redraw.
	 */
	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			if (sender == offsetSlider) {
				pickState.reductionEnabled = offsetSlider.isCheckSelected();
				pickState.reductionVelocity = offsetSlider.getDoubleValue();

				InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

				if (model.getCurrentLayer() != null) {
					model.getCurrentLayer().autoScale = offsetSlider.isCheckSelected();
					model.getCurrentLayer().limitValue = offsetSlider.getDoubleValue();
				}

				refreshTraces(false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Builds the two map background layers; a failure leaves the corresponding field null, and
	 * refreshDisplay skips null layers.
	 */
	protected void loadBasemaps() {
		try {
			basemapPaintable = FlowControl.createLayer(stringTable[52], stringTable[46]);
			overlayPaintable = FlowControl.createLayer(stringTable[39],stringTable[46]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilds the map canvas from scratch in a fixed order: backgrounds, optional gathers, then
	 * the interactive model. It then resets the view and axes and attaches the click and key
	 * handlers.
	 */
	protected void refreshDisplay() {
		try {
			PlotCanvas canvas = plotWidget.getCanvas();

			canvas.clearPaintables();
			canvas.resetView();

			if (basemapPaintable != null) {
				canvas.addPaintable(basemapPaintable,-9999);
			}

			if (overlayPaintable != null) {
				canvas.addPaintable(overlayPaintable,-9999);
			}

			// gatherCheck is null when createControlPanel failed before creating it; gathers are
			// drawn only when the box is ticked and the manager holds at least one gather.
			if (gatherCheck != null && gatherCheck.isSelected()) {

				SparseCmpGatherManager gatherManager = RefractionSession.getInstance().getGatherManager();

				if (gatherManager.size() > 0) {
					GatherPainter painter = new GatherPainter(gatherManager);
					canvas.addPaintable(painter,-9999);
				}
			}

			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();
			canvas.addPaintable(model,-9999);
			canvas.getOptions().setAxisMode(AxisMode.Basemap);

			canvas.refresh();
			canvas.resetView();
			canvas.resetAxes();

			canvas.addEventHandler(clickHandler);
			canvas.addEventHandler(keyHandler);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Needs at least one pick in the interactive model, otherwise an error dialog is shown and
	 * nothing runs. After a successful run it opens the eikonal window and broadcasts the new
	 * model; a failed run returns silently.
	 */
	public void runEikonalModel() {
		try {
			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

			int numberOfPicks = model.getPickCount();

			if (numberOfPicks < 1) {
				JOptionPane.showMessageDialog(null, stringTable[40],"",JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Model clearing happens before the run, so it takes place even if the run then fails.
			model.clear();

			if (eikonalModel == null) {
				eikonalModel = new EikonalRunner(EikonalRunner.Kind.Eikonal3D, EikonalRunner.Source.InteractivePicks);
			}

			eikonalModel.run();

			// The window is opened and the model broadcast only when the runner reports success.
			if (!eikonalModel.succeeded) {
				return;
			}

			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

			componentManager.showComponent(EikonalWindow.class.getName(),stringTable[50],stringTable[27],true);

			Messenger.broadcast(Messenger.Message.EikonalModelChanged,this,eikonalModel.getModel());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Works like runEikonalModel but uses the VNS runner, window and message.
	 */
	public void runVnsModel() {
		try {
			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

			int numberOfPicks = model.getPickCount();

			if (numberOfPicks < 1) {
				JOptionPane.showMessageDialog(null,stringTable[33],"",JOptionPane.ERROR_MESSAGE);
				return;
			}

			model.clear();

			if (vnsModel == null) {
				vnsModel = new VnsRunner(VnsRunner.Mode.InteractivePicks);
			}

			vnsModel.run();

			if (!vnsModel.succeeded) {
				return;
			}

			IComponentManager componentManager =  SharedApplicationData.singleton().getComponentManager();
			componentManager.showComponent(VnsWindow.class.getName(), stringTable[10],stringTable[7],true);

			Messenger.broadcast(Messenger.Message.TomoVNSModelChanged,this,vnsModel.getModel());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Several sources are checked in turn without else, but each event has a single source, so at
	 * most one branch does anything.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == velocityField) {
				refreshTraces(true);
			}

			if (e.getSource() == vnsButton) {
				runVnsModel();
			}

			if (e.getSource() == eikonalButton) {
				runEikonalModel();
			}

			// Reset clears the model and the gathered traces, then redraws both the traces and the
			// map so that no stale gather stays on screen.
			if (e.getSource() == resetButton) {
				InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();
				model.reset();

				sourceEnsemble.clearTraces(true);

				refreshTraces(true);
				refreshDisplay();
			}

			if (e.getSource() == gatherCheck) {
				refreshDisplay();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Fully redisplays resultEnsemble, using the velocity typed in velocityField as the view's
	 * reduction velocity. It recomputes the current layer and overlays it on the traces before
	 * finish.
	 */
	public void updateVelocityDisplay() {
		try {
			double velocity = Tools_Widget.extractDouble(velocityField,2000.0,100.0, 22000.0);

			ensembleView.setReductionVelocity(true, 0.0, velocity);
			ensembleView.setEnsemble(0, resultEnsemble);
			ensembleView.setDisplayRange(0, true, 0.0, 0.0, true, 0.0, 0.0);
			ensembleView.prepare();

			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

			// Without a current layer the traces are shown with no overlay.
			if (model.getCurrentLayer() != null) {
				model.getCurrentLayer().compute();
				model.getCurrentLayer().update();
				ensembleView.setOverlay(0, model.getCurrentLayer(),1000);
			}

			ensembleView.finish();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Central refresh path: copy the source gather, run it through the sequence worker, apply
	 * offset shifts, then either rebuild the view (fullRedraw) or only update it.
	 */
	protected void refreshTraces(boolean fullRedraw) {
		try {
			// A null source yields a null result, and applyTraceShifts then returns at once.
			if (sourceEnsemble == null) {
				resultEnsemble = null;
			} else {
				sourceEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}

			applyTraceShifts();

			if (fullRedraw) {
				updateVelocityDisplay();
			}

			else {
				ensembleView.update();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Shifts are applied only when the result's header dictionary has the checked entry and the
	 * slider's check box is ticked.
	 */
	protected void applyTraceShifts() {
		try {
			if (resultEnsemble == null) {
				return;
			}

			// Ensembles without this dictionary entry are left unshifted.
			if (!resultEnsemble.dictionary().containsEntry(stringTable[9],stringTable[49])) {
				return;
			}

			int offsetIndex = resultEnsemble.dictionary().getEntryIndex(stringTable[6],stringTable[42]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[25],stringTable[15]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[52],stringTable[12]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[52],stringTable[35]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[19],stringTable[37]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[39],stringTable[44]);
			resultEnsemble.dictionary().getEntryIndex(stringTable[39],stringTable[46]);

			if (offsetSlider.isCheckSelected()) {
				double scale = offsetSlider.getDoubleValue();

				// reduce each trace by offset / velocity (in milliseconds)
				for (int trace = 0;trace<resultEnsemble.traceCount();trace++) {
					FloatArrayWrapper data = resultEnsemble.trace(trace).data();
					double offset = resultEnsemble.trace(trace).header().getDouble(offsetIndex);

					// For example, an offset of 1500 at a slider value of 3000 gives 1000 × 1500 /
					// 3000 = 500, so the first sample coordinate moves 500 earlier.
					float shift = (float)(1000.0 * offset / scale);
					data.addShiftToFirstSampleCoord(0.0f - shift);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Redraws the trace plot: a spacer, the current layer in red, and optionally the in-progress
	 * picks.
	 */
	public void refreshPlot(boolean drawPicks, boolean forceReload) {
		try {
			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

			PlotCanvas canvas = traceCanvas.getCanvas();

			traceCanvas.setXLabel(stringTable[30]);
			traceCanvas.setYLabel(stringTable[31]);

			ChartSpacer spacer = new ChartSpacer();
			spacer.horizontal = true;
			spacer.vertical = true;

			canvas.clearPaintables();
			canvas.addPaintable(spacer,2000);

			// The layer is recomputed only when forced or when the model's current layer has
			// changed, so plain pick updates reuse the earlier computation.
			if (forceReload || selectedLayer != model.getCurrentLayer()) {

				selectedLayer = model.getCurrentLayer();

				if (selectedLayer != null) {

					selectedLayer.compute();
					if (selectedLayer.isVisible()) {
						selectedLayer.color = Color.RED;
						selectedLayer.update();
					}
				}
			}

			// The layer is drawn at order 2001, above the spacer and the pick layer, both at 2000.
			if (selectedLayer != null) {
				canvas.addPaintable(selectedLayer,2001);
			}

			// drawPicks copies the live picks into pickLayer; the layer is added only if it comes
			// out visible after compute.
			if (drawPicks) {
				pickState.fillLayer(pickLayer,true);

				pickLayer.compute();
				if (pickLayer.isVisible()) {
					canvas.addPaintable(pickLayer,2000);
				}
			}

			// The trace plot uses inverted axes, unlike the map canvas, which uses basemap axes.
			canvas.getOptions().setAxisMode(AxisMode.Inverted);

			canvas.refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Single dispatch point for the pick state, range widgets, sequence worker, key handler and
	 * click handler; each sender is compared by identity.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		try {
			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

			// The pick state is checked on its own, not as part of the else-if chain below. An
			// update shows either the error message in red or the pick value in blue, then redraws
			// the plot with live picks.
			if (sender == pickState) {
				statusLabel.setText(" ");

				if (pickState.updated) {
					if (!pickState.isValid()) {
						statusLabel.setForeground(Color.red);
						statusLabel.setText(pickState.getMessage());
					} else {
						statusLabel.setForeground(Color.blue);
						String text = String.format(stringTable[41], (int)pickState.getValue());
						statusLabel.setText(text);
					}

					refreshPlot(true,false);
				}

				// A finished pick is written into the current layer, the pick state is cleared and
				// the model updated. The plot is then reloaded and the trace overlay rebuilt.
				if (pickState.finished) {
					if (model.getCurrentLayer() != null) {
						pickState.fillLayer(model.getCurrentLayer(),false);
						pickState.clear();
						model.update();
					}

					refreshPlot(false,true);
					updateVelocityDisplay();
				}
			}

			// Each range widget sends its auto flag and bounds straight to the canvas or view it
			// controls.
			if (sender == topWidget) {
				traceCanvas.getCanvas().getOptions().setVerticalRange(topWidget.isAutoRange(),topWidget.getMinimum(),topWidget.getMaximum());
				traceCanvas.getCanvas().refresh();
			} else if (sender == bottomWidget) {
				traceCanvas.getCanvas().getOptions().setHorizontalRange(bottomWidget.isAutoRange(),bottomWidget.getMinimum(),bottomWidget.getMaximum());
				traceCanvas.getCanvas().refresh();
			} else if (sender == offsetWidget) {
				ensembleView.setRange(offsetWidget.isAutoRange(),offsetWidget.getMinimum(),offsetWidget.getMaximum());
			} else if (sender == sequenceWorker) {
				if (sequenceWorker.state.changed) {
					refreshTraces(false);
				}
			} else if (sender == keyHandler) {
				// key code 82 is 'R'
				if (keyHandler.keyCode == 82) {
					// The key press passes the map cursor to the model, empties the gather and
					// redraws traces and map, as the reset button does.
					model.handleKey(keyHandler.cursorX,keyHandler.cursorY);
					sourceEnsemble.clearTraces(true);

					refreshTraces(true);
					refreshDisplay();

					plotWidget.getCanvas().repaint();
				}
			} else if (sender == clickHandler) {
				handlePick();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Turns a map click into a gathered ensemble and a model pick location. Gather mode snaps to
	 * the nearest CMP and loads its traces and picks. 3D mode bins around the clicked
	 * inline/crossline. 2D mode snaps to the nearest geometry node.
	 */
	public void handlePick() {
		try {
			pickX = clickHandler.worldX;
			pickY = clickHandler.worldY;

			if (gatherCheck.isSelected()) {
				SparseCmpGatherManager gatherManager = RefractionSession.getInstance().getGatherManager();
				gatherManager.selectNearestCMP(clickHandler.worldX, clickHandler.worldY, sourceEnsemble);
				pickX = gatherManager.selectedX;
				pickY = gatherManager.selectedY;
				RefractionSession.getInstance().loadEnsembleTraces(sourceEnsemble,true,true);
				RefractionSession.getInstance().loadEnsemblePicks(sourceEnsemble);
			} else if (RefractionSession.getInstance().isThreeDimensional()) {
				Grid3D_Conversion p = RefractionSession.getInstance().getGridConversion();
				p.setWorldLocation(clickHandler.worldX, clickHandler.worldY);

				int aperture = apertureCombo.getSelectedIndex();

				sourceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin3D(sourceEnsemble, p.inline, p.crossline, aperture,true);
			} else {
				CmpGeometry p = RefractionSession.getInstance().getCmpGeometry();
				int bin = p.nearestIndex(clickHandler.worldX, clickHandler.worldY);
				int aperture = apertureCombo.getSelectedIndex();

				pickX = p.nodeX(bin);
				pickY = p.nodeY(bin);

				sourceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(sourceEnsemble, bin, aperture,true);
			}

			InteractiveModel model = RefractionSession.getInstance().getInteractiveModel();

			double increment = RefractionSession.getInstance().units_feet() ? 50 : 50;
			// The pick value comes from the receiver and shot tables at the chosen location.
			pickValue = inverseDistanceAverage(pickX, pickY);

			model.setPickLocation(pickX, pickY, pickValue, increment);

			if (model.getCurrentLayer() != null) {
				model.getCurrentLayer().autoScale = offsetSlider.isCheckSelected();
				model.getCurrentLayer().limitValue = offsetSlider.getDoubleValue();
			}

			refreshTraces(true);

			PlotCanvas canvas = plotWidget.getCanvas();

			canvas.refresh();
			canvas.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Weighted average of the value column over every receiver and shot row not flagged to ignore.
	 * Returns 0.0 if reading a table throws.
	 */
	protected double inverseDistanceAverage(double x, double y) {

		double sum = 0;
		// Starts just above zero so the division below stays finite when every row is ignored;
		// that case returns 0.
		double counter = 1e-50;

		try {
			// pass 1 uses receivers, pass 2 uses shots
			for (int pass = 1;pass<=2;pass++) {
				// The receiver table is read first, and the second pass swaps in the shot table;
				// the same four columns are looked up in each.
				Table_Abstract table = RefractionSession.getInstance().receiverTable();

				if (pass == 2) {
					table = RefractionSession.getInstance().shotTable();
				}

				int eastIndex = table.column_indexOfColumn(stringTable[37]);
				int northIndex = table.column_indexOfColumn(stringTable[44]);
				int valueIndex = table.column_indexOfColumn(stringTable[46]);
				int ignoreIndex = table.column_indexOfColumn(stringTable[48]);

				for (int row = 0;row<table.row_count();row++) {
					boolean ignore = table.getBool(row, ignoreIndex);

					if (!ignore) {
						double dx = x - table.getDouble(row, eastIndex);
						double dy = y - table.getDouble(row, northIndex);
						// d is already the squared distance, so the weight below falls off with
						// the fourth power of distance.
						double d = (dx * dx) + (dy * dy);
						double value = table.getDouble(row, valueIndex);

						// For example, a row at distance 1 (d = 1) weighs 0.5, a row at distance 0
						// weighs 1, and a row at distance 10 (d = 100) weighs about 0.0001.
						double weight = 1.0 / (1.0 + (d*d));

						sum += weight * value;
						counter += weight;
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0.0;
		}

		// For example, a receiver at distance 1 with value 400 and a shot at distance 0 with value
		// 100 give (0.5 × 400 + 100) / 1.5 = 200.
		return sum / counter;
	}
	
	/**
	 * Holds every label, title, format and column name the panel uses; it is filled once by the
	 * static block below.
	 */
	private static final String[] stringTable;
	
	// decodes the string table
	static {
		// Holds 53 slots; stringIndex advances by one per chunk decoded.
		String[] strings = new String[53];
		int stringIndex = 0;
		String buffer = "";
		int len = "".length();
		int count = 4;
		int offset = -1;
		
		decode:
		while (true) {
			// The key starts at 33 for each chunk of the first buffer; the second buffer's chunks
			// use 5, set further down.
			int key = 33;
			offset++;
			if (offset + count > buffer.length()) break decode;
			String chunk = buffer.substring(offset, offset + count);
			int stage = -1;
			
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0;index < chars.length;index++) {
					// Each character is XORed with the key and with a mask picked by its position
					// modulo 7.
					int mask = switch (index % 7) {
					case 0: yield 125;
					case 1: yield 22;
					case 2: yield 25;
					case 3: yield 67;
					case 4: yield 110;
					case 5: yield 50;
					default: yield 25;
					};
					chars[index] ^= key ^ mask;
				}
				String decoded = (new String(chars)).intern();
				switch (stage) {
				// Stage 0 handles the second buffer: after each chunk the next length character is
				// read, and the loop ends when that buffer runs out.
				case 0: {
					strings[stringIndex++] = decoded;
					offset += count;
					if (offset < len) {
						count = buffer.charAt(offset);
						break;
					}
					break decode;
				}
				// The first buffer is handled here: each chunk is followed by a character giving
				// the next chunk's length, and the outer loop moves past that character.
				default: {
					strings[stringIndex++] = decoded;
					offset += count;
					if (offset < len) {
						count = buffer.charAt(offset);
						continue decode;
					}
					// When the first buffer runs out, the state is reset to read the second
					// buffer, starting with a 20-character chunk.
					buffer = "";
					len = "".length();
					count = 20;
					offset = -1;
					break;
				}
				}
				// The second buffer's chunks are XORed with key 5 and then handled as stage 0.
				key = 5;
				offset++;
				chunk = buffer.substring(offset, offset + count);
				stage = 0;
			}
		}
		
		stringTable = strings;
	}
}
