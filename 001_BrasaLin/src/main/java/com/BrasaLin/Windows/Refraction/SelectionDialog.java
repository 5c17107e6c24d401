/*
 * Shows a modal window that lets the user pick entries from a ProjectListWidget and reports the
 * result through public fields. The constructor builds the layout and shows the window, and it
 * does not return until the window is disposed. The caller then reads confirmed, selectedValue or
 * selectedItems, and rememberChoice. In error mode several names can be picked. Otherwise one name
 * is stored both in selectedValue and in the shared settings map. Every visible text comes from
 * the static strings table, which is filled when the class is initialised, before any field
 * initialiser runs.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class SelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected JButton okButton = new JButton(strings[4]);
    protected JButton cancelButton = new JButton(strings[5]);
    /**
     * Starts unchecked; in error mode it is never added to the window, so its state, and thus
     * rememberChoice, stays false.
     */
    protected Checkbox rememberCheckbox = new Checkbox(strings[7], false);
    protected ProjectListWidget selectionPanel;
    protected boolean errorMode = false;

    /**
     * Public so the caller can read which choice is set; it exists even when it is not placed in
     * the window.
     */
    public ChoiceGroupWidget statusWidget;

    /**
     * These result fields keep their defaults unless OK succeeds, so after cancel or close
     * confirmed stays false.
     */
    public boolean confirmed = false;
    public boolean rememberChoice = false;
    public String selectedValue = "";
    public ArrayList<String> selectedItems = new ArrayList<>();

    public SelectionDialog(boolean showChoices, boolean errorMode) {
        try {
            getContentPane().setLayout(new BorderLayout());
            selectionPanel = new ProjectListWidget();
            this.errorMode = errorMode;

            // button panel
            LinearLayoutWidget infoPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            infoPanel.addComponent(this.okButton, 0);
            infoPanel.addComponent(this.cancelButton, 0);

            // The remember option is offered only for the single-choice mode.
            if(this.errorMode == false){
                infoPanel.addComponent(this.rememberCheckbox, 0);
            }

            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            infoPanel.addStretch(10);

            statusWidget = new ChoiceGroupWidget(LinearLayoutWidget.Direction.Horizontal, null, strings[2], strings[9]);

            if(showChoices == true) {
                infoPanel.addComponent(statusWidget, 0);
            }

            // Index 0 is selected whether or not the widget is shown, so readers always find a
            // defined choice.
            statusWidget.setSelectedIndex(0);

            if(this.errorMode){
                JLabel titleLabel = new JLabel(strings[1]);
                titleLabel.setForeground(Color.red);

                Font font = titleLabel.getFont();
                // Keeps the default size and adds three points, so the heading stands out from the
                // list.
                titleLabel.setFont(new Font(strings[11], Font.BOLD, font.getSize() + 3));
                this.getContentPane().add(titleLabel, strings[8]);

                this.okButton.setText(strings[0]);
            }

            // main panel
            this.getContentPane().add(selectionPanel, strings[6]);
            this.getContentPane().add(infoPanel, strings[14]);

            // Application modality makes setVisible(true) below block until dispose() is called by
            // a button or on close.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            // initial dialog size and position
            this.pack();
            // pack() lays out the children first, then the fixed 1200 by 500 size replaces the
            // packed size.
            this.setSize(1200, 500);

            if (this.errorMode) {
                this.setTitle(strings[10]);
            } else {
                this.setTitle(strings[3]);
            }

            // A null parent centres the window on the screen.
            this.setLocationRelativeTo( null );
            // Blocks here because of the modality; everything after runs once the window has
            // closed.
            this.setVisible( true);
            this.requestFocus();

        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Required by GenericObjectListener.Listener, but notifications are ignored.
     */
    public void handleGenericObjectListener(Object notifyingObject, Object userData) {

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == this.okButton) {
                // Without a selection, an error message is shown and the window stays open for
                // another try.
                if (selectionPanel.hasSelection() == true) {

                    if (this.errorMode) {
                        // Error mode keeps every selected name. The settings map is not touched.
                        this.selectedItems = selectionPanel.getSelectedNames();
                    } else {
                        HashMap<String, String> sharedValues = SharedApplicationData.singleton().settings;
                        String selectedName = selectionPanel.getSelectedName();
                        // Overwrites any earlier value under this key, so the latest pick is
                        // shared with the rest of the application.
                        sharedValues.put(strings[13], selectedName);
                        this.selectedValue = selectedName;
                    }

                    this.confirmed = true;
                    this.rememberChoice = this.rememberCheckbox.getState();

                    // Ends the modal wait in the constructor, which then returns to the caller.
                    this.dispose();
                } else {
                    JOptionPane.showMessageDialog(null, strings[12], "", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            if (actionEvent.getSource() == this.cancelButton) {
                this.dispose();
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once by the static block below. The constructor and actionPerformed use indices 0 to
     * 14.
     */
    private static final String[] strings;
    static {
        // Sized for exactly fifteen entries; more segments in the data would overflow this array.
        String[] unscrambledStrings = new String[15];
        int n_unscrambledStrings = 0;
        {
            String scrambledStrings = "";
            int n_scrambledStrings = scrambledStrings.length();
            int k_scrambledStrings = 67;
            // length of the next segment; later lengths are stored in the data itself
            int m_scrambledStrings = 2;
            int scrambledStringsIndex = -1;
            boolean secondPart = false;
            while (true) {
                // Stops before substring could run past the end of the current block.
                if (scrambledStringsIndex + 1 + m_scrambledStrings > n_scrambledStrings) break;
                String scrambledString = scrambledStrings.substring(++scrambledStringsIndex, scrambledStringsIndex + m_scrambledStrings);
                char[] unscrambledCharacters = scrambledString.toCharArray();
                int n_unscrambledCharacters = unscrambledCharacters.length;
                int currentByteIndex = 0;
                while (n_unscrambledCharacters > currentByteIndex) {
                    int mask;
                    // The mask repeats every seven characters, so positions 0 and 7 share mask 37.
                    switch (currentByteIndex % 7) {
                        case 0:
                            mask = 37;
                            break;
                        case 1:
                            mask = 14;
                            break;
                        case 2:
                            mask = 34;
                            break;
                        case 3:
                            mask = 23;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 34;
                            break;
                        default:
                            mask = 2;
                            break;
                    }
                    char unscrambledCharacter = unscrambledCharacters[currentByteIndex];
                    // Each character is XORed with key XOR mask; for position 0 in the first block
                    // that is 67 ^ 37 = 102.
                    unscrambledCharacters[currentByteIndex] = (char) (unscrambledCharacter ^ (k_scrambledStrings ^ mask));
                    currentByteIndex++;
                }
                String string = new String(unscrambledCharacters).intern();
                unscrambledStrings[n_unscrambledStrings++] = string;
                // Skips past the segment; if data remains, the next character is read as the
                // following segment's length.
                if ((scrambledStringsIndex += m_scrambledStrings) < n_scrambledStrings) {
                    m_scrambledStrings = scrambledStrings.charAt(scrambledStringsIndex);
                    continue;
                }
                // Both blocks are consumed, so the table is complete.
                if (secondPart) {
                    break;
                }
                // switch over to the second block of data, which uses another key
                secondPart = true;
                // The second block is read from its start with its own key, 126, and first length,
                // 11.
                scrambledStrings = "";
                n_scrambledStrings = scrambledStrings.length();
                m_scrambledStrings = 11;
                scrambledStringsIndex = -1;
                k_scrambledStrings = 126;
            }
        }
        strings = unscrambledStrings;
    }

}
