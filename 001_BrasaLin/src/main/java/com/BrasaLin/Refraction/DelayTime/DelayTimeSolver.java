package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JOptionPane;

/**
 * The <code>DelayTimeSolver</code> class solves shot and receiver delay times and their pick errors.
 */
public class DelayTimeSolver
{
   protected static DelayTimeSolver instance = null;

   protected double[] weightedResidualSums = new double[10];
   protected double[] weightedOffsetSums = new double[10];
   protected double[] weightSums = new double[10];

   // per-position masks used when decoding the string table
   private static final int[] KEY_MASK = { 26, 39, 73, 63, 31, 120, 19 };

   private static final String[] STRINGS;

   static
   {
      String[] strings = new String[27];
      int count = decodeStrings("", 5, 41, strings, 0);
      decodeStrings("", 8, 32, strings, count);
      STRINGS = strings;
   }

   /**
    * Decodes the length-prefixed chunks of a packed string into the target array.
    *
    * @param packed packed string
    * @param firstLength length of the first chunk
    * @param key decoding key
    * @param target array receiving the decoded strings
    * @param count index of the first free slot in the target array
    * @return index of the next free slot in the target array
    */

   private static int decodeStrings(String packed, int firstLength, int key, String[] target, int count)
   {
      int length = packed.length();
      int chunkLength = firstLength;
      int pos = 0;
      while (true)
      {
         if (pos + chunkLength > length) return count;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ (key ^ KEY_MASK[i % 7]));
         target[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos >= length)
            return count;
         // each following chunk is preceded by its length
         chunkLength = packed.charAt(pos);
         pos++;
      }
   }

   protected DelayTimeSolver()
   {
   }

   /**
    * Returns a reference to the one <code>DelayTimeSolver</code> that can exist for an instance of Pecos.
    *
    * @return reference to only <code>DelayTimeSolver</code>
    */

   public static DelayTimeSolver getInstance()
   {
      try
      {
         if (instance == null)
            instance = new DelayTimeSolver();
         return instance;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   /**
    * Swaps one pick column with another.
    *
    * @param column swap 'to' column
    * @param lastColumn swap 'from' column
    */

   public void swapColumns(int column, int lastColumn)
   {
      try
      {
         // sanity check

         RefractionSession refrSession = RefractionSession.getInstance();
         DelayTimeModel model = refrSession.getDelayTimeModel();
         DelayTimeFile file = model.getDelayTimeFile();
         int columnCount = file.layerCount();
         if (lastColumn < 1 || lastColumn > columnCount)
            return;
         if (column < 1 || column > columnCount)
            return;
         if (lastColumn == column)
            return;

         // confirm changes

         final String[] strings = STRINGS;
         String message = String.format(strings[24], lastColumn, column);
         message += strings[12];
         int result = JOptionPane.showConfirmDialog(null, message, strings[9], JOptionPane.YES_NO_OPTION);
         if (result != JOptionPane.YES_OPTION)
            return;

         // swap the delay time pick times

         boolean hasLastColumn = (column == columnCount);
         file.swap(column, lastColumn);
         model.reload();

         swapColumnValues(Pecos.getColNameDT(column), Pecos.getColNameDT(lastColumn));
         swapColumnValues(Pecos.getColNameDtAnisAz(column), Pecos.getColNameDtAnisAz(lastColumn));
         swapColumnValues(Pecos.getColNameDtAnisMag(column), Pecos.getColNameDtAnisMag(lastColumn));
         swapColumnValues(Pecos.getColNameElev(column), Pecos.getColNameElev(lastColumn));
         swapColumnValues(Pecos.getColNameError(column), Pecos.getColNameError(lastColumn));
         swapColumnValues(Pecos.getColNameVel(column), Pecos.getColNameVel(lastColumn));

         // the last column took part in the swap

         if (hasLastColumn)
         {
            refrSession.getEditor().refreshColumn(STRINGS[11], Pecos.getColNameDT(column));
            refrSession.getEditor().refreshColumn(STRINGS[11], Pecos.getColNameDtAnisAz(column));
            refrSession.getEditor().refreshColumn(STRINGS[11], Pecos.getColNameDtAnisMag(column));
            refrSession.getEditor().refreshColumn(STRINGS[11], Pecos.getColNameElev(column));
            refrSession.getEditor().refreshColumn(STRINGS[11], Pecos.getColNameError(column));
            refrSession.getEditor().refreshColumn(STRINGS[11], Pecos.getColNameVel(column));

            refrSession.getEditor().refreshColumn(STRINGS[26], Pecos.getColNameDT(column));
            refrSession.getEditor().refreshColumn(STRINGS[26], Pecos.getColNameDtAnisAz(column));
            refrSession.getEditor().refreshColumn(STRINGS[26], Pecos.getColNameDtAnisMag(column));
            refrSession.getEditor().refreshColumn(STRINGS[26], Pecos.getColNameElev(column));
            refrSession.getEditor().refreshColumn(STRINGS[26], Pecos.getColNameError(column));
            refrSession.getEditor().refreshColumn(STRINGS[26], Pecos.getColNameVel(column));
         }

         refrSession.refreshViews();
         Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Swaps the values of two columns in the receiver table and in the shot table, in each table where
    * either column exists; a column that is missing is added.
    *
    * @param firstColumn first column
    * @param secondColumn second column
    */

   protected void swapColumnValues(String firstColumn, String secondColumn)
   {
      try
      {
         RefractionSession refrSession = RefractionSession.getInstance();
         for (Table_Abstract table : new Table_Abstract[] { refrSession.receiverTable(), refrSession.shotTable() })
         {
            if (!table.column_exists(firstColumn) && !table.column_exists(secondColumn))
               continue;
            int first = table.column_append(firstColumn, DataType.Double);
            int second = table.column_append(secondColumn, DataType.Double);
            for (int r = 0; r < table.row_count(); r++)
            {
               double value = table.getDouble(r, first);
               table.putDouble(r, first, table.getDouble(r, second));
               table.putDouble(r, second, value);
            }
            refrSession.getEditor().columnModified(table, firstColumn);
            refrSession.getEditor().columnModified(table, secondColumn);
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Copies the source column to the target column in the receiver table and in the shot table,
    * in each table where the source column exists.
    *
    * @param sourceColumn source column
    * @param targetColumn target column
    */

   protected void copyColumnValues(String sourceColumn, String targetColumn)
   {
      try
      {
         final String[] strings = STRINGS;
         System.out.println(strings[4] + sourceColumn + strings[14] + targetColumn);

         RefractionSession refrSession = RefractionSession.getInstance();
         if (refrSession.receiverTable().column_exists(sourceColumn))
         {
            refrSession.receiverTable().column_copy_double(sourceColumn, targetColumn);
            refrSession.getEditor().columnModified(refrSession.receiverTable(), targetColumn);
         }
         if (refrSession.shotTable().column_exists(sourceColumn))
         {
            refrSession.shotTable().column_copy_double(sourceColumn, targetColumn);
            refrSession.getEditor().columnModified(refrSession.shotTable(), targetColumn);
         }

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Computes the residual pick error of each trace in an ensemble and stores it in the trace's pick error data.
    *
    * @param ensemble ensemble
    */

   public void computePickErrors(Ensemble ensemble)
   {
      float residualError, srcStatic, rcvStatic, srcDelay, rcvDelay, moveout;
      double rcvX, rcvY,     // receiver X/Y coordinates
             shtX, shtY;     // shot X/Y coordinates
      float rcvv, shtv;
      float v, pickTime;

      Column_Abstract header;
      EnsembleTrace.DelayTimePickError pickError;

      int delayColumnRcv = 0;
      int delayColumnSrc = 0;
      int shotColumn = 0;
      int timeColumn = 0;
      int rcvXColumn = 0, rcvYColumn = 0;
      int shtXColumn = 0, shtYColumn = 0;

      try
      {
         RefractionSession refrSession = RefractionSession.getInstance();
         DelayTimeModel model = refrSession.getDelayTimeModel();

         if (ensemble == null)
            return;
         if (model.getDelayTimeFile().layerCount() < 1)
            return;

         // make sure the apparent velocity ensemble is normalized

         EnsembleNormalizer.getInstance().normalize(ensemble);

         final String[] strings = STRINGS;
         delayColumnSrc = ensemble.dictionary().getEntryIndex(strings[7], strings[21]);
         DelayTimeMethod.getInstance().apply(ensemble);
         delayColumnRcv = ensemble.dictionary().getEntryIndex(strings[26], strings[22]);

         // declare local indices

         shotColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[3]);
         timeColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[1]);

         rcvXColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[2]);
         rcvYColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[25]);

         shtXColumn = ensemble.dictionary().getEntryIndex(strings[11], strings[2]);
         shtYColumn = ensemble.dictionary().getEntryIndex(strings[11], strings[25]);

         // set indices so pick ensemble columns can be deciphered

         ensemble.prepDelayTimeAnalysisIndices();

         // compute residual error for each trace

         for (int t = 0; t < ensemble.traceCount(); t++)
         {
            header = ensemble.trace(t).header();
            pickError = ensemble.trace(t).delayTimePickErrorData();
            pickError.pickIndex = header.getInt(shotColumn);
            pickError.error = -9999.0F;

            pickTime = header.getFloat(timeColumn);
            if (pickError.pickIndex < 1 || !(pickTime > 0.1F))
               continue;
            if (ensemble.trace(t).excluded)
               continue;
            rcvX = header.getDouble(rcvXColumn);
            rcvY = header.getDouble(rcvYColumn);
            shtX = header.getDouble(shtXColumn);
            shtY = header.getDouble(shtYColumn);

            double dx = shtX - rcvX;
            double dy = shtY - rcvY;
            float offset = (float) Math.sqrt(dx*dx + dy*dy + 1.e-40);

            rcvv = header.getFloat(ensemble.rcvVelocityColumns[pickError.pickIndex]);
            shtv = header.getFloat(ensemble.srcVelocityColumns[pickError.pickIndex]);

            v = 0.5F * (rcvv + shtv);
            moveout = offset * 1000 / v;
            srcStatic = (float)header.getDouble(ensemble.srcDelayColumns[pickError.pickIndex]);
            rcvStatic = (float)header.getDouble(ensemble.rcvDelayColumns[pickError.pickIndex]);

            rcvDelay = header.getFloat(delayColumnRcv);
            srcDelay = header.getFloat(delayColumnSrc);
            pickTime = pickTime + rcvDelay + srcDelay;
            residualError = pickTime - (moveout + srcStatic + rcvStatic);

            pickError.error = Math.abs(residualError);
         }

      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   
   /**
    * Solves receiver delay times.
    * 
    * @param ensemble receiver ensemble
    * @param writeToTable whether to write results to the receiver table
    * @return {@code true} if delay times were solved for at least one pick column
    */
   
   public boolean solveReceiverDelays(Ensemble ensemble, boolean writeToTable)
   {
      RefractionSession refrSession = null;

      int receiverInx = 0;
      int pickColumn = 0;
      
      boolean writeModified = false;

      try
      {
         refrSession = RefractionSession.getInstance();
         DelayTimeModel model = refrSession.getDelayTimeModel();
         
         if (ensemble == null)
            return false;
         if (model.getDelayTimeFile().layerCount() < 1)
            return false;
         
         receiverInx = Tools_Ensemble.isReceiverEnsemble(ensemble);
         if (receiverInx < 1)
            return false;
         
         // initialize the weighted sums

         for (int p = 0; p < weightedOffsetSums.length; p++)
         {
            weightedResidualSums[p] = 0;
            weightedOffsetSums[p] = 0;
            weightSums[p] = 1.e-40;
         }
         
         // make sure the apparent velocity ensemble is normalized

         EnsembleNormalizer.getInstance().normalize(ensemble);
         
         final String[] strings = STRINGS;
         pickColumn = ensemble.dictionary().getEntryIndex(strings[0], strings[17]);
         DelayTimeMethod.getInstance().apply(ensemble);
         
         // declare local indices
         
         int rcvTimeColumn = ensemble.dictionary().getEntryIndex(strings[13], strings[15]);
         int shotColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[5]);
         int rcvColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[23]);

         int rcvXColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[8]);
         int rcvYColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[19]);

         int shtXColumn = ensemble.dictionary().getEntryIndex(strings[6], strings[2]);
         int shtYColumn = ensemble.dictionary().getEntryIndex(strings[11], strings[25]);
         
         // set indices so pick ensemble columns can be deciphered

         ensemble.prepDelayTimeAnalysisIndices();
         
         for (int t = 0; t < ensemble.traceCount(); t++)
         {
            Column_Abstract header = ensemble.trace(t).header();
            int sourceIndex = header.getInt(shotColumn);            

            float pickTime = header.getFloat(rcvColumn);
            if (sourceIndex < 1 || !(pickTime > 0.1F))
               continue;
            if (ensemble.trace(t).excluded)
               continue;
            
            double rcvX = header.getDouble(rcvXColumn);
            double rcvY = header.getDouble(rcvYColumn);
            double shtX = header.getDouble(shtXColumn);
            double shtY = header.getDouble(shtYColumn);

            // compute absolute offset

            double dx = shtX - rcvX;
            double dy = shtY - rcvY;
            float offset = (float) Math.sqrt(dx*dx + dy*dy + 1e-40);

            // compute average grid velocity

            float rcvv = header.getFloat(ensemble.rcvVelocityColumns[sourceIndex]);
            float shtv = header.getFloat(ensemble.srcVelocityColumns[sourceIndex]);
            float v = 0.5F * (rcvv + shtv);

            // compute moveout and residual error

            float moveout = offset * 1000 / v;
            float srcStatic = (float) header.getDouble(ensemble.srcDelayColumns[sourceIndex]);
            float rcvStatic = (float) header.getDouble(ensemble.rcvDelayColumns[sourceIndex]);

            float srcDelay = header.getFloat(pickColumn);
            float rcvDelay = header.getFloat(rcvTimeColumn);

            pickTime = pickTime + rcvDelay + srcDelay;
            float residualError = pickTime - (moveout + srcStatic + rcvStatic);
            
            // calculate delay time weight
            // sign of error doesn't matter, we're computing absolute value of residual error (which is then squared)
            // compute weight based on a sigmoidal curve in which weight = 0.5 when residual error equals 20 ms
            // this is so if residual is much larger than 20 ms, delay time weight gets progressively smaller
            
            float e = Math.abs(residualError)/20.f;
            double weight = 1.0 / (1.0 + e*e);
            
            float delayTime = pickTime - moveout - srcStatic;         

            // set receiver delay time to zero if it becomes negative

            delayTime = Math.max(delayTime, 0.f);
                        
            // sum weighted delay time pick and pick error for specified receiver
            // always use absolute value of the residual error

            weightedResidualSums[sourceIndex] += Math.abs(residualError) * weight;
            weightedOffsetSums[sourceIndex] += delayTime * weight;
            weightSums[sourceIndex] += weight;
         }
         
         // solve for receiver delay time
         
         for (int p = 0; p < weightedOffsetSums.length; p++)
         {
            if (weightSums[p] > 0.5)
            {
               writeModified = true;

               double meanStaticRecv = weightedOffsetSums[p] / weightSums[p];
               double meanStaticError = weightedResidualSums[p] / weightSums[p];

               // assign errors to headers:

               int staticErrorColumnSrc = ensemble.dictionary().getEntryIndex(STRINGS[11], Pecos.getColNameError(p));
               for (int t = 0; t < ensemble.traceCount(); t++)
               {
                  Column_Abstract header = ensemble.trace(t).header();
                  header.putDouble(ensemble.rcvDelayColumns[p], meanStaticRecv);
                  header.putDouble(staticErrorColumnSrc, meanStaticError);
               }

               if (writeToTable)
               {
                  String name = Pecos.getColNameDT(p);
                  int row = refrSession.getReceiverIndexMap().get(receiverInx);
                  int col = refrSession.receiverTable().column_indexOfColumn(name);

                  // write result to receiver table:

                  refrSession.receiverTable().putDouble(row, col, meanStaticRecv);

                  // notify editing engine of the change:

                  final String[] formats = STRINGS;
                  String result = String.format(formats[10],
                     name, meanStaticRecv, receiverInx);
                  refrSession.getEditor().recordEdit(result);

                  // write error to receiver table:

                  name = Pecos.getColNameError(p);
                  col = refrSession.receiverTable().column_indexOfColumn(name);
                  refrSession.receiverTable().putDouble(row, col, meanStaticError);

                  // notify editing engine of the change:

                  result = String.format(formats[18],
                     name, meanStaticError, receiverInx);
                  refrSession.getEditor().recordEdit(result);
               }
            }
         }

         return writeModified;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return false;
      }
   }
   
   /**
    * Solves shot delay times.
    * 
    * @param ensemble shot ensemble
    * @param writeToTable whether to write results to the shot table
    * @return {@code true} if delay times were solved for at least one pick column
    */
      
   public boolean solveShotDelays(Ensemble ensemble, boolean writeToTable)
   {
      RefractionSession refrSession = null;

      int shotInx = 0;
      int pickColumn = 0;

      boolean writeModified = false;

      try
      {
         refrSession = RefractionSession.getInstance();
         DelayTimeModel model = refrSession.getDelayTimeModel();
         
         if (ensemble == null)
            return false;
         if (model.getDelayTimeFile().layerCount() < 1)
            return false;
         
         shotInx = Tools_Ensemble.isShotEnsemble(ensemble);
         if (shotInx < 1)
            return false;
         
         // initialize the weighted sums

         for (int p = 0; p < weightedOffsetSums.length; p++)
         {
            weightedResidualSums[p] = 0;
            weightedOffsetSums[p] = 0;
            weightSums[p] = 1.e-40;
         }
         
         // make sure the apparent velocity ensemble is normalized

         EnsembleNormalizer.getInstance().normalize(ensemble);
         
         final String[] strings = STRINGS;
         pickColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[21]);
         DelayTimeMethod.getInstance().apply(ensemble);
         
         // declare local indices
         
         int srcTimeColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[22]);
         int shotColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[3]);
         int rcvColumn = ensemble.dictionary().getEntryIndex(strings[7], strings[1]);

         int rcvXColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[2]);
         int rcvYColumn = ensemble.dictionary().getEntryIndex(strings[26], strings[25]);

         int shtXColumn = ensemble.dictionary().getEntryIndex(strings[11], strings[2]);
         int shtYColumn = ensemble.dictionary().getEntryIndex(strings[11], strings[25]);
         
         // set indices so pick ensemble columns can be deciphered

         ensemble.prepDelayTimeAnalysisIndices();
         
         for (int t = 0; t < ensemble.traceCount(); t++)
         {
            Column_Abstract header = ensemble.trace(t).header();
            int sourceIndex = header.getInt(shotColumn);            

            float pickTime = header.getFloat(rcvColumn);
            if (sourceIndex < 1 || !(pickTime > 0.1F))
               continue;
            if (ensemble.trace(t).excluded)
               continue;
            
            double rcvX = header.getDouble(rcvXColumn);
            double rcvY = header.getDouble(rcvYColumn);
            double shtX = header.getDouble(shtXColumn);
            double shtY = header.getDouble(shtYColumn);

            // compute absolute offset

            double dx = shtX - rcvX;
            double dy = shtY - rcvY;
            float offset = (float) Math.sqrt(dx*dx + dy*dy + 1e-40);

            // compute average grid velocity

            float rcvv = header.getFloat(ensemble.rcvVelocityColumns[sourceIndex]);
            float shtv = header.getFloat(ensemble.srcVelocityColumns[sourceIndex]);
            float v = 0.5F * (rcvv + shtv);

            // compute moveout and residual error

            float moveout = offset * 1000 / v;
            float srcStatic = (float) header.getDouble(ensemble.srcDelayColumns[sourceIndex]);
            float rcvStatic = (float) header.getDouble(ensemble.rcvDelayColumns[sourceIndex]);

            float srcDelay = header.getFloat(pickColumn);
            float rcvDelay = header.getFloat(srcTimeColumn);

            pickTime = pickTime + rcvDelay + srcDelay;
            float residualError = pickTime - (moveout + srcStatic + rcvStatic);
            
            // calculate delay time weight
            // sign of error doesn't matter, we're computing absolute value of residual error (which is then squared)
            // compute weight based on a sigmoidal curve in which weight = 0.5 when residual error equals 60 ms
            // this is so if residual is much larger than 60 ms, delay time weight gets progressively smaller
            
            float e = Math.abs(residualError)/60.f;
            double weight = 1.0 / (1.0 + e*e);
            
            float delayTime = pickTime - moveout - rcvStatic;

            // set shot delay time to zero if it becomes negative

            delayTime = Math.max(delayTime, 0.f);
                        
            // sum weighted delay time pick and pick error for specified shot
            // always use absolute value of the residual error

            weightedResidualSums[sourceIndex] += Math.abs(residualError) * weight;
            weightedOffsetSums[sourceIndex] += delayTime * weight;
            weightSums[sourceIndex] += weight;
         }
         
         // solve for shot delay time
         
         for (int p = 0; p < weightedOffsetSums.length; p++)
         {
            if (weightSums[p] > 0.5)
            {
               writeModified = true;

               double meanStaticSrc = weightedOffsetSums[p] / weightSums[p];
               double meanStaticError = weightedResidualSums[p] / weightSums[p];

               // assign errors to headers:

               int staticErrorColumnSrc = ensemble.dictionary().getEntryIndex(STRINGS[26], Pecos.getColNameError(p));
               for (int t = 0; t < ensemble.traceCount(); t++)
               {
                  Column_Abstract header = ensemble.trace(t).header();
                  header.putDouble(ensemble.srcDelayColumns[p], meanStaticSrc);
                  header.putDouble(staticErrorColumnSrc, meanStaticError);
               }

               if (writeToTable)
               {
                  String name = Pecos.getColNameDT(p);
                  int row = refrSession.getShotIndexMap().get(shotInx);
                  int col = refrSession.shotTable().column_indexOfColumn(name);

                  // write result to shot table:
                  
                  refrSession.shotTable().putDouble(row, col, meanStaticSrc);

                  // notify editing engine of the change:

                  final String[] formats = STRINGS;
                  String result = String.format(formats[16],
                     name, meanStaticSrc, shotInx);
                  refrSession.getEditor().recordEdit(result);

                  // write error to shot table:

                  name = Pecos.getColNameError(p);
                  col = refrSession.shotTable().column_indexOfColumn(name);
                  refrSession.shotTable().putDouble(row, col, meanStaticError);

                  // notify editing engine of the change:

                  result = String.format(formats[20],
                     name, meanStaticError, shotInx);
                  refrSession.getEditor().recordEdit(result);
               }
            }
         }

         return writeModified;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return false;
      }
   }
}
