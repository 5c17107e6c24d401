// Stands in for another processing system's I/O service, a host program that is not here.
package com.westerngeco.omega.io;

/// \brief The host's I/O service; with no host present its configuration never checks out
public class OmegaIoServer implements com.SoldeBex.Plugins.IPluginConfigService
{
	public OmegaIoServer()
	{
	}

	/// \return whether the host's I/O configuration is usable; no host is present, so false
	public boolean checkConfig()
	{
		return false;
	}
}
