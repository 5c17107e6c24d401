/*
 * Lists the planes picks can be viewed and grouped in, each carrying the display name shown when
 * one is chosen.
 */
package com.SoldeBex.Windows.Refraction.Picking;

/// \brief The plane in which picks are viewed and grouped: shot, receiver or bin gathers, sparse CMP gathers, offset classes
public enum PickPlaneEnum
{
    Shot("Shot"),
    Receiver("Receiver"),
    Bin("Bin"),
    Sparse("Sparse"),
    Offset("Offset");

    /// Name shown for the plane in a choice of planes
    public final String Description;

    PickPlaneEnum(String description)
    {
        Description = description;
    }
}
