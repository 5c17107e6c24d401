/*
 * Keeps a list of paintable layers sorted by an order value and fits a world rectangle
 * (xMin..xMax, yMin..yMax) to their combined extent, or to fixed ChartOptions ranges. It maps
 * between that rectangle and the pixel area inside a fixed margin. AWT mouse and key events are
 * turned into world coordinates with toWorldX/toWorldY and passed to the handler list, and each
 * handler gets only the calls its type takes. The pressed flag ties a drag and a release to a
 * press seen on this canvas, and pointerX/pointerY keep the last location so key presses can
 * report it. resetView must run after the layers or the size change so that paintComponent and the
 * mappings use the new range.
 */
package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JPanel;

/// \brief A panel that draws layers in world coordinates, fitted to their extent, with axes, and hands mouse events on in world coordinates
public class PlotCanvas extends JPanel
{
    /**
     * The plot area is width - 2*MARGIN by height - 2*MARGIN pixels, so a 500 by 400 panel plots
     * into 400 by 300.
     */
    protected static final int MARGIN = 50;

    /**
     * Each entry is {PaintableLayer, Integer order}; addPaintable keeps the list sorted, and
     * resetView and paintComponent read the entries back with casts.
     */
    protected final ArrayList<Object[]> layers = new ArrayList<>();
    protected final ChartOptions options = new ChartOptions();
    /**
     * The world rectangle shown; it starts as the unit square so the mappings have a non-zero
     * range before the first resetView.
     */
    protected double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
    /// The handlers that take the mouse and key events, in the order added
    protected final ArrayList<EventHandler> handlers = new ArrayList<>();
    /// A press under way (its drag and release go to the handlers) and the pointer's last world location
    protected boolean pressed = false;
    /**
     * Updated by every move and drag, even with no press, so a key handler can report where the
     * pointer stands.
     */
    protected double pointerX = 0.0, pointerY = 0.0;
    /// The titles of the axes and of the plot (none drawn when null), and whether the axis titles show
    public String xLabel = null, yLabel = null, title = null;
    public boolean xLabelVisible = true, yLabelVisible = true;

    public PlotCanvas()
    {
        setBackground(Color.white);
        MouseAdapter mouse = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Focus is taken on a press so that the key listener of this panel receives the
                // keys typed afterwards.
                requestFocusInWindow();
                pressed = true;
                // A copy is walked so a handler may change the handler list (for example through
                // setUserEventHandler) while being called.
                for (EventHandler handler : new ArrayList<>(handlers))
                    if (handler.enabled)
                        handler.mousePressed(toWorldX(e.getX()), toWorldY(e.getY()));
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                // While a button is down AWT sends drags rather than moves, so the pointer
                // location is updated here too.
                mouseMoved(e);
                // A drag whose press was not seen here, or was dropped by resetEventState, reaches
                // no handler.
                if (!pressed)
                    return;
                for (EventHandler handler : new ArrayList<>(handlers))
                    if (handler.enabled)
                        handler.mouseDragged(toWorldX(e.getX()), toWorldY(e.getY()));
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // pressed is cleared before the handlers run, so a later release with no new press
                // is ignored.
                if (!pressed)
                    return;
                pressed = false;
                for (EventHandler handler : new ArrayList<>(handlers))
                    if (handler.enabled)
                        handler.mouseReleased(toWorldX(e.getX()), toWorldY(e.getY()), e.getClickCount());
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only ClickEventHandlers get clicks, with the button and both the pixel and the
                // world location; AWT sends the click after the release.
                for (EventHandler handler : new ArrayList<>(handlers))
                    if (handler.enabled && handler instanceof ClickEventHandler)
                        ((ClickEventHandler) handler).mouseClicked(e.getButton(), e.getX(), e.getY(), toWorldX(e.getX()), toWorldY(e.getY()));
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                pointerX = toWorldX(e.getX());
                pointerY = toWorldY(e.getY());
            }
        };
        // The one adapter overrides both button and motion methods, so it is registered as both
        // kinds of listener.
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        // Without focusability the panel never receives key events.
        setFocusable(true);
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Keys go only to KeyEventHandlers, with the world location of the last move or
                // drag rather than of the key press itself.
                for (EventHandler handler : new ArrayList<>(handlers))
                    if (handler.enabled && handler instanceof KeyEventHandler)
                        ((KeyEventHandler) handler).keyPressed(e.getKeyCode(), pointerX, pointerY);
            }
        });
    }

    public ChartOptions getOptions()
    {
        return options;
    }

    /// \brief Add a layer; layers are drawn in the order of their order value, then in the order added
    public void addPaintable(PaintableLayer layer, int order)
    {
        // List.sort is stable, so equal orders keep the order added; layers A(2), B(1), C(2) draw
        // as B, A, C.
        layers.add(new Object[] { layer, order });
        layers.sort(Comparator.comparingInt(entry -> (Integer) entry[1]));
    }

    public void clearPaintables()
    {
        layers.clear();
    }

    /// \brief Take the layer off the canvas (used by the gather graph's overlays)
    public void removePaintable(PaintableLayer layer)
    {
        // Entries are matched by identity, and every entry of that layer is removed if it was
        // added twice.
        layers.removeIf(entry -> entry[0] == layer);
    }

    /// \brief Hand the events to this handler alone (none when null)
    public void setUserEventHandler(EventHandler handler)
    {
        // Drops every handler, including those added by addEventHandler.
        handlers.clear();
        if (handler != null)
            handlers.add(handler);
    }

    /// \brief Fit the view to the extent of the layers
    public void resetView()
    {
        // Extents are {xMin, xMax, yMin, yMax}; a layer returning null is left out, and when every
        // layer does, the view stays as it was.
        double[] extent = null;
        for (Object[] entry : layers)
        {
            double[] e = ((PaintableLayer) entry[0]).extent();
            if (e == null)
                continue;
            // Union of the extents: {0, 10, 0, 5} and {-2, 4, 1, 8} give {-2, 10, 0, 8}.
            extent = extent == null ? e.clone() : new double[] { Math.min(extent[0], e[0]), Math.max(extent[1], e[1]), Math.min(extent[2], e[2]), Math.max(extent[3], e[3]) };
        }
        if (extent == null)
            return;
        xMin = extent[0];
        // An empty or reversed range (a single point) is widened by one unit so the mappings never
        // divide by zero: x from 3 to 3 becomes 3..4.
        xMax = extent[1] > extent[0] ? extent[1] : extent[0] + 1;
        yMin = extent[2];
        yMax = extent[3] > extent[2] ? extent[3] : extent[2] + 1;
        // fixed axis ranges (ChartOptions) take the place of the layers' extent
        if (!options.autoHorizontal && options.horizontalMax > options.horizontalMin)
        {
            xMin = options.horizontalMin;
            xMax = options.horizontalMax;
        }
        if (!options.autoVertical && options.verticalMax > options.verticalMin)
        {
            yMin = options.verticalMin;
            yMax = options.verticalMax;
        }
        // The plot area must have a positive size for the per-pixel scale below.
        if (options.getAxisMode() == ChartOptions.AxisMode.Basemap && getWidth() > 2 * MARGIN && getHeight() > 2 * MARGIN)
        {
            // one scale for x and y: widen the range that is drawn larger
            double scale = Math.max((xMax - xMin) / (getWidth() - 2 * MARGIN), (yMax - yMin) / (getHeight() - 2 * MARGIN));
            // Example: a 400 by 300 area, x 0..100 and y 0..50 give scales 0.25 and 0.167; with
            // 0.25, x stays 0..100 and y becomes 25 ± 37.5, that is -12.5..62.5.
            double xMid = 0.5 * (xMin + xMax), yMid = 0.5 * (yMin + yMax);
            xMin = xMid - 0.5 * scale * (getWidth() - 2 * MARGIN);
            xMax = xMid + 0.5 * scale * (getWidth() - 2 * MARGIN);
            yMin = yMid - 0.5 * scale * (getHeight() - 2 * MARGIN);
            yMax = yMid + 0.5 * scale * (getHeight() - 2 * MARGIN);
        }
    }

    /// \brief Fit the view anew and redraw the axes
    public void resetAxes()
    {
        // The repaint comes after the fit so the frame, range labels and layers all use the new
        // range.
        resetView();
        repaint();
    }

    public void refresh()
    {
        resetView();
        repaint();
    }

    public int toScreenX(double x)
    {
        // A linear map rounded to the nearest pixel; with width 500, the middle of the x range
        // lands at 50 + 200 = 250.
        return MARGIN + (int) Math.round((x - xMin) / (xMax - xMin) * (getWidth() - 2 * MARGIN));
    }

    public int toScreenY(double y)
    {
        double f = (y - yMin) / (yMax - yMin);
        // Normal mode puts yMax at the top and Inverted mode puts yMin there, so values then grow
        // downwards.
        if (options.getAxisMode() != ChartOptions.AxisMode.Inverted)
            f = 1 - f;
        return MARGIN + (int) Math.round(f * (getHeight() - 2 * MARGIN));
    }

    public double toWorldX(int x)
    {
        // The inverse of toScreenX; Math.max(1, ...) keeps the division defined when the panel is
        // narrower than both margins.
        return xMin + (x - MARGIN) * (xMax - xMin) / Math.max(1, getWidth() - 2 * MARGIN);
    }

    public double toWorldY(int y)
    {
        // The inverse of toScreenY, with the same flip for the axis mode and the same guard
        // against a panel shorter than both margins.
        double f = (y - MARGIN) / (double) Math.max(1, getHeight() - 2 * MARGIN);
        if (options.getAxisMode() != ChartOptions.AxisMode.Inverted)
            f = 1 - f;
        return yMin + f * (yMax - yMin);
    }

    @Override
    protected void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.gray);
        g.drawRect(MARGIN, MARGIN, getWidth() - 2 * MARGIN, getHeight() - 2 * MARGIN);
        // The x range is printed at the bottom corners and the y range at the top and bottom left,
        // swapped in Inverted mode so each label names the end drawn beside it.
        g.drawString(String.format("%.4g", xMin), MARGIN, getHeight() - MARGIN / 3);
        g.drawString(String.format("%.4g", xMax), getWidth() - 2 * MARGIN, getHeight() - MARGIN / 3);
        g.drawString(String.format("%.4g", options.getAxisMode() != ChartOptions.AxisMode.Inverted ? yMax : yMin), 2, MARGIN);
        g.drawString(String.format("%.4g", options.getAxisMode() != ChartOptions.AxisMode.Inverted ? yMin : yMax), 2, getHeight() - MARGIN);
        if (xLabel != null && xLabelVisible)
            g.drawString(xLabel, getWidth() / 2, getHeight() - MARGIN / 3);
        if (yLabel != null && yLabelVisible)
            g.drawString(yLabel, 2, MARGIN / 2);
        if (title != null)
            g.drawString(title, getWidth() / 2, MARGIN / 2);
        // Layers are drawn last, over the frame and labels, in the sorted order.
        for (Object[] entry : layers)
            ((PaintableLayer) entry[0]).paint(g, this);
    }

    /// \brief Hand the canvas's events to the handler too, enabled (used by the rebin panel)
    public void addEventHandler(EventHandler handler)
    {
        // enabled is set even for a handler already in the list; handlers given through
        // setUserEventHandler keep their own flag and are skipped while it is false.
        handler.enabled = true;
        // A handler added twice still gets each event once.
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    /// \brief Hand the events to no handler
    public void clearEventHandlers()
    {
        setUserEventHandler(null);
    }

    /// \brief Forget a press under way, so that its drag and release reach no handler (used by the map view)
    public void resetEventState()
    {
        pressed = false;
    }

    /// \brief Start the canvas anew (used by the travel-time map): no layers, no handlers, the default axes
    public void initialize()
    {
        clearPaintables();
        clearEventHandlers();
        // The range is not refitted here; it stays until the next resetView.
        options.setAxisMode(ChartOptions.AxisMode.Normal);
        repaint();
    }
}
