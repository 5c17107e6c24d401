/*
 * Runs a chain of ensemble workers as one action: the first worker must be an ensemble source, and
 * each later worker processes what the worker before it put out. execute first calls
 * prepareWorkers, which checks and prepares the source, then gives every worker one shared data
 * object and its widget parameters. If a later worker is named as the iteration worker, the whole
 * run is handed to it. Otherwise ensembles are pulled from the source until it runs out or the
 * action is cancelled.
 */
package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

public class SequenceAction extends ActionBase
{
  /**
   * Ordered workers: index 0 is the source, and indices 1 onward transform its ensembles.
   */
  public EnsembleWorker_Sequence sequence;
  /**
   * One instance shared by every worker in the sequence; prepareWorkers attaches it.
   */
  public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
  /**
   * Set to worker 0 by prepareWorkers; execute reads ensembles and progress from it.
   */
  protected EnsembleWorker_Base currentWorker;
  
  public SequenceAction()
  {
    super();
    if (getCurrentMessage() != null)
    {
      // The session-wide counter goes up by one only when a current message is set.
      int count = RefractionSession.getCounter();
      RefractionSession.setCounter(count + 1);
    }
    persistent = false;
    actionName = strings[0];
    optional = false;
    actionFlags = 512;
  }
  
  @Override
  protected void initialize()
  {
    try
    {
      ParameterTree tree = parameters;
      // If reading fails, the exception goes to the monitor, and any value not yet read keeps its
      // constructor default.
      actionName = tree.string_get(strings[3], strings[4]);
      optional = parameters.bool_get(strings[5], false);
      persistent = parameters.bool_get(strings[2], false);
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
    }
  }
  
  protected boolean prepareWorkers()
  {
    String breakCheck = getCurrentMessage();
    try
    {
      // An empty sequence, a first worker that is not a source, and a source that fails to prepare
      // each set their own error message and return before any worker gets shared data.
      if (sequence.size() < 1)
      {
        errorMessage = strings[1];
        hasError = true;
        return false;
      }
      
      currentWorker = sequence.worker(0);
      if (!currentWorker.isEnsembleSource())
      {
        errorMessage = strings[8];
        hasError = true;
        return false;
      }
      
      if (!currentWorker.prepareSource())
      {
        errorMessage = strings[7];
        hasError = true;
        return false;
      }
      
      // Marked ready before it is handed out, so each worker sees it ready as soon as it is
      // attached.
      sharedData.ready = true;
      for (int n = 0; n < sequence.size(); n++)
      {
        sequence.worker(n).sharedData = sharedData;
        sequence.worker(n).getParametersFromWidget();
        if (breakCheck != null) { break; }
      }
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
      errorMessage = x.getMessage();
      hasError = true;
      // After an exception, the static current message becomes an empty string only when the
      // session status is 0.
      if (RefractionSession.getStatus() == 0) {
        setCurrentMessage("");
      }
      return false;
    }
    return true;
  }
  
  @Override
  public boolean execute(IProgressMonitor p)
  {
    String breakCheck = getCurrentMessage();
    try
    {
      if (!prepareWorkers()) { return false;
      }
      boolean isIteration = false;
      int count = 0;
      EnsembleWorker_Base iteration = null;
      
      // Each worker after the source that is named as the iteration worker gets the sequence as
      // parent and reads session parameters; the last one found is the one used below.
      for (int n = 1; n < sequence.size(); n++)
      {
        EnsembleWorker_Base worker = sequence.worker(n);
        boolean isIterationWorker = worker.workerName.equals(strings[6]);
        if (breakCheck != null) {
          return isIterationWorker;
        }
        
        if (isIterationWorker)
        {
          isIteration = true;
          worker.setParentSequence(sequence);
          worker.readParameters(RefractionSession.getInstance());
          count = worker.getIterationCount();
          iteration = worker;
        }
      }
      if (iteration != null)
      {
        try
        {
          // The iteration worker drives the whole sequence itself, so the normal ensemble loop is
          // skipped.
          iteration.setParentSequence(sequence);
          iteration.work_OverrideSequence(p);
        }
        catch (Exception x)
        {
          throw x;
        }
        finally
        {
          // The parent link is cleared even when work_OverrideSequence throws; the rethrown
          // exception reaches the outer catch, which records it and returns false.
          iteration.setParentSequence(null);
        }
        
        return true;
      }
      
      while (currentWorker.hasMoreEnsembles())
      {
        if (breakCheck != null) {
          return cancelled;
        }
        // Cancellation is checked once per ensemble, so it takes effect between ensembles, never
        // partway through the chain.
        if (cancelled) {
          break;
        }
        Ensemble ensemble = currentWorker.nextEnsemble();
        
        // pass the ensemble through every worker after the source
        for (int n = 1; n < sequence.size(); n++)
        {
          EnsembleWorker_Base worker = sequence.worker(n);
          worker.performWork(ensemble);
          // Each worker's first output becomes the next worker's input; the last worker's output
          // is not kept here.
          ensemble = worker.output(0);
          if (breakCheck != null) {
            return true;
          }
        }
        // Progress comes from the source after the ensemble has passed through the whole chain.
        p.setPercentDone(currentWorker.percentDone());
        p.setMessage_Level2(currentWorker.statusText);
        if (breakCheck != null) {
          return true;
        }
      }
    }
    catch (Exception x)
    {
      ExceptionMonitor.add(x);
      errorMessage = x.getMessage();
      hasError = true;
      return false;
    }
    return true;
  }
  
  /**
   * Static, so shared by all instances; prepareWorkers and execute each read it once at the start
   * and keep that value.
   */
  private static String currentMessage;
  private static final String[] strings;
  
  public static void setCurrentMessage(String s)
  {
    currentMessage = s;
  }
  
  public static String getCurrentMessage()
  {
    return currentMessage;
  }
  
  // decodes the string table
  static
  {
    String[] decoded = new String[9];
    int i = 0;
    String s0 = "";
    int slen = s0.length();
    char key = '\033';
    int i0 = -1;
    int salt = 79;
    boolean lastPart = false;
    setCurrentMessage((String)null);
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
          mask = 14;
          break;
        case 1:
          mask = 93;
          break;
        case 2:
          mask = 119;
          break;
        case 3:
          mask = 58;
          break;
        case 4:
          mask = 112;
          break;
        case 5:
          mask = 90;
          break;
        default:
          mask = 59;
          break;
        }
        arr[n] = ((char)(arr[n] ^ (salt ^ mask)));
      }
      v = String.copyValueOf(arr);
      v = v.intern();
      
      decoded[(i++)] = v;
      if ((i0 += key) < slen)
      {
        key = s0.charAt(i0);
      }
      else if (lastPart)
      {
        break;
      }
      else
      {
        s0 = "";
        slen = s0.length();
        key = '\036';
        i0 = -1;
        salt = 1;
        lastPart = true;
      }
    }
    strings = decoded;
  }
}
