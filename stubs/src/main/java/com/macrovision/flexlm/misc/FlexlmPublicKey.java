// Stands in for the licence client library, which is not available: a vendor's public key.
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

/// \brief A vendor's public key text; the stand-in verifies nothing with it, so it knows no algorithm or encoding
public class FlexlmPublicKey implements PublicKey
{
	private static final long serialVersionUID = 1L;

	private final String vendorName;
	private final String keyText;

	public FlexlmPublicKey(String vendorName, String keyText)
	{
		this.vendorName = vendorName;
		this.keyText = keyText;
	}

	public String getAlgorithm()
	{
		return null;
	}

	public String getFormat()
	{
		return null;
	}

	public byte[] getEncoded()
	{
		return null;
	}
}
