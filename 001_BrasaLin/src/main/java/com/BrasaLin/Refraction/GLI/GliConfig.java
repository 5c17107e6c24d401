/*
 * Holds the name under which a set of picked GLI models is saved, and writes a RefractionModel to
 * that name plus ".gli" in a given folder.
 */
package com.BrasaLin.Refraction.GLI;

/// \brief A saved GLI configuration: a name, under which the GLI models picked on the map are written to the project
/// folder (name + FILE_END)
public class GliConfig
{
	/// The end of the file name of a configuration's models
	public static final String FILE_END = ".gli";
	/// The count the GLI choice dialog offers before one is chosen
	public static final int DEFAULT_COUNT = 1;

	protected String name = null;

	public static int getDefaultCount()
	{
		return DEFAULT_COUNT;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/// \brief Write the models to the configuration's file in that folder (ending with the separator)
	/// \return the file's path
	public String save(String folder, RefractionModel models) throws Exception
	{
		// The folder must end with a separator, e.g. "/p/" and "east" give "/p/east.gli".
		String path = folder + name + FILE_END;
		models.save(path);
		return path;
	}
}
