/*
 * Sorts the session's traces outside memory by one or two integer header keys and writes a sorted
 * data file plus an index of key groups. createRuns reads rows in batches of 1000 into a fixed
 * pool of TraceBuffer objects; each time the pool fills, SortedRun sorts it and writes a run file.
 * The runs are then combined by a k-way merge on the first two ints of every record: in one pass
 * for up to 12 runs, or in two passes for 13 to 300 runs. buildIndex scans the merged file for
 * contiguous key pairs. execute fixes the order of these steps and sets the sizes and buffers that
 * every later step reads.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.Sort.KeyGroup;
import com.BrasaLin.Data.Sort.TraceBuffer;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class ExternalTraceSort extends ActionBase {
  /**
   * Mode 1 sorts on primaryKey alone and mode 2 also on secondaryKey; the constructor picks the
   * mode by whether secondaryKey is null.
   */
  public int mode = 2;
  public String primaryKey = null;
  public String secondaryKey = null;
  protected String workDir = "";
  protected String outputPath = "";
  protected String indexPath = "";
  protected String runDirectory = "";
  /**
   * Largest samples-per-trace over all session data entries, so one fixed record size of 40 + 2 *
   * samplesPerTrace bytes holds any trace.
   */
  protected int samplesPerTrace;
  protected int recordSize;
  /**
   * Byte size of inputBuffer, rounded down to whole records; buildIndex also uses it to bound how
   * many rows it reads per block.
   */
  protected int bufferSize;
  /**
   * Pool reused for every run; its length is the number of traces in each full run.
   */
  protected ArrayList<TraceBuffer> traceBuffers;
  /**
   * Shared scratch space: SortedRun serializes a run into it, and buildIndex later reads blocks of
   * the merged file into it.
   */
  protected ByteBuffer inputBuffer;
  protected long totalRows;
  /**
   * Progress denominator for merging: totalRows for a single pass, twice that when every record is
   * written in two passes.
   */
  protected long totalWork;
  /**
   * Not reset between mergeChunks calls, so progress keeps rising across both passes of a batched
   * merge.
   */
  protected long recordsWritten;
  protected int outputBufferSize;
  protected int outputBufferRecords;
  protected OutputBuffer outputBuffer;
  protected int runBufferSize;
  protected int runBufferRecords;
  /**
   * Reusable readers indexed by slot; getOrCreateChunk grows this list on demand.
   */
  protected ArrayList<RunChunk> chunks;
  protected ArrayList<SortedRun> runs;
  private static final String[] TEXT;

  // The texts are stored as length-prefixed segments in two packed strings.
  static {
    String[] decoded = new String[24];
    int count = 0;
    String[] packedTexts = { "", "" };
    int[] firstLengths = { 5, 4 };
    int[] keys = { 111, 99 };
    int[] table = { 25, 17, 63, 111, 92, 56, 72 };
    for (int part = 0; part < packedTexts.length; part++) {
      String packed = packedTexts[part];
      int segmentLength = firstLengths[part];
      int position = -1;
      // The first segment of each part starts at position 0, because position starts at -1 and is
      // incremented at the top of the loop.
      while (true) {
        position++;
        if (position + segmentLength > packed.length()) break;
        decoded[count++] = decode(packed.substring(position, position + segmentLength), keys[part], table);
        position += segmentLength;
        if (position >= packed.length()) {
          break;
        }
        // The char after each segment holds the length of the next one; the increment at the top
        // of the loop steps over that length char.
        segmentLength = packed.charAt(position);
      }
    }
    TEXT = decoded;
  }

  private static String decode(String text, int key, int[] table) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // Each char is XORed with key combined with a table entry that cycles every 7 positions, so
      // applying the same call twice restores the input.
      chars[i] = (char) (chars[i] ^ (key ^ table[i % 7]));
    }
    return new String(chars).intern();
  }

  public ExternalTraceSort(String primaryKey, String secondaryKey) {
    this.samplesPerTrace = 0;
    this.recordSize = 0;
    this.traceBuffers = new ArrayList<>();
    this.recordsWritten = 0;
    this.outputBuffer = new OutputBuffer();
    this.chunks = new ArrayList<>();
    this.runs = new ArrayList<>();
    try {
      this.primaryKey = primaryKey;
      if (secondaryKey == null) {
        // With no secondary key, createRuns stores 0 as every record's second key, so records
        // compare on the primary key alone.
        this.mode = 1;
        this.secondaryKey = null;
      } else {
        this.mode = 2;
        this.secondaryKey = secondaryKey;
      }
      this.persistent = true;
      this.actionName = TEXT[21];
      this.optional = false;
      this.actionFlags = 1024;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Keeps the maximum over all entries; it stays 0 when the session has no entries, which execute
   * reports as an error.
   */
  public void findSamplesPerTrace(IProgressMonitor progressMonitor) throws Exception {
    try {
      RefractionSession session = RefractionSession.getInstance();
      ArrayList<RefractionSession.DataEntry> sessions = session.dataEntries();
      this.samplesPerTrace = 0;
      for (RefractionSession.DataEntry settings : sessions) {
        int samplesPerTrace = settings.dataset.samplesPerTrace();
        this.samplesPerTrace = Math.max(samplesPerTrace, this.samplesPerTrace);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Trace headers are read in batches of 1000 rows, and the key positions in the header dictionary
   * are looked up again for every batch.
   */
  public void createRuns(IProgressMonitor progressMonitor) throws Exception {
    try {
      RefractionSession session = RefractionSession.getInstance();
      ITraceTable traceTable = session.getTraceSource().traceTable();
      this.totalRows = traceTable.rowCount();
      Ensemble ensemble = new Ensemble();
      progressMonitor.setMessage_Level1(TEXT[9]);
      int batchSize = 1000;
      long startRow = 0;
      int runCount = 1;
      int index = 0;
      long totalSorted = 0;
      while (!this.cancelled && startRow < traceTable.rowCount()) {
        progressMonitor.setPercentDone(100.0 * startRow / (double) traceTable.rowCount());
        ensemble.clearTraces(false);
        System.gc();
        System.gc();
        session.readEnsemble(ensemble, startRow, batchSize, true);
        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        int fileNum = dictionary.getEntryIndex(TEXT[4], this.primaryKey);
        int receiver;
        if (this.mode == 2) {
          receiver = ensemble.dictionary().getEntryIndex(TEXT[3], this.secondaryKey);
        } else {
          // A negative receiver index means the header is never read for the second key and
          // receiverNumber keeps its default of 0.
          receiver = -9999;
        }
        for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
          EnsembleTrace trace = ensemble.trace(traceIndex);
          // The absolute source row is stored with each trace, so a sorted record still identifies
          // the row it came from.
          long rowIndex = (long) traceIndex + startRow;
          int fileNumber = trace.header().getInt(fileNum);
          int receiverNumber = 0;
          if (receiver >= 0) {
            receiverNumber = trace.header().getInt(receiver);
          }
          // index is the next free pool slot; it carries over between batches, so one run can span
          // several 1000-row reads.
          TraceBuffer traceBuffer = this.traceBuffers.get(index);
          traceBuffer.set(fileNumber, receiverNumber, rowIndex, trace.data());
          index++;
          // For example, with a pool of 5000 and 12000 rows, full runs of 5000 and 5000 are
          // written here, and the last 2000 are written after the loop.
          if (index >= this.traceBuffers.size()) {
            totalSorted = totalSorted + (long) index;
            SortedRun run = new SortedRun(TEXT[5], runCount, index);
            this.runs.add(run);
            index = 0;
            runCount++;
          }
        }
        startRow = startRow + (long) batchSize;
      }
      // Writes the partly filled pool as a last, shorter run; only its first index buffers hold
      // traces from this pass.
      if (index > 0) {
        totalSorted = totalSorted + (long) index;
        SortedRun run = new SortedRun(TEXT[6], runCount, index);
        this.runs.add(run);
        index = 0;
        runCount++;
      }
      System.out.println(TEXT[13] + totalSorted);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  // Merges the sorted run files into outputBuffer.path, ordering records by their first two ints.
  public void mergeChunks(ArrayList<RunChunk> chunkList, IProgressMonitor progressMonitor) throws Exception {
    try {
      int totalRecordsExpected = 0;
      int totalRecordsWritten = 0;
      for (RunChunk chunk : chunkList) {
        chunk.in = new RandomAccessFile(chunk.path, TEXT[8]);
        // The record count comes from the file length; the file is closed again at once, and
        // loadNextBlock reopens it for each block it reads.
        chunk.totalRecords = (int) (chunk.in.length() / this.recordSize);
        chunk.in.close();
        chunk.recordsLoaded = 0;
        chunk.loadNextBlock();
        totalRecordsExpected = totalRecordsExpected + chunk.totalRecords;
      }
      this.outputBuffer.recordsInBuffer = 0;
      this.outputBuffer.out = new RandomAccessFile(this.outputBuffer.path, TEXT[1]);
      // Run files with no records are dropped before merging, so every chunk left has at least one
      // buffered record.
      for (int i = chunkList.size() - 1; i >= 0; i--) {
        RunChunk chunk = chunkList.get(i);
        if (chunk.recordsInBuffer < 1) {
          chunkList.remove(i);
        }
      }
      while (chunkList.size() > 0) {
        int winnerIndex = -9999;
        int winnerPrime = Integer.MAX_VALUE;
        int winnerSecond = Integer.MAX_VALUE;
        // The smallest key pair wins. The scan runs from the last chunk down and replaces the
        // winner only on a strictly smaller pair, so on ties the highest-index chunk wins.
        for (int i = chunkList.size() - 1; i >= 0; i--) {
          RunChunk chunk = chunkList.get(i);
          if (chunk.recordsInBuffer > 0 && chunk.readPosition < chunk.recordsInBuffer) {
            int bufferPosition = chunk.readPosition * this.recordSize;
            int key1 = chunk.buffer.getInt(bufferPosition + 0);
            int key2 = chunk.buffer.getInt(bufferPosition + 4);
            if (key1 < winnerPrime) {
              winnerPrime = key1;
              winnerSecond = key2;
              winnerIndex = i;
            } else if (key1 == winnerPrime && key2 < winnerSecond) {
              winnerSecond = key2;
              winnerIndex = i;
            }
          }
        }
        // Every chunk left in the list has an unread buffered record, so normally some chunk wins;
        // the exception guards against a chunk that has none.
        if (winnerIndex < 0) {
          throw new Exception(TEXT[10]);
        }
        RunChunk winningChunk = chunkList.get(winnerIndex);
        int winnerSourcePosition = winningChunk.readPosition * this.recordSize;
        int winnerDestPosition = this.outputBuffer.recordsInBuffer * this.recordSize;
        byte[] winnerByteArray = winningChunk.buffer.array();
        byte[] outputArray = this.outputBuffer.buffer.array();
        for (int i = 0; i < this.recordSize; i++) {
          outputArray[winnerDestPosition + i] = winnerByteArray[winnerSourcePosition + i];
        }
        this.outputBuffer.recordsInBuffer++;
        // A full output buffer is written whole. A cancel caught here returns before that write,
        // leaving the output file partly written.
        if (this.outputBuffer.recordsInBuffer >= this.outputBufferRecords) {
          if (this.cancelled) {
            return;
          }
          totalRecordsWritten = totalRecordsWritten + this.outputBuffer.recordsInBuffer;
          this.outputBuffer.out.write(this.outputBuffer.buffer.array(), 0, this.outputBufferSize);
          this.recordsWritten = this.recordsWritten + this.outputBuffer.recordsInBuffer;
          double percentDone = 100.0 * this.recordsWritten;
          percentDone = percentDone / this.totalWork;
          progressMonitor.setPercentDone(percentDone);
          this.outputBuffer.recordsInBuffer = 0;
        }
        winningChunk.readPosition++;
        // A chunk whose block is used up is refilled from its file; once its file is exhausted it
        // leaves the list, and the merge ends when no chunk remains.
        for (int i = chunkList.size() - 1; i >= 0; i--) {
          RunChunk chunk = chunkList.get(i);
          if (chunk.readPosition >= chunk.recordsInBuffer) {
            chunk.loadNextBlock();
          }
          if (chunk.recordsInBuffer < 1) {
            chunkList.remove(i);
          }
        }
      }
      // Writes only the records actually in the final partial buffer, not the whole buffer size.
      if (this.outputBuffer.recordsInBuffer > 0) {
        totalRecordsWritten = totalRecordsWritten + this.outputBuffer.recordsInBuffer;
        this.outputBuffer.out.write(this.outputBuffer.buffer.array(), 0, this.outputBuffer.recordsInBuffer * this.recordSize);
        this.recordsWritten = this.recordsWritten + this.outputBuffer.recordsInBuffer;
        double percentDone = 100.0 * this.recordsWritten;
        percentDone = percentDone / this.totalWork;
        progressMonitor.setPercentDone(percentDone);
        this.outputBuffer.recordsInBuffer = 0;
      }
      this.outputBuffer.out.close();
      // Compares the records written with the total run sizes counted at the start; a block that
      // failed to load is dropped silently, and this check then fails.
      if (totalRecordsWritten != totalRecordsExpected) {
        throw new Exception(TEXT[19]);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Creates chunks up to the requested slot, each with a runBufferSize read buffer, and reuses
   * existing slots, so a run file is bound to a slot only by its path.
   */
  protected RunChunk getOrCreateChunk(int index) throws Exception {
    try {
      while (index >= this.chunks.size()) {
        RunChunk chunk = new RunChunk();
        chunk.buffer = ByteBuffer.allocate(this.runBufferSize);
        this.chunks.add(chunk);
      }
      return this.chunks.get(index);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * One chunk per run, merged straight into the final output file.
   */
  public void mergeAllRuns(IProgressMonitor progressMonitor) throws Exception {
    try {
      this.totalWork = this.totalRows;
      ArrayList<RunChunk> chunkList = new ArrayList<>();
      for (int i = 0; i < this.runs.size(); i++) {
        RunChunk chunk = getOrCreateChunk(i);
        chunk.path = this.runs.get(i).path;
        chunkList.add(chunk);
      }
      this.outputBuffer.path = this.outputPath;
      mergeChunks(chunkList, progressMonitor);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  // Merges the runs in groups of about sqrt(runCount), then merges the group results.
  public void mergeRunsInBatches(IProgressMonitor progressMonitor) throws Exception {
    try {
      this.totalWork = 2 * this.totalRows;
      // With 300 runs batchSize is 17, giving 17 full batches and one of 11, so the final pass
      // merges 18 files.
      int batchSize = (int) Math.sqrt(this.runs.size());
      ArrayList<RunChunk> chunkBatch = new ArrayList<>();
      ArrayList<String> batchPaths = new ArrayList<>();
      for (int start = 0; start < this.runs.size(); ) {
        chunkBatch.clear();
        for (int i = 0; i < batchSize; i++) {
          int chunkNum = start + i;
          if (chunkNum >= this.runs.size()) {
            continue;
          }
          // Slots 0..batchSize-1 are reused for every batch; mergeChunks reopens each file by
          // path, so reuse is fine once the previous merge has finished.
          RunChunk chunk = getOrCreateChunk(i);
          chunk.path = this.runs.get(chunkNum).path;
          chunkBatch.add(chunk);
        }
        this.outputBuffer.path = this.runDirectory + "" + TEXT[12] + Integer.toString(start);
        batchPaths.add(this.outputBuffer.path);
        // start advances by the chunks actually added, so the last batch can be shorter than
        // batchSize.
        start += chunkBatch.size();
        mergeChunks(chunkBatch, progressMonitor);
      }
      // mergeChunks removes each chunk from its list as the chunk runs out, so after a completed
      // batch chunkBatch is empty and is refilled here with the intermediate files.
      for (int i = 0; i < batchPaths.size(); i++) {
        RunChunk chunk = getOrCreateChunk(i);
        chunk.path = batchPaths.get(i);
        chunkBatch.add(chunk);
      }
      this.outputBuffer.path = this.outputPath;
      mergeChunks(chunkBatch, progressMonitor);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  public void buildIndex(IProgressMonitor progressMonitor) throws Exception {
    try {
      RefractionSession.getInstance();
      RandomAccessFile dat = new RandomAccessFile(this.outputPath, TEXT[1]);
      long fileSize = dat.length();
      // A row count that differs from totalRows is only printed; indexing continues.
      long rowCount = fileSize / this.recordSize;
      if (this.totalRows != rowCount) {
        System.out.println(TEXT[2]);
      }
      int halfBufferSize = this.bufferSize / this.recordSize;
      int bufferSize = halfBufferSize * this.recordSize;
      boolean firstKey = true;
      KeyGroup currentGroup = null;
      int rowsRead = 0;
      HashMap_Integers<KeyGroup> groupMap = new HashMap_Integers<>();
      // Reads the sorted file in blocks of at most bufferSize / recordSize records into
      // inputBuffer and groups consecutive equal key pairs.
      while (!this.cancelled && rowsRead < rowCount) {
        long rowsLeftOverLong = rowCount - rowsRead;
        rowsLeftOverLong = Math.min(rowsLeftOverLong, halfBufferSize);
        if (rowsLeftOverLong >= Integer.MAX_VALUE) {
          throw new Exception(TEXT[17]);
        }
        int rowsLeftOver = (int)rowsLeftOverLong;
        dat.read(this.inputBuffer.array(), 0, rowsLeftOver * this.recordSize);
        for (int i = 0; i < rowsLeftOver; i++) {
          int offset = i * this.recordSize;
          int key1 = this.inputBuffer.getInt(offset + 0);
          int key2 = this.inputBuffer.getInt(offset + 4);
          if (firstKey) {
            firstKey = false;
            currentGroup = new KeyGroup(key1,key2);
            currentGroup.count = 1;
            // firstRow is the absolute row in the merged file; for keys (1,1),(1,1),(2,5) the
            // groups are (1,1) with firstRow 0 and count 2, and (2,5) with firstRow 2 and count 1.
            currentGroup.firstRow = i + rowsRead;
            groupMap.put(currentGroup, key1, key2);
          } else {
            // Only a change from the previous record's pair starts a new group, so a group lasts
            // exactly as long as its pair is contiguous.
            if (key1 == currentGroup.key1 && key2 == currentGroup.key2) {
              currentGroup.count++;
            } else {
              // Sorted data must hold each key pair in one contiguous block.
              if (groupMap.containsKey(key1,key2)) {
                throw new Exception(TEXT[7]);
              }
              currentGroup = new KeyGroup(key1,key2);
              currentGroup.count = 1;
              currentGroup.firstRow = i + rowsRead;
              groupMap.put(currentGroup, key1, key2);
            }
          }
        }
        rowsRead = rowsRead + rowsLeftOver;
        double percentDone = 100.0 * rowsRead;
        percentDone = percentDone / rowCount;
        progressMonitor.setPercentDone(percentDone);
      }
      dat.close();
      ArrayList<KeyGroup> groupValues = groupMap.getValues();
      RandomAccessFile out = new RandomAccessFile(this.indexPath, TEXT[1]);
      // The index file starts with this format value, then samplesPerTrace, recordSize and the
      // group count, followed by one entry per group.
      int mode = 1000;
      out.writeInt(mode);
      if (mode == 1000) {
        out.writeInt(this.samplesPerTrace);
        out.writeInt(this.recordSize);
        int numGroups = groupValues.size();
        out.writeInt(numGroups);
        for (KeyGroup group : groupValues) {
          group.write(out);
        }
      }
      out.close();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public boolean execute(IProgressMonitor p) {
    try {
      RefractionSession s = RefractionSession.getInstance();
      String str = "";
      // The work directory name includes the sort keys, so each key combination keeps its own
      // output and index.
      if (this.mode == 1) {
        str = TEXT[0] + this.primaryKey;
      } else {
        str = TEXT[16] + this.primaryKey + "" + this.secondaryKey;
      }
      workDir = Tools_FileSystem.confirmSubDirectoryExists(s.projectPath(), str);
      runDirectory = Tools_FileSystem.confirmSubDirectoryExists(workDir, TEXT[22]);
      outputPath = workDir + "" + TEXT[11];
      indexPath = workDir + "" + TEXT[20];
      findSamplesPerTrace(p);
      if (samplesPerTrace < 1) {
        errorMessage = TEXT[18];
        hasError = true;
        return false;
      }
      p.setMessage_Level1(TEXT[14]);
      // For 1000 samples a record is 2040 bytes; the 60,000,000-byte budget then holds 29411
      // traces, and bufferSize is trimmed to 59,998,440 bytes.
      recordSize = 40 + 2 * samplesPerTrace;
      bufferSize = 60000000;
      int traceBufferSize = bufferSize / recordSize;
      bufferSize = traceBufferSize * recordSize;
      inputBuffer = ByteBuffer.allocate(bufferSize);
      // Each TraceBuffer is created once here and reused for every run.
      for (int i = 0; i < traceBufferSize; i++) {
        TraceBuffer buffer = new TraceBuffer(samplesPerTrace);
        traceBuffers.add(buffer);
      }
      if (!cancelled) { createRuns(p); }
      // With 2040-byte records, a run block holds 4901 records (9,998,040 bytes) and the output
      // buffer holds 19607 records (39,998,280 bytes).
      runBufferSize = 10000000;
      runBufferRecords = runBufferSize / recordSize;
      runBufferSize = runBufferRecords * recordSize;
      outputBufferSize = 40000000;
      outputBufferRecords = outputBufferSize / recordSize;
      outputBufferSize = outputBufferRecords * recordSize;
      outputBuffer.buffer = ByteBuffer.allocate(outputBufferSize);
      p.setMessage_Level1(TEXT[23]);
      // Up to 12 runs are merged in one pass, 13 to 300 in two passes; more than 300 makes the
      // action delete its runs and fail.
      if (runs.size() > 1) {
        if (runs.size() <= 12) {
          if (!cancelled) {
            mergeAllRuns(p);
          }
        } else if (runs.size() <= 300) {
          if (!cancelled) {
            mergeRunsInBatches(p);
          }
        } else {
          Tools_FileSystem.deletePathIfExists(runDirectory);
          hasError = true;
          return false;
        }
      } else {
        // With a single run, that run is already sorted and is copied as the output.
        String onlyRun = runs.get(0).path;
        Tools_FileSystem.copyFile(onlyRun,outputPath);
      }
      p.setMessage_Level1(TEXT[15]);
      if (!cancelled) { buildIndex(p); }
      // A cancelled sort removes the whole work directory; the temporary run directory is removed
      // in any case when this path returns.
      if (cancelled) {
        Tools_FileSystem.deletePathIfExists(workDir);
      }
      Tools_FileSystem.deletePathIfExists(runDirectory);
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  // Reads one run file block by block for the merge.
  protected class RunChunk {
    public String path;
    public RandomAccessFile in;
    public int totalRecords;
    public int recordsInBuffer;
    public int readPosition;
    public int recordsLoaded;
    public ByteBuffer buffer;
    private static final String accessMode = decode("", 61, new int[] { 62, 102, 125, 76, 51, 123, 84 });

    public void loadNextBlock() {
      try {
        this.readPosition = 0;
        // Loads the next block of up to runBufferRecords records from the file. recordsInBuffer
        // becomes 0 once every record has been loaded, which tells mergeChunks to drop the chunk.
        this.recordsInBuffer = totalRecords - recordsLoaded;
        this.recordsInBuffer = Math.min(recordsInBuffer, runBufferRecords);
        if (recordsInBuffer < 1) {
          return;
        }
        in = new RandomAccessFile(path, accessMode);
        in.seek(recordsLoaded * recordSize);
        in.read(buffer.array(), 0, recordsInBuffer * recordSize);
        in.close();
        recordsLoaded = recordsLoaded + recordsInBuffer;
      } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        // A failed read leaves the block empty, so mergeChunks drops the chunk, and its record
        // count check then fails.
        this.recordsInBuffer = 0;
      }
    }
  }

  /**
   * One output buffer shared by every merge pass; callers set path before each mergeChunks call,
   * and mergeChunks opens and closes the file.
   */
  protected class OutputBuffer {
    public String path;
    public RandomAccessFile out;
    public int recordsInBuffer;
    public ByteBuffer buffer;
    public int capacity;
  }

  // Sorts the first traceCount trace buffers and writes them to a run file.
  protected class SortedRun {
    public String path;
    public int traceCount;
    private static final String accessMode = decode("", 122, new int[] { 11, 122, 82, 83, 90, 72, 97 });

    public SortedRun(String stringFront, int runint, int count) throws Exception {
      try {
        traceCount = count;
        // Sorting a new list of the same references leaves the order of the traceBuffers pool
        // untouched.
        ArrayList<TraceBuffer> traces = new ArrayList<>();
        for (int i = 0; i < traceCount; i++) {
          traces.add(traceBuffers.get(i));
        }
        // mergeChunks relies on each run being ordered by its first two ints, the same order it
        // uses to compare records.
        Collections.sort(traces, new TraceBuffer.ByKeyComparator());
        for (int i = 0; i < traceCount; i++) {
          // The run fits in inputBuffer because the pool holds at most bufferSize / recordSize
          // traces.
          traces.get(i).writeTo(inputBuffer, i * recordSize);
        }
        // The run number makes each path distinct within the run directory.
        path = runDirectory + "" + stringFront + Integer.toString(runint);
        RandomAccessFile dat = new RandomAccessFile(path, accessMode);
        dat.write(inputBuffer.array(), 0, recordSize * traceCount);
        dat.close();
      } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }
  }

}
