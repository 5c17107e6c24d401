// Stands in for the licence client library, which is not available: a licence to check out.
// No licence server is available, so every checkout is refused.
package com.macrovision.flexlm;

/// \brief A feature licence looked for in a licence path (files and port@host servers)
public class License
{
	/// \brief Where a licence was found
	public static class LicenseSource
	{
		private final String name;

		public LicenseSource(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	private final FeatureSpecifier featureSpecifier;
	private final String licensePath;
	private final VendorInfo vendorInfo;

	/// \param options further options; the callers pass null
	public License(FeatureSpecifier featureSpecifier, String licensePath, VendorInfo vendorInfo, Object options)
	{
		this.featureSpecifier = featureSpecifier;
		this.licensePath = licensePath;
		this.vendorInfo = vendorInfo;
	}

	/// \brief Checks out the given number of licences; no licence server is available, so it always refuses
	/// \throws FlexlmException always
	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("No licence server is available for " + licensePath);
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return featureSpecifier;
	}

	public LicenseSource getLicenseSource()
	{
		return new LicenseSource(licensePath);
	}
}
