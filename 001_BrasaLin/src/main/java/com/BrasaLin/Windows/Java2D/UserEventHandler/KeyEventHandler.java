/*
 * PlotCanvas passes key presses only to handlers of this type. The handler stores the key code and
 * the pointer's last world location, then broadcasts itself. Its mouse methods are empty, so the
 * base class's rotation drag never runs.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

/// \brief Reports a key pressed over a plot canvas, with where the mouse pointer stood, in world coordinates
public class KeyEventHandler extends EventHandler
{
    /// The last key pressed (KeyEvent.VK_...) and the pointer's world location then
    public int keyCode = 0;
    public double cursorX = 0.0;
    public double cursorY = 0.0;

    public void keyPressed(int keyCode, double x, double y)
    {
        this.keyCode = keyCode;
        cursorX = x;
        cursorY = y;
        listeners.broadcast(this, null);
    }

    /// A key handler takes no mouse drags
    @Override
    public void mousePressed(double x, double y)
    {
    }

    @Override
    public void mouseDragged(double x, double y)
    {
    }

    @Override
    public void mouseReleased(double x, double y, int clickCount)
    {
    }
}
