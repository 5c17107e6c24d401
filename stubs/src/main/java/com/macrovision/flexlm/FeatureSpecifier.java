// Stands in for the licence client library, which is not available: a licensed feature and version.
package com.macrovision.flexlm;

/// \brief The name and version of a feature to check out
public class FeatureSpecifier
{
	private final String name;
	private final String version;

	public FeatureSpecifier(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}
}
