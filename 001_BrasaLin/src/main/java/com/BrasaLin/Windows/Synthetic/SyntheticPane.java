/*
 * Builds a horizontal split pane with two tabs of parameter grids and buttons on the left and a
 * plot of a SyntheticGenerator model on the right. Each button click reaches actionPerformed,
 * which reads values from the matching grid, calls one model method and then refreshChart to
 * rebuild the plot. Point picks on the chart come back through handleGenericObjectListener, which
 * copies a finished pick into selectedSeries; the scale and rate actions work on that series and
 * clear drops it. All labels and grid keys come by index from the static strings table filled by
 * the static initializer.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointSelectionHandler;
import com.BrasaLin.Windows.Java2D.ChartOptions.AxisMode;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener{
	/**
	 * The grid name is the key that later getGridDouble calls use to find this grid again, so it
	 * must stay equal to the name given to create_Parameter_Grid.
	 */
	protected ParameterManager generatorParams;
	protected String generatorGridName;
	protected JButton generateButton;
	
	protected ParameterManager sourceParams;
	protected String sourceGridName;
	protected JButton sourceButton;
	
	protected ParameterManager cutoffParams;
	protected String cutoffGridName;
	protected JButton cutoffButton;
	
	protected JButton scaleButton;
	protected JButton clearButton;
	
	protected JButton rateButton;

	
	protected JButton loadButton;
	protected JButton saveButton;
	

	protected ParameterManager pulseParams;
	protected String pulseGridName;
	protected JButton pulseButton;
	
	protected CanvasWidget chart;
	
	protected SyntheticGenerator model;
	
	/**
	 * Installed on the plot by initChart; its callbacks are the only place selectedSeries gets
	 * filled.
	 */
	protected PointSelectionHandler eventHandler;
	/**
	 * Stays null until a pick of at least three points finishes; the scale and rate actions return
	 * early while it is null.
	 */
	protected DataSeriesPaintable2 selectedSeries;
	
	
	/**
	 * Static, so one flag is shared by every pane; the static initializer sets it to true.
	 */
	private static boolean locked;
	
	private static final String[] strings;
	
	
	
	// Decodes the string table: chunks of the first block use key 18, those of the second block key 38.
	static {
		
		// Holds 68 slots, and decodedIndex advances by one for each chunk taken from either block.
		String[] decoded = new String[68];
		int decodedIndex = 0;
		String data = "";
		int n = data.length();
		// i is the length of the next chunk; the first block starts with 4 and the second with 12.
		int i = 4;
		setLocked(true);
		int start = -1;
		int nums = 18;
		int shift = -1;
		while (true) {
			if (start + 1 + i > n) break;
			// start points at the length character before a chunk, so ++start skips it and the
			// chunk is the i characters after it; start += i later lands on the next length
			// character.
			char[] chars = data.substring(++start, start + i).toCharArray();
			int second = chars.length;
			for (int pos = 0; second > pos; ++pos) {
				// The mask for each character depends on pos % 7; for example pos 9 gives 9 % 7 =
				// 2 and picks 125, XORed together with the block key.
				chars[pos] = (char) (chars[pos] ^ nums ^ ((pos % 7 == 0) ? 59 : (pos % 7 == 1) ? 56 : (pos % 7 == 2) ? 125 : (pos % 7 == 3) ? 27
						: (pos % 7 == 4) ? 84 : (pos % 7 == 5) ? 47 : 53));
			}
			// Interning makes equal decoded strings share one instance.
			String substring = new String(chars).intern();
			// shift is -1 while the first block is read and 0 for the second; running out of
			// characters in the first block switches to the second, while doing so in the second
			// leaves the loop.
			switch (shift) {
			case 0:
				decoded[decodedIndex++] = substring;
				start += i;
				if (start < n) {
					i = data.charAt(start);
					continue;
				}
				break;
			default:
				decoded[decodedIndex++] = substring;
				start += i;
				if (start < n) {
					i = data.charAt(start);
					continue;
				}
				// Resets every cursor so the same loop reads the second block with its own start
				// length and key.
				data = "";
				n = data.length();
				i = 12;
				start = -1;
				nums = 38;
				shift = 0;
				continue;
			}
			// Reached only from the case 0 break, ending decoding after the second block.
			break;
		}
		strings = decoded;
		
	}
	
	
	
	public SyntheticPane(){
		
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		
		generatorGridName = strings[25];
		sourceGridName = strings[51];
		cutoffGridName = strings[58];
		pulseGridName = strings[29];

		model = new SyntheticGenerator();
		

		// Any failure while building the controls goes to ExceptionMonitor, and the parts built
		// before it stay in place.
		try{
			
			JTabbedPane tabbedPane = new JTabbedPane();
			
			
			LinearLayoutWidget control = LinearLayoutWidget.vert(0,null);
			
			
			LinearLayoutWidget group = control.createVertical(0, strings[12], 0);
			
			generatorParams = new ParameterManager(null);
			Parameter_Grid grid = generatorParams.create_Parameter_Grid(generatorGridName, strings[27]);
			grid.addRow(strings[7], strings[28], strings[53]);
			grid.addRow(strings[60], strings[42], strings[0]);
			grid.addRow(strings[35], strings[54], strings[46]);
			grid.addRow(strings[61], strings[64], strings[34]);
			
			group.addComponent(generatorParams.editor(),0);
			generateButton = group.createButton(strings[23], this, 0);
			
			
			
			
			group = control.createVertical(0, strings[65], 0);
			
			sourceParams = new ParameterManager(null);
			grid = sourceParams.create_Parameter_Grid(sourceGridName, strings[18]);
			grid.addRow(strings[1], strings[48], strings[33]);
			grid.addRow(strings[52], strings[31], strings[44]);
			// This row leaves its third column empty.
			grid.addRow(strings[6], strings[63], "");
			grid.addRow(strings[43], strings[22], strings[45]);
			grid.addRow(strings[32], strings[14], strings[67]);
			
			group.addComponent(sourceParams.editor(),0);
			sourceButton = group.createButton(strings[24], this, 0);
			
			
			
			group = control.createVertical(0, strings[66], 0);
			
			cutoffParams = new ParameterManager(null);
			grid = cutoffParams.create_Parameter_Grid(cutoffGridName, strings[18]);
			grid.addRow(strings[8], strings[4], strings[19]);
			
			group.addComponent(cutoffParams.editor(),0);
			cutoffButton = group.createButton(strings[39], this, 0);
			// The cutoff and scale actions both read the same key from the cutoff grid, so one
			// field drives both.
			scaleButton = group.createButton(strings[30], this, 0);
			
			
			rateButton = control.createButton(strings[47], this, 0);
			clearButton = control.createButton(strings[11], this, 0);
			
			control.addStretch(10);
			loadButton = control.createButton(strings[55], this, 0);
			saveButton = control.createButton(strings[20], this, 0);
			control.addStretch(10);
			
			tabbedPane.addTab(strings[40], control);
			
			
			LinearLayoutWidget tab2 = LinearLayoutWidget.vert(0,null);
			
			
			group = tab2.createVertical(0, strings[49], 0);
			
			pulseParams = new ParameterManager(null);
			grid = pulseParams.create_Parameter_Grid(pulseGridName, strings[18]);
			grid.addRow(strings[26], strings[5], strings[13]);
			grid.addRow(strings[37], strings[57], strings[41]);
			
			group.addComponent(pulseParams.editor(),0);
			pulseButton = group.createButton(strings[21], this, 0);
			
			
			tab2.addStretch(10);
			
			tabbedPane.addTab(strings[15], tab2);
			
			
			setLeftComponent(tabbedPane);
			
			
			chart = new CanvasWidget(false);
			setRightComponent(chart);
			
			eventHandler = new PointSelectionHandler();
			eventHandler.addListener(this);
			// Without enabled set, the handler would not be the active source of selection
			// callbacks this pane reacts to.
			eventHandler.enabled = true;
			
			// refreshChart runs first, so the plot already holds the model's paintable when
			// initChart resets the view and axes.
			refreshChart();
			initChart();
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override
	public void handleGenericObjectListener(Object source, Object memo) {
		
		// The lock flag is read once, before any point is copied.
		boolean nonLocked = (isUnlocked());
		try {
			
			if (source == eventHandler) {
				
				// Callbacks fire during a drag and before the pick finishes; only the final one
				// builds a series.
				if (eventHandler.dragging) return;
				if (!eventHandler.finished) return;
				
				int size = eventHandler.getPointCount();
				// A pick of fewer than three points is ignored and any earlier selectedSeries is
				// kept, e.g. a two-point pick leaves the old selection drawn.
				if (eventHandler.getPointCount() < 3) return;
				
				// Each accepted pick replaces the previous series; alpha 100 makes the grey
				// selection semi-transparent over the model.
				selectedSeries = new DataSeriesPaintable2();
				selectedSeries.x = new double[size];
				selectedSeries.y = new double[size];
				selectedSeries.color = new Color(100, 100, 100, 100);
				
				for (int i = 0; i < size; i++) {
					try {
						selectedSeries.x[i] = eventHandler.getX(i);
						selectedSeries.y[i] = eventHandler.getY(i);
						if (nonLocked) return;
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				
				
				
				// Redraws so the new selection appears next to the model.
				refreshChart();
				return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void initChart() {
		
		try {
			
			PlotCanvas plot = chart.getCanvas();
			
			plot.resetView();
			
			
			plot.resetAxes();
			
			
			
			// From here mouse events on the plot go to eventHandler, which reports back through
			// handleGenericObjectListener.
			plot.setUserEventHandler(eventHandler);
			
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void refreshChart() {
		try {
			
			PlotCanvas plot = chart.getCanvas();
			
			
			try {
				// Clearing before re-adding keeps repeated refreshes from stacking duplicate
				// paintables.
				plot.clearPaintables();
				
				// Model and selection get the same layer value; the selection is added after the
				// model.
				plot.addPaintable(model, -9999);
				if (selectedSeries != null)
					plot.addPaintable(selectedSeries, -9999);
				
			} catch (Exception e) {
				throw wrapException(e);
			}
			
			// The axis mode is set again on every refresh.
			plot.getOptions().setAxisMode(AxisMode.Inverted);
			
			plot.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			
			// Each branch compares the source by identity, so one event runs at most one branch;
			// load and save stop when the chooser returns null.
			if (e.getSource() == loadButton) {
				String path = Tools_Chooser.getFileName();
				if (path == null)
					return;
				
				model.load(path);
				
				refreshChart();
			}
			
			if (e.getSource() == saveButton) {
				String path = Tools_Chooser.getSaveFileName(strings[62]);
				if (path == null)
					return;
				
				model.save(path);
				
				refreshChart();
			}
			
			
			if (e.getSource() == scaleButton) {
				if (selectedSeries == null)
					return;
				
				// Reads the same key as the cutoff branch.
				double fullScale = cutoffParams.getGridDouble(cutoffGridName, strings[36], 0.0, 0.0, 50.0);
				
				model.scaleTo(selectedSeries, fullScale);
				
				refreshChart();
			}
			
			if (e.getSource() == cutoffButton) {
				
				double cutOff = cutoffParams.getGridDouble(cutoffGridName, strings[36], 0.0, 0.0, 50.0);
				
				model.applyCutoff(cutOff);
				
				refreshChart();
			}
			
			
			
			if (e.getSource() == pulseButton) {
				
				double frequency = pulseParams.getGridDouble(this.pulseGridName, strings[56], 2000.0, 500.0, 5000.0);
				double duration = pulseParams.getGridDouble(this.pulseGridName, strings[16], 2000.0, 500.0, 5000.0);
				// Multiplies by 0.001, e.g. a value of 2000 becomes 2.0 before it reaches
				// addPulse.
				duration *= 0.001;
				// Both constants are divided by 40: 1000 / 40 gives 25.0 and 2000 / 40 gives 50.0.
				double scale = 1000.0 / 40.0;
				double delay = 2000.0 / 40.0;
				
				model.addPulse(strings[38], frequency, duration, scale, delay, 1111);
				
				refreshChart();
			}
			
			if (e.getSource() == rateButton) {
				if (selectedSeries == null)
					return;
				
				// A cancelled dialog returns null, which leaves the model and selection unchanged.
				String input = JOptionPane.showInputDialog(null, strings[9], strings[14], JOptionPane.PLAIN_MESSAGE);
				if (input == null)
					return;
				
				double newRate = Tools_Widget.extractDouble(input, 2000.0, 1000.0, 6000.0);
				
				model.resample(selectedSeries, newRate);
				
				refreshChart();
			}
			
			
			if (e.getSource() == clearButton) {
				
				// Only the selection is dropped; the model keeps its data.
				selectedSeries = null;
				
				refreshChart();
			}
			
			
			if (e.getSource() == sourceButton) {
				
				
				double s1 = sourceParams.getGridDouble(sourceGridName, strings[48], 0.0, 0.0, 20000.0);
				
				// The values passed here are offsets from s1, e.g. s1 = 100 gives 110, 105 and
				// 100100.
				double s2 = sourceParams.getGridDouble(sourceGridName, strings[31], s1 + 10, s1 + 5, s1 + 100000);
				
				double e1 = sourceParams.getGridDouble(sourceGridName, strings[50], 0.0, 0.0, 6000.0);
				
				// Built from e1 the same way, with e1 + 10 passed twice.
				double e2 = sourceParams.getGridDouble(sourceGridName, strings[59], e1 + 10, e1 + 10, 226000.0);
				
				double duration = sourceParams.getGridDouble(sourceGridName, strings[14], 2000.0, 1000.0, 6000.0);
				
				model.generateSource(s1, s2, e1, e2, duration);
				
				refreshChart();
			}
			
			
			if (e.getSource() == generateButton) {
				
				double amplitude = generatorParams.getGridDouble(generatorGridName, strings[3], 5000.0, 1000.0, 20000.0);
				double rate = generatorParams.getGridDouble(generatorGridName, strings[2], 3000.0, 600.0, 20000.0);
				double width = generatorParams.getGridDouble(generatorGridName, strings[17], 1500.0, 1000.0, 5000.0);
				// The first value, 5000, equals the last one passed for this key.
				double separation = generatorParams.getGridDouble(generatorGridName, strings[10], 5000.0, 1000.0, 5000.0);
				
				model.generate(amplitude, rate, width, separation);
				
				refreshChart();
			}
			
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	
	
	/**
	 * Static accessors, so changing the lock affects every pane at once.
	 */
	public static void setLocked(boolean b) {
		locked = b;
	}
	public static boolean isLocked() {
		return locked;
	}
	public static boolean isUnlocked() {
		return !isLocked();
	}
	/**
	 * Returns the same exception unchanged, so callers throwing it rethrow the original, which the
	 * outer catch then hands to ExceptionMonitor.
	 */
	private static Exception wrapException(Exception exception) {
		return exception;
	}
}
