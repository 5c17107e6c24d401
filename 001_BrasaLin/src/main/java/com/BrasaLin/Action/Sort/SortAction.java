/*
 * Builds CMP gathers from the session's trace table. It widens the offset range if needed,
 * prepares the gather manager, then reads traces in blocks of 1000 and appends each block until
 * the table is exhausted or the action is cancelled. The session stays in update mode during the
 * loop and leaves it afterwards or on an exception. The table's current section is saved after a
 * run that is not cancelled.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

public class SortAction extends ActionBase
{
  /**
   * Passed to the gather manager's prepare; the offsets are copied onto the manager before reading
   * starts.
   */
  public double gatherMinAperture = 5000.0D;
  public double gatherStep = 200.0D;
  public double minOffset = 0.0D;
  public double maxOffset = 20000.0D;
  /**
   * Progress from 0 to 100, based on the traces read before the current block.
   */
  public double percentDone = 0.0D;
  

  public SortAction()
  {
    persistent = true;
    actionName = strings[1];
    optional = false;
    actionFlags = 512;
  }
  

  @Override
  protected void initialize() {}
  

  @Override
  public boolean execute(IProgressMonitor p)
  {
    String breakCheck = SortState.getState();
    try
    {
      // Keeps the range at least 1000 wide: with minOffset 19500 and maxOffset 20000, maxOffset
      // becomes 20500.
      maxOffset = Math.max(maxOffset, minOffset + 1000.0D);
      long traceCount = 0L; long total = 0L;
      Ensemble ens = new Ensemble();
      RefractionSession session = RefractionSession.getInstance();
      ITraceTable table = session.getTraceSource().traceTable();
      total = table.rowCount();
      SparseCmpGatherManager g = session.getGatherManager();
      g.prepare(gatherMinAperture, gatherStep);
      g.minOffset = minOffset;
      g.maxOffset = maxOffset;
      session.beginUpdate();
      while (!cancelled)
      {
        // -1 while traces remain, 0 when exactly all are read, 1 after overshooting. For 2500
        // traces, blocks start at 0, 1000 and 2000, and traceCount 3000 then gives 1. An empty
        // table gives 0 at once, so the division below never sees a zero total.
        int position = traceCount < total ? -1 : traceCount == total ? 0 : 1;
        // without a state the gathers are not built
        if (breakCheck == null)
        {
          if (position != 0) {
            return true;
          }
          table.saveCurrentSection();
          return true;
        }
        if (position >= 0) {
          break;
        }
        // Uses the block's start, so the 2500-trace example reports 0, 40 and 80.
        percentDone = (100.0D * traceCount / total);
        p.setPercentDone(percentDone);
        p.setMessage_Level1(String.format(strings[0], new Object[] { Long.valueOf(traceCount), Long.valueOf(total) }));
        session.readEnsemble(ens, traceCount, 1000, true);
        g.append(ens);
        traceCount += 1000L;
      }
      g.finishAppending();
      session.endUpdate();
      // A cancelled build still finishes appending and ends the update, but it does not save the
      // section.
      if (cancelled) {
        return true;
      }
      table.saveCurrentSection();
    } catch (Exception x) {
      ExceptionMonitor.add(x);
      errorMessage = x.getMessage();
      hasError = true;
      // Ends the update so a failure inside the loop does not leave the session in update mode.
      RefractionSession.getInstance().endUpdate();
      return false;
    }
    return true;
  }
  
  /**
   * Entry 1 is the action name; entry 0 is the progress format, which takes the read and total
   * trace counts.
   */
  private static final String[] strings;
  
  // decodes the string table
  static
  {
    String[] decoded = new String[2];
    int i = 0;
    String s0 = "";
    int slen = s0.length();
    char key = '\016';
    int i0 = -1;
    for (;;)
    {
      i0++;
      if (i0 + key > slen) break;
      String s = s0.substring(i0, i0 + key);
      String v = "";
      char[] arr = s.toCharArray();
      for (int n = 0; n < arr.length; n++)
      {
        int mask;
        switch (n % 7)
        {
        case 0:
          mask = 20;
          break;
        case 1:
          mask = 44;
          break;
        case 2:
          mask = 93;
          break;
        case 3:
          mask = 38;
          break;
        case 4:
          mask = 42;
          break;
        case 5:
          mask = 104;
          break;
        default:
          mask = 77;
          break;
        }
        arr[n] = ((char)(arr[n] ^ (0x40 ^ mask)));
      }
      v = String.copyValueOf(arr);
      v = v.intern();
      
      decoded[(i++)] = v;
      if ((i0 += key) >= slen) {
        break;
      }
      key = s0.charAt(i0);
    }
    strings = decoded;
  }
}
