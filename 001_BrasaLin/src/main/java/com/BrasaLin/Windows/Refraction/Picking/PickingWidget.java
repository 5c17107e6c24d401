package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.CanvasWidget;
import com.BrasaLin.Windows.Java2D.ChartOptions;
import com.BrasaLin.Windows.Java2D.ExtraPoint;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPoint;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPainter;
import com.BrasaLin.Windows.Java2D.Paintables.OverlayPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointSelectionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SelectionEventHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class PickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener {

    public Ensemble getEnsemble()
    {
        return pickedEnsemble;
    }

    public static interface PickListener {
        public void onReceiverReleased(double worldX, double worldY);
        public void onReceiverMoved(double worldX, double worldY);
        public void onShotMoved(double worldX, double worldY);
        public void onShotReleased(double worldX, double worldY);
        public void onBin2DSelected(int binIndex);
        public void onBin3DSelected(int binIndex, int binPointIndex);
        public void onShotSelected(int shotIndex);
        public void onShotPointSelected(int shotIndex, int pointIndex);
        public void onReceiverSelected(int receiverIndex);
        public void onEnsembleSelected(Ensemble ensemble);
    }

    public PickingWidget(PickListener listener) {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);

        try {
            this.listeners.add(new WeakReference<PickListener>(listener));

            LinearLayoutWidget pnl = LinearLayoutWidget.horz(0, null);
            pnl.addComponent(showGridBox, 0);
            pnl.addComponent(includeBox, 0);
            pnl.addComponent(filterBox, 0);
            pnl.addComponent(showNamesBox, 10);
            filterBox.setSelected(true);
            filterBox.addActionListener(this);
            showGridBox.setSelected(true);
            showGridBox.addActionListener(this);
            includeBox.setSelected(true);
            includeBox.addActionListener(this);
            showNamesBox.setSelected(true);
            showNamesBox.addActionListener(this);

            GridLayoutWidget grid = this.createGridLayoutWidget(0, 0);

            int row = 0;
            refreshButton = grid.createButton(labels[43], this, row, 0);
            grid.addComponent(pnl, row, 1, 0.0, 0.0);

            row++;
            reloadButton = grid.createButton(labels[9], this, row, 0);
            grid.addComponent(selectionCombo, row, 1, 0.0, 10.0, 1, 2);
            selectionCombo.listener().addListener(this);

            row++;
            applyPolygonButton = grid.createButton(labels[29], this, row, 0);
            grid.addComponent(modeCombo, row, 1, 0.0, 10.0, 1, 2);
            modeCombo.addItem(labels[26]);
            modeCombo.addItem(labels[30]);
            modeCombo.setSelectedIndex(0);
            modeCombo.addItemListener(this);

            plotWidget = new CanvasWidget(true);
            plotWidget.setAxisReversed(false, false);
            plotWidget.setAxisLabelsVisible(true, true);

            snapBox.setSelected(false);
            snapBox.addActionListener(this);
            addComponent(snapBox, 0);


            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            addComponent(plotWidget, 10);


            loadSelectionList();
            redraw(true);

            updateHandlers();

            Messenger.singleton().addListener(this);
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }
    
    public void setUserHandler(KeyEventHandler handler)
    {
        try{
            this.userHandler=handler;
            this.updateHandlers();
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }


    public void setHighlightEnabled(boolean enable)
    {
        try{
            this.overlayPaintable.highlightEnabled=enable;        
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void handleMessenger(Messenger.Message message, Object source, Object data)
    {
        try {
             boolean redraw=false;
             if (message == Messenger.Message.ProjectPolygonModified) redraw=true;
             else if (message == Messenger.Message.ProjectVersionChanged) redraw=true;
             else if (message == Messenger.Message.ReceiverGeometryChanged) redraw=true;
             else if (message == Messenger.Message.ShotGeometryChanged) redraw=true;
             else if (message == Messenger.Message.ShotKilled) redraw=true;
             else if (message == Messenger.Message.ReceiverKilled) redraw=true;
             if (redraw==true) redraw(false);
         } catch (Exception e) {
        	 ExceptionMonitor.add(e);
         }
    }


    public void resetView()
    {
        try {
            this.getPlot().resetZoom();
        } catch (Exception e)
        {
        }
    }
    
    public void refreshView()
    {
        try {
        		this.getPlot().refresh();
        } catch (Exception e)
        {
        }
    }
    

    public void addListener2(PickListener listener) {
        try {
            if (listener == null) return;
            this.listeners.add(new WeakReference<PickListener>(listener));
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }
    
    protected DatabaseConnection getDataStore()
    {
        try {
            return RefractionSession.getInstance().getDatabase();
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        	return null;
        }
    }
    
    protected DataSeriesPaintable createPaintable(String tableName, String xKey, String yKey, String keyBy)
    {
        try {
            DataSeriesPaintable xout=new DataSeriesPaintable();
            String extraCols = tableName + labels[39];
            String sql = "";

            xout.clear();
            xout.filtered = false;

            RefractionSession proj = RefractionSession.getInstance();
            boolean keyByExists = false;
            if (tableName.equalsIgnoreCase(labels[33])) keyByExists = proj.shotTable().column_exists(labels[4]);
            if (tableName.equalsIgnoreCase(labels[34])) keyByExists = proj.receiverTable().column_exists(labels[4]);

           if (keyBy == null)
            {
                sql = String.format(labels[22], xKey, yKey, extraCols, tableName);
                Table_Abstract table = this.getDataStore().queryTable(tableName, sql, Pecos.ALL_ROWS);
                xout.setTable(table);
                xout.colorByKey = false;
                xout.symbolColor = Color.LIGHT_GRAY;
                xout.symbol = Java2D_PointSymbol.Plus;
                xout.showNames = false;
                xout.setXColumn(xKey);
                xout.setYColumn(yKey);

                return xout;
            }
            else
            {
                xout.filtered = (keyByExists == true) && (filterBox.isSelected() == true);
                if (xout.filtered == true) {
                    sql = String.format(labels[5], labels[20], labels[3], labels[4], labels[41], xKey, yKey, keyBy, extraCols, tableName);
                }
                else
                {
                    sql = String.format(labels[1], labels[37], labels[2], xKey, yKey, keyBy, extraCols, tableName);
                }
                Table_Abstract table = this.getDataStore().queryTable(tableName, sql, Pecos.ALL_ROWS);
                xout.setTable(table);
                xout.setKeyColumn(keyBy);

                xout.colorByKey = true;
                xout.symbol = Java2D_PointSymbol.FilledSquare;
                xout.showNames = showNamesBox.isSelected();
                xout.setXColumn(xKey);
                xout.setYColumn(yKey);
                return xout;
            }
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
           return null;
        }
    }

    public void setMousePosition(int row, int column)
    {
        try {
            overlayPaintable.mouseColumn = column;
            overlayPaintable.mouseRow = row;
            plotWidget.repaint();
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    public void setEnsemble(Ensemble e)
    {
        try {
            // keep the shown ensemble while a location is being dragged
            if (clickHandler != null) {
                if (clickHandler.ready == true) {
                    if (clickHandler.dragging == true) return;
                }
            }
            overlayPaintable.ensemble = e;
            plotWidget.repaint();
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public CanvasWidget getPlot() {
        return plotWidget;
    }

    public void onComboChanged() {
        try {
            if (selectionStrings == null) return;
            String name = selectionCombo.getSelectedString();
            boolean redraw = (name.equalsIgnoreCase(labels[10]) ||
                    name.equalsIgnoreCase(labels[27]) ||
                    name.startsWith(labels[38]) ||
                    name.startsWith(labels[15]));
            if (redraw == true) redraw(false);
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    public void clearExtraPoints()
    {
        this.extraPoints.clear();
    }
    
    public void addExtraPoint(PlotPoint point, int paintColor)
    {
        try {
            if (point == null) return;
            ExtraPoint p = new ExtraPoint();
            p.point=point;
            p.color=paintColor;
            this.extraPoints.add(p);
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    public void setShowOutline(boolean state)
    {
        try {
           this.overlayPaintable.outlineVisible=state;
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }
    
    public void redraw(boolean pixelsOnly)
    {
        try {
            overlayPaintable.mouseColumn = -9999;
            overlayPaintable.mouseRow = -9999;
            if (pixelsOnly == false) this.getPlot().resetZoom();
            PlotCanvas canvas = plotWidget.getCanvas();
            canvas.clearPaintables();
            
            for (ExtraPoint point : extraPoints)
            {
                canvas.addPaintable(point.point, point.color);
            }
            
            
            String mode = labels[12];
            String subType = labels[21];
            String currentSelection = labels[25];
            if (selectionStrings != null) currentSelection = selectionCombo.getSelectedString();

            overlayPaintable.xColumn = mode;
            overlayPaintable.yColumn = subType;

            basemapEnabled = (mode.equalsIgnoreCase(labels[17]) && subType.equalsIgnoreCase(labels[31])) ? true : false;
            if (basemapEnabled)
            {
                DataSeriesPaintable2 basemap = RefractionSession.getInstance().getPolygon();
                if (basemap.hasPolygon() == true) canvas.addPaintable(basemap, -9999);
            }

            receiverPaintable = null;
            shotPaintable = null;
            
            if (plane == PickPlaneEnum.Sparse)
            {
                shotPaintable = this.createPaintable(labels[33], mode, subType, null);
                canvas.addPaintable(shotPaintable, -9999);
                receiverPaintable = this.createPaintable(labels[34], mode, subType, null);
                canvas.addPaintable(receiverPaintable, -9999);                
                
                SparseCmpGatherManager gatherManager = RefractionSession.getInstance().getGatherManager();
                if (gatherManager.size() > 0) {
                    GatherPainter p1 = new GatherPainter(gatherManager);
                    canvas.addPaintable(p1, -9999);
                }                

            }

            if (plane == PickPlaneEnum.Bin) {
                shotPaintable = this.createPaintable(labels[33], mode, subType, currentSelection);
                canvas.addPaintable(shotPaintable, -9999);
                receiverPaintable = this.createPaintable(labels[34], mode, subType, currentSelection);
                canvas.addPaintable(receiverPaintable, -9999);
            }
            else if (plane == PickPlaneEnum.Shot )
            {
                if (this.basemapEnabled == true && includeBox.isSelected() == true) {
                    receiverPaintable = this.createPaintable(labels[34], mode, subType, null);
                    canvas.addPaintable(receiverPaintable, -9999);
                }
                shotPaintable = this.createPaintable(labels[33], mode, subType, currentSelection);
                canvas.addPaintable(shotPaintable, -9999);
            }
            else if (plane == PickPlaneEnum.Receiver)
            {
                if (this.basemapEnabled == true && includeBox.isSelected() == true) {
                    shotPaintable = this.createPaintable(labels[33], mode, subType, null);
                    canvas.addPaintable(shotPaintable, -9999);
                }
                receiverPaintable = this.createPaintable(labels[34], mode, subType, currentSelection);
                canvas.addPaintable(receiverPaintable, -9999);
            }
            else if (plane == PickPlaneEnum.Offset )
            {
                shotPaintable = this.createPaintable(labels[33], mode, subType, currentSelection);
                canvas.addPaintable(shotPaintable, -9999);
                receiverPaintable = this.createPaintable(labels[34], mode, subType, currentSelection);
                canvas.addPaintable(receiverPaintable, -9999);
            }

            overlayPaintable.plane = plane;
            canvas.addPaintable(overlayPaintable, -9999);

            if (this.basemapEnabled) {
                canvas.getOptions().setAxisMode(ChartOptions.AxisMode.Basemap);
            } else {
                canvas.getOptions().setAxisMode(ChartOptions.AxisMode.Normal);
            }
            plotWidget.setXLabel(mode);
            plotWidget.setYLabel(subType);
            plotWidget.setSelectionLabel(currentSelection);
            canvas.resetView();

            updateHandlers();
        } catch (Exception e2) {
        	ExceptionMonitor.add(e2);
        }
        
        try {
        	this.getPlot().refresh();
        } catch (Exception e3) {
        	ExceptionMonitor.add(e3);
        }

    }

    protected void updateHandlers() {
        try {
            PlotCanvas canvas = plotWidget.getCanvas();

            canvas.clearEventHandlers();
            canvas.resetEventState();
            if (this.userHandler != null) canvas.addEventHandler(this.userHandler);

            if (clickHandler ==null) {
                clickHandler = new PointerClickHandler();
                clickHandler.addListener(this);
            }


            if (selectionHandler == null) {
                selectionHandler = new SelectionEventHandler(canvas);
                selectionHandler.addListener(this);
            }


            selectionHandler.snap = snapBox.isSelected();

            if (pointerHandler == null) {
                pointerHandler = new ClickEventHandler(1);
                pointerHandler.addListener(this);
            }

            if (modeCombo.getSelectedIndex() == 2)
            {
                clickHandler.ready=false;
                if (plane == PickPlaneEnum.Shot) clickHandler.setEnsemble(overlayPaintable.ensemble, labels[33]);
                if (plane == PickPlaneEnum.Receiver) clickHandler.setEnsemble(overlayPaintable.ensemble, labels[34]);
                if (clickHandler.ready == true) {
                    canvas.addEventHandler(clickHandler);
                } else {
                    System.err.println(labels[16]);
                }
            }
            else if (modeCombo.getSelectedIndex() == 0) {
            	if (plane == PickPlaneEnum.Bin || plane == PickPlaneEnum.Sparse) {
            		canvas.addEventHandler(pointerHandler);
            	}
            	else if (plane == PickPlaneEnum.Receiver) {
                    canvas.addEventHandler(selectionHandler);
                    selectionHandler.paintable = receiverPaintable;
            	}
            	else if (plane == PickPlaneEnum.Shot) {
            		canvas.addEventHandler(selectionHandler);
            		selectionHandler.paintable = shotPaintable;
            	}
            }
            else if (modeCombo.getSelectedIndex() == 1) {

                if (polygonHandler == null) {
                    polygonHandler = new PointSelectionHandler();
                    polygonHandler.addListener(this);
                    polygonHandler.closePolygon=true;
                }

                canvas.addEventHandler(polygonHandler);
            }
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    public void loadSelectionList() {
        try {
            selectionStrings = null;

            if (plane == PickPlaneEnum.Shot) selectionStrings = this.getDataStore().getColumnNames(labels[32]);
            if (plane == PickPlaneEnum.Receiver) selectionStrings = this.getDataStore().getColumnNames(labels[23]);
            if (plane == PickPlaneEnum.Bin) selectionStrings = this.getDataStore().getSharedColumnNames(labels[34], labels[33]);
            if (plane == PickPlaneEnum.Sparse) selectionStrings = this.getDataStore().getSharedColumnNames(labels[34], labels[33]);
            if (plane == PickPlaneEnum.Offset) selectionStrings = this.getDataStore().getSharedColumnNames(labels[34], labels[33]);

            selectionCombo.removeAllItems();
            selectionCombo.setEnabled((selectionStrings != null));

            if (selectionStrings != null) selectionCombo.setStringArray(selectionStrings);
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    public void setPlane(PickPlaneEnum newPlane) {
        try {
            plane = newPlane;

            updating = true;

            int index = modeCombo.getSelectedIndex();
            modeCombo.removeAllItems();
            if (this.plane == PickPlaneEnum.Shot) modeCombo.addItem(labels[36]);
            if (this.plane == PickPlaneEnum.Receiver) modeCombo.addItem(labels[11]);
            if (this.plane == PickPlaneEnum.Bin) modeCombo.addItem(labels[24]);
            if (this.plane == PickPlaneEnum.Sparse) modeCombo.addItem(labels[40]);
            
            if (this.plane == PickPlaneEnum.Shot) includeBox.setText(labels[35]);
            if (this.plane == PickPlaneEnum.Receiver) includeBox.setText(labels[6]);
            includeBox.setVisible(this.plane != PickPlaneEnum.Bin);

            modeCombo.addItem(labels[18]);
            if (this.plane == PickPlaneEnum.Shot) modeCombo.addItem(labels[0]);
            if (this.plane == PickPlaneEnum.Receiver) modeCombo.addItem(labels[7]);
            modeCombo.setSelectedIndex(index < modeCombo.getItemCount() ? index : 0);

            updating = false;

            loadSelectionList();
            redraw(true);

            updateHandlers();
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    protected javax.swing.JComponent createPanel()
    {
        try {
            LinearLayoutWidget panel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
            return panel;
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        	return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            if (event.getSource() != modeCombo) return;
            if (updating == false) {
                updateHandlers();
            }
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            boolean redraw=false;
            boolean updatePick=false;
            boolean updateGrid=false;
            boolean loadList=false;                
            boolean droppedPolygon=false;
                                        
            RefractionSession proj=RefractionSession.getInstance();
                       
            if (event.getSource() == includeBox) redraw=true;
            if (event.getSource() == showNamesBox) redraw=true;
            if (event.getSource() == filterBox) redraw=true;
            
            if (event.getSource() == snapBox) updatePick=true;
            if (event.getSource() == showGridBox) updateGrid=true;
            if (event.getSource() == reloadButton) loadList=true;                
            if (event.getSource() == refreshButton) redraw=true;                

            if (applyPolygonButton==event.getSource())
            {
                droppedPolygon=true;
            }
            
            if (updateGrid) {
                overlayPaintable.gridVisible = showGridBox.isSelected();
                plotWidget.repaint();
            } else if (updatePick) {
                updateHandlers();
            } else if (loadList) {
                loadSelectionList();
            } else if (redraw) {
                redraw(false);

            } else if (droppedPolygon)
            {
                    proj.getPolygon().clear();
                    proj.polygonModified();
                    Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
            }

            
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }

    public int getPointerRow() {
        return pointerHandler.screenY;
    }

    public int getPointerColumn() {
        return pointerHandler.screenX;
    }

    public double getWorldX() {
        return pointerHandler.worldX;
    }

    public double getWorldY() {
        return pointerHandler.worldY;
    }

    public void handleGenericObjectListener(Object source, Object source2) {
        try {
            if (source == selectionCombo) {
                redraw(false);
                return;
            }

            RefractionSession proj = RefractionSession.getInstance();

            if (source == clickHandler) {
                if (clickHandler.dragging == true) {
                    for (WeakReference<PickListener> listener_wr : listeners) {
                        PickListener listener = listener_wr.get();
                        if (listener == null) continue;
                        if (plane == PickPlaneEnum.Shot) listener.onShotMoved(clickHandler.worldX, clickHandler.worldY);
                        if (plane == PickPlaneEnum.Receiver) listener.onReceiverMoved(clickHandler.worldX, clickHandler.worldY);
                    }
                } else if (clickHandler.released == true) {
                    this.modeCombo.setSelectedIndex(0);
                    for (WeakReference<PickListener> listener_wr : listeners) {
                        PickListener listener = listener_wr.get();
                        if (listener == null) continue;
                        if (plane == PickPlaneEnum.Receiver) listener.onReceiverReleased(clickHandler.worldX, clickHandler.worldY);
                        if (plane == PickPlaneEnum.Shot) listener.onShotReleased(clickHandler.worldX, clickHandler.worldY);
                    }
                }
            }

            else if (source == polygonHandler) {
                if (polygonHandler.dragging==true) return;
                if (polygonHandler.finished==false) return;
                int pointCount=polygonHandler.getPointCount();
                if (polygonHandler.getPointCount() < 3) return;

                DataSeriesPaintable2 paintable = RefractionSession.getInstance().getPolygon();
                paintable.x=new double[pointCount];
                paintable.y=new double[pointCount];
                for (int x=0;x<pointCount;x++)
                {
                    paintable.x[x]=polygonHandler.getX(x);
                    paintable.y[x]=polygonHandler.getY(x);
                }
                RefractionSession.getInstance().polygonModified();
                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, source, null);

            }

            
            else if (source == selectionHandler)
            {
                int index=-1;
                
                if (plane == PickPlaneEnum.Receiver)
                {
                    index=selectionHandler.index;
                    if (index < 0) return;

                    for (WeakReference<PickListener> listener_wr : listeners) {
                        PickListener listener2 = listener_wr.get();
                        
                        if (listener2 != null) {
                            if (selectionHandler.pointIndex<0) {
                                listener2.onReceiverSelected(index);
                            }
                        }

                    }
                    
                } else if (plane == PickPlaneEnum.Shot)
                {
                    index=selectionHandler.index;
                    if (index < 0) return;

                    for (WeakReference<PickListener> listener_wr : listeners) {
                        PickListener listener2 = listener_wr.get();
                        
                        if (listener2 != null) {
                            if (selectionHandler.pointIndex<0) {
                                listener2.onShotSelected(index);
                            } else {
                                listener2.onShotPointSelected(index, selectionHandler.pointIndex);
                            }

                        }

                    }
                }
            }
            
            else if (source == pointerHandler) {
                int index = -1;
                
                // when the pick is broadcast, the listeners are reached through the messenger instead
                if (plane == PickPlaneEnum.Bin)
                {
                	if (this.basemapEnabled && proj.usesCmpGeometry())
                	{
                		index = proj.getCmpGeometry().nearestIndex(pointerHandler.worldX, pointerHandler.worldY);
                
                		if (pointerHandler.broadcast) {
                			Messenger.broadcastBin2DSelected(this, index);
                		} else {
                			for (WeakReference<PickListener> listener_wr : listeners) {
                				PickListener listener = listener_wr.get();
                				if (listener != null) listener.onBin2DSelected(index);
                			}
                		}
                   
                    }
                }
                
                if (plane == PickPlaneEnum.Sparse)
                {
                	if (this.basemapEnabled && proj.isThreeDimensional())
                	{
                		RefractionSession proj2=RefractionSession.getInstance();
                		SparseCmpGatherManager manager = RefractionSession.getInstance().getGatherManager();
                		manager.selectNearestCMP(pointerHandler.worldX, pointerHandler.worldY, this.pickedEnsemble);
                		proj2.getTraceSource().traceTable().fillEnsembleHeaders(this.pickedEnsemble);

                		proj2.loadEnsembleTraces(this.pickedEnsemble, true, true);
                		proj2.loadEnsemblePicks(this.pickedEnsemble);

                		for (WeakReference<PickListener> listener_wr : listeners) {
                    		PickListener listener = listener_wr.get();
                    		if (listener != null) listener.onEnsembleSelected(this.pickedEnsemble);
                    	}
                                         
                    }
                }

                if (plane == PickPlaneEnum.Bin)
                {
                    if (this.basemapEnabled && proj.isThreeDimensional())
                    {
                        
                        proj.getGridConversion().setWorldLocation(pointerHandler.worldX, pointerHandler.worldY);
                        int binX = proj.getGridConversion().inline;
                        int binY = proj.getGridConversion().crossline;
                        
                        if (pointerHandler.broadcast) {
                            Messenger.broadcastBin3DSelected(this, binX, binY);
                        } else {
                            for (WeakReference<PickListener> listener_wr : listeners) {
                                PickListener listener = listener_wr.get();
                                if (listener != null) listener.onBin3DSelected(binX, binY);
                            }
                        }
                    }
                }
                
                if (plane == PickPlaneEnum.Shot) {
                	index =shotPaintable.getIndexAt(pointerHandler.screenY, pointerHandler.screenX);
                	if (index < 0) return;
                    if (pointerHandler.broadcast) {
                        Messenger.broadcastShotSelected(this, index);
                    } else {
                        for (WeakReference<PickListener> listener_wr : listeners) {
                            PickListener listener = listener_wr.get();
                            if (listener != null) listener.onShotSelected(index);
                        }
                    }
                }


                if (plane == PickPlaneEnum.Receiver) {
                	index = receiverPaintable.getIndexAt(pointerHandler.screenY, pointerHandler.screenX);
                	if (index < 0) return;
                	if (pointerHandler.broadcast) {
                		Messenger.broadcastReceiverSelected(this, index);
                	} else {
                		for (WeakReference<PickListener> listener_wr : listeners) {
                			PickListener listener = listener_wr.get();
                			if (listener != null) listener.onReceiverSelected(index);
                		}
                	}
                }                    
            }
            
                        
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }        
    }
    
    protected javax.swing.JButton refreshButton;
    protected ArrayList<WeakReference<PickListener>> listeners = new ArrayList<WeakReference<PickListener>>();
    
    protected CanvasWidget plotWidget;

    protected PickPlaneEnum plane=PickPlaneEnum.Shot;
    protected javax.swing.JButton reloadButton;
    protected ComboStringListWrapper selectionCombo = new ComboStringListWrapper(labels[8]);
    protected ArrayList<String> selectionStrings=null;
    protected javax.swing.JCheckBox showGridBox = new JCheckBox(labels[14]);
    protected javax.swing.JCheckBox includeBox = new JCheckBox(labels[13]);
    protected javax.swing.JCheckBox showNamesBox = new JCheckBox(labels[42]);
    protected javax.swing.JCheckBox filterBox = new JCheckBox(labels[28]);
    protected javax.swing.JCheckBox snapBox = new JCheckBox(labels[19]);
    protected javax.swing.JComboBox<String> modeCombo = new JComboBox<String>();
    protected boolean updating = true;
    
    protected javax.swing.JButton applyPolygonButton;

    protected DataSeriesPaintable shotPaintable=null;
    protected DataSeriesPaintable receiverPaintable=null;
    protected boolean basemapEnabled=false;
    
    protected ClickEventHandler pointerHandler=null;
    protected SelectionEventHandler selectionHandler=null;
    protected PointSelectionHandler polygonHandler=null;
    protected PointerClickHandler clickHandler=null;
    protected KeyEventHandler userHandler=null;
    
    protected OverlayPaintable overlayPaintable=new OverlayPaintable();
    
    protected Ensemble pickedEnsemble=new Ensemble();
    
    protected ArrayList<ExtraPoint> extraPoints=new ArrayList<ExtraPoint>();

    private static final String[] labels;

    static {
        String[] decoded = new String[44];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        int key = 57;
        boolean secondBlock = false;
        while (true) {
            position++;
            if (position + chunkLength > data.length()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 64;
            secondBlock = true;
        }
        labels = decoded;
    }
}
