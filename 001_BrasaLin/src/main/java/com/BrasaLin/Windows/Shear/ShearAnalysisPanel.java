/*
 * Lays out a horizontal split pane: the left tabs take file paths, two angles, a sequence,
 * ensemble options and three pairwise plots, and the right tab shows an ensemble graph. Any file
 * choice runs refreshFileStatus. It stores the paths and checks that the source, reference and
 * target files open and hold equal trace counts, and only then enables the slider controls and
 * runs updateAnalysis. updateAnalysis reads the bin width, trace index and angles, has the shared
 * TraceBundle fill three component ensembles, and redraws the graph and plots. Widget events reach
 * these two methods through the listener callbacks, and the run button exports through the bundle
 * while driving the progress bar.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.IndexedFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequencePanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One panel acts as listener for every widget it builds, so each callback tells events apart by
 * comparing the event source or caller against its own fields.
 */
public class ShearAnalysisPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IndexedFrame, ItemListener, ChangeListener
{
	protected FileSelectWidget sourceChooser;
	protected FileSelectWidget referenceChooser;
	protected FileSelectWidget targetChooser;
	protected FileSelectWidget outputChooser;
	protected JTextField azimuthField = new JTextField(STRINGS[29]);
	protected JTextField dipField = new JTextField("");
	protected JLabel sourceStatusLabel = new JLabel("", JLabel.CENTER);
	protected JLabel referenceStatusLabel = new JLabel("", JLabel.CENTER);
	protected JLabel targetStatusLabel = new JLabel("", JLabel.CENTER);
	protected JLabel outputStatusLabel = new JLabel("", JLabel.CENTER);
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	/**
	 * Shared working state read and written by the methods below: the file handles, the three
	 * component ensembles, the sequence, the angles, the export path and the validity flag.
	 */
	protected TraceBundle traces = new TraceBundle();
	protected String projectPath = "";
	/**
	 * Settings loaded from and saved back to projectPath, so chosen paths and angles survive
	 * between sessions.
	 */
	protected ParameterTree settings = new ParameterTree();
	protected SequencePanel sequencePanel;
	protected JComboBox<String> primaryCombo;
	protected JComboBox<String> secondaryCombo;
	protected EnsembleOptionsWidget selector;
	protected EnsembleGraph graph;
	/**
	 * Used both to build the graph and, with graphRows, as the loop bound when the combo boxes
	 * change row modes.
	 */
	protected int graphColumns = 6;
	protected int graphRows = 4;
	protected JTextField sliderIndexField = new JTextField("");
	protected JTextField binWidthField = new JTextField(STRINGS[33]);
	protected JSlider indexSlider = new JSlider();
	/**
	 * When true, stateChanged ignores slider moves, so code can move the slider without starting a
	 * recomputation.
	 */
	protected boolean suppressSliderEvents = false;
	protected LabeledValueWidget shearPlot;
	protected ShearPlotPanel plotOne;
	protected ShearPlotPanel plotTwo;
	protected ShearPlotPanel plotThree;
	protected JTextField outputPathField = new JTextField("");
	protected JButton browseButton = new JButton(STRINGS[1]);
	protected JButton runButton = new JButton(STRINGS[31]);
	protected JProgressBar progressBar = new JProgressBar();
	/**
	 * Held only for the IndexedFrame getter and setter.
	 */
	protected int frameIndex = 1;
	private static final String[] STRINGS;
	
	// Decodes the packed string table, first block then second block
	static
	{
		String[] decoded = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int position = -1;
		int seed = 103;
		boolean lastBlock = false;
		
		while (true)
		{
			if (position + 1 + chunkLength > packedLength) break;
			char[] chars = packed.substring(++position, position + chunkLength).toCharArray();
			
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 119;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 98;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			
			if (lastBlock)
				break;
			
			packed = "";
			packedLength = packed.length();
			chunkLength = 12;
			position = -1;
			seed = 62;
			lastBlock = true;
		}
		
		STRINGS = decoded;
	}
	
	/**
	 * Construction order matters: settings are read before any widget exists, and the widgets must
	 * exist before their paths are restored. refreshFileStatus needs the graph already built, and
	 * the sequence listener needs traces.sequence already assigned. Any exception is printed and
	 * leaves the panel partly built.
	 */
	public ShearAnalysisPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			// The settings file sits inside the current session's project path, with a fixed
			// suffix appended.
			projectPath = RefractionSession.getInstance().projectPath() + "" + STRINGS[14];
			settings.read(projectPath);
			// The left side must be built first, because createGraphPanel, called from the right
			// side, hands the graph the selector that createSelectionPanel creates.
			setLeftComponent(createLeftComponent());
			setRightComponent(createRightComponent());
			
			sourceChooser.setPath(settings.string_get(STRINGS[41], ""));
			referenceChooser.setPath(settings.string_get(STRINGS[56], ""));
			targetChooser.setPath(settings.string_get(STRINGS[40], ""));
			outputChooser.setPath(settings.string_get(STRINGS[2], ""));
			azimuthField.setText(settings.string_get(STRINGS[10], STRINGS[52]));
			dipField.setText(settings.string_get(STRINGS[36], ""));
			
			refreshFileStatus();

			// Must follow createLeftComponent, which replaces traces.sequence with the sequence
			// panel's own sequence. Registering earlier would attach to the wrong object.
			traces.sequence.addListener(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected JComponent createRightComponent()
	{
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			
			tabs.addTab(STRINGS[38], createGraphPanel());
			
			return tabs;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	protected JComponent createGraphPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget row = panel.createHorizontal(0, null, 0);

			row.addComponent(new JLabel(STRINGS[42]), 0);
			row.addComponent(binWidthField, 2);
			row.addComponent(new JLabel(STRINGS[21]), 0);
			row.addComponent(sliderIndexField, 2);
			// The weights 0, 2 and 7 give the slider most of the row's width and the labels only
			// their natural size.
			row.addComponent(indexSlider, 7);

			sliderIndexField.addActionListener(this);
			binWidthField.addActionListener(this);
			indexSlider.addChangeListener(this);

			graph = new EnsembleGraph(graphColumns);
			graph.setRows(graphRows);
			// Row 0 starts in mode 1, matching the default index 1 selected in secondaryCombo.
			graph.setRowMode(0, 1);
			graph.setOptions(selector);
			
			panel.addComponent(graph, 10);

			return panel;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
		
	protected JComponent createLeftComponent()
	{
		try
		{
			JTabbedPane tabs = new JTabbedPane();

			tabs.addTab(STRINGS[49], createInputPanel());
						
			sequencePanel = new SequencePanel(STRINGS[5], EnsembleWorker_Sequence.SequenceType.Interactive);
			// The bundle and the sequence panel now share one sequence, so edits in the tab affect
			// the computation directly.
			traces.sequence = sequencePanel.getSequence();
			tabs.addTab(STRINGS[48], sequencePanel);
			
			tabs.addTab(STRINGS[12], createSelectionPanel());
			tabs.addTab(STRINGS[55], createPlotPanel());

			return tabs;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	protected JComponent createPlotPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			plotOne = new ShearPlotPanel();
			plotTwo = new ShearPlotPanel();
			plotThree = new ShearPlotPanel();

			panel.addComponent(plotOne, 5);
			panel.addComponent(plotTwo, 5);
			panel.addComponent(plotThree, 5);

			return panel;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
		
	protected JComponent createSelectionPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			selector = new EnsembleOptionsWidget(STRINGS[35]);
			selector.getChangeListener().addListener(this);
					
			panel.addComponent(selector, 0);
	
			primaryCombo = new JComboBox<String>();
			primaryCombo.addItem(STRINGS[7]);
			
			// The box holds a label item at index 0 and then "1" to "4", so for indices 1 to 4 the
			// selected index equals the shown number. For example, choosing "3" gives index 3.
			for (int i = 1; i < 5; i++)
				primaryCombo.addItem(Integer.toString(i));

			// Selecting before adding the listener keeps this initial choice from calling
			// itemStateChanged, which would touch a graph that does not yet exist.
			primaryCombo.setSelectedIndex(1);
			primaryCombo.addItemListener(this);
		
			secondaryCombo = new JComboBox<String>();
			secondaryCombo.addItem(STRINGS[26]);
			
			for (int i = 1; i <= 4; i++)
				secondaryCombo.addItem(String.format(STRINGS[20], i));
			
			// Same order for the same reason. Index 1 matches the mode given to row 0 in
			// createGraphPanel.
			secondaryCombo.setSelectedIndex(1);
			secondaryCombo.addItemListener(this);

			GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[57]);
			grid.addSimple(1, new JLabel(STRINGS[6]), primaryCombo);
			grid.addSimple(2, new JLabel(STRINGS[45]), secondaryCombo);
			panel.addComponent(grid, 0);
		
			shearPlot = new LabeledValueWidget(STRINGS[54], STRINGS[11]);
			shearPlot.getNotifier().addListener(this);
			// Gives the range widget limits of -70 and 100. Its notifications are handled in
			// handleGenericObjectListener.
			shearPlot.setRange(-70, 100);
			panel.addComponent(shearPlot, 0);
		
			panel.addStretch(9);
			
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);		
	
			return panel;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	// ItemListener implementation
	public void itemStateChanged(ItemEvent e)
	{
		try
		{	
			// Both raw combo indices go to the graph unchanged. Every row receives the same row
			// mode, and primaryIndex is set once per row to the same value.
			int primaryIndex = primaryCombo.getSelectedIndex();
			int secondaryIndex = secondaryCombo.getSelectedIndex();
			
		    for (int i = 0; i < graphRows ? (i < graphRows) : false; i++)
		    {
		    	graph.setRowMode(i, secondaryIndex);
		    	graph.primaryIndex = primaryIndex;
		    }

			// Only redraws the graph. The traces are not recomputed.
			graph.update();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
		
	
	protected JComponent createInputPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			sourceChooser = new FileSelectWidget(false, true, 0, STRINGS[28], this);
			referenceChooser = new FileSelectWidget(false, true, 0, STRINGS[17], this);
			targetChooser = new FileSelectWidget(false, true, 0, STRINGS[27], this);
			outputChooser = new FileSelectWidget(false, false, 0, STRINGS[22], this);
			
			panel.addComponent(sourceChooser, 0);
			panel.addComponent(referenceChooser, 0);
			panel.addComponent(targetChooser, 0);
			panel.addComponent(outputChooser, 0);
			
			int row = 0;
			// The row counter restarts for each grid, so both grids number their rows from 0.
			GridLayoutWidget grid = panel.createGridLayoutWidget(0, STRINGS[0], 0);
			grid.addSimple(row++, new JLabel(STRINGS[50]), sourceStatusLabel);
			grid.addSimple(row++, new JLabel(STRINGS[18]), referenceStatusLabel);
			grid.addSimple(row++, new JLabel(STRINGS[3]), targetStatusLabel);
			grid.addSimple(row++, new JLabel(STRINGS[51]), outputStatusLabel);

			panel.addComponent(statusLabel, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			row = 0;
			grid = panel.createGridLayoutWidget(0, STRINGS[44], 0);
			grid.addSimple(row++, new JLabel(STRINGS[39]), azimuthField);
			grid.addSimple(row++, new JLabel(STRINGS[47]), dipField);
			
			azimuthField.addActionListener(this);
			dipField.addActionListener(this);

			LinearLayoutWidget runPanel = panel.createVertical(0, STRINGS[9], 0);
			
			LinearLayoutWidget row2 = runPanel.createHorizontal(0, null, 0);
			row2.addComponent(new JLabel(STRINGS[53]), 0);
			row2.addComponent(outputPathField, 10);
			// Replaces the JButton made at field initialisation. actionPerformed compares events
			// against this replacement, the one actually shown.
			browseButton = row2.createButton(STRINGS[23], this, 0);
			outputPathField.setText(STRINGS[46]);

			row2 = runPanel.createHorizontal(0, null, 0);
			row2.addComponent(progressBar, 10);
			// The run button is replaced the same way as the browse button.
			runButton = row2.createButton(STRINGS[15], this, 0);

			panel.addStretch(9);
			
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);		
			
			return panel;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	// IndexedFrame implementation
	@Override
	public int getFrameIndex()
	{
		return frameIndex;
	}

	@Override
	public void setFrameIndex(int index)
	{
		frameIndex = index;
	}
	
	protected void refreshFileStatus()
	{
		try
		{
			statusLabel.setText("");
			// Existing ensembles are emptied and re-bound to graph slots 0 to 2 before the new
			// files are checked. A failed check therefore leaves the graph showing empty ensembles
			// rather than old data.
			traces.firstComponent.ensemble.clearTraces(false);
			traces.secondComponent.ensemble.clearTraces(false);
			traces.thirdComponent.ensemble.clearTraces(false);
			
			graph.setEnsemble(0, traces.firstComponent.ensemble);
			graph.setEnsemble(1, traces.secondComponent.ensemble);
			graph.setEnsemble(2, traces.thirdComponent.ensemble);
			traces.valid = false;
			traces.sourceFile.setFileName(sourceChooser.getPath(), false);
			traces.referenceFile.setFileName(referenceChooser.getPath(), false);
			traces.targetFile.setFileName(targetChooser.getPath(), false);
			traces.outputFile.setOpenFileName(outputChooser.getPath());
			
			settings.string_put(STRINGS[8], sourceChooser.getPath());
			settings.string_put(STRINGS[30], referenceChooser.getPath());
			settings.string_put(STRINGS[4], targetChooser.getPath());
			settings.string_put(STRINGS[34], outputChooser.getPath());
			// Paths are saved even when the files turn out to be unusable, so a bad choice is
			// still restored on the next start.
			settings.save(projectPath);

			if (!traces.referenceFile.isFileOK())
			{
				referenceStatusLabel.setText(STRINGS[43]);
				referenceStatusLabel.setForeground(Color.red);
			}
			else
			{
				referenceStatusLabel.setText(Integer.toString((int) traces.referenceFile.traceCount()) + STRINGS[19]);
				referenceStatusLabel.setForeground(Color.blue);
			}
	
			if (!traces.targetFile.isFileOK())
			{
				targetStatusLabel.setText(STRINGS[16]);
				targetStatusLabel.setForeground(Color.red);
			}
			else
			{
				targetStatusLabel.setText(Integer.toString((int) traces.targetFile.traceCount()) + STRINGS[13]);
				targetStatusLabel.setForeground(Color.blue);
			}
	
			if (!traces.sourceFile.isFileOK())
			{
				sourceStatusLabel.setText(STRINGS[16]);
				sourceStatusLabel.setForeground(Color.red);
			}
			else
			{
				sourceStatusLabel.setText(Integer.toString((int) traces.sourceFile.traceCount()) + STRINGS[13]);
				sourceStatusLabel.setForeground(Color.blue);
			}
			
			// The first validity test requires all three inputs to open. The output file takes no
			// part in it.
			traces.valid = traces.sourceFile.isFileOK() && traces.referenceFile.isFileOK() && traces.targetFile.isFileOK();
			
			if (!traces.valid)
			{
				statusLabel.setText(STRINGS[24]);
				statusLabel.setForeground(Color.red);
				updateEnabledState();
				
				// prepare and finish run on the emptied ensembles so the graph redraws blank
				// before the method returns.
				graph.prepare();
				graph.finish();
				
				return;
			}
			
			// The second test requires equal trace counts, for example 240, 240 and 240. A count
			// of 239 in any one file fails it.
			traces.valid = traces.sourceFile.traceCount() == traces.referenceFile.traceCount() && traces.sourceFile.traceCount() == traces.targetFile.traceCount();
			
			if (!traces.valid)
			{
				statusLabel.setText(STRINGS[58]);
				statusLabel.setForeground(Color.red);
				updateEnabledState();
				
				graph.prepare();
				graph.finish();
				
				return;
			}
			
			statusLabel.setText(STRINGS[25]);
			statusLabel.setForeground(Color.blue);
			updateEnabledState();
			// Changing the slider's value, minimum or maximum can fire stateChanged, which mirrors
			// the value into the index field and calls updateAnalysis before the lines below run.
			indexSlider.setValue(1);
			indexSlider.setMinimum(1);
			// The upper bound comes from the target file, which the checks above guarantee has the
			// same count as the other two.
			indexSlider.setMaximum((int) traces.targetFile.traceCount());
			
			// Clearing the field makes the index read in updateAnalysis fall back to its default.
			sliderIndexField.setText("");
			
			updateAnalysis();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void updateAnalysis()
	{
		try
		{
			// Clears the graph before the new data is computed, so nothing from the previous index
			// remains if compute fails.
			graph.clear();
			
			int binWidth = Tools_Widget.extractInteger(binWidthField, 100, 10, 1000);
			int index = Tools_Widget.extractInteger(sliderIndexField, 1, 1, 100000000);
			double azimuth = Tools_Widget.extractDouble(azimuthField, 90, -360, 360);
			double dip = Tools_Widget.extractDouble(dipField, 90, -360, 360);
			// The angles are saved on every run, not just when their fields change.
			settings.double_put(STRINGS[32], azimuth);
			settings.double_put(STRINGS[37], dip);
			settings.save(projectPath);
			
			// Degrees become radians before they reach the bundle. For example, 90 gives PI/2,
			// about 1.5708, and -45 gives about -0.7854.
			traces.azimuth = Math.PI * azimuth / 180.0;
			traces.dip = Math.PI * dip / 180.0;
			// Fills the three component ensembles for the chosen trace index, using the bin width.
			traces.compute(graph, index, binWidth);
			
			// Each plot pairs two components' first traces: one with two, one with three, and two
			// with three. The inner catch keeps a plotting failure from skipping the graph refresh
			// below.
			try
			{
				plotOne.setTraces(traces.firstComponent.ensemble.trace(0), traces.secondComponent.ensemble.trace(0));
				plotTwo.setTraces(traces.firstComponent.ensemble.trace(0), traces.thirdComponent.ensemble.trace(0));
				plotThree.setTraces(traces.secondComponent.ensemble.trace(0), traces.thirdComponent.ensemble.trace(0));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		
			// prepare and then finish must run before update for the new ensemble contents to be
			// drawn.
			graph.prepare();
			graph.finish();
			
			graph.update();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void updateEnabledState()
	{
		try
		{
			// The three controls are enabled only while traces.valid holds, so the index and bin
			// width cannot be edited while no valid file set is loaded.
			indexSlider.setEnabled(traces.valid);
			sliderIndexField.setEnabled(traces.valid);
			binWidthField.setEnabled(traces.valid);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// ChangeListener implementation
	public void stateChanged(ChangeEvent e)
	{
		try
		{
			// Only the slider is handled here, even if other change sources are registered later.
			if (e.getSource() != indexSlider)
				return;
					
			if (suppressSliderEvents)
				return;
					
			int index = indexSlider.getValue();
			// Writes the slider value into the index field because updateAnalysis reads the index
			// from that field, not from the slider.
			sliderIndexField.setText(Integer.toString(index));
			
			updateAnalysis();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void exportTraces()
	{
		try
		{
			// The path is taken from the text field at click time, so a path typed by hand is used
			// as well as one chosen through browse.
			traces.exportPath = outputPathField.getText();
			traces.export(progressBar);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// ActionListener implementation
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
			{
				exportTraces();
				return;
			}
			
			if (e.getSource() == browseButton)
			{
				// This branch does not return. It falls through the later checks, none of which
				// match, and ends at the binWidthField test.
				String fileName = Tools_Chooser.getFileName();
				if (fileName != null)
					outputPathField.setText(fileName);
			}
			
			if (e.getSource() == sliderIndexField)
			{
				// Converts typed text to an index. The limits passed are 1 and the target trace
				// count minus two.
				int sliceIndex = Tools_Widget.extractInteger(sliderIndexField, 1, 1, (int) traces.targetFile.traceCount() - 2);

				// Moving the slider here can also fire stateChanged, which runs updateAnalysis
				// before the explicit call below.
				indexSlider.setValue(sliceIndex);

				updateAnalysis();
				
				return;
			}
			
			if (e.getSource() == sliderIndexField)
			{
				updateAnalysis();
				return;
			}
			
			// Every source not matched above ends here, so only the bin width field reaches the
			// last update.
			if (e.getSource() != binWidthField)
				return;
			
			updateAnalysis();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// GenericObjectListener implementation
	@Override
	public void handleGenericObjectListener(Object caller, Object data)
	{
		try
		{
			boolean ref = false;
			
			// Any of the four choosers, output included, triggers a full file re-check.
			if (caller == referenceChooser | caller == targetChooser | caller == sourceChooser | caller == outputChooser)
				ref = true;
			
			if (ref)
			{
				refreshFileStatus();
				
				return;
			}
			
			if (caller == traces.sequence)
			{
				// Sequence notifications are ignored until its state reports finished, so a partly
				// built sequence never starts a recomputation.
				if (traces.sequence.state.finished)
					updateAnalysis();
				
				return;
			}
			
			if (caller == selector)
			{
				updateAnalysis();
				return;
			}
			
			if (caller == shearPlot)
			{
				// The range widget's auto flag and limits go to the graph's time range, and its
				// limits go to all three plots. The inner catch lets the plots fail without
				// affecting the graph.
				graph.setTimeRange(shearPlot.isAutoRange(), shearPlot.getMinimum(), shearPlot.getMaximum());

				try
				{
					plotOne.setDisplayRange(shearPlot.getMinimum(), shearPlot.getMaximum());
					plotTwo.setDisplayRange(shearPlot.getMinimum(), shearPlot.getMaximum());
					plotThree.setDisplayRange(shearPlot.getMinimum(), shearPlot.getMaximum());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				return;
			}	
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
