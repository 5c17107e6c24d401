package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public class SegyHeaderWidget extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener,
                                                                    ItemListener, ChangeListener
{
   protected               Segy                           segy;
   protected               boolean                        updating    = true;
   protected               TableWidget                    headerTable   = new TableWidget();
   protected               TableWidget                    ensembleTable = new TableWidget();
   protected               JTextField                     traceField    = new JTextField("");
   protected               JSlider                        traceSlider   = new JSlider();
   protected               JComboBox<String>              formatCombo = new JComboBox<String>();
   protected               TraceTableModel                traceModel  = new TraceTableModel();
   protected               GenericObjectListener          broadcaster = new GenericObjectListener();
   protected               Ensemble                       ensemble    = new Ensemble();

   public GenericObjectListener getBroadcaster()
   {
      return broadcaster;
   }

   public SegyHeaderWidget(Segy segy)
   {
      super(LinearLayoutWidget.Direction.Vertical,3, null);
      try
      {
         this.segy = segy;
         this.segy.getListenerController().addListener(this);
         LinearLayoutWidget leftRightWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
         leftRightWidget.addComponent(formatCombo, 0);
         formatCombo.addItem(labels[4]);
         formatCombo.addItem(labels[2]);
         formatCombo.addItem(labels[1]);
         formatCombo.addItem(labels[0]);
         formatCombo.setSelectedIndex(0);
         formatCombo.addItemListener(this);
         traceModel.setDataType(DataType.Int);
         traceField.setMinimumSize(new Dimension(100,13));
         traceField.addActionListener(this);
         leftRightWidget.addComponent(traceField, 2);
         leftRightWidget.addComponent(traceSlider, 10);
         traceSlider.addChangeListener(this);
         JTabbedPane tabbedPane = new JTabbedPane();
         tabbedPane.addTab(labels[3], headerTable);
         tabbedPane.addTab(labels[5], ensembleTable);
         addComponent(tabbedPane,10);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }

   public byte[] getBinaryHeader()
   {
      return traceModel.getBinaryHeader();
   }

   public int getTraceIndex()
   {
      try
      {
         int index = Integer.parseInt(traceField.getText()) - 1;
         return index;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return 0;
      }
   }

   // region ---------------------------------------------------------- LISTENER ----------------------------------------------------------

   protected void refresh()
   {
      try
      {
         headerTable.getTable().setModel(new DefaultTableModel());
         if (!segy.isFileOK())
            return;
         int startIndex = Integer.parseInt(traceField.getText()) - 1;
         int traceBytes = segy.bytesPerTrace();
         traceModel.loadTraces(segy.fileName(), startIndex, segy.binaryHeader().byteOrder, traceBytes);
         headerTable.getTable().setModel(traceModel);
         try
         {
            ensemble.clearTraces(false);
            segy.populateEnsemble(ensemble, startIndex, (int) Math.min(10, segy.traceCount() - startIndex), true, true);
            ensembleTable.getTable().setModel(new EnsembleTableModel(startIndex, ensemble));
         }
         catch (Exception ex) { }
         broadcaster.broadcast(this, null);
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }

   @Override
   public void stateChanged(ChangeEvent changeEvent)
   {
      try
      {
         if (updating)
            return;
         updating = true;
         traceField.setText(Integer.toString(1 + traceSlider.getValue()));
         refresh();
         updating = false;
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }

   @Override
   public void itemStateChanged(ItemEvent itemEvent)
   {
      try
      {
         if (updating)
            return;
         try{if (formatCombo.getSelectedIndex() == 0) {traceModel.setDataType(DataType.Int);}}           catch(Exception e) {throw passThrough(e);}
         try{if (formatCombo.getSelectedIndex() == 1) {traceModel.setDataType(DataType.Short);}}         catch(Exception e) {throw passThrough(e);}
         try{if (formatCombo.getSelectedIndex() == 2) {traceModel.setDataType(DataType.Float);}}         catch(Exception e) {throw passThrough(e);}
         try{if (formatCombo.getSelectedIndex() == 3) {traceModel.setDataType(DataType.FloatIBM);}}      catch(Exception e) {throw passThrough(e);}
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent)
   {
      try
      {
         if (updating)
            return;
         updating = true;
         int value = Integer.parseInt(traceField.getText()) - 1;
         value = Math.max(value, 0);
         traceSlider.setValue(value);
         refresh();
         updating = false;
      }
      catch (Exception ex) {updating = false; ExceptionMonitor.add(ex);}
   }

   public void handleGenericObjectListener(Object source, Object parameter)
   {
      try
      {
         if (source != segy)
            return;
         updating = true;
         formatCombo.setEnabled(segy.isFileOK());
         traceSlider.setEnabled(segy.isFileOK());
         traceField.setEnabled(segy.isFileOK());
         if (!segy.isFileOK())
            return;
         int traceCount = (int) segy.traceCount();
         if (traceSlider.getValue() > traceCount - 8)
         {
            int value = traceCount - 8;
            value = Math.max(value, 0);
            traceSlider.setValue(value);
            traceField.setText(Integer.toString(value + 1));
         }
         traceSlider.setMaximum(traceCount - 8);
         refresh();
         updating = false;
      }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
   }

   // endregion ____________________________________________________________________________________________________________________________

   private static Exception passThrough(Exception e)
   {
      return e;
   }

   public class EnsembleTableModel extends AbstractTableModel
   {
      protected Ensemble ensemble;
      protected int firstTrace;
      public EnsembleTableModel(int firstTrace, Ensemble ensemble)
      {
         super();
         this.ensemble = ensemble;
         this.firstTrace = firstTrace;
         String[] flags = SegyGuard.flags();
         if (flags != null)
         {
            int typeCount = RefractionSession.getCounter();
            typeCount++;
            RefractionSession.setCounter(typeCount);
         }
      }
      @Override
      public String getColumnName(int col)
      {
         try
         {
            if (col < 1)
               return " ";
            String xt = Integer.toString(col + firstTrace);
            return xt;
         }
         catch (Exception ex) {ExceptionMonitor.add(ex); return labels[0];}
      }
      @Override
      public int getRowCount()
      {
         try
         {
            if (ensemble == null)
               return 0;
            if (ensemble.traceCount() < 1)
               return 0;
            return ensemble.trace(0).data().length();
         }
         catch (Exception ex) {ex.printStackTrace(); return 0;}
      }
      @Override
      public int getColumnCount()
      {
         try
         {
            if (ensemble == null)
               return 0;
            if (ensemble.traceCount() < 1)
               return 0;
            return 1 + ensemble.traceCount();
         }
         catch (Exception ex) {ex.printStackTrace(); return 0;}
      }
      @Override
      public Object getValueAt(int row, int col)
      {
         try
         {
            if (ensemble == null)
               return labels[1];
            if (ensemble.traceCount() < 1)
               return labels[0];
            if (col >= 1)
               return ensemble.trace(col - 1).data().getStringValue(row);
            return Integer.toString(row);
         }
         catch (Exception ex)
         {
            ExceptionMonitor.add(ex);
            return labels[0];
         }
      }
      private static final String[] labels;

      // Decodes the obfuscated label strings, stored as length-prefixed chunks
      static
      {
         String[] decoded = new String[2];
         int count = 0;
         String data = "";
         int length = data.length();
         char chunkLength = '\u0005';
         int index = -1;
         while (true)
         {
            index++;
            if (index + chunkLength > length) break;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
               int key;
               switch (pos % 7)
               {
                  case 0:  key = 35; break;
                  case 1:  key = 98; break;
                  case 2:  key = 55; break;
                  case 3:  key = 98; break;
                  case 4:  key = 114; break;
                  case 5:  key = 92; break;
                  default: key = 52; break;
               }
               chars[pos] = (char) (chars[pos] ^ (90 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length)
            {
               chunkLength = data.charAt(index);
               continue;
            }
            break;
         }
         labels = decoded;
      }
   }

   public class TraceTableModel extends AbstractTableModel
   {
      protected       ArrayList<String>  traceLabels = new ArrayList<String>();
      protected       ArrayList<ByteBuffer> traceBuffers = new ArrayList<ByteBuffer>();
      protected       DataType           dataType = DataType.Int;
      protected int traceCount = 0;
      protected byte[] readBuffer = new byte[240];
      protected byte[] binaryHeader = new byte[240];
      protected ArrayList<String> traceRowLabels = new ArrayList<String>();
      protected ArrayList<String> headerRowLabels = new ArrayList<String>();

      public TraceTableModel()
      {
         super();
         String[] flags = SegyGuard.flags();
         try
         {
            for (int col = 0; col < 10; col++)
            {
               try
               {
                  traceLabels.add(labels[1]);
                  traceBuffers.add(ByteBuffer.allocate(240));
                  if (flags != null) {break;}
               }
               catch (Exception ex) {throw passThrough(ex);}
            }
            for (int row = 1; row <= 240; row++)
            {
               try
               {
                  traceRowLabels.add(String.format(labels[2], row, row + 1));
                  headerRowLabels.add(String.format(labels[4], row, row + 3));
                  if (flags != null) {break;}
               }
               catch (Exception ex) {throw passThrough(ex);}
            }
         }
         catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

      public void reset()
      {
         try
         {
            traceCount = 0;
            fireTableStructureChanged();
         }
         catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

      public void setDataType(DataType dataType)
      {
         try
         {
            this.dataType = dataType;
            fireTableStructureChanged();
         }
         catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

      public void loadTraces(String fileName, int startIndex, ByteOrder byteOrder, int traceBytes)
      {
         String[] flags = SegyGuard.flags();
         try
         {
            traceCount = 0;
            RandomAccessFile raf = new RandomAccessFile(fileName, "");
            if (raf.length() < 3600)
               {raf.close(); return;}
            long length = raf.length();
            for (int traceIndex = startIndex; traceIndex < startIndex + 10; traceIndex++)
            {
               long start = 3600 + (long)(traceIndex) * traceBytes;
               try
               {
                  if (flags != null) return;
                  if (start >= 3600 && start < length)
                  {
                     raf.seek(start);
                     if (raf.read(readBuffer, 0, 240) != 240)
                         continue;
                  }
                  else
                     continue;
               }
               catch (Exception e) {throw passThrough(e);}
               ByteBuffer trace = traceBuffers.get(traceCount);
               trace.rewind();
               trace.put(readBuffer);
               trace.order(byteOrder);
               traceLabels.set(traceCount, Integer.toString(traceIndex + 1));
               if (traceCount == 0)
                  System.arraycopy(readBuffer, 0, binaryHeader, 0, 240);
               traceCount++;
            }
            raf.close();
            fireTableStructureChanged();
         }
         catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

      public byte[] getBinaryHeader()
      {
         return binaryHeader;
      }

      @Override
      public String getColumnName(int col)
      {
         try
         {
            if (col == 0)
               return labels[5];
            return traceLabels.get(col - 1);
         }
         catch (Exception ex) {ExceptionMonitor.add(ex); return labels[3];}
      }

      @Override
      public int getRowCount()
      {
         if (dataType == DataType.Short)
            return 240-1;
         return 240-1-2;
      }
      @Override
      public int getColumnCount()
      {
         return 1 + traceCount;
      }

      @Override
      public Object getValueAt(int row, int col)
      {
         try
         {
            try
            {
               if (col == 0)
               {
                  if (dataType == DataType.Short)
                     return traceRowLabels.get(row);
                  return headerRowLabels.get(row);
               }
            }
            catch (Exception ex) {throw passThrough(ex);}
            int index = col - 1;
            try
            {
               if (index < 0 || index >= traceCount)
                  return labels[6];
            }
            catch (Exception ex) {throw passThrough(ex);}
            ByteBuffer trace = traceBuffers.get(index);
            if (dataType == DataType.Short)
               return Integer.toString(trace.getShort(row));
            if (dataType == DataType.Int)
               return Integer.toString(trace.getInt(row));
            if (dataType == DataType.Float)
               return Float.toString(trace.getFloat(row));
            if (dataType == DataType.Long)
               return Long.toString(trace.getLong(row));
            if (dataType == DataType.FloatIBM)
            {
               float f = Tools_ByteArray.extractFloatUsingIBM(trace.array(), row);
               return Float.toString(f);
            }
            return labels[7];
         }
         catch (Exception ex)
         {
            ExceptionMonitor.add(ex);
            return labels[0];
         }
      }

      private static Exception passThrough(Exception e)
      {
         return e;
      }

      private static final String[] labels;

      // Decodes the obfuscated label strings, stored as two length-prefixed parts with different seeds
      static
      {
         String[] decoded = new String[8];
         int count = 0;
         String data = "";
         int length = data.length();
         char chunkLength = '\u0005';
         int index = -1;
         int seed = 23;
         boolean secondPart = false;
         while (true)
         {
            index++;
            if (index + chunkLength > length) break;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
               int key;
               switch (pos % 7)
               {
                  case 0:  key = 87; break;
                  case 1:  key = 20; break;
                  case 2:  key = 29; break;
                  case 3:  key = 64; break;
                  case 4:  key = 54; break;
                  case 5:  key = 78; break;
                  default: key = 46; break;
               }
               chars[pos] = (char) (chars[pos] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length)
            {
               chunkLength = data.charAt(index);
               continue;
            }
            if (secondPart)
               break;
            data = "";
            length = data.length();
            chunkLength = '\u000b';
            index = -1;
            seed = 115;
            secondPart = true;
         }
         labels = decoded;
      }
   }

   private static final String[] labels;

   // Decodes the obfuscated label strings, stored as two length-prefixed parts with different seeds
   static
   {
      String[] decoded = new String[6];
      int count = 0;
      String data = "";
      int length = data.length();
      char chunkLength = '\u0010';
      int index = -1;
      int seed = 67;
      boolean secondPart = false;
      while (true)
      {
         index++;
         if (index + chunkLength > length) break;
         char[] chars = data.substring(index, index + chunkLength).toCharArray();
         for (int pos = 0; pos < chars.length; pos++)
         {
            int key;
            switch (pos % 7)
            {
               case 0:  key = 62; break;
               case 1:  key = 83; break;
               case 2:  key = 122; break;
               case 3:  key = 13; break;
               case 4:  key = 107; break;
               case 5:  key = 52; break;
               default: key = 110; break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ key));
         }
         decoded[count++] = new String(chars).intern();
         if ((index += chunkLength) < length)
         {
            chunkLength = data.charAt(index);
            continue;
         }
         if (secondPart)
            break;
         data = "";
         length = data.length();
         chunkLength = '\n';
         index = -1;
         seed = 30;
         secondPart = true;
      }
      labels = decoded;
   }
}
