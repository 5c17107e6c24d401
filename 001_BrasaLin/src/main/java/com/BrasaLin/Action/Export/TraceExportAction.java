/*
 * Writes a text export holding, for each row of a database query, a block of lines that give one
 * trace header value for every key in a configured range. execute first checks that the trace
 * table has the needed columns and that the range start is below its end. It then runs the query
 * and opens the output through createWriter, which writes a fixed header first. For each query row
 * it loads the matching ensemble, indexes its traces by key, and writes either a formatted value
 * or an empty line for each key. Failures are reported through hasError and errorMessage, and
 * progress goes to the monitor after each row.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceExportAction extends ActionBase
{

   /**
    * Names the trace header column whose integer values are exported; it must exist in the trace
    * table before anything is written, and it is also put into the header's column line.
    */
   public String columnName = "";
   /**
    * File opened by createWriter; FileWriter replaces any existing content.
    */
   public String outputPath = "";
   /**
    * rowFormat receives firstLabel then secondLabel, in that order, while valueFormat receives the
    * value already converted to a string.
    */
   protected String rowFormat = STRINGS[10];
   protected String valueFormat = STRINGS[15];
   protected String headerFormat = STRINGS[27];
   /**
    * Passed to String.format with no arguments and written once for every key that has no usable
    * value.
    */
   protected String emptyFormat = "";

   public TraceExportAction()
   {
      persistent = true;
      actionName = STRINGS[0];
      actionFlags = 512;
      optional = false;
   }

   @Override
   protected void initialize()
   {
   }

   /**
    * Writes the header lines in the fixed order shown, including the current time from
    * Date.toString and the formatted column line, and returns the still-open writer so rows follow
    * the header. On any exception it records it and returns null.
    */
   protected BufferedWriter createWriter()
   {
      try
      {
         Date now = new Date();
         String timestamp = now.toString();
         String columnLine = String.format(STRINGS[26], columnName);
         BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));
         writer.write(STRINGS[6]);
         writer.newLine();
         writer.write(STRINGS[18]);
         writer.newLine();
         writer.write(STRINGS[25] + timestamp);
         writer.newLine();
         writer.write("");
         writer.newLine();
         writer.write(STRINGS[20]);
         writer.newLine();
         writer.write(STRINGS[31]);
         writer.newLine();
         writer.write("");
         writer.newLine();
         writer.write("");
         writer.newLine();
         writer.write(STRINGS[1]);
         writer.newLine();
         writer.write(STRINGS[14]);
         writer.newLine();
         writer.write(STRINGS[5]);
         writer.newLine();
         writer.write("");
         writer.newLine();
         writer.write(STRINGS[12]);
         writer.newLine();
         writer.write(columnLine);
         writer.newLine();
         writer.write("");
         writer.newLine();
         writer.write(STRINGS[21]);
         writer.newLine();
         return writer;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   @Override
   public boolean execute(IProgressMonitor monitor)
   {
      String text = ShotExporter.getText();

      try
      {
         String queryText = STRINGS[16];
         RefractionSession session = RefractionSession.getInstance();
         // Both column checks run before any query or file output, so a rejected run leaves no
         // file behind.
         if (!session.getTraceSource().traceTable().column_exists(STRINGS[13]))
         {
            hasError = true;
            errorMessage = STRINGS[17];
            return false;
         }
         else if (!session.getTraceSource().traceTable().column_exists(columnName))
         {
            hasError = true;
            errorMessage = STRINGS[11];
            return false;
         }
         else
         {
            int columnIndex = session.getTraceSource().traceTable().column_indexOfColumn(columnName);
            DataType columnType = session.getTraceSource().traceTable().column_type(columnIndex);
            boolean isIntegerColumn = columnType == DataType.Int || columnType == DataType.Short;
            ParameterTree parameters = session.getParameters();
            // Both range ends default to -99999 when the parameter is absent, so with neither set
            // start equals end and the run is rejected below. The range is inclusive: start 10 and
            // end 12 gives keys 10, 11 and 12.
            int rangeStart = parameters.int_get(STRINGS[19], -99999);
            parameters = session.getParameters();
            int rangeEnd = parameters.int_get(STRINGS[32], -99999);
            if (rangeStart >= rangeEnd)
            {
               hasError = true;
               errorMessage = STRINGS[3];
               return false;
            }
            else
            {
               DatabaseConnection database = session.getDatabase();
               // The result columns are looked up by name once here, and the loop reads each row
               // through these indexes.
               Table_Abstract table = database.queryTable(STRINGS[22], queryText, 2000000);
               int secondLabelColumn = table.column_indexOfColumn(STRINGS[7]);
               int firstLabelColumn = table.column_indexOfColumn(STRINGS[30]);
               int skippedColumn = table.column_indexOfColumn(STRINGS[9]);
               int ensembleKeyColumn = table.column_indexOfColumn(STRINGS[24]);
               Ensemble ensemble = new Ensemble();
               BufferedWriter writer = createWriter();
               for (int row = 0; row < table.row_count(); ++row)
               {
                  int secondLabel = table.getInt(row, secondLabelColumn);
                  int firstLabel = table.getInt(row, firstLabelColumn);
                  table.getInt(row, skippedColumn);
                  int ensembleKey = table.getInt(row, ensembleKeyColumn);
                  // The ensemble object is reused across rows, so it is cleared and then filled
                  // with the traces for this row's key, which is passed as both bounds.
                  ensemble.clearTraces(false);
                  session.getTraceSource().populateEnsemble(ensemble, STRINGS[23], ensembleKey, ensembleKey);
                  // Maps each trace's key header value to its index in the ensemble.
                  HashMap_Integer traceIndexByKey = new HashMap_Integer();
                  int keyEntry = ensemble.dictionary().getEntryIndex(STRINGS[4], STRINGS[29]);
                  int valueEntry = ensemble.dictionary().getEntryIndex(STRINGS[2], columnName);
                  // Stays negative when the flag entry is absent, which makes the per-trace flag
                  // test below skip itself.
                  int flagEntry = -9999;
                  boolean hasFlagEntry = ensemble.dictionary().containsEntry(STRINGS[2], STRINGS[28]);
                  // Without any text the result is just whether the flag entry exists.
                  if (text == null)
                  {
                     return hasFlagEntry;
                  }

                  if (hasFlagEntry)
                  {
                     flagEntry = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[8]);
                  }

                  // Each block starts with this label line, followed by one line per key in the
                  // range.
                  String rowLine = String.format(rowFormat, firstLabel, secondLabel);
                  writer.write(rowLine);
                  writer.newLine();

                  // Builds the key-to-index map from this ensemble's headers so each key in the
                  // range is found without scanning the traces again.
                  for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex)
                  {
                     int key = ensemble.trace(traceIndex).header().getInt(keyEntry);
                     traceIndexByKey.put(key, traceIndex);
                  }

                  // Exactly one line is written per key, either a value or the empty format, so
                  // every block has rangeEnd - rangeStart + 1 lines after its label line. Missing
                  // keys, flagged traces and sentinel values all produce the empty line.
                  for (int key = rangeStart; key <= rangeEnd; ++key)
                  {
                     boolean written = false;
                     if (traceIndexByKey.containsKey(key))
                     {
                        boolean flagged = false;
                        int traceIndex = traceIndexByKey.get(key);
                        EnsembleTrace trace = ensemble.trace(traceIndex);
                        if (flagEntry >= 0)
                        {
                           flagged = trace.header().getBool(flagEntry);
                        }

                        if (!flagged)
                        {
                           int value = ensemble.trace(traceIndex).header().getInt(valueEntry);
                           // Values of -9998 or lower count as missing: -9999 and -9998 produce an
                           // empty line, while -9997 is written.
                           if (value > -9998)
                           {
                              String valueLine = String.format(valueFormat, Integer.toString(value));
                              writer.write(valueLine);
                              writer.newLine();
                              written = true;
                           }
                        }
                     }

                     if (!written)
                     {
                        String emptyLine = String.format(emptyFormat);
                        writer.write(emptyLine);
                        writer.newLine();
                     }
                  }

                  // Uses the index of the row just finished, so with 4 rows the reports are 0, 25,
                  // 50 and 75 percent.
                  monitor.setPercentDone(100.0D * row / table.row_count());
               }

               // Closing flushes the buffered lines to the file; when an exception skips this, the
               // catch below reports the failure.
               writer.close();
            }
         }
      }
      catch (Exception ex)
      {
         // Any exception in the run ends here, including a null writer from a failed createWriter,
         // and its message becomes the error text.
         ExceptionMonitor.add(ex);
         errorMessage = ex.getMessage();
         hasError = true;
         return false;
      }

      return true;
   }

   private static final String[] STRINGS;

   // Decodes the string constants used by this class.
   static
   {
      // Fills 33 slots in order. Each chunk's characters are XORed with the current key XOR a mask
      // picked by the character's index mod 7, and the result is interned and stored. The
      // character after a chunk gives the next chunk's length. When the first source is exhausted,
      // the second source is read with a new key and starting length, and the loop ends after that
      // second source.
      String[] decoded = new String[33];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0019';
      int position = -1;
      int key = 114;
      boolean secondPart = false;
      while (true)
      {
         position++;
         if (position + chunkLength > encodedLength) break;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 2;
                  break;
               case 1:
                  mask = 72;
                  break;
               case 2:
                  mask = 79;
                  break;
               case 3:
                  mask = 84;
                  break;
               case 4:
                  mask = 92;
                  break;
               case 5:
                  mask = 100;
                  break;
               default:
                  mask = 105;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < encodedLength)
         {
            chunkLength = encoded.charAt(position);
            continue;
         }
         if (secondPart)
         {
            break;
         }
         encoded = "";
         encodedLength = "".length();
         chunkLength = '$';
         position = -1;
         key = 37;
         secondPart = true;
      }
      STRINGS = decoded;
   }
}
