/*
 * Modal Swing dialog that rewrites one numeric attribute column in the session's receiver and shot
 * tables, then saves that column through the session's database connection. The user chooses which
 * tables supply source points and which receive new values, picks an attribute, and picks a mode:
 * a value range, or the session polygon when one exists. runSelectedAction sends each run to one
 * of four workers. Two of them build the session SurveyGrid from points and read values back from
 * it. The other two compute distance-weighted averages directly, using the shared b_sum and
 * b_countRx accumulators. validateInputs gates every run and sets the run button's state, and
 * every label, column name and layout constraint comes from the STRINGS table, built once when the
 * class loads.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Acts as the listener for its own buttons, checkboxes and radios through actionPerformed, and for
 * the attribute combo through handleGenericObjectListener, which re-runs validation on each
 * selection change.
 */
public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener,ActionListener
{
  /**
   * Session singleton that supplies the polygon, the survey grid, the receiver and shot tables and
   * the project path used for exports.
   */
  protected RefractionSession  b_model;
  protected JButton            b_closeButton          =new JButton(STRINGS[45]);
  protected JButton            b_runButton            =new JButton(STRINGS[9]);
  protected JCheckBox          b_exportShotsCheckbox  =new JCheckBox(STRINGS[29]);
  protected JCheckBox          b_exportRxCheckbox     =new JCheckBox(STRINGS[56]);
  protected JCheckBox          b_includeShotsCheckbox =new JCheckBox(STRINGS[43]);
  protected JCheckBox          b_includeRxCheckbox    =new JCheckBox(STRINGS[36]);
  protected JCheckBox          b_excludeNullCheckbox  =new JCheckBox(STRINGS[19]);
  protected ComboStringListWrapper b_attributeCombo       =new ComboStringListWrapper();
  protected JRadioButton       b_filterRadio          =new JRadioButton(STRINGS[51]);
  protected JRadioButton       b_rangeRadio           =new JRadioButton(STRINGS[7]);
  protected ButtonGroup        b_radioButtonGroup     =new ButtonGroup();
  protected LinearLayoutWidget b_rangeLayout;
  protected JLabel             b_rangeHelpText        =new JLabel(" ");
  protected JTextField         b_rangeMinInputText    =new JTextField(STRINGS[49]);
  protected JTextField         b_rangeMaxInputText    =new JTextField(STRINGS[5]);
  protected JLabel             b_statusMsgText        =new JLabel(STRINGS[20]);
  /**
   * Running weighted sum and weight total, reset for each target row by interpolateTable and
   * interpolateInto and increased by the two accumulateWeights methods; their quotient becomes the
   * row's new value.
   */
  protected double             b_sum                  =0.0;
  protected double             b_countRx              =0.0;
  /**
   * Assigned only in applyWithRange, as new Table_Memory instances appended from the session
   * tables before any values are written; interpolateTable reads neighbours through these instead
   * of through the tables it is writing.
   */
  protected Table_Abstract     b_rxSource;
  protected Table_Abstract     b_shotSource;

  public InterpolationDialog()
  {
    try
    {
      b_model=RefractionSession.getInstance();
      b_model.getPolygon();

      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget contentLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
      LinearLayoutWidget inputTraceLayout=contentLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[53],0);
      inputTraceLayout.addComponent(b_includeShotsCheckbox,0);
      inputTraceLayout.addComponent(b_includeRxCheckbox,0);
      b_includeShotsCheckbox.addActionListener(this);
      // Both tables start as inputs and outputs, so the first refreshAttributes call fills the
      // combo with the column names the two tables share.
      b_includeShotsCheckbox.setSelected(true);
      b_includeRxCheckbox.addActionListener(this);
      b_includeRxCheckbox.setSelected(true);
      LinearLayoutWidget attributeLayout=contentLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[31],0);
      attributeLayout.addComponent(b_attributeCombo,0);
      attributeLayout.addComponent(b_statusMsgText,0);
      b_attributeCombo.listener().addListener(this);
      b_attributeCombo.setPreferredSelected(STRINGS[14]);
      LinearLayoutWidget modeLayout=contentLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[6],0);
      modeLayout.addComponent(b_rangeRadio,0);
      modeLayout.addComponent(b_filterRadio,0);
      b_filterRadio.addActionListener(this);
      b_rangeRadio.addActionListener(this);
      b_radioButtonGroup.add(b_rangeRadio);
      b_radioButtonGroup.add(b_filterRadio);
      // Range mode is the default; the filter radio is enabled only when the session polygon
      // reports that it has one.
      b_rangeRadio.setSelected(true);
      b_filterRadio.setEnabled(b_model.getPolygon().hasPolygon());
      b_rangeLayout=contentLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[21],0);
      b_rangeLayout.addComponent(new JLabel(STRINGS[15]),0);
      b_rangeLayout.addComponent(b_rangeHelpText,0);
      GridLayoutWidget rangeGridLayout=b_rangeLayout.createGridLayoutWidget(3,0);
      rangeGridLayout.addSimple(0,new JLabel(STRINGS[39]),b_rangeMinInputText);
      rangeGridLayout.addSimple(1,new JLabel(STRINGS[50]),b_rangeMaxInputText);
      LinearLayoutWidget outputDataLayout=contentLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[28],0);
      outputDataLayout.addComponent(b_exportShotsCheckbox,0);
      outputDataLayout.addComponent(b_exportRxCheckbox,0);
      b_exportShotsCheckbox.addActionListener(this);
      b_exportShotsCheckbox.setSelected(true);
      b_exportRxCheckbox.addActionListener(this);
      b_exportRxCheckbox.setSelected(true);
      contentLayout.addComponent(b_excludeNullCheckbox,0);

      LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
      buttonLayout.addStretch(10);
      buttonLayout.addComponent(b_runButton,0);
      buttonLayout.addComponent(b_closeButton,0);
      buttonLayout.addStretch(10);
      b_runButton.addActionListener(this);
      b_closeButton.addActionListener(this);

      getContentPane().add(contentLayout,STRINGS[27]);
      getContentPane().add(buttonLayout,STRINGS[30]);

      // Because the dialog is application-modal, setVisible(true) below does not return until the
      // dialog is closed, so all setup has to happen before that call.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      pack();

      // Fills the attribute combo and runs the first validateInputs, so the status text and the
      // run button's state are set before the dialog appears.
      refreshAttributes();
      setTitle(STRINGS[40]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch(Exception e)
    {
      // A failure anywhere in construction goes to ExceptionMonitor, and the steps after the
      // failing one, including showing the dialog, are skipped.
      ExceptionMonitor.add(e);
    } 
  }

  protected void refreshAttributes()
  {
    try
    {
      // A table counts as needed when it is either an input or an output. For example, include
      // receivers plus export shots makes both tables needed, so only their shared columns are
      // offered.
      boolean hasRx=b_includeRxCheckbox.isSelected() || b_exportRxCheckbox.isSelected();
      boolean hasShots=b_includeShotsCheckbox.isSelected() || b_exportShotsCheckbox.isSelected();
      ArrayList<String> itemList=null;
      if(hasShots && !hasRx)
        itemList=getDatabase().getColumnNames(STRINGS[57]);
      if(!hasShots && hasRx)                                   
        itemList=getDatabase().getColumnNames(STRINGS[23]);
      if(hasShots && hasRx)                                    
        itemList=getDatabase().getSharedColumnNames(STRINGS[48],STRINGS[25]);
      // When no table is needed, itemList stays null and the combo is disabled; validateInputs
      // then reports that state through its combo-enabled check.
      b_attributeCombo.setEnabled(itemList != null);
      if(itemList != null)
        b_attributeCombo.setStringArray(itemList);
      validateInputs();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void applyInterpolation()
  {
    try
    {
      if(!validateInputs())
        return;
      String attributeCol=b_attributeCombo.getSelectedString();
      // An equal or inverted pair, such as min 5 and max 5, stops the run here with an error
      // status, before the wait cursor is set.
      double minVal=Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      double maxVal=Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      if(minVal >= maxVal)
      {
        b_statusMsgText.setText(STRINGS[37]);
        b_statusMsgText.setForeground(Color.red);
        return;
      }
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      SurveyGrid attributeGrid=b_model.getSurveyGrid();
      attributeGrid.initialize();
      attributeGrid.clear();
      int numPoints=0;
      // Only in-range rows of the selected input tables whose exclude flag is false become grid
      // points; the total count decides whether there is anything to interpolate.
      if(b_includeRxCheckbox.isSelected())
        numPoints+=addPointsInRange(b_model.receiverTable(),attributeGrid);
      if(b_includeShotsCheckbox.isSelected())
        numPoints+=addPointsInRange(b_model.shotTable(),attributeGrid);
      // This return skips the cursor reset at the end of the method, so the default cursor is
      // restored here first.
      if(numPoints < 1)
      {
        b_statusMsgText.setText(STRINGS[46]);
        b_statusMsgText.setForeground(Color.red);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }
      // The inner catch rethrows to the outer one, so a failure while handling receivers skips the
      // shot table entirely and is reported to ExceptionMonitor.
      try
      {
        // The grid is interpolated once, and the same grid supplies replacement values for both
        // output tables.
        attributeGrid.interpolate(5);
        if(b_exportRxCheckbox.isSelected())
        {
          fillGrid(b_model.receiverTable(),attributeGrid);
          getDatabase().saveColumn(b_model.receiverTable(),attributeCol);
        }
      }
       catch(Exception e)
        {
          throw e;
        }
      try
      {
       if(b_exportShotsCheckbox.isSelected())
      {
        fillGrid(b_model.shotTable(),attributeGrid);
        getDatabase().saveColumn(b_model.shotTable(),attributeCol);
      }
      }
      
       catch(Exception e)
        {
          throw e;
        }
     
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    // Runs after normal completion or after a caught exception and restores the cursor; the early
    // returns above skip it, which is why they reset the cursor themselves.
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Polygon mode with a grid. Every row outside the polygon in the selected input tables becomes a
   * grid point, whatever its value or exclude flag. exportGridColumn then overwrites the rows
   * inside the polygon with grid values.
   */
  protected void applyFilter()
  {
    try
    {
      if(!validateInputs())
        return;
      String attributeCol=b_attributeCombo.getSelectedString();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      SurveyGrid attributeGrid=b_model.getSurveyGrid();
      attributeGrid.initialize();
      attributeGrid.clear();
      int numPoints=0;
      if(b_includeRxCheckbox.isSelected())
        numPoints+=addPoints(b_model.receiverTable(),attributeGrid);
      if(b_includeShotsCheckbox.isSelected())
        numPoints+=addPoints(b_model.shotTable(),attributeGrid);
      if(numPoints < 1)
      {
        b_statusMsgText.setText(STRINGS[0]);
        b_statusMsgText.setForeground(Color.red);
        // Restores the cursor before returning, because the reset after the outer try is skipped
        // by this return.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return;
      }
      try
      {
      attributeGrid.interpolate(1);
      if(b_exportRxCheckbox.isSelected())
      {
        exportGridColumn(b_model.receiverTable(),attributeGrid);
        getDatabase().saveColumn(b_model.receiverTable(),attributeCol);
      }
      }
       catch(Exception e)
        {
          throw e;
        }
      try
      {
      if(b_exportShotsCheckbox.isSelected())
      {
       exportGridColumn(b_model.shotTable(),attributeGrid);
      getDatabase().saveColumn(b_model.shotTable(),attributeCol);
      }
      }
       catch(Exception e)
        {
          throw e;
        }
     
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Dispatch: filter mode with the checkbox selected goes to applyToTables, filter mode otherwise
   * to applyFilter, range mode with the checkbox selected to applyWithRange, and range mode
   * otherwise to applyInterpolation.
   */
  protected void runSelectedAction()
  {
   try
    {
     if(!validateInputs())
        return;
      if(b_filterRadio.isSelected())
      {
        if(b_excludeNullCheckbox.isSelected())
          applyToTables();
        else
          applyFilter();
      }
      else if(b_rangeRadio.isSelected())
      {
        if(b_excludeNullCheckbox.isSelected())
          applyWithRange();
        else
          applyInterpolation();
           
      }
      
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  // Replaces values outside the range with a distance-weighted average of in-range neighbours.
  protected void interpolateTable(Table_Abstract table)
  {
    try
    {
      b_model.getPolygon();
      String attributeName=b_attributeCombo.getSelectedString();
      double minValue=Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      double maxValue=Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      int txtxnameColIndex=table.column_indexOfColumn(STRINGS[18]);
      int txtynameColIndex=table.column_indexOfColumn(STRINGS[32]);
      int attributeColIndex=table.column_indexOfColumn(attributeName);
      // Rows whose value lies inside the range, bounds included, are left as they are; a NaN value
      // fails both comparisons and is also left.
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        double attributeValue=table.getDouble(rowIndex,attributeColIndex);
        double txpointX=table.getDouble(rowIndex,txtxnameColIndex);
        double txpointY=table.getDouble(rowIndex,txtynameColIndex);
        if(attributeValue < minValue || attributeValue > maxValue)
        {
          b_sum=0.0;
          // Starting the weight total at 1e-40 keeps the division finite: if no neighbour
          // contributes, the row becomes 0 / 1e-40 = 0.
          b_countRx=1e-40;
          if(b_includeRxCheckbox.isSelected())
            accumulateWeightsInRange(b_rxSource,txpointX,txpointY);
          if(b_includeShotsCheckbox.isSelected())
            accumulateWeightsInRange(b_shotSource,txpointX,txpointY);
          // Example: neighbours with values 4 and 8 and weights 1 and 0.5 give (4 + 4) / 1.5,
          // about 5.33.
          attributeValue=b_sum / b_countRx;               
          table.putDouble(rowIndex,attributeColIndex,attributeValue);
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  // Replaces values inside the filter area with a distance-weighted average of the points outside it.
  protected void interpolateInto(Table_Abstract table)
  {
    try
    {
    
           DataSeriesPaintable2 interpolationFilter=b_model.getPolygon();
      String attributeCol=b_attributeCombo.getSelectedString();
      Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      int txtxnameColIndex=table.column_indexOfColumn(STRINGS[18]);
      int txtynameColIndex=table.column_indexOfColumn(STRINGS[32]);
      int attributeColIndex=table.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        table.getDouble(rowIndex,attributeColIndex);
        double txpointX=table.getDouble(rowIndex,txtxnameColIndex);
        double txpointY=table.getDouble(rowIndex,txtynameColIndex);
        // Only rows inside the polygon are rewritten.
        if(!interpolationFilter.contains(txpointX,txpointY))
          continue;
        b_sum=0.0;
        b_countRx=1e-40;
        // Neighbours come from the live session tables. accumulateWeights skips points inside the
        // polygon, and only rows inside it are written here, so values already written, for
        // example receivers before shots, never feed a later average.
        if(b_includeRxCheckbox.isSelected())
          accumulateWeights(b_model.receiverTable(),txpointX,txpointY);
        if(b_includeShotsCheckbox.isSelected())
          accumulateWeights(b_model.shotTable(),txpointX,txpointY);
       
        double attributeValue=b_sum / b_countRx;               
        
        table.putDouble(rowIndex,attributeColIndex,attributeValue);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Filter mode without a grid: each selected output table is passed through interpolateInto and
   * its attribute column is saved; no range check is applied.
   */
  protected void applyToTables()
  {
    
    try
    {
      if(!validateInputs())
        return;
     String attributeCol=b_attributeCombo.getSelectedString();
      try
      {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if(b_exportRxCheckbox.isSelected())
      {
        interpolateInto(b_model.receiverTable());
        getDatabase().saveColumn(b_model.receiverTable(),attributeCol);
      }
      }
       catch(Exception e)
        {
          throw e;
        }
      try
      {
      if(b_exportShotsCheckbox.isSelected())
      {
        interpolateInto(b_model.shotTable());
        getDatabase().saveColumn(b_model.shotTable(),attributeCol);
      }
      }
       catch(Exception e)
        {
          throw e;
        }
      
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void applyWithRange()
  {
   
    try
    {
       if(!validateInputs())
        return;
      String attributeCol=b_attributeCombo.getSelectedString();
      double minAttributeValue=Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      double maxAttributeValue=Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      // Same range check as applyInterpolation, with its own status message; it returns before the
      // wait cursor is set.
      if(minAttributeValue >= maxAttributeValue)
      {
        b_statusMsgText.setText(STRINGS[41]);
        b_statusMsgText.setForeground(Color.red);
        return;
      }
      // Both source tables are filled before either output is processed, so interpolateTable for
      // shots still reads through b_rxSource, which was appended before the receivers were
      // rewritten.
      b_rxSource=new Table_Memory();
      b_rxSource.append(b_model.receiverTable());
      b_shotSource=new Table_Memory();
      b_shotSource.append(b_model.shotTable());
      try
      {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if(b_exportRxCheckbox.isSelected())
      {
        interpolateTable(b_model.receiverTable());
        getDatabase().saveColumn(b_model.receiverTable(),attributeCol);
      }
      }
       catch(Exception e)
        {
          throw e;
        }
      try
      {
      if(b_exportShotsCheckbox.isSelected())
      {
        interpolateTable(b_model.shotTable());
        getDatabase().saveColumn(b_model.shotTable(),attributeCol);
      }
      }
       catch(Exception e)
        {
          throw e;
        }
     
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  // Adds weighted values of points outside the filter area that are not excluded.
  protected void accumulateWeights(Table_Abstract table,double txPointX,double txPointY)
  {
      try
    {
      String attributeCol=b_attributeCombo.getSelectedString();
      DataSeriesPaintable2 interpolationFilter=b_model.getPolygon();
      int txtxnameColIndex=table.column_indexOfColumn(STRINGS[18]);
      int txtynameColIndex=table.column_indexOfColumn(STRINGS[32]);
      int excludeColIndex=table.column_indexOfColumn(STRINGS[1]);
      int attributeColIndex=table.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        double attributeValue=table.getDouble(rowIndex,attributeColIndex);
        double xya=table.getDouble(rowIndex,txtxnameColIndex);
        double xyb=table.getDouble(rowIndex,txtynameColIndex);
        // Points inside the polygon or whose exclude flag is true add nothing to the sums.
        if(interpolationFilter.contains(xya,xyb) || table.getBool(rowIndex,excludeColIndex))
          continue;
          double distx=txPointX - xya;
          double disty=txPointY - xyb;
          // The weight is 1 at zero distance and falls as the squared distance grows. For example,
          // dx 3 and dy 1 give 10 / (10 + 10) = 0.5. It never reaches zero, so every eligible
          // point contributes.
          double z=10.0 / (10.0 + distx*distx + disty*disty);
          b_sum+=z * attributeValue;
          b_countRx+=z;
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    } 
  }

  // Adds weighted values of in-range points that are not excluded.
  protected void accumulateWeightsInRange(Table_Abstract table,double txPointX,double txPointY)
  {
     try
    {
      // The range fields are read again on every call, that is once per target row for each source
      // table.
      String attributeCol=b_attributeCombo.getSelectedString();
      double minVal=Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      double maxVal=Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      int txtxnameColIndex=table.column_indexOfColumn(STRINGS[34]);
      int txtynameColIndex=table.column_indexOfColumn(STRINGS[2]);
      int excludeColIndex=table.column_indexOfColumn(STRINGS[38]);
      int attributeColIndex=table.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        double attributeValue=table.getDouble(rowIndex,attributeColIndex);
        // Range membership includes both bounds; a NaN value fails both comparisons and is skipped
        // by the negated test.
        if(!(attributeValue >= minVal && attributeValue <= maxVal))
          continue;
        if(table.getBool(rowIndex,excludeColIndex))
          continue;
          double distx=txPointX - table.getDouble(rowIndex,txtxnameColIndex);
          double disty=txPointY - table.getDouble(rowIndex,txtynameColIndex);
          double z=10.0 / (10.0 + distx*distx + disty*disty);
          b_sum+=z * attributeValue;
          b_countRx+=z;
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    } 
  }

  // Replaces values outside the range with the grid value at the point.
  protected void fillGrid(Table_Abstract srcTable,SurveyGrid attributeGrid)
  {
     try
    {
      String attributeCol=b_attributeCombo.getSelectedString();
      double minVal=Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      double maxVal=Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      int txtxnameColIndex=srcTable.column_indexOfColumn(STRINGS[18]);
      int txtynameColIndex=srcTable.column_indexOfColumn(STRINGS[32]);
      int attributeColIndex=srcTable.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < srcTable.row_count(); rowIndex++)
      {
        double b=srcTable.getDouble(rowIndex,attributeColIndex);
        // Only values outside the range are replaced. In-range values, including values equal to a
        // bound, and NaN values, for which neither comparison holds, are kept.
        if(!(b < minVal || b > maxVal))
          continue;
        double x=srcTable.getDouble(rowIndex,txtxnameColIndex);
        double y=srcTable.getDouble(rowIndex,txtynameColIndex);
        // The grid returns a float, which is widened to double when it is stored.
        float z=attributeGrid.valueAt(x,y);
        srcTable.putDouble(rowIndex,attributeColIndex,z);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }



  /**
   * For each row inside the polygon, writes the grid value into the source table and records one
   * report row in a new Table_Memory with the same name. The report holds the two identifying
   * integer columns, the coordinates, the new value, the old value and their difference. It is
   * then written out with exportColumn under the project path, using the table name plus a fixed
   * suffix.
   */
  protected void exportGridColumn(Table_Abstract table,SurveyGrid attributeGrid)
  {
    try
    {
      DataSeriesPaintable2 interpolationFilter=b_model.getPolygon();
      String attributeCol=b_attributeCombo.getSelectedString();
      String outTableName=table.name();
      Table_Abstract outTable=new Table_Memory();
      outTable.setName(outTableName);
      // -9999 marks that there is no parent-row column; the parent row is written only when the
      // index is 0 or greater.
      int parentRowColIndex=-9999;
      int newrowcount=outTable.column_append(STRINGS[11],DataType.Int);
      int trace_Line=outTable.column_append(STRINGS[4],DataType.Int);
      int attributeColIndex=outTable.column_append(attributeCol,DataType.Double);
      int attributeColIndExt=outTable.column_append(attributeCol + STRINGS[33],DataType.Double);
      int differenceval=outTable.column_append(STRINGS[17],DataType.Double);
      int txposname=outTable.column_append(STRINGS[18],DataType.Double);
      int typosnameext=outTable.column_append(STRINGS[32],DataType.Double);
      int fileRowIndexColIndex=-9999;
      if(table.column_exists(STRINGS[16]))
      {
        fileRowIndexColIndex=table.column_indexOfColumn(STRINGS[54]);
        parentRowColIndex=outTable.column_append(STRINGS[54],DataType.Int);
      }
      int _newrowcount=table.column_indexOfColumn(STRINGS[11]);
      int _TraceNumber=table.column_indexOfColumn(STRINGS[4]);
      int _txpointxtxt=table.column_indexOfColumn(STRINGS[18]);
      int _txpointytxt=table.column_indexOfColumn(STRINGS[32]);
      int attributeColIndExttxt=table.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        double b=table.getDouble(rowIndex,attributeColIndExttxt);
        double x=table.getDouble(rowIndex,_txpointxtxt);
        double y=table.getDouble(rowIndex,_txpointytxt);
        if(!interpolationFilter.contains(x,y))
          continue;
        float z=attributeGrid.valueAt(x,y);
        table.putDouble(rowIndex,attributeColIndExttxt,z);
        int _newrowcounttxt=table.getInt(rowIndex,_newrowcount);
        int _TraceNumbertxt=table.getInt(rowIndex,_TraceNumber);
        // row_increment returns the index of the new report row, which all the puts below address.
        int outrowIndex=outTable.row_increment();
        try
        {
        outTable.putInt(outrowIndex,newrowcount,_newrowcounttxt);
        outTable.putInt(outrowIndex,trace_Line,_TraceNumbertxt);
        outTable.putDouble(outrowIndex,txposname,x);
        outTable.putDouble(outrowIndex,typosnameext,y);
        outTable.putDouble(outrowIndex,attributeColIndex,z);
        outTable.putDouble(outrowIndex,attributeColIndExt,b);
        // Difference is new minus old; for example, a grid value of 12.5 over a stored 10 gives
        // 2.5.
        outTable.putDouble(outrowIndex,differenceval,z - b);
        if(parentRowColIndex >= 0)
          outTable.putInt(outrowIndex,parentRowColIndex,table.getInt(rowIndex,fileRowIndexColIndex));
        }
         catch(Exception e)
        {
          throw e;
        }
      }
      String exportFile=b_model.projectPath() + "" + outTableName + STRINGS[47];
      outTable.exportColumn(exportFile);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Adds every row outside the polygon as a point of weight 1 and returns how many were added;
   * after an exception it returns 0, which the caller adds to its running count.
   */
  protected int addPoints(Table_Abstract table,SurveyGrid attributeGrid)
  {
    try
    {
      int numPoints=0;
      DataSeriesPaintable2 interpolationFilter=b_model.getPolygon();
      String attributeCol=b_attributeCombo.getSelectedString();
      int txpointxtxt=table.column_indexOfColumn(STRINGS[18]);
      int txpointytxt=table.column_indexOfColumn(STRINGS[32]);
      int attributeColIndex=table.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        double x=table.getDouble(rowIndex,txpointxtxt);
        double y=table.getDouble(rowIndex,txpointytxt);
        double data=table.getDouble(rowIndex,attributeColIndex);
        if(interpolationFilter.contains(x,y))
          continue;
        attributeGrid.addPoint(x,y,(float)data,1.0f);
        ++numPoints;

      }
      return(numPoints);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return 0;
  }

  protected int addPointsInRange(Table_Abstract table,SurveyGrid attributeGrid)
  {
    try
    {
      int numPoints=0;
      DataSeriesPaintable2 interpolationFilter=b_model.getPolygon();
      // hasPoly is computed but nothing below reads it.
      boolean hasPoly=(b_filterRadio.isSelected() ? interpolationFilter.hasPolygon() : false);
      String attributeCol=b_attributeCombo.getSelectedString();
      double minVal=Tools_Widget.extractDouble(b_rangeMinInputText,0.0,-1e+30,1e+30);
      double maxVal=Tools_Widget.extractDouble(b_rangeMaxInputText,0.0,-1e+30,1e+30);
      int txpointxtxt=table.column_indexOfColumn(STRINGS[18]);
      int txpointytxt=table.column_indexOfColumn(STRINGS[32]);
      int excludeColIndex=table.column_indexOfColumn(STRINGS[1]);
      int attributeColIndex=table.column_indexOfColumn(attributeCol);
      for(int rowIndex=0; rowIndex < table.row_count(); rowIndex++)
      {
        double data=table.getDouble(rowIndex,attributeColIndex);
        // The negated test also skips NaN values. Bounds are inclusive: with min 1 and max 5, the
        // values 1 and 5 are added and 0.9 is skipped.
        if(!(data >= minVal))
          continue;
        if(data > maxVal)
          continue;
        if(table.getBool(rowIndex,excludeColIndex))
          continue;
        double x=table.getDouble(rowIndex,txpointxtxt);
        double y=table.getDouble(rowIndex,txpointytxt);
        attributeGrid.addPoint(x,y,(float)data,1.0f);
        ++numPoints;
      }
      return(numPoints);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return 0;
  }

  protected boolean validateInputs()
  {
  
    try
    {
      boolean hasRxOrShot=b_includeRxCheckbox.isSelected() || b_includeShotsCheckbox.isSelected();
      boolean hasOutput=b_exportRxCheckbox.isSelected() || b_exportShotsCheckbox.isSelected();
      // The button is disabled first and enabled again only when every check below passes, so each
      // failing branch leaves it disabled.
      b_runButton.setEnabled(false);
      if(!hasOutput)
      {
        b_statusMsgText.setText(STRINGS[8]);
        b_statusMsgText.setForeground(Color.red);
        return(false);
      }
      if(!hasRxOrShot)
      {
        b_statusMsgText.setText(STRINGS[35]);
        b_statusMsgText.setForeground(Color.red);
        return(false);
      }
      // A disabled combo means refreshAttributes found no table to draw columns from.
      if(!b_attributeCombo.isEnabled())
      {
        b_statusMsgText.setText(STRINGS[44]);
        b_statusMsgText.setForeground(Color.red);
        return(false);
      }
      String selectedAttribute=b_attributeCombo.getSelectedString();
      // Rejects an attribute equal, ignoring case, to either coordinate column used by the workers
      // or to one of five other fixed names.
      boolean invalidCoordSelection=selectedAttribute.equalsIgnoreCase(STRINGS[18])
              ||  selectedAttribute.equalsIgnoreCase(STRINGS[32])
              ||  selectedAttribute.equalsIgnoreCase(STRINGS[10])
              ||  selectedAttribute.equalsIgnoreCase(STRINGS[42])
              ||  selectedAttribute.equalsIgnoreCase(STRINGS[12])
              ||  selectedAttribute.equalsIgnoreCase(STRINGS[13])
              ||  selectedAttribute.equalsIgnoreCase(STRINGS[52]);
      if(invalidCoordSelection)
      {
        b_statusMsgText.setText(STRINGS[55]);
        b_statusMsgText.setForeground(Color.red);
        return(false);
      }
      b_statusMsgText.setText(STRINGS[26]);
      b_statusMsgText.setForeground(Color.blue);
      b_runButton.setEnabled(true);
      return(true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  /**
   * Returns null if the session lookup fails; a caller's next call on that result then throws into
   * the caller's own catch block.
   */
  protected DatabaseConnection getDatabase()
  {
    try
    {
      return(RefractionSession.getInstance().getDatabase());
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  @Override
  public void handleGenericObjectListener(Object notifier,Object callbackArgument)
  {
    // Fired when the attribute combo changes, so the status text and run button follow the new
    // selection.
    try
    {
      validateInputs();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // Runs on every event. The range text fields are enabled only while range mode is selected.
      b_rangeMinInputText.setEnabled(b_rangeRadio.isSelected());
      b_rangeMaxInputText.setEnabled(b_rangeRadio.isSelected());
      if(b_rangeRadio.isSelected())
        b_rangeHelpText.setText(STRINGS[3]);
      else
      {
        b_rangeHelpText.setText(STRINGS[24]);
        b_rangeHelpText.setForeground(Color.red);
      }
      // A click on the range radio replaces the help text set just above.
      if(e.getSource() == b_rangeRadio)
        b_rangeHelpText.setText(STRINGS[22]);
      else
      {
        // The offered columns depend on which tables are inputs or outputs, so any of these four
        // checkboxes rebuilds the attribute list.
        if(e.getSource() == b_includeRxCheckbox || e.getSource() == b_exportRxCheckbox || e.getSource() == b_includeShotsCheckbox || e.getSource() == b_exportShotsCheckbox)
        {
          refreshAttributes();
        }
        else
        {
          if(e.getSource() == b_runButton)
            runSelectedAction();
          else if(e.getSource() == b_closeButton)
            dispose();
        }
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Every label, column name, layout constraint and file suffix used above is taken from this
   * array by fixed index.
   */
  private static final String[] STRINGS;

  // The string table is stored as two packed, XOR-encoded parts and decoded once at class load.
  static
  {
    // 58 slots, matching the highest index used in the class, 57.
    String[] decoded=new String[58];
    int count=0;
    String packed="";
    int packedLength=packed.length();
    // The first chunk's length is fixed here. After each chunk, the next character of the packed
    // text gives the length of the following chunk, and the increment at the top of the loop steps
    // past that character.
    char chunkLength='\u001d';
    int position=-1;
    int key=116;
    boolean lastPart=false;
    while(true)
    {
      position++;
      if(position + chunkLength > packed.length()) break;
      String chunk=packed.substring(position,position + chunkLength);
      decoded[count++]=decodeChunk(chunk,key);
      position+=chunkLength;
      if(position < packedLength)
      {
        chunkLength=packed.charAt(position);
        continue;
      }
      // When the first part is used up, the loop switches to the second part with its own first
      // length and key; lastPart ends the loop once that part is used up too.
      if(lastPart)
        break;
      packed="";
      packedLength=packed.length();
      chunkLength='\u0019';
      position=-1;
      key=2;
      lastPart=true;
    }
    STRINGS=decoded;
  }

  private static String decodeChunk(String chunk,int key)
  {
    // Each character is XORed with the key combined with one of seven fixed masks chosen by index
    // mod 7, so the same chunk and key always give the same result; intern lets equal results
    // share one instance.
    char[] chars=chunk.toCharArray();
    for(int index=0; index < chars.length; index++)
    {
      int mask;
      switch(index % 7)
      {
        case 0:
          mask=14;
          break;
        case 1:
          mask=39;
          break;
        case 2:
          mask=79;
          break;
        case 3:
          mask=115;
          break;
        case 4:
          mask=15;
          break;
        case 5:
          mask=66;
          break;
        default:
          mask=67;
          break;
      }
      chars[index]=(char)(chars[index] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
