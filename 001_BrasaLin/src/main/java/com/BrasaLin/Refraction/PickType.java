/*
 * Names the three events a first-break pick can be placed on; the constants carry no data or
 * behaviour.
 */
package com.BrasaLin.Refraction;

/// \brief The event of a trace that a first-break pick is set on
/// Peak: the top of the first positive lobe; Trough: the bottom of the first negative lobe; NoEvent: where the onset is
/// detected, on either polarity, without moving to a lobe's extremum.
public enum PickType
{
    Peak,
    Trough,
    NoEvent
}
