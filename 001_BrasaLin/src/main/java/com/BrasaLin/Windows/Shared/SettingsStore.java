/*
 * Every register or bind call appends a Binding to one list, so loadFrom, storeValues and
 * resetToDefaults visit the controls in registration order. loadFrom remembers its tree, and
 * storeValues writes only into that remembered tree, so a store before any load does nothing.
 * Radio buttons that share a key gather into one RadioGroup, which is added as a single Binding
 * when its key is first seen. The tree receives values only when storeValues runs.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Windows.Ensemble.EnsembleFieldSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/// \brief Binds a widget's controls to keys of a parameter tree, each with a default: loads them from the tree, stores them into it, resets them
public class SettingsStore
{
	/// \brief One bound value: how it is read from a tree, written to one and set back to its default
	protected interface Binding
	{
		void load(ParameterTree tree);

		void store(ParameterTree tree);

		void reset();
	}

	protected final ArrayList<Binding> bindings = new ArrayList<>();

	/// Radio buttons bound under one key, in the order bound
	protected final Map<String, RadioGroup> radioGroups = new LinkedHashMap<>();

	/// The tree last loaded from; null before
	protected ParameterTree parameters = null;

	public ParameterTree getParameters()
	{
		return parameters;
	}

	/// \brief Bind a check box to a boolean
	public void registerCheckBox(String key, JCheckBox box, boolean defaultValue)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree tree)	{ box.setSelected(tree.bool_get(key, defaultValue)); }

			public void store(ParameterTree tree)	{ tree.bool_put(key, box.isSelected()); }

			public void reset()						{ box.setSelected(defaultValue); }
		});
	}

	/// \brief Bind a text field to a string
	public void registerTextField(String key, JTextField field, String defaultValue)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree tree)	{ field.setText(tree.string_get(key, defaultValue)); }

			public void store(ParameterTree tree)	{ tree.string_put(key, field.getText()); }

			public void reset()						{ field.setText(defaultValue); }
		});
	}

	/// \brief Bind a plain integer (no control) that is kept in the tree with the settings
	public void bindInteger(String key, int defaultValue)
	{
		bindings.add(new Binding()
		{
			// The binding itself holds the value: load reads it from the tree and store writes the
			// same number back, so a stored key survives a store, and reset restores the default.
			int value = defaultValue;

			public void load(ParameterTree tree)	{ value = tree.int_get(key, defaultValue); }

			public void store(ParameterTree tree)	{ tree.int_put(key, value); }

			public void reset()						{ value = defaultValue; }
		});
	}

	/// \brief Bind a radio button into the group of its key; the key holds the index of the group's selected button.
	/// The default is the button selected when bound.
	public void bindRadioButton(String key, JRadioButton button)
	{
		// The first button bound under a key creates the group and puts it in the binding order at
		// that point; later buttons join it, each one's index being the order in which it was
		// bound.
		RadioGroup group = radioGroups.get(key);
		if (group == null)
		{
			group = new RadioGroup(key);
			radioGroups.put(key, group);
			bindings.add(group);
		}
		group.buttons.add(button);
		// If several buttons are selected when bound, the last of them becomes the default; if
		// none is, defaultIndex stays -1 and reset selects nothing.
		if (button.isSelected())
			group.defaultIndex = group.buttons.size() - 1;
	}

	/// \brief The radio buttons bound under one key
	protected static class RadioGroup implements Binding
	{
		protected final String key;
		protected final ArrayList<JRadioButton> buttons = new ArrayList<>();
		protected int defaultIndex = -1;

		protected RadioGroup(String key)
		{
			this.key = key;
		}

		protected void select(int index)
		{
			// Out-of-range indices, such as -1 or a stored index beyond the buttons now bound, are
			// ignored and leave the selection as it is.
			if (index >= 0 && index < buttons.size())
				buttons.get(index).setSelected(true);
		}

		/**
		 * With no stored index the default applies: for example, three buttons with the second
		 * selected at bind time load index 1.
		 */
		public void load(ParameterTree tree)	{ select(tree.int_get(key, defaultIndex)); }

		public void store(ParameterTree tree)
		{
			// Each selected button writes its own index, so the last selected one wins; when no
			// button is selected, the key is left as it was.
			for (int i = 0; i < buttons.size(); i++)
				if (buttons.get(i).isSelected())
					tree.int_put(key, i);
		}

		public void reset()						{ select(defaultIndex); }
	}

	/// \brief Bind a header field selector to its two fields (group, name), kept as a list of two strings
	public void bindFieldSelector(String key, EnsembleFieldSelector selector, String defaultFirst, String defaultSecond)
	{
		bindings.add(new Binding()
		{
			public void load(ParameterTree tree)
			{
				// A missing key, a list without exactly two entries, or a read that throws all
				// fall back to the defaults, so the selector's earlier choice is never kept.
				if (!tree.stringList_exists(key))
				{
					reset();
					return;
				}
				try
				{
					ArrayList<String> fields = tree.stringList_get(key);
					if (fields.size() == 2)
						selector.setSelection(fields.get(0), fields.get(1));
					else
						reset();
				}
				catch (Exception e)
				{
					reset();
				}
			}

			public void store(ParameterTree tree)
			{
				// The list always holds two entries, first field then second, in the shape load
				// accepts.
				tree.stringList_put(key, new ArrayList<>(Arrays.asList(selector.getFirstField(), selector.getSecondField())));
			}

			public void reset()						{ selector.setSelection(defaultFirst, defaultSecond); }
		});
	}

	/// \brief Keep the tree and show its values (the defaults where it has none) in the bound controls
	public void loadFrom(ParameterTree tree)
	{
		// The tree is kept before loading so that storeValues later writes back into the same
		// tree.
		parameters = tree;
		for (Binding binding : bindings)
			binding.load(tree);
	}

	/// \brief Write the controls' values into the tree last loaded from; nothing when there is none
	public void storeValues()
	{
		// Without an earlier loadFrom there is no tree to write to, so the call returns silently.
		if (parameters == null)
			return;
		for (Binding binding : bindings)
			binding.store(parameters);
	}

	/// \brief Set every bound control back to its default
	public void resetToDefaults()
	{
		for (Binding binding : bindings)
			binding.reset();
	}
}
