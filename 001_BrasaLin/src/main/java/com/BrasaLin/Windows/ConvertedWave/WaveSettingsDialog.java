/*
 * Shows a modal dialog that collects a name, an offset and a span, prefilled from a ParameterTree
 * read from a file under the RefractionSession project path. The constructor builds the layout,
 * loads the stored values, runs validateName once and then shows the dialog. Because the dialog is
 * application-modal, the constructor returns only after OK, Cancel or the window's close control
 * disposes it. Every edit to the name field goes back through validateName, which enables OK only
 * for acceptable names. Callers then read confirmed and, when it is true, getFullName, getOffset
 * and getSpan.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class WaveSettingsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{	protected RefractionSession			refractionService;
	/**
	 * These initializers read stringTable, which the static block fills during class
	 * initialization, before any instance field is set.
	 */
	protected JButton					cancelButton							=
																						new JButton(
																								stringTable[0]);
	protected JButton					okButton								=
																						new JButton(
																								stringTable[7]);
	protected JTextField				nameField								= new JTextField(stringTable[19]);
	protected JLabel					statusLabel								= new JLabel(" ");
	protected JTextField				offsetField								=
			new JTextField(stringTable[12]);
	protected JTextField				spanField								=
			new JTextField(stringTable[3]);
	protected String					settingsPath;
	protected ParameterTree				settings								= new ParameterTree();

	/**
	 * Set to true only by the OK button; Cancel or closing the window leaves it false.
	 */
	public boolean						confirmed								= false;
	private static final String[]		stringTable								=
			new String[22];

	// Decodes the packed string table: two blocks of length-prefixed, XOR-masked chunks.
	static
	{	int index = 0;
		String key = "";
		int keyLength = key.length();
		char x = 5;
		int iter = -1;
		int xor = 18;
		boolean secondBlock = false;
		while (true)
		{	iter = iter + 1;
			if (iter + x > keyLength) break;
			char[] tmp1 = key.substring(iter, iter + x).toCharArray();
			int xorlen = tmp1.length;
			int ii = 0;
			while (true)
			{	if (xorlen <= ii)
				{	break;
				}
				// Each character is XORed with the block's xor value combined with a mask picked
				// by its position modulo 7; for example, position 8 gives 8 % 7 = 1 and so mask
				// 14.
				tmp1[ii] = (char) (tmp1[ii] ^ (xor ^ ((ii % 7) == 3 ? 39
						: (ii % 7) == 6 ? 102
								: (ii % 7) == 5 ? 45
										: (ii % 7) == 2 ? 62
												: (ii % 7) == 1 ? 14
														: (ii % 7) == 0 ? 70
																: 38)));
				ii = ii + 1;
			}
			stringTable[index++] = new String(tmp1).intern();
			// The character just after a chunk gives the next chunk's length; the increment at the
			// loop top then skips over that length character.
			if ((iter += x) < keyLength)
			{	x = key.charAt(iter);
				continue;
			}
			if (secondBlock)
			{	break;
			}
			// Once the first block is used up, the loop restarts on the second block with its own
			// starting length and xor value, and it stops after that block.
			key = "";
			keyLength = key.length();
			x = 11;
			iter = -1;
			xor = 110;
			secondBlock = true;
		}
	}

	/**
	 * Parses the offset field through Tools_Widget.extractDouble with the numbers shown; the field
	 * starts from the stored offset, or from 1000.0 when none is stored.
	 */
	public double getOffset()
	{	return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0);
	}

	public double getSpan()
	{	return Tools_Widget.extractDouble(spanField, 1000.0, 100.0, 20000.0);
	}

	/**
	 * Prepends a fixed table prefix to the typed name; any exception is recorded and yields an
	 * empty string.
	 */
	public String getFullName()
	{	try
		{	return stringTable[16] + nameField.getText();
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
			return "";
		}
	}

	public WaveSettingsDialog()
	{	try
		{	refractionService = RefractionSession.getInstance();
			// The settings file path is the project path followed by a fixed suffix from the
			// table.
			settingsPath = refractionService.projectPath() + "" + stringTable[13];
			settings.read(settingsPath);
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = topLayout.createGridLayoutWidget(3, 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(stringTable[18]), nameField);
			grid.addSimple(row++, new JLabel(stringTable[14]), statusLabel);
			grid.addSimple(row++, new JLabel(stringTable[20]), offsetField);
			grid.addSimple(row++, new JLabel(stringTable[11]), spanField);
			nameField.setText(settings.string_get(stringTable[8], stringTable[17]));
			offsetField.setText(Double.toString(settings.double_get(stringTable[6], 1000.0)));
			spanField.setText(Double.toString(settings.double_get(stringTable[21], 1000.0)));
			nameField.getDocument().addDocumentListener(this);
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(topLayout, stringTable[9]);
			getContentPane().add(buttonLayout, stringTable[15]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			setTitle(stringTable[4]);
			setLocationRelativeTo(null);
			// Validating before showing makes the status label and the OK button match the
			// prefilled name.
			validateName();
			// Blocks here until the modal dialog is disposed, so requestFocus runs only after the
			// dialog has closed.
			setVisible(true);
			requestFocus();
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
	}

	protected void validateName()
	{	try
		{	okButton.setEnabled(false);
			String n = nameField.getText();
			statusLabel.setText("");
			// Names shorter than three characters fail; for example, "ab" has length 2 and stops
			// here.
			if (n.length() < 3)
			{	statusLabel.setForeground(Color.red);
				statusLabel.setText(stringTable[10]);
				return;
			}
			if (!Tools_Strings.isAlphaNumeric(n, true, false))
			{	statusLabel.setForeground(Color.red);
				statusLabel.setText(stringTable[5]);
				return;
			}
			// Runs after the character test, so a name that passes that test but begins with a
			// digit is still rejected here.
			if (Tools_Strings.startsWithNumber(n))
			{	statusLabel.setForeground(Color.red);
				statusLabel.setText(stringTable[1]);
				return;
			}
			// Only a name that passes all three checks re-enables OK and shows a blue
			// confirmation.
			String msg = stringTable[2] + n;
			okButton.setEnabled(true);
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(msg);
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
	}

	/**
	 * Insert, remove and attribute changes all re-run validateName, so the OK state follows every
	 * edit.
	 */
	@Override
	public void insertUpdate(DocumentEvent event)
	{	try
		{	validateName();
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{	try
		{	validateName();
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{	try
		{	validateName();
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
	}

	/**
	 * Returns null if the session or database lookup throws.
	 */
	protected DatabaseConnection getJdbcConnection()
	{	try
		{	return RefractionSession.getInstance().getDatabase();
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object component, Object object)
	{
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{	try
		{	if (event.getSource() == okButton)
			{	confirmed = true;
				// Disposing ends the modal wait and lets the constructor return to its caller.
				dispose();
				return;
			}
			if (event.getSource() == cancelButton)
			{	dispose();
				return;
			}
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
	}
}
