/*
 * Turns an incoming Ensemble into a PageStack, using an order, a size and a spacing read from the
 * worker's parameter store, and offers the received ensemble as its only output. An editor panel
 * with three text fields is built lazily. Pressing Enter in a field, or an item or
 * parameter-widget event, reads all three fields back into the parameters and broadcasts a change.
 * work later reads the parameters, caps the spacing, builds the stack and applies an offset. Every
 * display string and parameter key is taken from lookupStrings, which the static initializer fills
 * once at class load.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.PageStack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	//	============================================================
	//	CALCULATED OUTPUTS
	//	============================================================

	protected PageStack stack = new PageStack();
	/**
	 * Set at the start of work and returned by output(0), so outputValid becomes true even if the
	 * stack build afterwards fails.
	 */
	protected Ensemble ensemble = null;
	protected float[] samples = null;

	//	============================================================
	//	INTERNALS
	//	============================================================

	protected LinearLayoutWidget editorPanel;
	/**
	 * These fields exist only after editorWidget has built the panel.
	 */
	protected JTextField sizeField;
	protected JTextField spacingField;
	protected JTextField countField;

	//	============================================================
	//	INSTANCE IMPLEMENTATION
	//	============================================================

	public StackWorker() {
		// Failures are reported to ExceptionMonitor rather than thrown, so construction always
		// completes.
		try {
			workerName = lookupStrings[14];
			workerCategory = lookupStrings[11];
			workerDescription = lookupStrings[0];
			enabled = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return lookupStrings[15];
	}

	public void handleParameterWidgetChanged(Object param) {
		try {
			updateParameters();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// The text fields are created only by editorWidget, so before the panel exists there
			// is nothing to read.
			if (editorPanel == null) {
				return;
			}

			updateParameters();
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
			// Built once; later calls return the same panel, so listeners are attached only once.
			if (editorPanel == null) {
				RefractionSession session = RefractionSession.getInstance();
				session.refresh();

				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				//	load the current parameter values
				int order = parameters.int_get(lookupStrings[5], 2);
				// Current values fill the fields, falling back to 2, 48.0 and 16.0 when a key is
				// absent.
				double size = parameters.double_get(lookupStrings[7], 48.0);
				double spacing = parameters.double_get(lookupStrings[4], 16.0);

				sizeField = new JTextField(Double.toString(size));
				spacingField = new JTextField(Double.toString(spacing));
				countField = new JTextField(Integer.toString(order));

				// Enter in any field routes through actionPerformed to updateParameters, which
				// rereads all three fields, not only the one edited.
				sizeField.addActionListener(this);
				spacingField.addActionListener(this);
				countField.addActionListener(this);

				int row = 0;
				// Each addSimple call takes the next row index, so the three label/field pairs
				// fill rows 0, 1 and 2.
				GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);
				grid.addSimple(row++, new JLabel(lookupStrings[12]), sizeField);
				grid.addSimple(row++, new JLabel(lookupStrings[1]), spacingField);
				grid.addSimple(row++, new JLabel(lookupStrings[13]), countField);

				editorPanel.addStretch(10);

				// Shrinks fonts across the whole panel after every child has been added, so all of
				// them are affected.
				Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
			}

			return editorPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void updateParameters() {
		try {
			//	get the number field values (validating as we go)
			int order = Tools_Widget.extractInteger(countField, 1, 1, 10);
			parameters.int_put(lookupStrings[5], order);

			double size = Tools_Widget.extractDouble(sizeField, 100, 32, 500);
			parameters.double_put(lookupStrings[7], size);

			double spacing = Tools_Widget.extractDouble(spacingField, 8, 4, 64);
			parameters.double_put(lookupStrings[4], spacing);

			// Sent only after all three values are stored, so listeners see a consistent set.
			broadcast(this, lookupStrings[3]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getColumnName() {
		try {
			// The column name is a fixed prefix followed by the stored string parameter, or the
			// prefix alone when that key is absent.
			return lookupStrings[2] + parameters.string_get(lookupStrings[8], "");
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			//	have the parameters pulled in from the widgets.
			updateParameters();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			updateParameters();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Errors are recorded in workSucceeded and errorMessage instead of being rethrown, despite the
	 * throws clause.
	 */
	protected void work(Ensemble e) throws Exception {
		try {
			ensemble = e;

			int order = parameters.int_get(lookupStrings[10], 2);
			double size = parameters.double_get(lookupStrings[17], 48.0);
			double spacing = parameters.double_get(lookupStrings[16], 16.0);
			double offset = parameters.double_get(lookupStrings[18], 0.0);

			//	cap the spacing at half the size.
			spacing = Math.min(spacing, size / 2.0);
			stack.build(e, order, (float)size, (float)spacing);
			// The offset is applied after build, which constructs the stack from the new ensemble.
			stack.setOffset(offset);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	public int outputCount() {
		return 1;
	}

	/**
	 * Only output 0 exists; it is valid once work has stored an ensemble.
	 */
	public boolean outputValid(int output) throws Exception {
		try {
			if (output != 0) {
				return false;
			}
			return ensemble != null;
		} catch (Exception ex) {
			throw unwrapException(ex);
		}
	}

	public String outputName(int output) throws Exception {
		try {
			if (output == 0) {
				return lookupStrings[9];
			}
		} catch (Exception ex) {
			throw unwrapException(ex);
		}
		return lookupStrings[6];
	}

	@Override
	public Ensemble output(int output) throws Exception {
		try {
			if (output == 0) {
				return ensemble;
			}
			return null;
		} catch (Exception ex) {
			throw unwrapException(ex);
		}
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original.
	 */
	private static Exception unwrapException(Exception ex) {
		return ex;
	}

	private static final String[] lookupStrings;

	static {
		String[] strings = new String[19];
		int stringIndex = 0;
		String string = "";
		int stringLength = string.length();
		char c = (char)19;
		int i = -1;
		int key = 45;
		boolean lastPass = false;
		// Each pass copies a segment of length c, XORs every character with key ^ mask, where mask
		// cycles through seven values by position, interns the result and takes the next segment
		// length from the character right after the segment.
		while (true) {
			i++;
			if (i + c > string.length()) break;
			char[] chars = string.substring(i, i + c).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 56;
					break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			strings[stringIndex++] = new String(chars).intern();
			i += c;
			if (i < stringLength) {
				c = string.charAt(i);
				continue;
			}
			if (lastPass) {
				break;
			}
			//	switch to the second encoded block
			string = "";
			stringLength = string.length();
			c = (char)17;
			i = -1;
			key = 70;
			lastPass = true;
		}
		lookupStrings = strings;
	}
}
