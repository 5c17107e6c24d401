/*
 * Declares one method that returns the program's current version string.
 */
package com.SoldeBex.Shared;

/// \brief The program's change log, as the licence check reads its version
public interface IChangeLog
{
    String currentVersion();
}
