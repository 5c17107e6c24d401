package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeSelector;
import com.BrasaLin.Windows.Refraction.Picking.ColumnPickDialog;
import com.BrasaLin.Windows.Shared.ChoiceDialog;

public class PickBridge {

  public static boolean enabled = true;
  protected static PickBridge instance;

  protected SegmentBuilder builder = new SegmentBuilder();

  protected PickBridge() {
    try {
      SharedApplicationData shared = SharedApplicationData.singleton();
      enabled = shared.getParameterTree().bool_get(strings[10], true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static PickBridge getInstance() {
    try {
      if (instance == null)
        instance = new PickBridge();
      return instance;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void release() {
  }

  public void checkCurrentPick() {
    try {
      if (!enabled)
        return;
      RefractionSession.ensureLoaded();
      DelayTimeFile currentPick = RefractionSession.getDelayTimeModel().getDelayTimeFile();
      int count = currentPick.layerCount();
      if (count < 1)
        return;
      ChoiceDialog.ChoiceList choices = new ChoiceDialog.ChoiceList();
      String okLabel = strings[11];
      String updateLabel = strings[4];
      String message = strings[3];
      choices.add2(strings[17], message, okLabel);
      choices.add2("", null, updateLabel);
      ChoiceDialog dialog = new ChoiceDialog(null, null, strings[17], choices);
      String selected = dialog.selectedOption;
      if (selected.equalsIgnoreCase(okLabel)) {
        DelayTimeManager manager = DelayTimeManager.getInstance();
        manager.refresh();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void checkAllPicks() {
    try {
      if (!enabled)
        return;
      RefractionSession.ensureLoaded();
      DelayTimeFile currentPick = RefractionSession.getDelayTimeModel().getDelayTimeFile();
      int count = currentPick.layerCount();
      ChoiceDialog dialog;
      String selected;
      ChoiceDialog.ChoiceList choices = new ChoiceDialog.ChoiceList();
      String selectLabel = strings[8];
      String refreshLabel = strings[16];
      String cancelLabel = strings[4];
      String message = strings[2];
      if (count >= 1)
        message = strings[12];
      choices.add2(strings[0], message, selectLabel);
      if (count >= 1)
        choices.add2(strings[13], strings[14], refreshLabel);
      choices.add2("", null, cancelLabel);
      dialog = new ChoiceDialog(strings[6], null, strings[17], choices);
      selected = dialog.selectedOption;
      if (selected.equalsIgnoreCase(selectLabel)) {
        new DelayTimeDialog(DelayTimeSelector.Kind.Picks, false);
      }
      selected = dialog.selectedOption;
      if (selected.equalsIgnoreCase(refreshLabel)) {
        DelayTimeManager manager = DelayTimeManager.getInstance();
        manager.refresh();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void addPick(String fileName) {
    try {
      if (!enabled)
        return;
      ChoiceDialog dialog;
      String selected;
      ChoiceDialog.ChoiceList choices = new ChoiceDialog.ChoiceList();
      String yesLabel = strings[7];
      String noLabel = strings[5];
      String message = String.format(strings[15], fileName);
      choices.add2(strings[9], message, yesLabel);
      choices.add2("", null, noLabel);
      dialog = new ChoiceDialog(null, null, strings[1], choices);
      selected = dialog.selectedOption;
      if (selected.equalsIgnoreCase(yesLabel)) {
        ColumnPickDialog picks = ColumnPickDialog.getInstance();
        picks.showDialog(fileName);
        if (picks.finished) {
          Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected static class SegmentBuilder {

    private static final String[] segments;

    // Decodes the class's obfuscated string table
    static {
      String[] decoded = new String[6];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0005';
      int pos = -1;
      int key = 78;
      boolean secondBlock = false;
      while (true) {
        pos++;
        if (pos + chunkLength > data.length()) break;
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        for (int index = 0; index < chars.length; index++) {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 58;
              break;
            case 1:
              mask = 112;
              break;
            case 2:
              mask = 12;
              break;
            case 3:
              mask = 83;
              break;
            case 4:
              mask = 74;
              break;
            case 5:
              mask = 110;
              break;
            default:
              mask = 125;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        if (pos < dataLength) {
          chunkLength = data.charAt(pos);
          continue;
        }
        if (secondBlock)
          break;
        data = "";
        dataLength = data.length();
        chunkLength = '\r';
        pos = -1;
        key = 80;
        secondBlock = true;
      }
      segments = decoded;
    }

    protected String buffer = segments[4];
    protected boolean pending = true;

    public void reset() {
      buffer = segments[5];
      pending = false;
    }

    public String finish() {
      if (pending)
        reset();
      buffer = buffer + segments[1];
      pending = true;
      return buffer;
    }

    public String append(String fileName, boolean finished) {
      try {
        if (pending)
          reset();
        buffer = buffer + fileName + segments[2];
        if (finished)
          return finish();
        else
          return segments[3];
      } catch (Exception e) {
        e.printStackTrace();
        return segments[0];
      }
    }
  }

  private static final String[] strings;

  // Decodes the class's obfuscated string table
  static {
    String[] decoded = new String[18];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0011';
    int pos = -1;
    int key = 32;
    boolean secondBlock = false;
    while (true) {
      pos++;
      if (pos + chunkLength > data.length()) break;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 2;
            break;
          case 1:
            mask = 60;
            break;
          case 2:
            mask = 90;
            break;
          case 3:
            mask = 55;
            break;
          case 4:
            mask = 77;
            break;
          case 5:
            mask = 46;
            break;
          default:
            mask = 112;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock)
        break;
      data = "";
      dataLength = data.length();
      chunkLength = '-';
      pos = -1;
      key = 43;
      secondBlock = true;
    }
    strings = decoded;
  }
}
