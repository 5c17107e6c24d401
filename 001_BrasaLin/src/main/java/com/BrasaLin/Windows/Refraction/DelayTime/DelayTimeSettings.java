/*
 * Edits two session settings: the delay-time method, through a combo filled from
 * DelayTimeMethod.Option in declaration order, and the range, through a text field. load copies
 * the session values into the widgets, and apply copies them back. The combo index and the method
 * are converted by DelayTimeMethod.toButtonIndex and fromButtonIndex, which must agree with that
 * fill order.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/// \brief Panel of the project's delay-time settings: the method that takes the delay times and the range of the
/// analysis (1 to 11), shown from the session and stored back by Apply
public class DelayTimeSettings extends LinearLayoutWidget implements ApplicationFrame, ActionListener
{
	protected final JComboBox<String> methodCombo = new JComboBox<>();
	protected JTextField rangeField;
	protected JButton applyButton;

	public DelayTimeSettings()
	{
		super(Direction.Vertical, 3, null);
		for (DelayTimeMethod.Option option : DelayTimeMethod.Option.values())
			methodCombo.addItem(option.Description);
		addHorzPair(new javax.swing.JLabel("Method"), 0, methodCombo, 10);
		rangeField = createSubTextField("Range", "", null);
		applyButton = createButton("Apply", this, 0);
		addStretch(10);
		// Called only after both widgets exist, since load sets both of them.
		load();
	}

	@Override public String getTitle()        { return "Delay-time settings"; }
	@Override public String getSubtitle()     { return "Method and range of the delay times"; }
	@Override public String getIconName()     { return null; }
	@Override public boolean isFrameEnabled() { return true; }

	/// \brief Show the session's settings
	public void load()
	{
		RefractionSession session = RefractionSession.getInstance();
		methodCombo.setSelectedIndex(DelayTimeMethod.toButtonIndex(session.getDelayTimeMethod()));
		rangeField.setText(Integer.toString(session.getRange()));
	}

	/// \brief Store the settings shown in the session
	public void apply()
	{
		RefractionSession session = RefractionSession.getInstance();
		session.setDelayTimeMethod(DelayTimeMethod.fromButtonIndex(methodCombo.getSelectedIndex()));
		// The field is read within 1 to 11, with the current range passed in as the other value,
		// and the int cast drops any fraction, so 4.7 is stored as 4.
		session.setRange((int) Tools_Widget.extractDouble(rangeField, session.getRange(), 1.0, 11.0));
		// Rewritten from the session so that the field shows what was actually stored.
		rangeField.setText(Integer.toString(session.getRange()));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == applyButton)
				apply();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
