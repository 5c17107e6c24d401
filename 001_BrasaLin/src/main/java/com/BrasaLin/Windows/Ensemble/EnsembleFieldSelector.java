/*
 * Lets the user pick a group and a name from an EnsembleHeaderDictionary through two combo boxes,
 * and keeps the choice in firstField and secondField. Every programmatic change goes through
 * fillCombos, which rebuilds both lists while the updating flag silences the combos' own action
 * events. Only a user choice reaches the body of actionPerformed, which updates the fields and
 * broadcasts to the listener. Per-plane defaults are stored by setDefaultFields and applied by
 * setPickPlane.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Objects;

import javax.swing.JComboBox;

/// \brief Chooses one ensemble header entry, its group (first field) and its name (second field), from a header
/// dictionary, with a default entry for each pick plane
public class EnsembleFieldSelector extends LinearLayoutWidget implements ActionListener
{
	protected final JComboBox<String> groupCombo = new JComboBox<>();
	protected final JComboBox<String> nameCombo = new JComboBox<>();
	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
	protected final EnumMap<PickPlaneEnum, String[]> defaults = new EnumMap<>(PickPlaneEnum.class);
	protected String firstField, secondField;
	protected final GenericObjectListener listener = new GenericObjectListener();
	/**
	 * True only inside fillCombos: removeAllItems, addItem and setSelectedItem fire action events,
	 * and this flag keeps actionPerformed from taking them as user choices.
	 */
	protected boolean updating = false;

	public GenericObjectListener getListener()	{ return listener; }

	/// \param title : title of the border around the widget
	public EnsembleFieldSelector(int spacing, String title)
	{
		super(Direction.Horizontal, spacing, title);
		try
		{
			addComponent(groupCombo, 10);
			addComponent(nameCombo, 10);
			groupCombo.addActionListener(this);
			nameCombo.addActionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/// \brief The entry selected when the pick plane becomes plane
	public void setDefaultFields(PickPlaneEnum plane, String first, String second)
	{
		// A later call for the same plane replaces the earlier pair.
		defaults.put(plane, new String[] { first, second });
	}

	/// \brief Select the default entry of the plane, when it has one
	public void setPickPlane(PickPlaneEnum plane)
	{
		// A plane without defaults leaves the selection and the lists untouched.
		String[] fields = defaults.get(plane);
		if (fields != null)
			setSelection(fields[0], fields[1]);
	}

	/// \brief Offer the groups and names of this dictionary
	public void setHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		this.dictionary = dictionary;
		fillCombos();
	}

	/// \brief Select the entry (first, second) without telling the listeners
	public void setSelection(String first, String second)
	{
		// Neither value is checked against the dictionary: fillCombos adds either one to its list
		// when it is absent.
		firstField = first;
		secondField = second;
		fillCombos();
	}

	public String getFirstField()	{ return firstField; }

	public String getSecondField()	{ return secondField; }

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		groupCombo.setEnabled(enabled);
		nameCombo.setEnabled(enabled);
	}

	/// \brief Fill the group list with the dictionary's groups and the name list with the selected group's names,
	/// the selection kept (and listed) even where the dictionary lacks it
	protected void fillCombos()
	{
		updating = true;
		try
		{
			ArrayList<String> groups = new ArrayList<>();
			ArrayList<String> names = new ArrayList<>();
			for (int i = 0; i < dictionary.entryCount(); i++)
			{
				String group = dictionary.entryGroup(i);
				if (!groups.contains(group))
					groups.add(group);
				// Names are gathered only for entries whose group equals firstField, each name
				// once, in dictionary order; with a null firstField, only entries with a null
				// group match.
				if (Objects.equals(group, firstField) && !names.contains(dictionary.entryName(i)))
					names.add(dictionary.entryName(i));
			}
			// A selected group or name the dictionary lacks is appended last, so the combo can
			// still show it.
			if (firstField != null && !groups.contains(firstField))
				groups.add(firstField);
			if (secondField != null && !names.contains(secondField))
				names.add(secondField);
			groupCombo.removeAllItems();
			for (String group : groups)
				groupCombo.addItem(group);
			groupCombo.setSelectedItem(firstField);
			nameCombo.removeAllItems();
			for (String name : names)
				nameCombo.addItem(name);
			nameCombo.setSelectedItem(secondField);
		}
		finally
		{
			updating = false;
		}
	}

	/// \brief A group chosen selects its first name; then the listeners hear of the change
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Events fired while fillCombos rebuilds the lists end here.
			if (updating)
				return;
			if (e.getSource() == groupCombo)
			{
				firstField = (String) groupCombo.getSelectedItem();
				secondField = null;
				// The first name of the new group in dictionary order becomes the selection; if
				// the group has no entries, secondField stays null.
				for (int i = 0; i < dictionary.entryCount() && secondField == null; i++)
					if (Objects.equals(dictionary.entryGroup(i), firstField))
						secondField = dictionary.entryName(i);
				// The lists are rebuilt so that the name combo offers only the new group's names.
				fillCombos();
			}
			else
				secondField = (String) nameCombo.getSelectedItem();
			// Both kinds of user choice notify the listener, with this selector as source and no
			// data.
			listener.broadcast(this, null);
		}
		catch (Exception x) { ExceptionMonitor.add(x); }
	}
}
