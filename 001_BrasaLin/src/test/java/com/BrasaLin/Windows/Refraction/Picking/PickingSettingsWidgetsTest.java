/*
 * Each test builds a widget with no project or window, points its header selectors at fields of
 * the gather from shotGather, and checks the ensemble, the group list or the shared state it
 * changes. shotGather gives every trace source X 500 and Y 20, stations that rise by one every ten
 * traces, and offsets that fall from n to 1. Sorting must therefore reverse the trace order, and
 * grouping by station makes one group per ten traces. The pick type test changes the
 * RefractionState singleton and restores its earlier value in finally.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionState;

/// The display-settings widgets of the picks menu's display settings window: sorting, grouping, pick options,
/// plane choice and pick type, on a small shot gather the test makes. The header fields the widgets choose by
/// default are hidden texts, so the tests choose them.
class PickingSettingsWidgetsTest
{
	/// A shot gather (one source position) of n traces: Receiver Station 100 + t / 10, Trace Offset n - t
	static Ensemble shotGather(int n)
	{
		Ensemble ensemble = new Ensemble();
		int sx = ensemble.dictionary().addEntry("Source", "X", DataType.Double);
		int sy = ensemble.dictionary().addEntry("Source", "Y", DataType.Double);
		int station = ensemble.dictionary().addEntry("Receiver", "Station", DataType.Int);
		int offset = ensemble.dictionary().addEntry("Trace", "Offset", DataType.Double);
		for (int t = 0; t < n; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			// resize makes room in the header for all four entries before any value is put.
			// Station uses integer division: for 25 traces, t 0 to 9 get 100, 10 to 19 get 101 and
			// 20 to 24 get 102. Offsets for n = 5 run 5, 4, 3, 2, 1.
			trace.header().resize(ensemble.dictionary().entryCount());
			trace.header().putDouble(sx, 500.0);
			trace.header().putDouble(sy, 20.0);
			trace.header().putInt(station, 100 + t / 10);
			trace.header().putDouble(offset, n - t);
		}
		return ensemble;
	}

	@Test
	void sortingByAnOffsetFieldOrdersTheTracesByOffset() throws Exception
	{
		EnsembleSortingWidget sorting = new EnsembleSortingWidget();
		sorting.shotWidget.setSelection("Trace", "Offset");
		Ensemble ensemble = shotGather(5);
		sorting.sortEnsemble(ensemble);
		// The gather starts with offsets 5 to 1; after sorting by Trace Offset, trace t holds t +
		// 1, so the order is reversed.
		int offset = ensemble.dictionary().getEntryIndex("Trace", "Offset");
		for (int t = 0; t < 5; t++)
			assertEquals(t + 1, ensemble.trace(t).header().getDouble(offset));
	}

	@Test
	void groupingByValueMakesAGroupPerStationAndByCountGroupsOfTheCount()
	{
		EnsembleGroupingWidget grouping = new EnsembleGroupingWidget();
		grouping.valueSelector.setSelection("Receiver", "Station");
		// Grouping 25 traces by Receiver Station yields the groups 100, 101 and 102, in that
		// order.
		grouping.setEnsemble(shotGather(25));
		ArrayList<Integer> values = new ArrayList<>();
		for (var group : grouping.getGroupManager().groups)
			values.add(group.groupValue);
		assertEquals(java.util.List.of(100, 101, 102), values);

		// In groups of ten, 25 traces need three groups. The value selector is turned off because
		// it serves only grouping by value.
		grouping.countField.setText("10");
		grouping.byCountButton.doClick();
		assertEquals(3, grouping.getGroupManager().groups.size());
		assertFalse(grouping.valueSelector.isEnabled());

		// the settings store takes the radio buttons back to the choice they were bound with
		grouping.resetSettings();
		assertTrue(grouping.byValueButton.isSelected());
		assertFalse(grouping.isNoGroupingSelected());
	}

	@Test
	void groupingFieldChosenInTheSelectorRebuildsTheGroups()
	{
		EnsembleGroupingWidget grouping = new EnsembleGroupingWidget();
		grouping.valueSelector.setSelection("Receiver", "Station");
		grouping.setEnsemble(shotGather(25));
		assertEquals(3, grouping.getGroupManager().groups.size());
		// Gui.find returns the selector's first combo. Choosing Source there sets the second field
		// to X and regroups at once, and since every trace has source X 500 there is a single
		// group.
		com.BrasaLin.Gui.find(grouping.valueSelector, javax.swing.JComboBox.class, null).setSelectedItem("Source");
		assertEquals("X", grouping.valueSelector.getSecondField());
		assertEquals(1, grouping.getGroupManager().groups.size());
	}

	@Test
	void customSortingOrdersTheTracesByItsOwnField() throws Exception
	{
		EnsembleSortingWidget sorting = new EnsembleSortingWidget();
		sorting.shotWidget.setSelection("Receiver", "Station");
		// The custom values replace Receiver Station with Trace Offset as the sort key. Station is
		// 100 for all five traces, so only the offset key can produce this order.
		sorting.applyCustomValues("Trace", "Offset");
		Ensemble ensemble = shotGather(5);
		sorting.sortEnsemble(ensemble);
		int offset = ensemble.dictionary().getEntryIndex("Trace", "Offset");
		for (int t = 0; t < 5; t++)
			assertEquals(t + 1, ensemble.trace(t).header().getDouble(offset));
	}

	@Test
	void pickOptionsMarkTheTracesSelectedAndShowTheReceiversOfAShotGather()
	{
		// The widget is built with null. On this gather, whose traces share one source position,
		// the receiver box makes the gather auto-visible with the pick color (255, 255, 210), and
		// applying again with the box cleared turns that off.
		PickOptionsWidget options = new PickOptionsWidget(null);
		options.selectCheckBox.setSelected(true);
		options.receiverCheckBox.setSelected(true);
		Ensemble ensemble = shotGather(3);
		options.applyToEnsemble(ensemble);
		for (int t = 0; t < 3; t++)
			assertTrue(ensemble.trace(t).pickState.selected);
		assertTrue(ensemble.autoVisible);
		assertEquals(new Color(255, 255, 210), ensemble.pickColor);

		options.receiverCheckBox.setSelected(false);
		options.applyToEnsemble(ensemble);
		assertFalse(ensemble.autoVisible);
	}

	@Test
	void planeComboOffersTheAbstractPlaneOnlyWhenAskedAndTellsItsListeners()
	{
		// The flag adds a fourth plane to the three. The second argument of selectPlane decides
		// whether listeners hear of the choice: Bin is selected silently, and Receiver notifies
		// once.
		assertEquals(3, new PickPlaneComboBox(null).getItemCount());
		int[] heard = { 0 };
		PickPlaneComboBox combo = new PickPlaneComboBox((source, data) -> heard[0]++, true);
		assertEquals(4, combo.getItemCount());
		combo.selectPlane(PickPlaneEnum.Bin, false);
		assertEquals(PickPlaneEnum.Bin, combo.getSelectedPlane());
		assertEquals(0, heard[0]);
		combo.selectPlane(PickPlaneEnum.Receiver, true);
		assertEquals(1, heard[0]);
	}

	@Test
	void pickTypeChosenInTheComboBecomesTheSessionsPickType()
	{
		RefractionState state = RefractionState.getInstance();
		PickType before = state.getPickType();
		try
		{
			// The combo's items follow PickType's order, so Trough's ordinal is its index. A
			// choice in the combo goes straight to the state, and a change made on the state shows
			// in the combo as the enum name.
			RefractionTypeComboBox combo = new RefractionTypeComboBox();
			combo.setSelectedIndex(PickType.Trough.ordinal());
			assertEquals(PickType.Trough, state.getPickType());
			state.setPickType(PickType.NoEvent);
			assertEquals(PickType.NoEvent.name(), combo.getSelectedItem());
		}
		finally
		{
			state.setPickType(before);
		}
	}
}
