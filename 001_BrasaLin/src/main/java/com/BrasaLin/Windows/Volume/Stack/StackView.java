/*
 * Split pane with controls on the left and an EnsembleGraph on the right, showing one inline or
 * crossline of a VolumeData. Show loads the chosen line into a new Ensemble and has the
 * FirstBreakPickWidget fill the pick column named PICK_NAME. It then hands the ensemble to the
 * graph. When the pick widget broadcasts a change, the same ensemble is repicked and redrawn
 * without being reloaded from the volume. A static String, empty at the start, is kept with a
 * getter and a setter.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;

/// \brief The stack of a volume, one inline or crossline at a time, with its first breaks repicked by the FirstBreakPickWidget beside it
public class StackView extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
	/// Name of the pick column that the repicked first breaks go into
	public static final String PICK_NAME = "FirstBreak";

	/// Flow marker that the first-break loops consult; the code's own: it holds what is set, and a value (not null) lets them run
	protected static String flowMarker = "";

	public static String flowMarker()
	{
		return flowMarker;
	}

	/**
	 * The field is static, so the value is shared by every StackView in the process.
	 */
	public static void setFlowMarker(String value)
	{
		flowMarker = value;
	}

	protected VolumeData volume;
	protected Ensemble ensemble = null;

	protected ChoiceGroupWidget directionWidget = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Horizontal, null, "Inline", "Crossline");
	/**
	 * The spinner starts at 1 and accepts whole numbers from 0 up to Integer.MAX_VALUE.
	 */
	protected JSpinner lineSpinner = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
	protected JButton showButton = new JButton("Show");
	protected FirstBreakPickWidget pickWidget = new FirstBreakPickWidget();
	protected EnsembleGraph graph = new EnsembleGraph(1);

	public StackView(VolumeData volume)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.volume = volume;

		try
		{
			LinearLayoutWidget side = LinearLayoutWidget.vert(3, null);
			// Index 0 is Inline, which is the index actionPerformed tests for.
			directionWidget.setSelectedIndex(0);
			side.addComponent(directionWidget, 0);
			side.addComponent(lineSpinner, 0);
			side.addComponent(showButton, 0);
			side.addComponent(pickWidget, 10);
			showButton.addActionListener(this);
			// Pick setting changes come back through handleGenericObjectListener.
			pickWidget.getListener().addListener(this);

			graph.initialize();
			setLeftComponent(side);
			setRightComponent(graph);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \return the gather shown, null before one is
	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/// \brief Read the stack of that inline (else crossline) from the volume, repick its first breaks and show it
	public void showLine(boolean inline, int number) throws Exception
	{
		// The line is loaded into a fresh Ensemble, which is assigned to the field only after the
		// load succeeds. A failed load leaves the previous gather and the field unchanged.
		Ensemble lineEnsemble = new Ensemble();
		if (inline)
			volume.loadInlineEnsemble(lineEnsemble, number, true);
		else
			volume.loadCrosslineEnsemble(lineEnsemble, number, true);
		ensemble = lineEnsemble;
		// Picking happens before setEnsemble, so the graph receives the gather with its first
		// breaks already filled.
		pickWidget.updateFirstBreaks(ensemble, PICK_NAME);
		graph.setEnsemble(0, ensemble);
		// A newly loaded gather goes through prepare and finish, whereas a repick of the same
		// gather uses update.
		graph.prepare();
		graph.finish();
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == showButton)
				showLine(directionWidget.getSelectedIndex() == 0, (Integer) lineSpinner.getValue());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/// \brief The pick settings changed: repick the gather shown and draw it again
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// Before the first Show there is no gather to repick.
			if (ensemble == null)
				return;
			pickWidget.updateFirstBreaks(ensemble, PICK_NAME);
			graph.setEnsemble(0, ensemble);
			graph.update();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
