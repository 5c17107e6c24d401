// Stands in for the licence client library, which is not available: its error.
package com.macrovision.flexlm;

/// \brief Raised when the licence client cannot deliver a licence
public class FlexlmException extends Exception
{
	public FlexlmException(String message)
	{
		super(message);
	}
}
