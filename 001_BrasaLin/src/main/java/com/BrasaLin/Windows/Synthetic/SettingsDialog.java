/*
 * Shows a modal dialog where the user picks a directory and edits numeric fields, then parses
 * those fields into a ParameterTree that callers read after the dialog closes. The constructor
 * builds the widgets, hands each field to the tree, and lays out a directory strip, a label/field
 * grid and a button row. display() opens the dialog, and the OK handler runs storeValues(), which
 * reads, bounds and writes each field into the tree, then closes only once a directory is set.
 * Callers then check confirmed and use getDirectory() and getParameters(). All labels, keys and
 * layout constraints come from the static strings table, which the language fills before any
 * instance is built.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton browseButton;

	protected JLabel recordCountLabel;
	protected JLabel recordLimitLabel;
	protected JLabel batchSizeLabel;
	protected JLabel startValueLabel;
	protected JLabel endValueLabel;
	protected JLabel stepValueLabel;
	protected JLabel stepLimitLabel;
	protected JLabel toleranceLowLabel;
	protected JLabel toleranceHighLabel;
	protected JLabel gridWidthLabel;
	protected JLabel gridHeightLabel;
	protected JLabel gridDepthLabel;
	protected JLabel sampleStartLabel;
	protected JLabel sampleMidLabel;
	protected JLabel sampleEndLabel;
	protected JLabel sampleLimitLabel;
	protected JLabel blankLabel;

	protected JTextField recordCount;
	protected JTextField recordLimit;
	protected JTextField batchSize;
	protected JTextField startValue;
	protected JTextField endValue;
	protected JTextField stepValue;
	protected JTextField stepLimit;
	protected JTextField toleranceLow;
	protected JTextField toleranceHigh;
	protected JTextField gridWidth;
	protected JTextField gridHeight;
	protected JTextField gridDepth;
	protected JTextField sampleStart;
	protected JTextField sampleMid;
	protected JTextField sampleEnd;
	protected JTextField sampleLimit;
	/**
	 * Not placed in the grid, yet storeValues still reads it with bounds 0 to 20000 and writes it
	 * to the tree.
	 */
	protected JTextField finalValue;

	protected JLabel directoryLabel;

	/**
	 * Null until the browse button assigns it; the OK handler refuses to close while it is null.
	 */
	protected String directory;

	/**
	 * Receives the parsed values from storeValues; getParameters returns this same instance.
	 */
	protected ParameterTree parameters;

	/**
	 * Becomes true only when OK is pressed with a directory set; display() resets it to false
	 * before each showing.
	 */
	public boolean confirmed;

	public SettingsDialog()
	{
		okButton        = new JButton(strings[43]);
		cancelButton    = new JButton(strings[34]);
		browseButton    = new JButton(strings[16]);
		recordCountLabel = new JLabel(strings[12]);
		recordLimitLabel = new JLabel(strings[11]);
		batchSizeLabel = new JLabel(strings[10]);
		startValueLabel = new JLabel(strings[42]);
		endValueLabel = new JLabel(strings[22]);
		stepValueLabel = new JLabel(strings[5]);
		stepLimitLabel = new JLabel(strings[24]);
		toleranceLowLabel = new JLabel(strings[23]);
		toleranceHighLabel = new JLabel(strings[3]);
		gridWidthLabel = new JLabel(strings[8]);
		gridHeightLabel = new JLabel(strings[6]);
		gridDepthLabel = new JLabel(strings[50]);
		sampleStartLabel = new JLabel(strings[51]);
		sampleMidLabel = new JLabel(strings[9]);
		sampleEndLabel = new JLabel(strings[0]);
		sampleLimitLabel = new JLabel(strings[52]);
		blankLabel = new JLabel(" ");

		recordCount = new JTextField(1000);
		recordLimit = new JTextField(2000);
		batchSize = new JTextField(500);
		startValue = new JTextField(Double.toString(100.0));
		endValue = new JTextField(Double.toString(800.0));
		stepValue = new JTextField(Double.toString(100.0));
		stepLimit = new JTextField(Double.toString(800.0));
		toleranceLow = new JTextField(Double.toString(100000.0));
		toleranceHigh = new JTextField(Double.toString(100000.0));
		gridWidth = new JTextField(Double.toString(300.0));
		gridHeight = new JTextField(Double.toString(300.0));
		gridDepth = new JTextField(Double.toString(300.0));
		sampleStart = new JTextField(Double.toString(3000.0));
		sampleMid = new JTextField(Double.toString(5000.0));
		sampleEnd = new JTextField(Double.toString(7000.0));
		sampleLimit = new JTextField(Double.toString(9000.0));
		finalValue = new JTextField(Double.toString(2000.0));
		directoryLabel    = new JLabel("");

		directory = null;

		parameters = new ParameterTree();
		confirmed = false;

		try
		{
			getContentPane().setLayout(new BorderLayout());
			// Vertical strip holding the directory label and the browse button, which createButton
			// builds with this dialog passed as its listener argument.
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			layout.addComponent(directoryLabel, 30);
			directoryLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			directoryLabel.setText(directory);
			browseButton = layout.createButton(strings[27], this, 0);

			// Each field is handed to the tree with a key and the same default that storeValues
			// falls back to; these keys are different table entries from the ones storeValues
			// writes.
			parameters.int_get(recordCount, strings[39], 1000);
			parameters.int_get(recordLimit, strings[35], 2000);
			parameters.int_get(batchSize, strings[38], 500);
			parameters.double_get(startValue, strings[53], 100.0);
			parameters.double_get(endValue, strings[29], 800.0);
			parameters.double_get(stepValue, strings[1], 100.0);
			parameters.double_get(stepLimit, strings[36], 800.0);
			parameters.double_get(toleranceLow, strings[2], 100000.0);
			parameters.double_get(toleranceHigh, strings[19], 100000.0);
			parameters.double_get(gridWidth, strings[20], 300.0);
			parameters.double_get(gridHeight, strings[54], 300.0);
			parameters.double_get(gridDepth, strings[41], 300.0);
			parameters.double_get(sampleStart, strings[17], 3000.0);
			parameters.double_get(sampleMid, strings[56], 5000.0);
			parameters.double_get(sampleEnd, strings[14], 7000.0);
			parameters.double_get(sampleLimit, strings[48], 9000.0);

			GridLayoutWidget grid = new GridLayoutWidget(3, null);

			// i is the grid row, so the blank rows take their own indices and separate the field
			// groups.
			int i = 0;
			grid.addSimple(i++, recordCountLabel,    recordCount);
			grid.addSimple(i++, recordLimitLabel,    recordLimit);
			grid.addSimple(i++, batchSizeLabel,      batchSize);
			grid.addSimple(i++, startValueLabel,     startValue);
			grid.addSimple(i++, endValueLabel,       endValue);
			grid.addSimple(i++, stepValueLabel,      stepValue);
			grid.addSimple(i++, stepLimitLabel,      stepLimit);
			grid.addSimple(i++, blankLabel,          blankLabel);
			grid.addSimple(i++, toleranceLowLabel,   toleranceLow);
			grid.addSimple(i++, toleranceHighLabel,  toleranceHigh);
			grid.addSimple(i++, blankLabel,          blankLabel);
			grid.addSimple(i++, gridWidthLabel,      gridWidth);
			grid.addSimple(i++, gridHeightLabel,     gridHeight);
			grid.addSimple(i++, gridDepthLabel,      gridDepth);
			grid.addSimple(i++, blankLabel,          blankLabel);
			grid.addSimple(i++, sampleStartLabel,    sampleStart);
			grid.addSimple(i++, sampleMidLabel,      sampleMid);
			grid.addSimple(i++, sampleEndLabel,      sampleEnd);
			grid.addSimple(i++, sampleLimitLabel,    sampleLimit);

			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			buttons.addStretch(10);

			// OK and Cancel are wired here, while the browse button gets this dialog through
			// createButton above.
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			// The three panels go into regions of the BorderLayout named by constraint strings
			// from the table.
			getContentPane().add(layout, strings[37]);
			getContentPane().add(grid, strings[57]);
			getContentPane().add(buttons, strings[25]);

			// Application-modal means setVisible(true) in display() blocks until the dialog is
			// hidden or disposed; with HIDE_ON_CLOSE, closing the window leaves confirmed false.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Applied after pack, so the fixed 350 by 600 size replaces the packed size.
			setSize(new Dimension(350, 600));
			setTitle(strings[40]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			// A failure here is only logged, so the dialog can be left partly built.
			ExceptionMonitor.add(ex);
		}
	}

	public void display()
	{
		try
		{
			// Reset first so that an OK from an earlier showing does not carry over to this one.
			confirmed = false;
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void storeValues()
	{
		try
		{
			// Each call gets the field, the fallback value and a minimum and maximum, in that
			// order.
			int recordCountValue = Tools_Widget.extractInteger(recordCount, 1000, 1, 1000000);
			int recordLimitValue = Tools_Widget.extractInteger(recordLimit, 2000, 1, 3000000);
			int batchSizeValue = Tools_Widget.extractInteger(batchSize, 500, 1, 10000000);
			double startValueValue = Tools_Widget.extractDouble(startValue, 100.0, 1.0, 1000.0);
			double endValueValue = Tools_Widget.extractDouble(endValue, 800.0, 1.0, 10000.0);
			double stepValueValue = Tools_Widget.extractDouble(stepValue, 100.0, 1.0, 1000.0);
			double stepLimitValue = Tools_Widget.extractDouble(stepLimit, 800.0, 1.0, 10000.0);
			double toleranceLowValue = Tools_Widget.extractDouble(toleranceLow, 100000.0, 0.0, Double.MAX_VALUE);
			double toleranceHighValue = Tools_Widget.extractDouble(toleranceHigh, 100000.0, 0.0, Double.MAX_VALUE);
			double gridWidthValue = Tools_Widget.extractDouble(gridWidth, 300.0, 1.0, 100000000.0);
			double gridHeightValue = Tools_Widget.extractDouble(gridHeight, 300.0, 1.0, 100000000.0);
			double gridDepthValue = Tools_Widget.extractDouble(gridDepth, 300.0, 1.0, 100000000.0);
			double sampleStartValue = Tools_Widget.extractDouble(sampleStart, 3000.0, 50.0, 1000000.0);
			// The sample bounds chain: each minimum is the previous value plus one, so sampleStart
			// 3000 gives sampleMid a minimum of 3001, and a sampleMid of 5000 gives sampleEnd a
			// minimum of 5001.
			double sampleMidValue = Tools_Widget.extractDouble(sampleMid, 5000.0, sampleStartValue + 1.0, 1000000.0);
			double sampleEndValue = Tools_Widget.extractDouble(sampleEnd, 7000.0, sampleMidValue + 1.0, 1000000.0);
			double sampleLimitValue = Tools_Widget.extractDouble(sampleLimit, 9000.0, sampleEndValue + 1.0, 1000000.0);

			// All values are parsed before any is written, so an exception during parsing leaves
			// the tree unchanged for this call.
			parameters.int_put(strings[49], recordCountValue);
			parameters.int_put(strings[7], recordLimitValue);
			parameters.int_put(strings[4], batchSizeValue);
			parameters.double_put(strings[26], startValueValue);
			parameters.double_put(strings[18], endValueValue);
			parameters.double_put(strings[30], stepValueValue);
			parameters.double_put(strings[47], stepLimitValue);
			parameters.double_put(strings[55], toleranceLowValue);
			parameters.double_put(strings[33], toleranceHighValue);
			parameters.double_put(strings[31], gridWidthValue);
			parameters.double_put(strings[15], gridHeightValue);
			parameters.double_put(strings[21], gridDepthValue);
			parameters.double_put(strings[32], sampleStartValue);
			parameters.double_put(strings[13], sampleMidValue);
			parameters.double_put(strings[28], sampleEndValue);
			parameters.double_put(strings[45], sampleLimitValue);

			// Parsed after the other writes, so an exception here leaves the values above already
			// stored.
			double finalValueValue = Tools_Widget.extractDouble(finalValue, 2000.0, 0.0, 20000.0);
			parameters.double_put(strings[46], finalValueValue);
		}
		catch (Exception ex)
		{
			// Exceptions are logged rather than thrown, so callers such as the OK handler continue
			// as if storing succeeded.
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// OK stores the values before checking the directory, so the tree is updated even when
			// the dialog stays open.
			if (event.getSource() == okButton)
			{
				storeValues();
				// Without a directory the dialog stays open and confirmed stays false, so the user
				// has to browse first.
				if (directory == null)
				{
					confirmed = false;
					return;
				}

				confirmed = true;
				// Disposing ends the modal wait in display(), and the caller then sees confirmed
				// true.
				dispose();
			}
			else if (event.getSource() == cancelButton)
			{
				// Cancel closes without storing, and confirmed keeps the false value that
				// display() set.
				dispose();
			}
			else if (event.getSource() == browseButton)
			{
				// The chooser result is kept even when the path check fails, but the label changes
				// only for an existing path, so the OK check above tests for null alone.
				directory = Tools_Chooser.getDirectory(strings[44]);
				if (Tools_FileSystem.exists_path(directory)) directoryLabel.setText(directory);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// Any notification re-parses every field into the tree, ignoring both source and data.
			storeValues();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public String getDirectory()
	{
		return directory;
	}

	public ParameterTree getParameters()
	{
		return parameters;
	}

	/**
	 * Filled once by the static block below; every label, key, title and layout constraint in this
	 * class is an index into it.
	 */
	private static final String[] strings;

	// Decodes the string table: two encoded sources, each split into length-prefixed chunks XOR-ed with a per-source key.
	static
	{
		// Holds 58 entries, and index counts the entries written so far across both sources.
		String[] result = new String[58];
		int index       = 0;
		String source   = "";

		int length = source.length();
		// The first chunk has a fixed length of 20, and every later chunk length is read from the
		// source itself.
		int chunk  = 20;
		int pos    = -1;
		int key    = 98;
		boolean lastSource = false;
		while (true)
		{
			// pos starts at -1 so the first step lands on 0; after each chunk, pos sits on its
			// length character and this step moves past it.
			pos++;
			// Stops when the next chunk would run past the end of the source.
			if (pos + chunk > source.length()) break;
			char[] chars = source.substring(pos, pos + chunk).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				// The mask cycles every seven characters, so position 8 gets the same mask as
				// position 1; each character is XOR-ed with key ^ mask.
				switch (n % 7)
				{
					case 0 :
						mask = 11;
						break;
					case 1 :
						mask = 77;
						break;
					case 2 :
						mask = 36;
						break;
					case 3 :
						mask = 25;
						break;
					case 4 :
						mask = 38;
						break;
					case 5 :
						mask = 25;
						break;
					default :
						mask = 12;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Interning returns the JVM's canonical String instance for equal contents.
			result[index++] = new String(chars).intern();

			pos += chunk;
			// The character right after a chunk gives the length of the next one, read as its
			// numeric code.
			if (pos < length)
			{
				chunk = source.charAt(pos);
				continue;
			}

			// When the second source is used up, decoding ends; otherwise the state is reset below
			// for the second source, which uses chunk 2 and key 45.
			if (lastSource) break;
			source     = "";
			length     = source.length();
			chunk      = 2;
			pos        = -1;
			key        = 45;
			lastSource = true;
		}
		// Assigned once here, which the final static field requires.
		strings = result;
	}
}
