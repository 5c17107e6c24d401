/*
 * Declares one method through which a program returns its own projects path.
 */
package com.SoldeBex.Shared;

/// \brief Handed to SharedApplicationData by a program that keeps its projects elsewhere
public interface IAppDataOverride
{
    String overrideProjectsPath();
}
