/*
 * Pulls ensembles from the first worker of a sequence and passes each through the remaining
 * workers in order, returning the last worker's output. Setup is lazy: the first call to hasNext,
 * next or reset checks the sequence once and picks worker 0 as the source. Callers can stop
 * iteration with the halt flag. After each item the iterator copies the source's progress and
 * status text so callers can poll them.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;

public class EnsembleIterator implements ResetableIterator<Ensemble> {

  RefractionSession owner;
  Ensemble currentEnsemble;
  boolean looping;

  String name;
  protected EnsembleWorker_Sequence sequence;
  protected EnsembleWorker_Base inputWorker;
  boolean failed;
  String errorMessage;
  boolean initialized = false;
  boolean ready = false;

  boolean halt = false;
  String messageLevel2 = "";
  double percentDone;

  public EnsembleIterator(RefractionSession owner, boolean looping, EnsembleWorker_Sequence sequence, String name) {
    this.owner = owner;
    this.looping = looping;
    this.sequence = sequence;
    this.name = name;
  }

  /**
   * Fails, with a message in errorMessage, when the sequence is empty or worker 0 is not an
   * ensemble source. Any exception during the check is reported to ExceptionMonitor and turned
   * into a failure the same way.
   */
  protected boolean prepareFirstWorker() {
    try {
      if (sequence.size() < 1) {
        errorMessage = strings[1];
        failed = true;
        return false;
      }
      inputWorker = sequence.worker(0);
      ParameterTree parameters = inputWorker.parameterTree();
      String importMode = parameters.string_get(strings[0], ImportWorker.ImportMode.Shot.name());
      if (!inputWorker.isEnsembleSource()) {
        errorMessage = strings[2];
        failed = true;
        return false;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      errorMessage = e.getMessage();
      failed = true;
      return false;
    }
    return true;
  }

  public boolean getHalt() {
    return halt;
  }

  public void setHalt(boolean value) {
    halt = value;
  }

  public String getMessageLevel2() {
    return messageLevel2;
  }

  public double getPercentDone() {
    return percentDone;
  }

  @Override
  public boolean hasNext() throws Exception {
    ensureInitialized();
    // A halt request ends iteration even when the source still has ensembles left.
    if (inputWorker.hasMoreEnsembles() && !halt) {
      return true;
    }
    return false;
  }

  @Override
  public Ensemble next() throws Exception {
    ensureInitialized();
    if (!ready) {
      throw new Exception(errorMessage);
    }
    Ensemble next = inputWorker.nextEnsemble();
    // Starts at index 1 because worker 0 is the source. Each worker works on the previous result,
    // and its first output is fed to the next worker.
    for (int i = 1; i < sequence.size(); i++) {
      EnsembleWorker_Base worker = sequence.worker(i);
      worker.performWork(next);
      next = worker.output(0);
    }
    // Progress comes only from the source worker, read after the whole chain has run for this
    // ensemble.
    percentDone = inputWorker.percentDone();
    messageLevel2 = inputWorker.statusText;
    return next;
  }

  void ensureInitialized() throws Exception {
    if (!initialized) {
      // The flag is set before preparing, so a failed setup throws only once. After that, ready
      // stays false and next keeps throwing errorMessage.
      initialized = true;
      boolean prepared = prepareFirstWorker();
      if (!prepared) {
        throw new Exception(errorMessage);
      }
      ready = prepared;
    }
  }

  /**
   * Clears the halt flag and progress, then calls prepareSource on the source worker so hasNext
   * can report ensembles again.
   */
  public void reset() throws Exception {
    ensureInitialized();
    halt = false;
    messageLevel2 = "";
    percentDone = 0;
    inputWorker.prepareSource();
  }

  /**
   * Index 0 is the parameter key for the import mode. Indexes 1 and 2 are the messages for an
   * empty sequence and for a first worker that is not an ensemble source.
   */
  private static final String[] strings;

  // Decodes the class's obfuscated string table
  static {
    String[] decoded = new String[3];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\t';
    int pos = -1;
    while (true) {
      pos++;
      if (pos + chunkLength > dataLength) break;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 10;
            break;
          case 1:
            mask = 46;
            break;
          case 2:
            mask = 5;
            break;
          case 3:
            mask = 92;
            break;
          case 4:
            mask = 70;
            break;
          case 5:
            mask = 11;
            break;
          default:
            mask = 17;
            break;
        }
        chars[index] = (char) (chars[index] ^ (121 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= dataLength)
        break;
      chunkLength = data.charAt(pos);
    }
    strings = decoded;
  }
}
