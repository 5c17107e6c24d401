// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief A survey of the host, opened by its id: its lines and its trace-file records
/// No host is present, so a survey never opens and holds nothing.
public class XtParadigmSurvey
{
	protected final String id;
	protected final int mode;

	public XtParadigmSurvey(String id, int mode)
	{
		this.id = id;
		this.mode = mode;
	}

	/// \brief Whether the host accepts the key for the checksum; no host is present, so no key is accepted
	public static boolean isKeyValid(String key, String checkSum)
	{
		return false;
	}

	public boolean isOpen()
	{
		return false;
	}

	/// \return the host's message on opening the survey
	public String getMessage()
	{
		return "no Echos host is present to open survey " + id;
	}

	public int getLineCount()
	{
		return 0;
	}

	public XtLineInfo getLine(int index)
	{
		throw new IndexOutOfBoundsException("survey " + id + " has no line " + index);
	}

	public XtParadigmFileRecList getFileRecList()
	{
		return new XtParadigmFileRecList();
	}

	public XtParadigmFileRecList getFileRecs()
	{
		return new XtParadigmFileRecList();
	}
}
