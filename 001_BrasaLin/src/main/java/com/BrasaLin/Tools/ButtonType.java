/*
 * Lists the button kinds that ButtonFactory.createButton takes as its type argument.
 */
package com.BrasaLin.Tools;

/// \brief The kinds of small tool buttons the windows create, each standing for one job (a colour choice, a file to open, a panel)
public enum ButtonType
{
    Color,
    FileNew,
    FileOpen,
    Refresh,
    Basemap,
    Sequence,
    Wiggle,
    Profile,
    Diagram,
    PickControl
}
