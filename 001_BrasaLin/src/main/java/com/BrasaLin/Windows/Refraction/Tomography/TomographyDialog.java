/*
 * Builds an FWI project with a linear starting velocity model from all of the session's traces. A
 * modal dialog collects the project name, frequency sampling and model parameters. On OK, accept
 * reads every row of the trace table, and createProject adds each trace with data to the project
 * under its shot and receiver numbers. The project is saved and made the session's current one,
 * and changed is set. A failure leaves the dialog open with the error shown. refresh must be used
 * to show the dialog so that changed starts false.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.FWI.FwiProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/// \brief The dialog that makes a tomography project from the session's traces: for FWI3D, an FWI project of the
/// traces' spectra and its starting velocity model (Linear: the velocity grows linearly with depth below the surface)
public class TomographyDialog extends JDialog
{
	/// \brief What the dialog makes
	public enum Mode
	{
		FWI3D
	}

	/// \brief How the starting velocity model is made
	public enum Method
	{
		Linear
	}

	protected final Mode mode;
	protected final Method method;
	/// Whether the last refresh made a project
	public boolean changed = false;

	/**
	 * The defaults written here match the fallbacks createProject passes for each field.
	 */
	public final JTextField nameField = new JTextField("fwi");
	public final JTextField spacingField = new JTextField("25");
	public final JTextField frequencyStartField = new JTextField("5");
	public final JTextField frequencyStepField = new JTextField("1");
	public final JTextField samplesField = new JTextField("20");
	public final JTextField velocityField = new JTextField("1500");
	public final JTextField gradientField = new JTextField("0.5");
	public final JTextField levelSpacingField = new JTextField("10");
	public final JTextField levelsField = new JTextField("20");

	public TomographyDialog(Mode mode, Method method)
	{
		// Modal, so refresh blocks until accept or Cancel hides the dialog.
		setModal(true);
		setTitle("Tomography");
		this.mode = mode;
		this.method = method;

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		String[] labels = { "Project name", "Map spacing (m)", "First frequency (Hz)", "Frequency step (Hz)", "Frequencies", "Surface velocity (m/s)", "Velocity gradient (1/s)", "Depth level spacing (m)", "Depth levels" };
		// Same order as labels: each label is paired with the widget at its index.
		JTextField[] widgets = { nameField, spacingField, frequencyStartField, frequencyStepField, samplesField, velocityField, gradientField, levelSpacingField, levelsField };
		for (int i = 0; i < labels.length; i++)
		{
			fields.add(new JLabel(labels[i]));
			fields.add(widgets[i]);
		}
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(e -> accept());
		// Cancel only hides the dialog, so changed stays false.
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/// \brief Show the dialog (modal); changed tells whether it made a project
	public void refresh()
	{
		// Reset before showing, so a cancelled dialog reports no project.
		changed = false;
		setVisible(true);
	}

	/// \brief OK: make the project from the session's traces, make it the session's, and close
	protected void accept()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			Ensemble traces = new Ensemble();
			// Every row of the trace table is read into a fresh ensemble.
			session.readEnsemble(traces, 0, (int)session.traceTable().rowCount(), true);
			FwiProject fwi = createProject(traces);
			// The project is saved before it becomes the session's; if saving throws, the session
			// keeps its previous one.
			fwi.save();
			session.setCurrentFwi(fwi);
			changed = true;
			setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/// \brief Make the project of the fields from traces: each trace's spectrum goes to its shot and receiver, numbered
	/// from 1 by their distinct positions in the order met; with it, the starting velocity model of the method
	/// \throws Exception when the traces have no source and receiver positions
	public FwiProject createProject(Ensemble traces) throws Exception
	{
		String name = nameField.getText().trim();
		if (name.isEmpty())
			throw new Exception("The project needs a name");
		// Each numeric field is read with its default and bounds as passed, and counts are
		// truncated to int.
		double spacing = Tools_Widget.extractDouble(spacingField, 25.0, 0.1, 100000.0);
		FwiProject fwi = new FwiProject(name, spacing, Tools_Widget.extractDouble(frequencyStartField, 5.0, 0.0, 10000.0),
				Tools_Widget.extractDouble(frequencyStepField, 1.0, 0.001, 10000.0), (int)Tools_Widget.extractDouble(samplesField, 20, 1, 10000));

		// Header indices of the source and receiver coordinates are looked up once for all traces.
		int sx = traces.dictionary().getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X);
		int sy = traces.dictionary().getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y);
		int rx = traces.dictionary().getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X);
		int ry = traces.dictionary().getEntryIndex(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y);
		ArrayList<double[]> shotPositions = new ArrayList<>();
		ArrayList<double[]> receiverPositions = new ArrayList<>();
		for (int t = 0; t < traces.traceCount(); t++)
		{
			EnsembleTrace trace = traces.trace(t);
			// Traces without data add no trace and no position.
			if (!trace.hasData())
				continue;
			double[] shot = { trace.header().getDouble(sx), trace.header().getDouble(sy) };
			double[] receiver = { trace.header().getDouble(rx), trace.header().getDouble(ry) };
			float[] samples = new float[trace.data().length()];
			trace.data().copyToArray(samples);
			// Elevations are passed as 0. Numbers come from number(): a first shot at (10, 0) gets
			// 1 and a second distinct one 2. Another trace from (10, 0) gets 1 again.
			fwi.addTrace(number(shotPositions, shot), shot[0], shot[1], 0.0, number(receiverPositions, receiver), receiver[0], receiver[1], 0.0,
					samples, trace.data().getSampleInterval());
		}

		if (method == Method.Linear)
		{
			// The model spans shots and receivers together; a position found in both lists does
			// not change the bounds.
			ArrayList<double[]> all = new ArrayList<>(shotPositions);
			all.addAll(receiverPositions);
			fwi.model = linearModel(all, spacing, Tools_Widget.extractDouble(velocityField, 1500.0, 1.0, 100000.0),
					Tools_Widget.extractDouble(gradientField, 0.5, -100.0, 100.0), Tools_Widget.extractDouble(levelSpacingField, 10.0, 0.01, 10000.0),
					(int)Tools_Widget.extractDouble(levelsField, 20, 1, 100000));
		}
		return fwi;
	}

	/// \return the number (from 1) of a position among those met, taking it when new
	protected static int number(ArrayList<double[]> positions, double[] position)
	{
		// Positions match only on exactly equal coordinates, found by a linear scan of those
		// already met.
		for (int i = 0; i < positions.size(); i++)
			if (positions.get(i)[0] == position[0] && positions.get(i)[1] == position[1])
				return i + 1;
		positions.add(position);
		return positions.size();
	}

	/// \return a model over the positions at that spacing, its surface at 0: velocity + gradient * depth at each level
	protected static TomographyModel linearModel(ArrayList<double[]> positions, double spacing, double velocity, double gradient, double levelSpacing, int levels)
	{
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] p : positions)
		{
			minX = Math.min(minX, p[0]);
			minY = Math.min(minY, p[1]);
			maxX = Math.max(maxX, p[0]);
			maxY = Math.max(maxY, p[1]);
		}
		// With no positions the bounds collapse to the origin, giving a single column of nodes.
		if (positions.isEmpty())
			minX = minY = maxX = maxY = 0.0;
		// Example: x from 0 to 110 at spacing 25 gives ceil(4.4) = 5 cells, so 6 nodes reaching
		// 125.
		int countX = 1 + (int)Math.ceil((maxX - minX) / spacing);
		int countY = 1 + (int)Math.ceil((maxY - minY) / spacing);
		TomographyModel model = new TomographyModel(minX, minY, spacing, countX, countY, levelSpacing, levels);
		for (int i = 0; i < model.countX; i++)
			for (int j = 0; j < model.countY; j++)
				for (int k = 0; k < model.levels; k++)
					model.velocity[i][j][k] = (float)(velocity + gradient * k * levelSpacing);
		return model;
	}
}
