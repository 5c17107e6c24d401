/*
 * Tells shared views which application of the family runs; current starts as Refraction and
 * nothing here assigns it, so isRefraction answers true.
 */
package com.SoldeBex.Shared;

/// \brief Which application of the family is running on the shared library: views that several applications share
/// ask it to pick the data of the right one. This program is the refraction-statics application.
public enum AppType
{
    Refraction,
    Velocity;

    private static AppType current = Refraction;

    public static boolean isRefraction()
    {
        return current == Refraction;
    }

    public static boolean isVelocity()
    {
        return current == Velocity;
    }
}
