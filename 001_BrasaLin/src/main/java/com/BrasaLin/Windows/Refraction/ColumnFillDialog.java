package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * A modal dialog that lets the user pick a column in the trace table.
 *  And a value
 *  And we fill that column with the value
 * Don't try using this for things that are not number columns.
 */
public class ColumnFillDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor,
		GenericObjectListener.Listener {
	protected JButton runButton = new JButton(strings[17]);
	protected JButton cancelButton = new JButton(strings[8]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JTextField valueField = new JTextField("");
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();
	public boolean applied = false;
	private static final String[] strings;

	public ColumnFillDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget gridLayout = layout.createGridLayoutWidget(3, null, 0);
			gridLayout.addSimple(0, new JLabel(strings[12]), columnCombo);
			gridLayout.addSimple(1, new JLabel(strings[10]), valueField);
			columnCombo.setPreferredSelected(strings[6]);
			columnCombo.listener().addListener(this);
			layout.addComponent(statusLabel, 0);
			progressBar.setMaximum(1000);
			layout.addComponent(progressBar, 0);

			layout.addStretch(10);
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addComponent(runButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonRow.addStretch(10);

			getContentPane().add(layout, strings[1]);
			getContentPane().add(buttonRow, strings[7]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 50, getSize().height);
			setTitle(strings[0]);

			setLocationRelativeTo(null);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void setPercentDone(double percentDone) {
		try {
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			progressBar.setValue((int) (10.0 * percentDone));
			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message) {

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
	public void itemStateChanged(ItemEvent event) {

	}

	protected void loadColumns() {
		try {
			ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();
			ArrayList<String> theColumns = table.columns();
			columnCombo.setStringArray(theColumns);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			applied = false;
			loadColumns();
			progressBar.setValue(0);
			updateButtonState();
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Return true if ok to apply
	 */
	protected boolean updateButtonState() {
		try {
			String columnName = columnCombo.getSelectedString();
			boolean validColumn = false;
			if (columnName.equalsIgnoreCase(strings[15]))
				validColumn = true;
			else if (columnName.equalsIgnoreCase(strings[9]))
				validColumn = true;
			else if (columnName.equalsIgnoreCase(strings[11]))
				validColumn = true;
			else if (columnName.equalsIgnoreCase(strings[14]))
				validColumn = true;
			else if (columnName.equalsIgnoreCase(strings[4]))
				validColumn = true;
			else if (columnName.equalsIgnoreCase(strings[16]))
				validColumn = true;
			if (validColumn) {
				runButton.setEnabled(false);
				statusLabel.setText(strings[13]);
				statusLabel.setForeground(Color.red);
				return false;
			}
			statusLabel.setText(strings[2]);
			runButton.setEnabled(true);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public void handleGenericObjectListener(Object Sender, Object EventObject) {
		try {
			updateButtonState();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Fill the selected column in every row with the constant value the operator picked
	 */
	protected void applyValue() {
		RefractionSession[] sessions = GridRegistry.ExecutionTracker.getSessions();
		try {
			if (!updateButtonState())
				return;
			String columnName = columnCombo.getSelectedString();
			int x = JOptionPane.showConfirmDialog(this,
					strings[3] + columnName + "", strings[5], JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null);
			if (x != JOptionPane.OK_OPTION)
				return;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			ITraceTable table = RefractionSession.getInstance().getTraceSource().traceTable();
			int columnIndex = table.column_indexOfColumn(columnName);
			final DataType TRACE_TABLE_TYPE = table.column_type(columnIndex);
			if (TRACE_TABLE_TYPE == DataType.Int || TRACE_TABLE_TYPE == DataType.Short) {
				int value = Tools_Widget.extractInteger(valueField, 0, -100000000, +100000000);
				for (long iRow = 0; iRow < table.rowCount(); iRow++) {
					table.putInt(iRow, columnIndex, value);
					if (sessions != null)
						return;
					if (iRow % 10000 == 0)
						setPercentDone(100D * iRow / table.rowCount());
					if (sessions != null)
						return;
				}
			} else {
				float value = (float) Tools_Widget.extractDouble(valueField, 0, -1e8, +1e8);
				for (long iRow = 0; iRow < table.rowCount(); iRow++) {
					table.putFloat(iRow, columnIndex, value);
					if (sessions != null)
						return;
					if (iRow % 10000 == 0)
						setPercentDone(100D * iRow / table.rowCount());
					if (sessions != null)
						return;
				}
			}
			table.saveCurrentSection();
			setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
			applied = true;
			dispose();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == runButton)
				applyValue();
			else if (event.getSource() == cancelButton)
				dispose();
		} catch (Exception ex) {
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}

	// decodes the dialog's text table
	static {
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0016';
		int pos = -1;
		outer: while (true) {
			int key = 54;
			pos++;
			if (pos + partLength > data.length()) { strings = decoded; break outer; }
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
							partLength = '\u000b';
							pos = -1;
							break;
						}
						// the remaining parts use the second key
						key = 87;
						pos++;
						part = data.substring(pos, pos + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (j % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 73;
						break;
					case 4:
						mask = 71;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 82;
						break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				}
			}
		}
	}
}
