/*
 * Gets and sets the panel's number among its copies.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/// \brief A panel shown in several numbered copies: its number among them
public interface IndexedFrame
{
    int getFrameIndex();

    void setFrameIndex(int index);
}
