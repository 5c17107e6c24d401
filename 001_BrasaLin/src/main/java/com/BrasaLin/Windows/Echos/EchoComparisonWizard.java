/*
 * Builds a Swing wizard that collects echo comparison settings, then compares a shot table and a
 * record table against alternative tables and reports the counts in message dialogs. Both
 * constructors pass their arguments to initialize, which fills one EchoSettings object shared by
 * every wizard step and builds the ordered step list. Call run afterwards: it shows the wizard,
 * reads the settings the steps wrote, runs up to two EchoComparer.compare calls and turns their
 * results or errors into dialogs. All dialog and step texts come from the messages array, which
 * the static initializer fills once.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoComparer;
import com.BrasaLin.Echos.EchoComparisonResult;
import com.BrasaLin.Echos.EchoSeries;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoComparisonWizard {

    /**
     * Created anew on each call to run, and read only after its own run call returns.
     */
    WizardDialog wizard;
    TableStep shotStep;
    TableStep recStep;
    PathStep summaryStep;
    ChooserStep paramsStep;
    DataSourceStep sourceStep;
    ArrayList < WizardDialog.WizardStep > steps;
    /**
     * Written by the steps while the wizard is shown; run later reads comment, description, title,
     * sequence and survey from it.
     */
    EchoSettings settings;
    /**
     * Supplies the shot and record tables, the setting index lookup and the alternative tables
     * used in run.
     */
    DataSource tableSource;
    /**
     * Placed between two message fragments in each label-count line of the result dialog.
     */
    String label;
    /**
     * With this constructor the wizard has no data source step, and rootPath is kept as
     * settings.comment. Exceptions are logged, not thrown, so the object can be left partly set
     * up.
     */
    public EchoComparisonWizard(String seriesLabel,
            String rootPath,
            String prjPath,
            String filePath,
            int fold,
            DataSource tSource) {

        try {

            label = seriesLabel;
            initialize(false,
                    rootPath,
                    prjPath,
                    filePath,
                    fold,
                    tSource
            );
        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    /**
     * Passes an empty root path and setUpData true, so the DataSourceStep becomes the first wizard
     * step.
     */
    public EchoComparisonWizard(String seriesLabel,
            String prjPath,
            String filePath,
            int fold,
            DataSource tSource) {

        try {

            label = seriesLabel;
            initialize(true,
                    "",
                    prjPath,
                    filePath,
                    fold,
                    tSource
            );
        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }
    }

    /**
     * Steps are ordered as optional source step, then summary, parameters, shot table and record
     * table. If the inner block fails, the exception is rethrown, so none of the later adds run
     * and the outer catch logs it.
     */
    void initialize(boolean setUpData, String rootPath, String prjPath, String filePath, int fold, DataSource tSource) {

        try {

            try {

                tableSource = tSource;
                settings = new EchoSettings();
                settings.comment = rootPath;
                settings.description = prjPath;
                settings.title = filePath;
                settings.sequence = fold;
                // Previous and next series are taken once, when the wizard is built, not when it
                // is run.
                settings.previousSeries = EchoSeries.getPreviousSeries();
                settings.nextSeries = EchoSeries.getNextSeries();
                summaryStep = new PathStep(settings);
                paramsStep = new ChooserStep(settings);
                // The shot and record steps get the same settings and source and differ only in
                // their message texts.
                shotStep = new TableStep(false, messages[14], messages[11], settings, tSource, true);
                recStep = new TableStep(false, messages[28], messages[26], settings, tSource, true);
                sourceStep = new DataSourceStep(settings, tSource);
                steps = new ArrayList<>();
                if (setUpData) {

                    steps.add(new WizardDialog.WizardStep(sourceStep, messages[10], messages[15]));
                }
            } catch (Exception e) {

                throw wrapError(e);
            }

            // create local wizard steps.
            steps.add(new WizardDialog.WizardStep(summaryStep,
                    messages[17],
                    messages[22])
            );
            steps.add(new WizardDialog.WizardStep(paramsStep,
                    messages[18],
                    messages[19])
            );
            steps.add(new WizardDialog.WizardStep(shotStep,
                    messages[4],
                    messages[21])
            );
            steps.add(new WizardDialog.WizardStep(recStep,
                    messages[2],
                    messages[12])
            );
        } catch (Exception e) {

            ExceptionMonitor.add(e);
        }

    }

    /**
     * Returns true once a comparison was tried and a dialog was shown, whether it succeeded or
     * failed. Returns false if the wizard was not completed, if survey is null, or if building the
     * report throws.
     */
    public boolean run() {

        String[] m;
        EchoComparisonResult results1;
        EchoComparisonResult results2;
        StringBuilder message;

        // m is used only as a null check after a shot error.
        m = EchoSettings.getStrings();
        try {

            wizard = new WizardDialog(steps, messages[8], 800, 700);
            wizard.run();
            if (wizard.completed) {

                results1 = null;
                results2 = null;
                EchoSeries shotSeries = shotStep.getSeries();
                EchoSeries recSeries = recStep.getSeries();
                boolean shotProblem = false;
                boolean recProblem = false;
                Exception shoteException = null;
                Exception rece = null;
                Table_Abstract shotTable = tableSource.getShotTable();
                Table_Abstract recTable = tableSource.getRecTable();
                // The root path stored in settings.comment picks the setting index, which selects
                // both alternative tables.
                int source = tableSource.findSettingIndex(settings.comment);
                Table_Abstract shotAlternative = tableSource.getSettingShotTable(source);
                Table_Abstract recAlternative = tableSource.getSettingRecTable(source);
                try {
                    try {

                        if (settings.survey != null) {

                            // This value is passed to both comparisons, with the same description
                            // and title.
                            String p = EchosLibraryLoader.getLineValue(settings.sequence, settings.survey);
                            try {
                                // first try shot
                                results1 = EchoComparer.compare(
                                        shotTable,
                                        shotAlternative,
                                        shotSeries,
                                        settings.description,
                                        p,
                                        settings.title
                                );
                            } catch (Exception se) {
                                // note the shot error; the record table is then skipped.
                                shotProblem = true;
                                shoteException = se;
                                ExceptionMonitor.add(se);
                            }
                            try {

                                // The record comparison runs only after the shot comparison
                                // succeeds, so results2 stays null after a shot failure.
                                if (!shotProblem) {
                                    // The shot table did not cause a problem. Try the record table.
                                    results2 = EchoComparer.compare(
                                            recTable,
                                            recAlternative,
                                            recSeries,
                                            settings.description,
                                            p,
                                            settings.title
                                    );
                                }
                            } catch (Exception re) {

                                recProblem = true;
                                rece = re;
                                ExceptionMonitor.add(re);
                            }
                            try {
                                // compile the status message.

                                if (shotProblem || recProblem) {

                                    message = new StringBuilder();

                                    // append any errors here.
                                    if (shotProblem) {

                                        message.append(messages[0]);
                                        message.append(shoteException.getMessage());
                                        JOptionPane.showMessageDialog(null, message.toString());
                                        // After a shot failure recProblem is always false, because
                                        // the record comparison was skipped. Whether m is null or
                                        // not, the method therefore returns true after showing
                                        // only the shot error.
                                        if (m == null) {

                                            return true;
                                        }
                                    }
                                    if (recProblem) {

                                        message = new StringBuilder();
                                        message.append(messages[25]);
                                        message.append(rece.getMessage());
                                        JOptionPane.showMessageDialog(null, message.toString());
                                    }
                                    return true;
                                }
                                // Here neither problem flag is set, so both results are non-null.
                                // The dialog gets four lines for each table: record count, label
                                // count, match count and missing count.
                                message = new StringBuilder();
                                try {

                                    message.append(messages[16]);
                                    // add the shot statistics to the message window.

                                    message.append(messages[7] + Integer.toString(results1.recordCount) + "\n");
                                    // The label count line is built as messages[9], then label,
                                    // then messages[23], then the number.
                                    message.append(messages[9] + label + messages[23] + Integer.toString(results1.labelCount) + "\n");
                                    message.append(messages[13] + Integer.toString(results1.matchCount) + "\n");
                                    message.append(messages[27] + Integer.toString(results1.missingCount) + "\n");
                                    // add the record statistics to the message window.
                                    message.append(messages[6] + Integer.toString(results2.recordCount) + "\n");
                                    message.append(messages[5] + label + messages[1] + Integer.toString(results2.labelCount) + "\n");
                                    message.append(messages[20] + Integer.toString(results2.matchCount) + "\n");
                                    message.append(messages[24] + Integer.toString(results2.missingCount) + "\n");

                                    JOptionPane.showMessageDialog(null, message.toString());
                                    return true;
                                } catch (Exception exc) {
                                    throw wrapError(exc);
                                }
                            } catch (Exception exc) {
                                throw wrapError(exc);
                            }
                        }
                    } catch (Exception exc) {
                        throw wrapError(exc);
                    }
                } catch (Exception exc) {
                    throw wrapError(exc);
                }
                // Reached only when settings.survey is null. The outer catch logs this exception
                // and run returns false.
                throw new Exception(messages[3]);

            }

        } catch (Exception exc) {
                ExceptionMonitor.add(exc);
        }
        return false;
    }
    
    /**
     * The static initializer fills the 29 slots in order, and the indices used in this class go
     * from 0 to 28.
     */
    private static final String[] messages;
    
    /**
     * Returns its argument unchanged, so each nested catch rethrows the original exception, which
     * reaches the outermost catch in run.
     */
    private static Exception wrapError(final Exception e) {
        return e;
    }
    
    static {
        String[] values = new String[29];
        int stringsCount = 0;
        // two encoded blocks, each a run of length-prefixed chunks
        String s = "";
        int length = s.length();
        char chunkLength = ' ';
        int keyBase = 85;
        boolean lastBlock = false;
        int n = -1;
        // Each pass takes chunkLength characters starting at n and XORs each one with keyBase ^
        // key, where key depends on the position modulo 7. It interns the result into the next
        // slot, and the character right after the chunk gives the next chunk's length.
        while (true) {
            // n points at a length character, or is -1 at the start of a block, so this increment
            // moves to the first character of the chunk.
            n++;
            // Stops the loop when the next chunk would run past the end of the current block.
            if (n + chunkLength > length) break;
            char[] charArray = s.substring(n, n + chunkLength).toCharArray();
            for (int j = 0; j < charArray.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 5;
                        break;
                    case 4:
                        key = 37;
                        break;
                    case 5:
                        key = 67;
                        break;
                    default:
                        key = 10;
                        break;
                }
                charArray[j] = (char) (charArray[j] ^ (keyBase ^ key));
            }
            values[stringsCount++] = new String(charArray).intern();
            // If characters remain, the one at n is the next chunk's length, and the next pass
            // steps past it.
            if ((n += chunkLength) < length) {
                chunkLength = s.charAt(n);
                continue;
            }
            // The second block is the last one, so reaching its end finishes the loop.
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own key base and first chunk length, and
            // resets n so the next pass starts at index 0.
            s = "";
            length = s.length();
            chunkLength = '\u0015';
            keyBase = 106;
            lastBlock = true;
            n = -1;
        }
        // Assigned exactly once, after both blocks are processed. Slots that no chunk reached stay
        // null.
        messages = values;
    }
}
