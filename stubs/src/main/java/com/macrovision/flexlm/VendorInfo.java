// Stands in for the licence client library, which is not available: the vendor's data base class.
package com.macrovision.flexlm;

/// \brief Base class of the vendor data (name, keys, seeds) that a licence is checked against
public abstract class VendorInfo
{
	protected VendorInfo() throws FlexlmException
	{
	}
}
