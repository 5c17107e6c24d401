/*
 * A wizard page where the user picks a SEG-Y dictionary file, either by opening an existing one or
 * by naming a new one to save. The chosen path goes into the shared wizard model's dictionary. The
 * page then checks that dictionary and updates the status text and the next button. The button
 * handler, the refresh hook and the validation method all run through isPageComplete, so the
 * widget state always follows the dictionary. Pressing next broadcasts an event through the page's
 * listener and does not move the wizard itself.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyFilePage extends LinearLayoutWidget implements WizardPage, ActionListener {
    // ==================
    // System constants
    private static final String[] messages;

    // Decodes the packed message table: each chunk is prefixed by its length
    // and XOR-masked with a per-part key combined with a 7-entry rotation.
    static {
        // Holds the decoded message texts, filled by index in order; the constructor and handlers
        // read them only by fixed positions 0 to 11.
        String[] decoded = new String[12];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '0';
        int position = -1;
        int key = 94;
        boolean secondPart = false;
        while (true) {
            position++;
            if (position + chunkLength > packedLength) break;
            String chunk = packed.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            // After each chunk, the character that follows it gives the length of the next chunk;
            // the position loop adds one before reading again.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The first packed part is used up, so decoding switches to the second part with its
            // own first length and key; secondPart stops the loop after that part.
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\r';
            position = -1;
            key = 101;
            secondPart = true;
        }
        messages = decoded;
    }

    // ====================
    // Models
    protected SegyWizardSettings model;

    // =======================
    // User interface widgets
    protected GenericObjectListener listener = new GenericObjectListener();

    protected JTextField filePathField = new JTextField("");
    protected JButton saveButton;
    protected JButton openButton;
    protected JButton nextButton;

    protected JLabel statusLabel = new JLabel(" ");
    protected JLabel messageLabel = new JLabel(" ");

    // ============
    // Constructor
    public SegyFilePage(SegyWizardSettings model) {
        // The page lays out its rows top to bottom, and its own addComponent and createHorizontal
        // calls add rows to this vertical layout.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            this.model = model;
            String message;
            LinearLayoutWidget hWidget;

            // ============
            // Build panels
            message = messages[6];
            JLabel label = new JLabel(message);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(label, 0);
            createGapLabel(30);

            // File path row
            message = messages[11];
            hWidget = createHorizontal(0, message, 0);
            hWidget.addComponent(filePathField, 10);
            // The path field is read-only, so the path only changes through the open and save
            // buttons, which keep it in step with the dictionary.
            filePathField.setEditable(false);

            // File Buttons
            hWidget = createHorizontal(0, null, 0);
            String s = messages[10];
            openButton = hWidget.createButton(s, this, 0);
            s = messages[9];
            saveButton = hWidget.createButton(s, this, 0);
            hWidget.addStretch(10);
            addComponent(messageLabel, 0);

            // ===============
            // Build OK panel
            createGapLabel(30);
            message = messages[1];
            hWidget = createHorizontal(0, message, 0);
            message = messages[4];
            nextButton = hWidget.createButton(message, this, 0);
            hWidget.addComponent(statusLabel, 10);

            // Done
            addStretch(10);

        } catch (Exception e) {
            // Construction failures go to ExceptionMonitor instead of propagating, so the page can
            // still exist with some widgets missing.
            ExceptionMonitor.add(e);
        }
    }

    // =====================
    // WizardPanel functions
    @Override
    public void saveSettings() {
    }

    @Override
    public GenericObjectListener getGenericObjectListener() {
        // The wizard subscribes to this listener to receive the broadcast that actionPerformed
        // sends when next is pressed.
        return listener;
    }

    /**
     * Validate this page's data and update the finish status.
     */
    @Override
    public boolean isPageComplete() {

        // The hook state is read before validation, and only a value of 0 lets a valid dictionary
        // keep the blue success status.
        int validationFlag = SegyWizardSettings.getHookState();

        try {
            // Disable the next button
            nextButton.setEnabled(false);
            statusLabel.setText("");

            // If file name is not valid, the page is not valid
            if (model.dictionary.isFileNameValid() == false) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(messages[3]);
                return false;
            }

            messageLabel.setText(" ");

            // If pre-stack data is valid
            boolean isValidPreStackData = model.dictionary.isValidPreStack();
            // With valid pre-stack data and a nonzero hook state, the next button stays enabled,
            // but the status is overwritten below with the red messages[0], and the method still
            // returns true.
            if (isValidPreStackData) {
                // Enable the next button
                nextButton.setEnabled(true);
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(messages[7]);
                if (validationFlag == 0) {
                    return true;
                }
            }

            // Finished
            statusLabel.setForeground(Color.red);
            statusLabel.setText(messages[0]);
            // The result is whether the pre-stack data is valid. For example, invalid data returns
            // false with the button disabled.
            return isValidPreStackData;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Reached only when an exception was caught, so any failure counts as an incomplete page.
        return false;
    }

    @Override
    public void loadSettings() {
    }

    @Override
    public void refreshVisibility() {
        try {
            // Visibility refresh only re-runs validation so the button and labels match the
            // current dictionary; the boolean result is ignored.
            isPageComplete();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // ==========================
    // ActionListener interface
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == nextButton) {
                // The next button only broadcasts an event to the listener's subscribers, with
                // this page as the source.
                listener.broadcast(this, messages[5]);
                return;
            }

            // Save button
            if (event.getSource() == saveButton) {
                String saveFileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.FILE_EXTENSIONS);
                // A null name means the chooser was cancelled, and the dictionary is left as it
                // was.
                if (saveFileName == null) {
                    return;
                }

                // Saving to a new file first resets the dictionary to its default entries and then
                // gives it the new name, so no entries from an earlier file remain.
                model.dictionary.removeAll();
                model.dictionary.addDefaultEntries();

                model.dictionary.setFileName(saveFileName);
                filePathField.setText(saveFileName);
                isPageComplete();
                return;
            }

            // Open button
            if (event.getSource() == openButton) {
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        messages[8],
                        Segy_Dictionary.FILE_EXTENSIONS
                );

                String fileName = Tools_Chooser.getFileName(
                        messages[2],
                        filter
                );

                if (fileName == null) {
                    return;
                }

                model.dictionary.setOpenFileName(fileName);
                // The field shows the name the dictionary reports after the open, not the string
                // the chooser returned.
                filePathField.setText(model.dictionary.getFileName());
                isPageComplete();
                return;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
