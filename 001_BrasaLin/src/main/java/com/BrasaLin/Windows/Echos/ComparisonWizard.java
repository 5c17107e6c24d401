/*
 * Drives a multi-page Swing wizard that collects echo comparison settings, then compares shot and
 * receiver series against the data source's tables and reports the counts in a message dialog. A
 * constructor passes its arguments to initialize, which fills one shared EchoSettings object and
 * builds the pages around it. run must follow: it shows those pages and, once the user finishes,
 * reads the chosen series back from the two table pages. The shot comparison runs first, and the
 * receiver comparison runs only if the shot comparison succeeded; each stage also stores its
 * record ids under the setting name. Page titles and message text come from a static string table
 * built when the class loads.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoRecord;
import com.BrasaLin.Echos.EchoSeries;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Echos.EchoComparer;
import com.BrasaLin.Echos.EchoComparisonResult;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ComparisonWizard
{
    /**
     * Created in run from pages; its completed flag decides whether any comparison runs.
     */
    WizardDialog wizard;

    /**
     * Both table pages receive the same settings and dataSource; run reads the chosen series back
     * from them with getSeries.
     */
    TableStep shotPage;
    TableStep recPage;
    PathStep projectPage;
    ChooserStep parameterPage;
    ResultsPage resultsPage;

    /**
     * The results page is the first step only when the wizard is built from scratch.
     */
    ArrayList<WizardDialog.WizardStep> pages;

    /**
     * Shared by every page, so values set on one page are visible to run and to the other pages;
     * settings.comment also serves as the setting name used as a key in dataSource.
     */
    EchoSettings settings;
    DataSource dataSource;
    /**
     * Inserted into the two per-series label lines of the summary dialog.
     */
    String lineName;

    /**
     * Edits an existing setting: setting becomes settings.comment and the results page is left
     * out. Any exception goes to ExceptionMonitor rather than being thrown, so the object may be
     * only partly built.
     */
    public ComparisonWizard(
            String lineName,
            String setting,
            String shotChooser,
            String recChooser,
            int surveyType,
            DataSource dataSource
                     )
          {
          try {
              this.lineName = lineName;
            initialize(
                    false,
                    setting,
                    shotChooser,
                    recChooser,
                    surveyType,
                    dataSource
                      );
          }
          catch (Exception ex) {
            ExceptionMonitor.add(ex);
          }
        }

    /**
     * Starts a new setting with an empty name and puts the results page at the front.
     */
    public ComparisonWizard(
            String lineName,
            String shotChooser,
            String recChooser,
            int surveyType,
            DataSource dataSource
                     )
          {
          try {
              this.lineName = lineName;
            initialize(
                    true,
                    "",
                    shotChooser,
                    recChooser,
                    surveyType,
                    dataSource
                      );
          }
          catch (Exception ex) {
            ExceptionMonitor.add(ex);
          }
        }

  /**
   * The lineName parameter receives the setting name, not the field of the same name, and is
   * stored in settings.comment; shotChooser and recChooser go into description and title.
   */
  void initialize(
                  boolean fromScratch,
                  String lineName,
                  String shotChooser,
                  String recChooser,
                  int surveyType,
                  DataSource dataSource
                 )
  {
      try {
          this.dataSource = dataSource;
          settings = new EchoSettings();

          settings.comment = lineName;
          settings.description = shotChooser;
          settings.title = recChooser;
          settings.sequence = surveyType;
          // previousSeries and nextSeries come from static EchoSeries getters, not from the
          // arguments.
          settings.previousSeries = EchoSeries.getPreviousSeries();
          settings.nextSeries = EchoSeries.getNextSeries();

          projectPage = new PathStep(settings);
          parameterPage = new ChooserStep(settings);

          String[] stringsC = strings;

          shotPage = new TableStep(true,
                                                             stringsC[21],
                                                             stringsC[15],
                                                             settings, dataSource, false);
          recPage = new TableStep(true,
                                                            stringsC[22],
                                                            stringsC[17],
                                                            settings, dataSource, false);
          String columnName = stringsC[8];

          // pages is created only here, so if ResultsPage's constructor throws, the list stays
          // null and the rethrown exception reaches the outer catch.
          try { resultsPage = new ResultsPage(stringsC[23], settings, dataSource, columnName); pages = new ArrayList<WizardDialog.WizardStep> (); if (fromScratch) pages.add(new
              WizardStep(resultsPage,
                   stringsC[24],
                   stringsC[10])); } catch (Exception ex) { throw wrap(ex); }

          // The remaining four steps always follow in this order: project, parameters, shot table,
          // receiver table.
          pages.add(new WizardStep(projectPage, stringsC[3],
                                   stringsC[13]));
          pages.add(
                  new WizardStep(parameterPage, stringsC[0],
                                 stringsC[20]));
          pages.add(
                  new WizardStep(shotPage, stringsC[4],
                                 stringsC[18]));
          pages.add(
                  new WizardStep(recPage, stringsC[5],
                                 stringsC[2]));
      }
      catch (Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }

  public String getSettingName() {
        return settings.comment;
    }

    /**
     * Returns true when the summary is shown. Returns false when the wizard is not completed, when
     * a comparison stage fails, or when an exception escapes; such exceptions are passed to
     * ExceptionMonitor.
     */
    public boolean run()
    {
        String[] ax = EchoSettings.getStrings();

  try {
      wizard = new WizardDialog(
                                pages,
                                strings[12], 800, 700);

      wizard.run();
      if (wizard.completed) {

          EchoComparisonResult results = null;
          EchoComparisonResult fileResults = null;

          EchoSeries shotSeries = shotPage.getSeries();
          EchoSeries recSeries = recPage.getSeries();

          boolean failed = false;
          boolean fileAccessFailed = false;

          Exception shotEx = null;
          Exception recEx = null;

          Table_Abstract shotTable = dataSource.getShotTable();
          Table_Abstract recTable = dataSource.getRecTable();

          // A negative index means the setting name is not yet in dataSource, so a new index is
          // created; both setting tables below are read under that key.
          int key = dataSource.findSettingIndex(settings.comment);
          if (key < 0)
              key = dataSource.createSettingIndex(settings.comment);

          Table_Abstract fileShotTable = dataSource.getSettingShotTable(key);
          Table_Abstract fileRecTable = dataSource.getSettingRecTable(key);

          // The survey type for both comparisons is resolved from settings.sequence and
          // settings.survey.
          String surveyType = EchosLibraryLoader.getLineValue(settings.sequence, settings.survey);

          try {
                  // Both compare calls share description, surveyType and title and differ only in
                  // their tables and series.
                  results = EchoComparer.
                          compare(
                          shotTable,
                          fileShotTable,
                          shotSeries,
                          settings.description,
                          surveyType,
                          settings.title);

                  List<EchoRecord> records = shotSeries.getRecords();

                  List<String> rawShots = new ArrayList<String> ();

                  // the ids are only saved once the whole series has been walked
                  Iterator<EchoRecord> i = records.iterator();
                  // With ax null, continue repeats the loop until hasNext is false, and only then
                  // does control fall through to saveIds; the break after it is the normal exit.
                  // An empty series reaches saveIds at once with an empty list.
                  while (true) {
                      if (i.hasNext()) {
                          EchoRecord old = i.next();
                          String id = old.getId();
                          try { rawShots.add(id); if (ax != null) break; if (ax == null) continue; }
                          catch (Exception ex) { throw wrap(ex); }
                      }
                      dataSource.saveIds(fileShotTable, settings.comment, rawShots);
                      break;
                  }
              }
         catch (Exception ex) {
             // Marks the shot stage as failed, so the receiver stage is skipped and the error
             // dialog below uses shotEx.
             failed = true; shotEx = ex;
             ExceptionMonitor.add(ex);
         }

         try {
                  // Runs only after the shot stage succeeded; otherwise fileResults stays null and
                  // fileAccessFailed stays false.
                  if (!failed) {
                      fileResults = EchoComparer.
                              compare(
                              recTable,
                              fileRecTable,
                              recSeries,
                              settings.description,
                              surveyType,
                              settings.title);

                      List<EchoRecord> records = recSeries.getRecords();

                      List<String> rawRecs = new ArrayList<String> ();

                      Iterator<EchoRecord> i = records.iterator();
                      while (true) {
                          if (i.hasNext()) {
                              EchoRecord old = i.next();
                              String id = old.getId();
                              try { rawRecs.add(id); if (ax != null) break; if (ax == null) continue; }
                              catch (Exception ex) { throw wrap(ex); }
                          }
                          dataSource.saveIds(fileRecTable, settings.comment,
                                          rawRecs);
                          break;
                      }

                  }

         }
         catch (Exception ex) {
             // Any receiver-stage exception, including one from saveIds, sets fileAccessFailed and
             // keeps recEx for the error dialog.
             fileAccessFailed = true; recEx = ex;
             ExceptionMonitor.add(ex);
         }

         try {

             // The summary lists recordCount, labelCount, matchCount and missingCount, first for
             // the shot comparison and then for the receiver comparison, each on its own line.
             if (!failed && !fileAccessFailed) {
                 StringBuilder sb = new StringBuilder();

                 sb.append(strings[25]);
                  sb.append(strings[9] +
                            Integer.toString(results.recordCount) + "\n");
                  sb.append(strings[27] +
                            lineName + strings[16] +
                            Integer.toString(results.labelCount) +
                            "\n");
                  sb.append(strings[6] +
                            Integer.toString(results.matchCount) + "\n");
                  sb.append(
                          strings[28] +
                          Integer.toString(results.missingCount) +
                          "\n");
                  sb.append(strings[26] +
                            Integer.toString(fileResults.recordCount) +
                            "\n");
                  sb.append(strings[29] +
                            lineName + strings[19] +
                            Integer.toString(fileResults.labelCount) + "\n");
                  sb.append(strings[14] +
                            Integer.toString(fileResults.matchCount) + "\n");
                  sb.append(strings[7] +
                            Integer.toString(fileResults.missingCount) +
                            "\n");

                  JOptionPane.showMessageDialog(null,
                                                sb.toString());

                  return true;
              }

            // Only one error dialog is shown, and a shot failure takes precedence; after a shot
            // failure the receiver stage never runs, so recEx is null in that case.
            if (shotEx != null) {
             StringBuilder sb = new StringBuilder();

             sb.append(strings[11] +
                       shotEx.getMessage());
              JOptionPane.showMessageDialog(null, sb.toString());
              return false;
          }
   
        if (recEx != null) {
            StringBuilder sb = new StringBuilder();

            sb.append(strings[1] + recEx.getMessage());
            JOptionPane.showMessageDialog(
                                          null, sb.toString());
            return false;
          }

        return true;
         }
  catch (Exception ex) {
      // Exceptions from building or showing a dialog are rethrown unchanged and reach the outer
      // catch, which logs them and returns false.
      throw wrap(ex);
  }
      }

      // Reached only when the wizard was not completed.
      return false;
    }
    catch (Exception ex) {
        ExceptionMonitor.add(ex);
        return false;
    }
}

    /**
     * Returns its argument unchanged, so throw wrap(ex) rethrows the original exception object
     * with its original stack trace.
     */
    private static Exception wrap(Exception ex) {
        return ex;
    }

/**
 * Filled once when the class loads; instance code reads entries from it by fixed index.
 */
private static final String[] strings = getStrings();

// Decodes the string table, which is stored in two segments with different salts.
private static String[] getStrings() {
    // The second segment continues at the index returned by the first, so both segments fill one
    // 30-slot array.
    String[] result = new String[30];
    int index = decodeSegment(result, 0, "", (char) 10, 3);
    decodeSegment(result, index, "", (char) 21, 90);
    return result;
}

/**
 * Each chunk of step characters is XORed position by position with salt ^ key, where key cycles
 * through a seven-entry table by t % 7. For salt 3 and t = 8, t % 7 is 1, key is 27 and the mask
 * is 3 ^ 27 = 24. The decoded chunk is interned and stored at index, which then advances. The
 * character right after a chunk gives the next chunk length, and the pos++ at the loop top skips
 * past it.
 */
private static int decodeSegment(String[] result, int index, String encoded, char step, int salt) {
    int len = encoded.length();
    int pos = -1;
    while (true) {
        pos++;
        // If fewer than step characters remain, decoding stops and the next free index is
        // returned.
        if (pos + step > len) return index;
        char[] decode = encoded.substring(pos, pos + step).toCharArray();
        for (int t = 0; t < decode.length; t++) {
            int key;
            switch (t % 7) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 97;
                    break;
                case 4:
                    key = 41;
                    break;
                case 5:
                    key = 118;
                    break;
                default:
                    key = 90;
                    break;
            }
            decode[t] = (char) (decode[t] ^ (salt ^ key));
        }
        result[index++] = new String(decode).intern();
        pos += step;
        if (pos < len) {
            step = encoded.charAt(pos);
        } else {
            return index;
        }
    }
}
}
