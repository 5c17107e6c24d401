package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;

	protected JList columnList;
	protected JComboBox columnCombo;
	protected JTextField valueField;
	protected JButton refreshButton;
	protected JButton applyButton;

	protected ArrayList<String> columns;
	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] table = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while (true) {
			int key = 23;
			position++;
			if (position + chunkLength > encoded.length()) { STRINGS = table; break outer; }
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					int limit = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = currentKey;
					charCount = limit;
					if (limit <= charIndex) {
						String decoded = new String(buffer).intern();
						int limitCopy = charCount;
						switch (currentMode) {
						case 0:
							table[count++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							STRINGS = table;
							break outer;
						default:
							table[count++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0013';
							position = -1;
							break;
						}
						key = 86;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char[] target = buffer;
					int charKey = currentKey;
					int slot = charIndex;
					char original = target[slot];
					int mask;
					switch (charIndex % 7) {
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 71;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 68;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 73;
						break;
					}
					target[slot] = (char) (original ^ (charKey ^ mask));
					charIndex++;
				}
			}
		}
	}

	public ColumnPickerWorker() {
		try {
			workerCategory = STRINGS[4];
			workerName = STRINGS[8];
			workerDescription = STRINGS[14];
			enabled = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[6];
	}

	@Override
	public void handleParameterWidgetChanged(Object object) {
		try {
			storeParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == applyButton) {
				storeParameters(true);
			} else if (e.getSource() == refreshButton) {
				reloadColumns();
			} else if (e.getSource() == valueField) {
				storeParameters(true);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void storeParameters(boolean broadcast) {
		try {
			if (layout == null)
				return;
			double radius = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
			parameters.double_put(STRINGS[0], radius);
			String column = columnCombo.getSelectedItem().toString();
			parameters.string_put(STRINGS[12], column);
			columnList.getSelectedIndices();
			if (broadcast) {
				broadcast(this, STRINGS[7]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null)
				return;
			storeParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (layout == null) {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				int row = 0;
				refreshButton = grid.createButton(STRINGS[10], this, row++, 1);
				double radius = parameters.double_get(STRINGS[1], 10.0);
				valueField = new JTextField(Double.toString(radius));
				valueField.addActionListener(this);
				grid.addSimple(row++, new JLabel(STRINGS[13]), valueField);
				columnCombo = new JComboBox();
				grid.addSimple(row++, new JLabel(STRINGS[3]), columnCombo);

				layout.createGapLabel(20);
				layout.createLabel(STRINGS[5], 2, 0);
				columnList = new JList();
				columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				layout.addComponent(new JScrollPane(columnList), 10);

				applyButton = layout.createButton(STRINGS[2], this, 0);
				layout.addStretch(10);

				reloadColumns();
			}
			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {

	}

	protected void reloadColumns() {
		String context = PeakPickerWorker.getSharedContext();
		try {
			RefractionSession session = RefractionSession.getInstance();
			columns = session.getTraceSource().traceTable().columns(STRINGS[15]);
			columnCombo.removeAllItems();
			columnList.removeAll();
			columnList.setListData(columns.toArray());
			for (String column : columns) {
				columnCombo.addItem(column);
				if (context != null)
					break;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	protected void work(Ensemble ensemble) throws Exception {
		try {
			this.ensemble = ensemble;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception {
		if (index == 0) {
			return ensemble != null;
		}
		return false;
	}

	@Override
	public String outputName(int index) throws Exception {
		if (index == 0)
			return STRINGS[11];
		return STRINGS[9];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0)
			return ensemble;
		return null;
	}
}
