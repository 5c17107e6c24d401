package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.LayerCatalog;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Compute travel time over the survey grid, given velocity, and plot it
 */
public class TravelTimeWidget extends LinearLayoutWidget implements ActionListener {
	protected CanvasWidget mapWidget = new CanvasWidget(false);
	protected JTextField speedField;
	protected JButton runButton;
	private static final String[] strings;

	// decodes the widget's text table
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		outer: while (true) {
			int key = 70;
			pos++;
			if (pos + partLength > dataLength) { strings = decoded; break outer; }
			String part = data.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int j = 0;
				while (true) {
					if (charCount <= j) {
						String value = new String(chars).intern();
						switch (stage) {
						case 0:
							decoded[count++] = value;
							if ((pos += partLength) < dataLength) {
								partLength = data.charAt(pos);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += partLength) < dataLength) {
								partLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							partLength = '\b';
							pos = -1;
							break;
						}
						// the remaining parts use the second key
						key = 7;
						pos++;
						part = data.substring(pos, pos + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (j % 7) {
					case 0:
						mask = 93;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 112;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 55;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				}
			}
		}
	}

	public TravelTimeWidget() {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		speedField = new JTextField(strings[4]);
		try {
			LinearLayoutWidget row = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			row.addComponent(new JLabel(strings[2]), 0);
			speedField.setMinimumSize(new Dimension(200, 20));
			speedField.setPreferredSize(new Dimension(200, 20));
			row.addComponent(speedField, 0);
			runButton = row.createButton(strings[1], this, 0);
			row.addStretch(10);
			this.addComponent(mapWidget, 10);
			mapWidget.getCanvas().initialize();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected DatabaseConnection getConnection() {
		try {
			return RefractionSession.getInstance().getDatabase();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RefractionSession[] sessions = GridRegistry.ExecutionTracker.getSessions();
		try {
			double speed = Tools_Widget.extractDouble(speedField, 1000, 1, 30000);
			RefractionSession s = RefractionSession.getInstance();
			SurveyGrid grid = s.getSurveyGrid();
			float[][] traveltime = grid.values();
			outer: for (int inline = 0; inline < grid.numInline(); inline++) {
				if (sessions != null)
					return;
				for (int crossline = 0; crossline < grid.numCrossline(); crossline++) {
					double x = grid.xAt(inline, crossline);
					double y = grid.yAt(inline, crossline);
					try {
						traveltime[inline][crossline] = s.getTravelTimeModel().getTime(x, y, (float) speed, true);
					} catch (Exception e1) {
						throw e1;
					}
					if (sessions != null) {
						break outer;
					}
				}
			}
			mapWidget.getCanvas().clearPaintables();
			mapWidget.getCanvas().addPaintable(grid, -9999);
			PlotCanvas plot = mapWidget.getCanvas();
			plot.addPaintable(LayerCatalog.find(strings[0]), -9999);
			mapWidget.getCanvas().addPaintable(LayerCatalog.find(strings[3]), -9999);
			mapWidget.getCanvas().getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
			mapWidget.getCanvas().refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
