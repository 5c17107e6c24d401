/*
 * Offers a choice between two radio buttons placed side by side in a ButtonGroup, with the first
 * selected at construction. All label texts come from choiceLabels, which the static block fills
 * when the class is initialised, before any constructor runs. selectFirst and selectSecond change
 * the selection, and getSelectedText returns the text of the selected button, or choiceLabels[0]
 * if reading the buttons throws.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioChoicePanel extends LinearLayoutWidget {
    protected JRadioButton firstButton;
    protected JRadioButton secondButton;
    /**
     * The ButtonGroup allows at most one selected button, so selecting one clears the other.
     */
    protected ButtonGroup buttonGroup;

    /**
     * Four entries: index 0 is the fallback text of getSelectedText, 1 and 2 are the button
     * labels, and 3 is the third argument to the superclass constructor.
     */
    private static final String[] choiceLabels;

    public RadioChoicePanel(int count) {
        super(Direction.Horizontal, 0, choiceLabels[3]);

        firstButton = new JRadioButton(choiceLabels[1]);
        secondButton = new JRadioButton(choiceLabels[2]);
        buttonGroup = new ButtonGroup();

        try {
            addComponent(firstButton, 0);
            addComponent(secondButton, 0);
            addStretch(10);

            buttonGroup.add(firstButton);
            buttonGroup.add(secondButton);

            // Starting with a selection means getSelectedText always has one of the two texts to
            // report.
            firstButton.setSelected(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void selectSecond() {
        try {
            secondButton.setSelected(true);
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void selectFirst() {
        try {
            firstButton.setSelected(true);
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public String getSelectedText() {
        try {
            // Only the second button is tested, so any state in which it is not selected yields
            // the first button's text.
            if (secondButton.isSelected()) {
                return secondButton.getText();
            } else {
                return firstButton.getText();
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }

        // Reached only after an exception in the try block.
        return choiceLabels[0];
    }

    // Splits two packed strings into length-prefixed parts and XOR-decodes each part
    static {
        String[] t = new String[4];

        String mashedLabels = "";
        // The first part always has length 6. Offset starts at -1 because each pass increments it
        // before reading, which on later passes also skips the length character.
        int i = 0, portion = 6, offset = -1;
        int end = mashedLabels.length();
        int key = 8;
        boolean lastPart = false;
        while (true) {
            offset++;
            // A part that would run past the end of the current string ends the loop without being
            // stored.
            if (offset + portion > end) break;
            char[] chars = mashedLabels.substring(offset, offset + portion).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                // The key is 8 for the first packed string and 102 for the second; the mask cycles
                // with the position inside the part.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            t[i++] = new String(chars).intern();
            // After a part, offset points at the next length character. For example, a 6-character
            // part at 0..5 leaves offset 6, the char at 6 gives the next length, and the next pass
            // reads from 7.
            if ((offset += portion) < end) {
                portion = mashedLabels.charAt(offset);
                continue;
            }
            // lastPart is true only while the second string is being read, so the loop ends once
            // that string is used up.
            if (lastPart) {
                break;
            }
            // Changes to the second packed string with its own key. Index i keeps counting, so its
            // parts follow the first string's parts in t.
            mashedLabels = "";
            end = mashedLabels.length();
            portion = 6;
            offset = -1;
            key = 102;
            lastPart = true;
        }

        choiceLabels = t;
    }
}
