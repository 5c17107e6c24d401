/*
 * Imports trace data from a list of text files into in-memory tables, a large on-disk trace table
 * and a database. execute reads parameters in a fixed order (grid size, mode, input files, run
 * name, output paths), creates the tables, then calls loadFile for each input file. loadFile turns
 * point lines into point rows, and node lines into node rows plus trace rows whose grid cell comes
 * from gridConverter. lastPointId, lastX and lastY carry the most recent point across lines and
 * files, so each node line is tied to the point before it. Afterwards execute writes the point,
 * node and file tables to a database, runs follow-up scripts, and saves the grid settings and a
 * parameter summary under the output folder.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

import tracking.ExecutionTracker;

public class TraceImportAction extends ActionBase
{
  /**
   * The action name is taken from the static string table, like every table name, column name and
   * message in this class.
   */
  public TraceImportAction()
  {
    String[] tags = strings;
    actionName = tags[26];
    actionFlags = 1024;
  }

  /**
   * Nothing is prepared here; all state is set by execute through its read steps and createTables.
   */
  @Override
  protected void initialize()
  {
  }

  /**
   * outputPath is first built from basePath and runName for the existence check, then replaced in
   * execute by the scratch subdirectory that all output goes under.
   */
  protected String basePath = "";
  protected String runName = "";
  protected String outputPath = "";
  protected String traceTablePath = "";

  protected ArrayList<String> inputFiles = null;
  protected String gridSizeName = "";
  protected String mode = "";

  /**
   * Holds the bin size set in readGridSize; loadFile converts world midpoints to inline and
   * crossline cells through it, and execute saves it with the output.
   */
  protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();

  protected Table_Abstract pointTable = new Table_Memory();
  protected HashMap_Integer pointIndexMap = new HashMap_Integer();

  /**
   * Column indexes returned by column_append in createTables; they are only valid after
   * createTables has run.
   */
  protected int pointIdColumn;
  protected int pointRegionColumn;
  protected int pointFileIndexColumn;
  protected int pointTypeColumn;
  protected int pointXColumn;
  protected int pointYColumn;
  protected int pointValue1Column;
  protected int pointValue2Column;
  protected int pointValue3Column;


  protected Table_Abstract nodeTable = new Table_Memory();
  /**
   * Maps a node id to its row in nodeTable, so each node id gets exactly one row, built from its
   * first line.
   */
  protected HashMap_Integer nodeIndexMap = new HashMap_Integer();

  protected int nodeIdColumn;
  protected int nodeCodeColumn;
  protected int nodeTypeColumn;
  protected int nodeFlagColumn;

  protected int nodeValue1Column;
  protected int nodeValue2Column;
  protected int nodeValue3Column;


  protected Table_Abstract fileTable = new Table_Memory();

  protected int fileIndexColumn;
  protected int fileNameColumn;
  protected int fileParentColumn;

  /**
   * A buffer of trace rows that loadFile flushes into traceTableHuge once it grows past 5000 rows
   * and at the end of each file.
   */
  protected Table_Abstract traceTable = new Table_Memory();

  protected int traceZeroColumn;
  protected int traceSeqColumn;
  protected int traceFileIndexColumn;

  protected int tracePointIdColumn;
  protected int traceRegionColumn;
  protected int traceGridXColumn;
  protected int traceGridYColumn;

  protected int traceValueColumn;

  /**
   * Counts node lines, which equals the number of trace rows written across all files.
   */
  protected int recordCount = 0;

  /**
   * Created in createTables with traceTable as its column layout, and set to null by execute once
   * appending is done.
   */
  protected TraceTable_Huge traceTableHuge;

  /**
   * Values from the most recent point line; execute seeds them with -999999 so node lines that
   * come before any point line still get values.
   */
  protected int lastPointId;
  protected double lastX;
  protected double lastY;

  /**
   * Each counter is incremented before use, so the first file, point and trace each get 1000.
   */
  protected int fileCounter = 999;
  protected int traceCounter = 999;
  protected int pointCounter = 999;

  /**
   * Needs outputPath set, because the trace table folder is created under it. On any exception it
   * records the error and returns false.
   */
  protected boolean createTables()
  {
    try
    {
      String[] tags = strings;

      fileTable.setName(tags[5]);

      fileIndexColumn = fileTable.column_append(tags[47], DataType.Int);
      fileNameColumn = fileTable.column_append(tags[2], DataType.Text);
      fileParentColumn = fileTable.column_append(tags[36], DataType.Text);

      traceTable.setName(tags[15]);

      traceZeroColumn = traceTable.column_append(tags[83], DataType.Int);
      traceSeqColumn = traceTable.column_append(tags[41], DataType.Int);
      traceFileIndexColumn = traceTable.column_append(tags[59], DataType.Int);

      tracePointIdColumn = traceTable.column_append(tags[22], DataType.Int);
      traceRegionColumn = traceTable.column_append(tags[23], DataType.Int);
      traceGridXColumn = traceTable.column_append(tags[10], DataType.Int);
      traceGridYColumn = traceTable.column_append(tags[64], DataType.Int);

      traceValueColumn = traceTable.column_append(tags[18], DataType.Float);

      traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, tags[77]);
      // The on-disk trace table lives in its own subfolder and copies traceTable's columns; the
      // trailing 8 is passed as given.
      traceTableHuge = new TraceTable_Huge(traceTablePath, tags[24], traceTable, 8);

      nodeTable.setName(tags[68]);

      nodeIdColumn = nodeTable.column_append(tags[63], DataType.Int);
      nodeCodeColumn = nodeTable.column_append(tags[42], DataType.Int);
      nodeTypeColumn = nodeTable.column_append(tags[93], DataType.Int);
      nodeFlagColumn = nodeTable.column_append(tags[12], DataType.Int);

      nodeValue1Column = nodeTable.column_append(tags[17], DataType.Double);
      nodeValue2Column = nodeTable.column_append(tags[49], DataType.Double);
      nodeValue3Column = nodeTable.column_append(tags[95], DataType.Double);

      pointTable.setName(tags[33]);

      pointIdColumn = pointTable.column_append(tags[71], DataType.Int);
      pointRegionColumn = pointTable.column_append(tags[78], DataType.Int);
      pointFileIndexColumn = pointTable.column_append(tags[81], DataType.Int);
      pointTypeColumn = pointTable.column_append(tags[76], DataType.Int);
      // The point X and Y columns reuse the names of the first two node value columns, and
      // pointValue1 reuses the third node value name.
      pointXColumn = pointTable.column_append(tags[17], DataType.Double);
      pointYColumn = pointTable.column_append(tags[49], DataType.Double);

      pointValue1Column = pointTable.column_append(tags[95], DataType.Double);
      pointValue2Column = pointTable.column_append(tags[29], DataType.Double);
      pointValue3Column = pointTable.column_append(tags[14], DataType.Double);

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  /**
   * Fails when the mode parameter is absent. A value equal to the accepted mode, ignoring case, is
   * kept; any other value becomes the default mode, so mode ends up with one of two values.
   */
  protected boolean readMode()
  {
    try
    {
      String[] tags = strings;

      if (!parameters.string_exists(tags[94]))
      {
        errorMessage = tags[35];
        hasError = true;

        return false;
      }

      mode = parameters.string_get(tags[94]);

      if (!mode.equalsIgnoreCase(tags[50]))
      {
        mode = tags[31];
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  /**
   * Like readMode, any value other than the accepted grid size name becomes the default name,
   * which Pecos then turns into a size.
   */
  protected boolean readGridSize()
  {
    try
    {
      String[] tags = strings;

      if (!parameters.string_exists(tags[3]))
      {
        errorMessage = tags[53];
        hasError = true;

        return false;
      }

      gridSizeName = parameters.string_get(tags[37]);

      if (!gridSizeName.equalsIgnoreCase(tags[27]))
      {
        gridSizeName = tags[43];
      }

      double gridSize = Pecos.gridSize(gridSizeName);

      // The same size is used for both axes, so the grid cells are square.
      gridConverter.setBinSize(gridSize, gridSize);

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  /**
   * Fails when the list parameter is missing or holds no entries. Paths are not checked here;
   * loadFile quietly skips any that do not exist.
   */
  protected boolean readInputFiles()
  {
    try
    {
      String[] tags = strings;

      if (!parameters.stringList_exists(tags[62]))
      {
        errorMessage = tags[13];
        hasError = true;

        return false;
      }

      inputFiles = parameters.stringList_get(tags[62]);

      if (inputFiles.size() < 1)
      {
        errorMessage = tags[72];
        hasError = true;

        return false;
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  /**
   * Uses runName, so readRunName must run first. Fails if basePath does not exist, or if the
   * output folder or the run folder already exists, so an earlier run is never written over.
   */
  protected boolean readOutputPaths()
  {
    try
    {
      String[] tags = strings;

      if (!parameters.string_exists(tags[25]))
      {
        errorMessage = tags[21];
        hasError = true;

        return false;
      }

      basePath = parameters.string_get(tags[6]);

      if (!Tools_FileSystem.exists_path(basePath))
      {
        errorMessage = tags[46];
        hasError = true;

        return false;
      }

      String basePath2 = basePath + "";
      String runPath = basePath2 + runName;

      String baseOutputPath = basePath + "";
      String runOutputPath = baseOutputPath + runName;

      // The output folder is the run path plus a suffix from the string table.
      outputPath = runOutputPath + tags[82];

      if (Tools_FileSystem.exists_path(outputPath))
      {
        errorMessage = tags[7];
        hasError = true;

        return false;
      }

      if (Tools_FileSystem.exists_path(runPath))
      {
        errorMessage = tags[86];
        hasError = true;

        return false;
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  protected boolean readRunName()
  {
    try
    {
      String[] tags = strings;

      if (!parameters.string_exists(tags[44]))
      {
        errorMessage = tags[8];
        hasError = true;

        return false;
      }

      runName = parameters.string_get(tags[30]);

      // Names of zero or one character are rejected.
      if (runName.length() <= 1)
      {
        errorMessage = tags[79];
        hasError = true;

        return false;
      }

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  @Override
  public boolean execute(IProgressMonitor progressMonitor)
  {
    // The tracker state is taken once here and checked before each file.
    String[] guard = ExecutionTracker.state();

    try
    {
      String driver = strings[40];

      SharedApplicationData data = SharedApplicationData.singleton();

      // The driver is stored in shared data before anything else runs, and it is recorded again in
      // the saved parameters.
      data.setDatabaseDriver(driver);

      // The order matters: readOutputPaths builds its paths from runName, so readRunName has to
      // come before it.
      if (!readGridSize()) return false;

      if (!readMode()) return false;

      if (!readInputFiles()) return false;
      if (!readRunName()) return false;
      if (!readOutputPaths()) return false;

      String scratchName = runName + strings[88];

      // confirmSubDirectoryExists creates the scratch folder when needed. createTables then puts
      // the trace folder under this new outputPath.
      outputPath = Tools_FileSystem.confirmSubDirectoryExists(basePath, scratchName);

      if (!createTables()) return false;

      // Sentinels for a node line that has no earlier point: with lastX at -999999, the midpoint
      // lands far outside the real data.
      lastPointId = -999999;
      lastX = -999999;
      lastY = -999999;

      // fileIndex only advances for files handed to loadFile while the action is not cancelled.
      int fileIndex = 1000;
      boolean interrupted = false;

      for (String filePath : inputFiles)
      {
        // an active execution guard stops the import before any file is read
        if (guard != null)
        {
          interrupted = true;
          break;
        }

        // After a cancel the remaining files are skipped, but the loop still runs to its end.
        if (!cancelled)
        {
          loadFile(fileIndex, filePath, progressMonitor);

          fileIndex++;
        }
      }

      if (!interrupted)
      {
        // The huge table is only closed for appending when the guard did not stop the loop. The
        // field is cleared in both cases.
        traceTableHuge.finishedAppending(null);
      }

      traceTableHuge = null;

      String[] tags = strings;

      progressMonitor.setMessage_Level1(tags[16]);

      // The wrapper is opened over the finished trace folder; the instance is not kept.
      new TraceTable_Huge_Wrapper(traceTablePath);

      progressMonitor.setMessage_Level1(tags[0]);

      String databasePath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, tags[65]);
      String resultsPath = Tools_FileSystem.confirmSubDirectoryExists(databasePath, tags[58]);

      // The file table is saved as files in the output folder as well as being put into the
      // database below.
      fileTable.saveToPath(outputPath);

      databasePath = resultsPath + "";      
      databasePath += tags[9];
      
      DatabaseConnection database = JdbcHelper.openDefaultDatabase(false, databasePath);
    
      // The time measured covers creating and filling the three tables, and it is printed in
      // milliseconds.
      long referenceTime = System.currentTimeMillis();
      
      database.createTable(pointTable);
      database.insertRows(pointTable, 0);

      database.createTable(nodeTable);
      database.insertRows(nodeTable, 0);
      
      database.createTable(fileTable);      
      database.insertRows(fileTable, 0);

      long difference = System.currentTimeMillis() - referenceTime;
      
      System.out.println(tags[20] + Long.toString(difference));
      
      // Each addColumn is followed by a script made by formatting a string-table template with
      // column names. The last six columns are Double, three on the point table's name and three
      // on the node table's name.
      database.addColumn(tags[19], tags[91], DataType.Bool);

      String command = String.format(tags[38], tags[83]);

      database.executeScript(command);
      database.addColumn(tags[32], tags[83], DataType.Bool);

      command = String.format(tags[48], tags[83]);

      database.executeScript(command);
      database.addColumn(tags[33], tags[87], DataType.Double);

      command = String.format(tags[4], tags[34], tags[39]);

      database.executeScript(command);
      database.addColumn(tags[33], tags[54], DataType.Double);

      command = String.format(tags[57], tags[52], tags[1]);

      database.executeScript(command);
      database.addColumn(tags[33], tags[90], DataType.Double);

      command = String.format(tags[57], tags[80], tags[92]);

      database.executeScript(command);
      database.addColumn(tags[68], tags[34], DataType.Double);

      // The node scripts take the node value column names (indexes 95, 17, 49) as their second
      // argument.
      command = String.format(tags[69], tags[34], tags[95]);

      database.executeScript(command);
      database.addColumn(tags[68], tags[52], DataType.Double);

      command = String.format(tags[45], tags[52], tags[17]);

      database.executeScript(command);
      database.addColumn(tags[68], tags[80], DataType.Double);

      command = String.format(tags[45], tags[80], tags[49]);

      database.executeScript(command);
      String gridPath = outputPath + "";      
      gridPath += tags[51];
      
      // The grid bin settings are saved into the output folder next to the parameter file.
      gridConverter.save(gridPath);

      // The summary records the driver, grid size name, mode, three flags, the point and node row
      // counts, the trace count and the current date as text.
      ParameterTree parms = new ParameterTree();

      Date date = new Date();

      String dateName = date.toString();

      parms.string_put(tags[89], driver);
      parms.string_put(tags[37], gridSizeName);
      parms.string_put(tags[73], mode);

      parms.bool_put(tags[67], false);
      parms.bool_put(tags[75], true);
      parms.bool_put(tags[85], true);

      parms.int_put(tags[55], pointTable.row_count());
      parms.int_put(tags[84], nodeTable.row_count());
      parms.int_put(tags[74], recordCount);

      parms.string_put(tags[70], tags[28]);
      parms.string_put(tags[61], dateName);
      String parmsPath = outputPath + "";      
      parmsPath += tags[66];
      
      parms.save(parmsPath);

      database.close();
      database = null;
      System.gc();

      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);

      errorMessage = e.getMessage();
      hasError = true;

      return false;
    }
  }

  /**
   * Reads one file line by line. A path that does not exist returns at once, without a file row or
   * a counter increment.
   */
  protected void loadFile(int fileIndex, String filePath, IProgressMonitor progressMonitor) throws Exception
  {
    String[] guard = ExecutionTracker.state();
    
    try
    {
      if (!Tools_FileSystem.exists_file(filePath)) return;

      String unixPath = Tools_FileSystem.convertToUnixFileName(filePath);

      File file = new File(unixPath);

      // fileCounter, not the fileIndex argument, is stored in the file row and in every point and
      // trace row from this file.
      fileCounter++;

      int row = fileTable.row_increment();

      fileTable.putInt(row, fileIndexColumn, fileCounter);
      fileTable.putString(row, fileNameColumn, file.getName());
      fileTable.putString(row, fileParentColumn, file.getParent());

      String[] tags = strings;

      String pointTag = tags[60];
      String nodeTag = tags[56];

      BufferedReader reader = new BufferedReader(new FileReader(filePath));

      String line = reader.readLine();

      while (line != null)
      {
        // Cancel and guard are checked on each line. A stop keeps the rows read so far, and the
        // buffered traces are still flushed below.
        boolean gotStop = cancelled;

        if (guard != null || gotStop) break;

        ArrayList<String> fields = Tools_Strings.tokenizer(line);
        int fieldCount = fields.size();

        // Point line: the tag, then region, x, y and three values, so at least 7 fields. The new
        // point id becomes lastPointId for the node lines that follow.
        if ((fieldCount >= 7) && (fields.get(0).equalsIgnoreCase(pointTag)))
        {
          pointCounter += 1;
          lastPointId = pointCounter;

          int regionId = Integer.parseInt(fields.get(1));

          lastX = Double.parseDouble(fields.get(2));
          lastY = Double.parseDouble(fields.get(3));

          double value1 = Double.parseDouble(fields.get(4));
          double value2 = Double.parseDouble(fields.get(5));
          double value3 = Double.parseDouble(fields.get(6));

          row = pointTable.row_increment();

          pointTable.putInt(row, pointIdColumn, pointCounter);
          pointTable.putInt(row, pointRegionColumn, regionId);
          pointTable.putInt(row, pointFileIndexColumn, fileCounter);
          pointTable.putInt(row, pointTypeColumn, 1);

          pointTable.putDouble(row, pointXColumn, lastX);
          pointTable.putDouble(row, pointYColumn, lastY);

          pointTable.putDouble(row, pointValue1Column, value1);
          pointTable.putDouble(row, pointValue2Column, value2);
          pointTable.putDouble(row, pointValue3Column, value3);

          // The progress message shows the trace count, point row count and node row count.
          String message = String.format(tags[11], new Object[] { Integer.valueOf(recordCount), Integer.valueOf(pointTable.row_count()), Integer.valueOf(nodeTable.row_count()) });

          progressMonitor.setMessage_Level1(message);
        }

        // Node line: the tag, node id, three values and a trace value, so at least 6 fields. Every
        // such line adds a trace row, even when the node id is already known.
        if ((fieldCount >= 6) && (fields.get(0).equalsIgnoreCase(nodeTag)))
        {
          int nodeId = Integer.parseInt(fields.get(1));

          double nodeValue1 = Double.parseDouble(fields.get(2));
          double nodeValue2 = Double.parseDouble(fields.get(3));
          double nodeValue3 = Double.parseDouble(fields.get(4));

          double traceValue = Double.parseDouble(fields.get(5));

          // Only the first line for a node id makes a row, and the id is written to both the id
          // and code columns.
          if (!nodeIndexMap.containsKey(nodeId))
          {
            row = nodeTable.row_increment();

            nodeTable.putInt(row, nodeIdColumn, nodeId);
            nodeTable.putInt(row, nodeCodeColumn, nodeId);
            nodeTable.putInt(row, nodeTypeColumn, 1);
            nodeTable.putInt(row, nodeFlagColumn, 1);

            nodeTable.putDouble(row, nodeValue1Column, nodeValue1);
            nodeTable.putDouble(row, nodeValue2Column, nodeValue2);
            nodeTable.putDouble(row, nodeValue3Column, nodeValue3);

            nodeIndexMap.put(nodeId, row);
          }

          // trace cell is the midpoint between the last point and this node
          double x3 = 0.5D * (nodeValue1 + lastX);
          double y3 = 0.5D * (nodeValue2 + lastY);

          // Example: last point at (50, 80) and node values (100, 200) give a midpoint of (75,
          // 140). setWorldLocation must run before inline and crossline are read, since they hold
          // its result.
          gridConverter.setWorldLocation(x3, y3);

          int gridX = gridConverter.inline;
          int gridY = gridConverter.crossline;

          traceCounter += 1;

          row = traceTable.row_increment();

          traceTable.putInt(row, traceZeroColumn, 0);
          traceTable.putInt(row, traceSeqColumn, traceCounter);
          traceTable.putInt(row, traceFileIndexColumn, fileCounter);

          traceTable.putInt(row, tracePointIdColumn, lastPointId);
          // The region column of a trace holds the node id, not the point's region.
          traceTable.putInt(row, traceRegionColumn, nodeId);

          traceTable.putInt(row, traceGridXColumn, gridX);
          traceTable.putInt(row, traceGridYColumn, gridY);

          // The trace value is narrowed to float to match the column type.
          traceTable.putFloat(row, traceValueColumn, (float)traceValue);

          // The buffer is flushed when it passes 5000 rows, that is at 5001, then cleared so
          // memory stays bounded.
          if (traceTable.row_count() > 5000)
          {
            traceTableHuge.appendTable(traceTable);

            traceTable.row_clear(false);
          }

          recordCount += 1;
        }

        line = reader.readLine();
      }

      int rowCount = traceTable.row_count();
        
      // Leftover rows are flushed at the end of the file, so the next file starts with an empty
      // buffer.
      if (rowCount > 0)
      {
        traceTableHuge.appendTable(traceTable);
        traceTable.row_clear(false);
      }

      reader.close();
    }
    catch (Exception e)
    {
      // Rethrown so that execute's handler records the error.
      throw e;
    }
  }

  /**
   * A table of 96 strings, filled once when the class loads; every name and message in the class
   * indexes into it.
   */
  private static final String[] strings;

  static 
  {
    String[] decoded = new String[96];
    int count = 0;

    // two encoded blocks of length-prefixed chunks, each chunk XORed with the block key and a 7-entry table
    String data = "";
    int limit = data.length();
    int size = '\013';
    // pos starts at -1 because each pass increments it before cutting a chunk.
    int pos = -1;
    int key = 69;
    boolean lastBlock = false;

    while (true)
    {
      pos++;

      // The loop stops when a chunk would run past the end of the current block.
      if (pos + size > limit) break;
      char[] chars = data.substring(pos, pos + size).toCharArray();

      for (int stringIndex = 0; stringIndex < chars.length; stringIndex++)
      {
        int mask;

        // The mask cycles through seven entries by position within the chunk; the effective XOR
        // value is key ^ mask.
        switch (stringIndex % 7)
        {
        case 0: 
          mask = 11;
          break;
        case 1: 
          mask = 114;
          break;
        case 2: 
          mask = 21;
          break;
        case 3: 
          mask = 95;
          break;
        case 4: 
          mask = 14;
          break;
        case 5: 
          mask = 30;
          break;
        default:
          mask = 14;
          break;
        }

        chars[stringIndex] = (char)(chars[stringIndex] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();
      pos += size;

      if (pos < limit)
      {
        // The character just after a chunk gives the length of the next chunk.
        size = data.charAt(pos);
        continue;
      }

      if (lastBlock)
      {
        break;
      }

      // When the first block is used up, decoding switches to the second block with its own key
      // and first-chunk length; after that block the loop ends.
      lastBlock = true;
      data = "";
      limit = "".length();
      size = '\t';
      pos = -1;
      key = 42;
    }

    strings = decoded;
  }
}
