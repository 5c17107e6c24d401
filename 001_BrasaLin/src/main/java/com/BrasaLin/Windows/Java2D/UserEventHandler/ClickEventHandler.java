/*
 * PlotCanvas sends mouseClicked only to handlers of this type. On a click of its own button the
 * handler stores the pixel and world location and the rounded x, then broadcasts itself so
 * listeners read those public fields. The press, drag and release methods are empty, so the base
 * class's rotation drag never runs.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

/// \brief Reports a click of one mouse button on a plot canvas: where it fell, in world coordinates and in pixels
public class ClickEventHandler extends EventHandler
{
    /// The mouse button it answers (MouseEvent.BUTTON1 ...)
    protected final int button;
    /// Where the last click fell: world coordinates and the pixel of the canvas
    public double worldX = 0.0;
    public double worldY = 0.0;
    public int screenX = -1;
    public int screenY = -1;
    /// Set by the owner: the click is told to everybody through the Messenger rather than to the owner's own listeners
    public boolean broadcast = false;

    /// The x of the last click rounded to a whole number: the offset clicked on a plot of offset across (LWRS panel)
    public int clickedOffset = 0;

    public ClickEventHandler(int button)
    {
        this.button = button;
    }

    /// \brief A click of a mouse button at a pixel and its world location: a click of this handler's button is kept and told to the listeners
    public void mouseClicked(int button, int screenX, int screenY, double x, double y)
    {
        // Clicks of other buttons leave every field as it was and tell nobody.
        if (button != this.button)
            return;
        this.screenX = screenX;
        this.screenY = screenY;
        worldX = x;
        worldY = y;
        // Math.round rounds halves upwards: 12.5 gives 13 and -12.5 gives -12.
        clickedOffset = (int) Math.round(x);
        // Every field is set before the broadcast, so listeners see the whole click.
        listeners.broadcast(this, null);
    }

    /// A click handler does not drag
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
