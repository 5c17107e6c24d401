/*
 * Tests the work panel's tab assembly. The panel is built on the event thread, and its tabs,
 * refraction panels, shared state holder and sequence worker are checked by identity. A refraction
 * panel with no line is started, and the test checks that it leaves no data or parameter panel. A
 * point painter's extent is checked against three set points.
 */
package com.BrasaLin.Windows.LWRS;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Gui;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;

/// The LWRS work panel: its record, display, LWRS and three refraction tabs, all on the panel's ensemble and sequence
class SemblanceWorkPanelTest
{
	@Test
	void buildsItsTabsOnOneEnsembleAndSequence() throws Exception
	{
		SemblanceWorkPanel[] panel = new SemblanceWorkPanel[1];
		// Built on the event thread. The array lets the lambda hand the panel back.
		Gui.onEdt(() -> panel[0] = new SemblanceWorkPanel());
		SemblanceWorkPanel p = panel[0];
		// Tab indices: the semblance tab at 0, the LWRS tab at 2 and the three refraction panels
		// at 3 to 5.
		assertEquals(6, p.tabs.getTabCount());
		assertSame(p.semblanceTab, p.tabs.getComponentAt(0));
		assertSame(p.lwrsTab, p.tabs.getComponentAt(2));
		assertEquals(3, p.semblanceTabs.size());
		for (int i = 0; i < 3; i++)
		{
			RefractionPanel tab = p.semblanceTabs.get(i);
			assertSame(tab, p.tabs.getComponentAt(3 + i));
			// Identity checks: every refraction tab uses the panel's own state holder and sequence
			// worker, not copies.
			assertSame(p.stateHolder, tab.ensembleSource);
			assertSame(p.sequenceWorker, tab.sequenceWorker);
		}
		assertSame(p.stateHolder, p.lwrsTab.ensembleSource);
		assertNotNull(p.sequenceWorker);
		assertTrue(p.isFrameEnabled());
	}

	@Test
	void refractionPanelWithoutALineDrawsNothingAndStartsNoAnalysis() throws Exception
	{
		RefractionPanel[] panel = new RefractionPanel[1];
		// A fresh state holder and null for the other two arguments give a panel with no seismic
		// line. startAnalysis then returns without building a parameter panel.
		Gui.onEdt(() -> panel[0] = new RefractionPanel(new SemblanceWorkPanel.StateHolder(), null, null));
		Gui.onEdt(() -> panel[0].startAnalysis());
		assertFalse(panel[0].hasData);
		assertNull(panel[0].parameterPanel);
		assertNull(panel[0].refractionInput.seismicLine);
	}

	@Test
	void pointPainterSpansItsPoints()
	{
		GatherPainter painter = new GatherPainter();
		painter.setPointCount(3);
		for (int i = 0; i < 3; i++)
		{
			painter.setX(i, i);
			painter.setY(i, 100.0 * (i + 1));
		}
		// The extent is x min, x max, y min, y max: x 0..2 and y 100..300.
		assertArrayEquals(new double[] { 0.0, 2.0, 100.0, 300.0 }, painter.extent());
	}
}
