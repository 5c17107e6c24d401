package com.SoldeBex.Plugins;

/// \brief Configuration service that an import plug-in hands out
public interface IPluginConfigService
{
}
