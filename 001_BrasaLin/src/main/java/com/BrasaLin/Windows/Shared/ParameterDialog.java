/*
 * Builds a modal form from a vertical layout: a message line at the top, a three-column grid with
 * one row per label (name, text field, unit label), and a row holding OK and Cancel. Callers set
 * units with setText, call showDialog, read accepted once it returns, and then pull numbers with
 * getValue. show clears accepted every time the dialog appears, and the button handler sets it
 * from the pressed button before hiding the dialog.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/// \brief A modal dialog that asks for a few numbers, one labelled field each, with a unit text after each field
public class ParameterDialog extends JDialog implements ActionListener
{
	protected final JTextField[] fields;
	protected final JLabel[] texts;
	protected final JLabel messageLabel = new JLabel(" ");
	protected final JButton okButton = new JButton("OK");
	protected final JButton cancelButton = new JButton("Cancel");

	/// Set when the dialog was closed with OK
	public boolean accepted = false;

	/// \param labels : one field per label, in order
	public ParameterDialog(Frame owner, String title, String... labels)
	{
		// Application modality makes setVisible(true) block the caller until the dialog is hidden,
		// so showDialog returns only after OK, Cancel or a window close.
		super(owner, title, ModalityType.APPLICATION_MODAL);
		fields = new JTextField[labels.length];
		texts = new JLabel[labels.length];
		getContentPane().setLayout(new BorderLayout());
		LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		layout.addComponent(messageLabel, 0);
		GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
		for (int i = 0; i < labels.length; i++)
		{
			fields[i] = new JTextField("", 10);
			texts[i] = new JLabel("");
			// Row i holds labels[i], fields[i] and texts[i], so one index addresses the name, the
			// field and the unit alike.
			grid.addSimple(i, new JLabel(labels[i]), fields[i], texts[i]);
		}
		layout.addStretch(10);
		LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		buttons.addStretch(10);
		buttons.addComponent(okButton, 0);
		buttons.addComponent(cancelButton, 0);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getContentPane().add(layout, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing with the window button only hides the dialog, so accepted keeps the false set by
		// show and the fields keep their text for the next showing.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
	}

	/// \brief Set the text shown after field i (its unit)
	public void setText(int i, String text)
	{
		texts[i].setText(text);
	}

	/// \brief Show the dialog and wait until it is closed; accepted says whether with OK
	public void showDialog()
	{
		setVisible(true);
	}

	/// \brief Show the dialog (setVisible(true) comes here too), not accepted until OK closes it
	@Override
	@SuppressWarnings("deprecation")
	public void show()
	{
		// The reset sits here rather than in showDialog so that a direct setVisible(true) also
		// starts unaccepted.
		accepted = false;
		super.show();
	}

	/// \brief Show the dialog with a message above its fields
	public void showDialog(String message)
	{
		messageLabel.setText(message);
		showDialog();
	}

	/// \return the number in field i, clamped to [min, max]; the default when the field holds none (the field
	/// then shows the value returned, so that it is offered again next time)
	public double getValue(int i, double defaultValue, double min, double max)
	{
		// Indices follow the order of the constructor's labels, and an index outside it throws.
		return Tools_Widget.extractDouble(fields[i], defaultValue, min, max);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any source other than OK, which here means Cancel, leaves accepted false; hiding the
		// dialog releases the blocked showDialog call.
		accepted = e.getSource() == okButton;
		setVisible(false);
	}
}
