/*
 * Validates the name, refuses an existing folder, creates the folder under the open project's path
 * and saves the whole parameter set into it. Every failure, including an exception, goes through
 * fail(), which records the message and returns false.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

/// \brief Creates a hybrid GLI / delay-time project: a folder of that name in the open project's folder holding
/// the action's parameters
public class HybridGliDtAction extends ActionBase
{
	/// The parameter holding the new project's name
	public static final String KEY_NAME = "name";
	/// The file in a hybrid project's folder that holds its parameters
	public static final String PARAMETERS_FILE = "hybrid.par";

	public HybridGliDtAction()
	{
		persistent = false;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			String name = parameters.string_get(KEY_NAME, null);
			// Only the blank check trims; the name is used as given, so " a" and "a" name
			// different folders.
			if (name == null || name.trim().isEmpty())
				return fail("No name was given for the hybrid project");
			String base = RefractionSession.getInstance().projectPath();
			if (Tools_FileSystem.exists_path(base + name))
				return fail("A folder " + name + " is there already");
			String folder = Tools_FileSystem.confirmSubDirectoryExists(base, name);
			// The folder path returned above is the prefix for the parameters file.
			parameters.save(folder + PARAMETERS_FILE);
			return true;
		}
		catch (Exception e)
		{
			return fail(e.getMessage());
		}
	}

	protected boolean fail(String message)
	{
		hasError = true;
		errorMessage = message;
		return false;
	}
}
