/*
 * The title, subtitle, icon name and enabled state of a panel shown in a tab.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/// \brief A panel that the main window's component manager shows in a tab
public interface ApplicationFrame
{
    String getTitle();

    String getSubtitle();

    String getIconName();

    boolean isFrameEnabled();
}
