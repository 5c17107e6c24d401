/*
 * Shows shot and receiver positions over an optional bin-grid outline, lets the user rotate that
 * grid with the mouse, and then assigns traces to inline and crossline bins and writes a fold
 * summary file. The constructor clones the current grid conversion and CMP geometry into working
 * copies, builds the buttons and map layers, and registers for mouse callbacks. Mouse callbacks
 * rotate the working copy and redraw. Rebinning copies the working grid's parameters into the
 * session grid, walks the trace table, and then notifies a weakly held listener. A Swing timer can
 * start rebinning on its own shortly after construction.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CmpGeometry;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class RebinPanel
        extends JPanel
        implements ActionListener,
        GenericObjectListener.Listener {

    /**
     * Map canvas whose toolbar the constructor hides; refreshMap replaces everything painted on
     * it.
     */
    protected CanvasWidget mapPanel = new CanvasWidget(false);
    /**
     * Mouse handler whose rotation, angle, pivot and dragging/cancelled flags are read in
     * handleGenericObjectListener after it calls back into this panel.
     */
    protected EventHandler eventHandler = new EventHandler();
    /**
     * Shot and receiver layers are configured once in the constructor and re-added to the canvas
     * on every refreshMap.
     */
    protected DataSeriesPaintable shotLayer = new DataSeriesPaintable();
    protected DataSeriesPaintable receiverLayer = new DataSeriesPaintable();
    /**
     * The finish button exists only in dialog mode, and the recalc and average buttons only when
     * the session has a basemap; otherwise they stay null and never match an event source in
     * actionPerformed.
     */
    protected JButton rebinButton;
    protected JButton finishButton;
    protected JButton recalcButton;
    protected JButton averageButton;
    protected JProgressBar progressBar = new JProgressBar();
    /**
     * In dialog mode a finish button is added, and pressing rebin also broadcasts a Rebinned
     * message.
     */
    protected boolean dialogMode;
    /**
     * Captured once in the constructor and used only by refreshMap; the mouse handler asks the
     * session again each time.
     */
    protected boolean hasBasemap;
    /**
     * Working copy of the grid conversion that rotations and rebuilds modify; rebin later copies
     * its parameters into the session's own conversion.
     */
    protected Grid3D_Conversion gridConverter;
    /**
     * Cloned CMP geometry; rebin installs it into the session when the session uses CMP geometry,
     * and it is rotated only when it is a RotatedGrid.
     */
    protected CmpGeometry velocityModel;
    /**
     * Held weakly so the panel does not keep the listener alive; null when no callback was given,
     * and cleared after the first rebin completes.
     */
    protected WeakReference<RebinListener> listenerRef;
    /**
     * Fires every 300 ms into actionPerformed, which stops it on the second tick and runs a rebin,
     * so autoRun rebins about 600 ms after construction.
     */
    protected Timer timer = new Timer(300, this);
    protected int tickCount = 0;
    /**
     * Table of 43 entries filled by the static block; labels, column names, parameter keys, file
     * suffix and messages are all looked up by index.
     */
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[43];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\t';
        int position = -1;
        // Each pass takes one segment whose length comes from the character before it, starting
        // with a length of 9 for the first segment.
        outer:
        while (true) {
            int seed = 23;
            position++;
            // Stops once the next segment would run past the end of the packed text.
            if (position + partLength > packed.length()) break;
            String part = packed.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                // After storing a value, the character just past the segment gives
                                // the next segment's length.
                                if ((position += partLength) < packedLength) {
                                    partLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += partLength) < packedLength) {
                                    partLength = packed.charAt(position);
                                    continue outer;
                                }
                                // When the first packed source is used up, the code switches to a
                                // second source with a starting length of 13 and seed 60 for the
                                // remaining entries.
                                packed = "";
                                packedLength = "".length();
                                partLength = '\r';
                                position = -1;
                                break;
                        }
                        seed = 60;
                        position++;
                        part = packed.substring(position, position + partLength);
                        mode = 0;
                        break;
                    }
                    // The key cycles through seven fixed values by character position, so
                    // characters 0 and 7 share a key.
                    int key;
                    switch (charIndex % 7) {
                        case 0:
                            key = 54;
                            break;
                        case 1:
                            key = 69;
                            break;
                        case 2:
                            key = 111;
                            break;
                        case 3:
                            key = 121;
                            break;
                        case 4:
                            key = 87;
                            break;
                        case 5:
                            key = 40;
                            break;
                        default:
                            key = 3;
                            break;
                    }
                    // Each character is XORed with the segment's seed combined with the positional
                    // key, in place.
                    chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
                    charIndex++;
                }
            }
        }
        STRINGS = decoded;
    }

    /**
     * Any failure during construction is sent to ExceptionMonitor, which can leave the panel
     * partly built.
     */
    public RebinPanel(boolean dialogMode, RebinListener callbackTarget, boolean autoRun) {
        try {
            // A null callback leaves listenerRef null, so rebin and the finish button then notify
            // no one.
            if (callbackTarget != null) {
                listenerRef = new WeakReference<RebinListener>(callbackTarget);
            }

            RefractionSession session = RefractionSession.getInstance();
            hasBasemap = session.hasBasemap();

            this.dialogMode = dialogMode;
            mapPanel.setToolbarVisible(false);
            // Cloning keeps mouse edits off the session's conversion until rebin copies them
            // across; the clone is then handed to FlowControl.
            gridConverter = FlowControl.currentGridConversion();
            gridConverter = gridConverter.clone();
            FlowControl.updateGrid(gridConverter);
            // The CMP geometry is cloned as well so that rotations change only this panel's copy.
            velocityModel = RefractionSession.getInstance().getCmpGeometry().clone();

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            if (dialogMode) {
                finishButton = buttonPanel.createButton(STRINGS[3], this, 0);
            }

            // Recalc and average are offered only when a basemap exists, because those actions
            // work on the bin grid.
            if (RefractionSession.getInstance().hasBasemap()) {
                recalcButton = buttonPanel.createButton(STRINGS[39], this, 0);
                averageButton = buttonPanel.createButton(STRINGS[14], this, 0);
            }

            rebinButton = buttonPanel.createButton(STRINGS[4], this, 0);

            buttonPanel.addComponent(progressBar, 10);

            JLabel titleLabel = new JLabel(STRINGS[12], SwingConstants.CENTER);
            titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());

            this.setLayout(new BorderLayout());
            // These table entries act as the BorderLayout region constraints for the title, the
            // map and the button row.
            this.add(titleLabel, STRINGS[20]);
            this.add(mapPanel, STRINGS[29]);
            this.add(buttonPanel, STRINGS[42]);

            RefractionSession appSession = RefractionSession.getInstance();

            // Shots are drawn as unconnected red X symbols and receivers as blue plus symbols,
            // each placed by the named coordinate columns.
            shotLayer.setTable(appSession.shotTable());
            shotLayer.drawLines = false;
            shotLayer.symbolSize = 3;
            shotLayer.symbolColor = Color.RED;
            shotLayer.symbol = Java2D_PointSymbol.X;
            shotLayer.setXColumn(STRINGS[6]);
            shotLayer.setYColumn(STRINGS[24]);

            receiverLayer.setTable(appSession.receiverTable());
            receiverLayer.drawLines = false;
            receiverLayer.symbolSize = 3;
            receiverLayer.symbolColor = Color.BLUE;
            receiverLayer.symbol = Java2D_PointSymbol.Plus;
            receiverLayer.setXColumn(STRINGS[37]);
            receiverLayer.setYColumn(STRINGS[25]);

            PlotCanvas plotCanvas = mapPanel.getCanvas();

            // Existing handlers are cleared so only this panel's handler gets mouse events, and
            // registering this panel routes its callbacks to handleGenericObjectListener.
            plotCanvas.clearEventHandlers();
            plotCanvas.addEventHandler(eventHandler);
            eventHandler.addListener(this);

            refreshMap();

            // With autoRun the timer starts, and the second tick triggers rebin(false).
            if (autoRun) {
                timer.start();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the paint list from scratch so an outline from an earlier grid state does not stay
     * on screen.
     */
    protected void refreshMap() {
        try {
            PlotCanvas plotCanvas = mapPanel.getCanvas();
            plotCanvas.clearPaintables();

            // The outline is built from the working gridConverter and drawn without filled bins;
            // receivers and then shots are added at the same -9999 level.
            if (hasBasemap) {
                SurveyGrid binGrid = new SurveyGrid(gridConverter);
                binGrid.fillBins = false;
                binGrid.drawOutline = true;
                plotCanvas.addPaintable(binGrid, -9999);
            }

            plotCanvas.addPaintable(receiverLayer, -9999);
            plotCanvas.addPaintable(shotLayer, -9999);

            plotCanvas.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
            plotCanvas.refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reacts only to the mouse handler, and ignores callbacks from any other source.
     */
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            if (source == eventHandler) {
                int binAngleInt = (int) eventHandler.rotation;
                // The handler's angle is in radians and the rebinners receive degrees; for example
                // pi/6 becomes 30.0.
                double binAngle = eventHandler.angle * 180.0 / Math.PI;

                // A cancelled gesture returns before repainting, so the grid is left as it was.
                if (eventHandler.cancelled) {
                    return;
                }

                mapPanel.getCanvas().repaint();

                // While dragging, the canvas is only repainted; the grid is recomputed when
                // dragging ends.
                if (!eventHandler.dragging) {
                    if (RefractionSession.getInstance().hasBasemap()) {
                        // The rebinner is constructed for its effect on the working conversion,
                        // rotating it about the pivot, and the new grid is then pushed to
                        // FlowControl.
                        new AngleRebinner(gridConverter, binAngle, eventHandler.pivotX, eventHandler.pivotY);
                        FlowControl.updateGrid(gridConverter);
                    } else {
                        // Without a basemap, rotation applies only when the cloned geometry is a
                        // RotatedGrid, and FlowControl is not updated on this path.
                        if (velocityModel instanceof RotatedGrid) {
                            RotatedGrid rotatedGrid = (RotatedGrid) velocityModel;
                            new LinearRebinner(gridConverter, rotatedGrid, binAngle, eventHandler.pivotX, eventHandler.pivotY);
                        }
                    }

                    refreshMap();
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the working grid, publishes it to FlowControl and redraws; on failure it records
     * the exception and shows an error dialog, with a separate catch in case the dialog itself
     * fails.
     */
    public void rebuildGrid() {
        try {
            new GridRebuilder(gridConverter, true);
            FlowControl.updateGrid(gridConverter);
            refreshMap();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            try {
                JOptionPane.showMessageDialog(null, STRINGS[35], STRINGS[41], JOptionPane.ERROR_MESSAGE);
            } catch (Exception nestedEx) {
                ExceptionMonitor.add(nestedEx);
            }
        }
    }

    /**
     * Runs on the calling thread, which is the Swing event thread when it is started by a button
     * or the timer, so the UI blocks until it finishes.
     */
    public void rebin(boolean showSplash) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            session.prepareRebin();

            // Decides both whether the cloned geometry replaces the session's and whether an int
            // column of nearest CMP indices is appended to the trace table.
            boolean useRotatedGrid = session.usesCmpGeometry();

            CmpGeometry cmpGeometry = session.getCmpGeometry();
            // This local conversion is the session's own and shadows the field; the this.
            // references below read from the working copy.
            Grid3D_Conversion gridConverter = session.getGridConversion();

            if (useRotatedGrid) {
                session.setCmpGeometry(velocityModel);
                cmpGeometry = session.getCmpGeometry();
            }

            // Bin size, origin, inline angle and the line numbers at the origin are copied so that
            // binning uses the user's edited grid.
            gridConverter.setBinSize(this.gridConverter.inlineBinSize(), this.gridConverter.crosslineBinSize());
            gridConverter.setOrigin(this.gridConverter.originX(), this.gridConverter.originY());
            gridConverter.setInlineAngle(this.gridConverter.inlineAngle());
            gridConverter.setCrosslineAtOrigin(this.gridConverter.crosslineAtOrigin());
            gridConverter.setInlineAtOrigin(this.gridConverter.inlineAtOrigin());

            // The grid is published and the survey grid updated before filling, so the fold array
            // fits the new grid's dimensions.
            FlowControl.updateGrid(gridConverter);
            session.updateSurveyGrid();

            SurveyGrid grid = session.getSurveyGrid();

            // Fold counts start at zero; gridData is indexed as [inlineBin][crosslineBin].
            grid.fill(0.0F);
            float[][] gridData = grid.values();

            int errorCount = 0;

            ITraceTable traceTable = session.getTraceSource().traceTable();

            // The progress maximum counts thousands of rows; for example 2,500,000 rows gives
            // 2500.
            progressBar.setMaximum((int) (traceTable.rowCount() / 1000));

            int inlineColumn = traceTable.column_indexOfColumn(STRINGS[38]);
            int crosslineColumn = traceTable.column_indexOfColumn(STRINGS[5]);
            int shotColumn = traceTable.column_indexOfColumn(STRINGS[27]);
            int receiverColumn = traceTable.column_indexOfColumn(STRINGS[1]);
            int cmpColumn = -9999;

            if (useRotatedGrid) {
                cmpColumn = traceTable.column_append(STRINGS[36], DataType.Int);
            }

            Table_Abstract shotTable = session.shotTable();
            HashMap_Integer shotLookup = session.getShotIndexMap();
            int shotXColumn = shotTable.column_indexOfColumn(STRINGS[37]);
            int shotYColumn = shotTable.column_indexOfColumn(STRINGS[25]);
            int shotDeadColumn = shotTable.column_indexOfColumn(STRINGS[21]);

            Table_Abstract receiverTable = session.receiverTable();
            HashMap_Integer receiverLookup = session.getReceiverIndexMap();
            int receiverXColumn = receiverTable.column_indexOfColumn(STRINGS[37]);
            int receiverYColumn = receiverTable.column_indexOfColumn(STRINGS[25]);
            int receiverDeadColumn = receiverTable.column_indexOfColumn(STRINGS[19]);

            int maxOffset = 0;
            int minOffset = Integer.MAX_VALUE;

            // Traces whose shot or receiver number is missing from the lookup maps are skipped
            // entirely: no bin numbers, no offset, no fold count and no progress update.
            for (long i = 0; i < traceTable.rowCount(); i++) {
                int shotNumber = traceTable.getInt(i, shotColumn);
                int receiverNumber = traceTable.getInt(i, receiverColumn);

                if (shotLookup.containsKey(shotNumber) && receiverLookup.containsKey(receiverNumber)) {
                    int shotIndex = shotLookup.get(shotNumber);
                    int receiverIndex = receiverLookup.get(receiverNumber);

                    double shotX = shotTable.getDouble(shotIndex, shotXColumn);
                    double shotY = shotTable.getDouble(shotIndex, shotYColumn);
                    boolean shotDead = shotTable.getBool(shotIndex, shotDeadColumn);

                    double receiverX = receiverTable.getDouble(receiverIndex, receiverXColumn);
                    double receiverY = receiverTable.getDouble(receiverIndex, receiverYColumn);
                    boolean receiverDead = receiverTable.getBool(receiverIndex, receiverDeadColumn);

                    // Midpoint of the shot and receiver; for example a shot at (0,0) and a
                    // receiver at (100,50) give a CMP at (50,25).
                    double cmpX = 0.5 * (shotX + receiverX);
                    double cmpY = 0.5 * (shotY + receiverY);

                    double dx = (receiverX - shotX);
                    double dy = (receiverY - shotY);

                    // The offset is truncated to an int; with dx=3 and dy=4 the root of 25.001 is
                    // 5.0001, so the offset is 5.
                    int offset = (int) Math.sqrt(0.001 + dx * dx + dy * dy);

                    maxOffset = Math.max(maxOffset, offset);
                    minOffset = Math.min(minOffset, offset);

                    // setWorldLocation fills the converter's inline and crossline fields, which
                    // are written for every matched trace, dead or alive.
                    gridConverter.setWorldLocation(cmpX, cmpY);
                    traceTable.putInt(i, inlineColumn, gridConverter.inline);
                    traceTable.putInt(i, crosslineColumn, gridConverter.crossline);

                    boolean isDead = shotDead || receiverDead;

                    // Only traces whose shot and receiver are both alive add fold. A CMP outside
                    // the grid throws; it is counted, and only the first nine stack traces are
                    // printed.
                    if (!isDead) {
                        try {
                            grid.setWorldLocation(cmpX, cmpY);
                            gridData[grid.inlineBin][grid.crosslineBin] += 1;
                        } catch (Exception ex) {
                            errorCount++;
                            if (errorCount < 10) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    if (useRotatedGrid) {
                        int cmp = cmpGeometry.nearestIndex(cmpX, cmpY);
                        traceTable.putInt(i, cmpColumn, cmp);
                    }

                    // Progress moves every 100,000 rows, and only when that row matched.
                    // paintImmediately is used because the loop holds the event thread and normal
                    // repaints would wait.
                    if ((i % 100000) == 0) {
                        progressBar.setValue((int) (i / 1000));
                        progressBar.paintImmediately(0, 0, 1200, 25);
                    }
                }
            }

            progressBar.setValue(0);

            // Writes the edited bin and CMP columns back to storage.
            traceTable.saveCurrentSection();

            // When no trace matched, the stored minimum offset stays Integer.MAX_VALUE and the
            // maximum stays 0.
            session.getParameters().string_put(STRINGS[16], Integer.toString(maxOffset));
            session.getParameters().string_put(STRINGS[0], Integer.toString(minOffset));
            session.saveParameters();

            // Each bin side is divided by 1000, or by 5280 for feet, before multiplying; 25 by 25
            // bins give 0.000625, and 110 by 110 feet give about 0.000434 square miles.
            double area = gridConverter.inlineBinSize() / 1000.0 * (gridConverter.crosslineBinSize() / 1000.0);

            if (session.units_feet()) {
                area = gridConverter.inlineBinSize() / 5280.0 * (gridConverter.crosslineBinSize() / 5280.0);
            }

            String fileName = session.projectPath() + "";
            fileName += STRINGS[15];

            BufferedWriter writer = null;

            try {
                writer = new BufferedWriter(new FileWriter(fileName));
                // The header lists the shot count, the receiver count and a heading line before
                // the per-fold rows.
                writer.write(STRINGS[8]);
                writer.write(Integer.toString(shotTable.row_count()));
                writer.newLine();
                writer.write(STRINGS[10]);
                writer.write(Integer.toString(receiverTable.row_count()));
                writer.newLine();
                writer.write(STRINGS[18]);
                writer.newLine();

                int foldCount = 1;

                // one line per fold level, until no bin reaches the level
                for (boolean rowsWritten = true; rowsWritten; foldCount++) {
                    rowsWritten = false;

                    // Counts are whole numbers, so being above n - 0.5 means the bin has at least
                    // fold n.
                    double lowerBound = foldCount - 0.5f;
                    int binCount = 0;

                    // The loop also writes the first level that no bin reaches, with zero bins: a
                    // maximum fold of 3 gives rows for levels 1 to 4.
                    for (int j = 0; j < gridData.length; j++) {
                        for (int i = 0; i < gridData[j].length; i++) {
                            if (gridData[j][i] > lowerBound) {
                                binCount++;
                                rowsWritten = true;
                            }
                        }
                    }

                    double foldArea = binCount * area;

                    String summary = String.format(STRINGS[26], foldCount, binCount, (float) foldArea);

                    writer.write(summary);
                    writer.newLine();

                    // The fold-1 area covers every bin with live coverage; it is truncated to
                    // three decimals, so 12.34567 is stored as 12.345.
                    if (foldCount == 1) {
                        double blocks = (int) (1000 * foldArea) / 1000.0;
                        session.getParameters().string_put(STRINGS[7], Double.toString(blocks));
                        session.saveParameters();
                    }
                }
            } catch (Exception ex) {
                // Write errors are only printed; the writer is still flushed and closed below.
                ex.printStackTrace();
            }

            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }

            if (showSplash) {
                JOptionPane.showMessageDialog(null, STRINGS[9], " ", JOptionPane.INFORMATION_MESSAGE);
            }

            // Clearing the reference afterwards means later rebins and the finish button no longer
            // notify.
            if (listenerRef != null) {
                listenerRef.get().onRebinComplete(this);
            }

            listenerRef = null;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Queries per-trace offset and midpoint rows and estimates how much the midpoint moves per
     * unit of offset, printing the results. Rows are paired with one of the next ten rows that has
     * the same trcid value and an offset between 1 and 9 larger. A first pass averages every
     * pair's slope, and a second pass averages only the slopes near that first mean.
     */
    protected void computeAverageSlope() {
        try {
            DatabaseConnection dbConnection = RefractionSession.getInstance().getDatabase();
            String sql = STRINGS[32];
            Table_Abstract offsetTable = dbConnection.queryTable(STRINGS[40], sql, Pecos.ALL_ROWS);

            System.out.println(STRINGS[13] + offsetTable.row_count());

            int trcidCol = offsetTable.column_indexOfColumn(STRINGS[30]);
            int offsetCol = offsetTable.column_indexOfColumn(STRINGS[28]);
            int midpointXCol = offsetTable.column_indexOfColumn(STRINGS[37]);
            int midpointYCol = offsetTable.column_indexOfColumn(STRINGS[25]);

            double averageDxPerOffset = 0;
            double averageDyPerOffset = 0;
            // Starting at 1e-20 instead of 0 keeps the division below finite; with no pairs the
            // averages come out as 0.
            double slopeCount = 1e-20;

            for (int i = 0; i < offsetTable.row_count(); i++) {
                double x1 = offsetTable.getDouble(i, midpointXCol);
                double y1 = offsetTable.getDouble(i, midpointYCol);
                double t1 = offsetTable.getInt(i, trcidCol);
                int offset1 = offsetTable.getInt(i, offsetCol);

                // Only the next ten rows are compared, so rows with the same id must lie close
                // together in the query result for any pair to be found.
                for (int j = i + 1; j <= Math.min(i + 10, offsetTable.row_count() - 1); j++) {
                    double t2 = offsetTable.getInt(j, trcidCol);

                    if (t1 == t2) {
                        int offset2 = offsetTable.getInt(j, offsetCol);

                        int dOffset = offset2 - offset1;

                        if (dOffset >= 1 && dOffset < 10) {
                            double x2 = offsetTable.getDouble(j, midpointXCol);
                            double y2 = offsetTable.getDouble(j, midpointYCol);

                            double dx = x2 - x1;
                            double dy = y2 - y1;

                            // Displacement per unit offset; a dx of 10 over an offset step of 2
                            // gives 5.
                            dx = dx / (offset2 - offset1);
                            dy = dy / (offset2 - offset1);

                            averageDxPerOffset += dx;
                            averageDyPerOffset += dy;
                            slopeCount++;
                        }
                    }
                }
            }

            averageDxPerOffset /= slopeCount;
            averageDyPerOffset /= slopeCount;

            System.out.println(STRINGS[23] + averageDxPerOffset);
            System.out.println(STRINGS[17] + averageDyPerOffset);

            double gx = averageDxPerOffset;
            double gy = averageDyPerOffset;

            double g = Math.sqrt(gx * gx + gy * gy);

            System.out.println(STRINGS[34] + g);
            // The tolerance is 20% of each mean component; with gx=5, only slopes with dx strictly
            // between 4 and 6 are kept. A zero mean component gives zero tolerance, so no pair
            // passes.
            double marginX = 0.2 * Math.abs(gx);
            double marginY = 0.2 * Math.abs(gy);

            double adjustedSlopeX = 0;
            double adjustedSlopeY = 0;

            slopeCount = 1e-20;

            for (int i = 0; i < offsetTable.row_count(); i++) {
                double x1 = offsetTable.getDouble(i, midpointXCol);
                double y1 = offsetTable.getDouble(i, midpointYCol);
                double t1 = offsetTable.getInt(i, trcidCol);
                int offset1 = offsetTable.getInt(i, offsetCol);

                for (int j = i + 1; j <= Math.min(i + 10, offsetTable.row_count() - 1); j++) {
                    double t2 = offsetTable.getInt(j, trcidCol);

                    if (t1 == t2) {
                        int offset2 = offsetTable.getInt(j, offsetCol);

                        int dOffset = offset2 - offset1;

                        if (dOffset >= 1 && dOffset < 10) {
                            double x2 = offsetTable.getDouble(j, midpointXCol);
                            double y2 = offsetTable.getDouble(j, midpointYCol);

                            double dx = x2 - x1;
                            double dy = y2 - y1;

                            dx = dx / (offset2 - offset1);
                            dy = dy / (offset2 - offset1);

                            double ex = Math.abs(dx - gx);
                            double ey = Math.abs(dy - gy);

                            if (ex < marginX && ey < marginY) {
                                adjustedSlopeX += dx;
                                adjustedSlopeY += dy;
                                slopeCount++;
                            }
                        }
                    }
                }
            }

            adjustedSlopeX /= slopeCount;
            adjustedSlopeY /= slopeCount;

            System.out.println(STRINGS[31] + adjustedSlopeX);
            System.out.println(STRINGS[2] + adjustedSlopeY);

            g = Math.sqrt(adjustedSlopeX * adjustedSlopeX + adjustedSlopeY * adjustedSlopeY);

            System.out.println(STRINGS[22] + g);

            g = Math.atan2(adjustedSlopeY, adjustedSlopeX);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Timer ticks and button presses are sorted by comparing the event source by identity.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == timer) {
                try {
                    System.out.println(STRINGS[11]);
                    tickCount++;

                    // On the second tick the timer stops and a rebin runs without the completion
                    // dialog; timer events then also pass through the button checks below, which
                    // do not match them.
                    if (tickCount == 2) {
                        timer.stop();
                        System.out.println(STRINGS[33]);
                        rebin(false);
                    }
                } catch (Exception ex) {
                    ExceptionMonitor.add(ex);
                }
            }
            if (e.getSource() == averageButton) {
                computeAverageSlope();
            } else if (e.getSource() == recalcButton) {
                rebuildGrid();
            } else if (e.getSource() == rebinButton) {
                // In dialog mode the Rebinned broadcast goes out only after rebin returns.
                rebin(true);
                if (dialogMode) {
                    Messenger.broadcast(Messenger.Message.Rebinned, null, null);
                }
            } else if (e.getSource() == finishButton) {
                // Finish notifies only while the listener is still registered, which is no longer
                // true once a rebin has completed.
                if (listenerRef != null) {
                    listenerRef.get().onFinish(this);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Callbacks to the panel's owner: onRebinComplete runs after a rebin has written its
     * statistics, and onFinish runs when the finish button is pressed.
     */
    public interface RebinListener {

        void onFinish(RebinPanel source);

        void onRebinComplete(RebinPanel source);
    }

}
