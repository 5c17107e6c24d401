/*
 * Runs SeismicProject's queued actions in order with the given monitor and records one line per
 * action in a list model that a JList shows. execute stops at the first failure, so the later
 * actions are neither run nor listed. The model is never cleared, so lines pile up across calls.
 * getResultCount and getResult read this same model.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.AVO.SeismicProject;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/// \brief The panel that runs the AVO project's queued actions (SeismicProject's action queue) on the window they are
/// meant for, and lists each action run, with the error of one that failed
public class ComponentAction extends JPanel
{
	/// The window whose data the queued actions work on: the refraction window, whose project they read and write
	public enum Target
	{
		Refraction
	}

	public Target target = Target.Refraction;

	/// One line an action run: its name, and after a failure its error
	protected final DefaultListModel<String> results = new DefaultListModel<String>();

	public ComponentAction()
	{
		super(new BorderLayout());
		add(new JScrollPane(new JList<String>(results)), BorderLayout.CENTER);
	}

	/// \brief Run the queued actions in their order, stopping at the first that fails
	/// \return true when every one succeeded
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			ActionBatch queue = SeismicProject.getInstance().getActionQueue();
			// The count is read again on each pass.
			for (int i = 0; i < queue.getActionCount(); i++)
			{
				ActionBase action = queue.getAction(i);
				// An action fails when execute returns false, and also when it returns true but
				// has set hasError.
				boolean succeeded = action.execute(monitor) && !action.hasError;
				// The failed action's line, name then ": " and the message, is added before
				// returning, so the list always ends with it.
				results.addElement(succeeded ? action.actionName : action.actionName + ": " + action.errorMessage);
				if (!succeeded)
					return false;
			}
			return true;
		}
		catch (Exception e)
		{
			// An exception from the queue or from an action is logged and gives false, with no
			// line added for that action.
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/// \return the lines of the actions run so far
	public int getResultCount()
	{
		return results.getSize();
	}

	public String getResult(int index)
	{
		return results.get(index);
	}
}
