// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The outcome of a host call: 0 for success, else an error code with its message
public class Result
{
	protected final int code;
	protected final String message;

	public Result(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
