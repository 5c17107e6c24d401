package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickBridge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Modal dialog that shows a list of choices, each with a heading, an optional description and a button
 */
@SuppressWarnings("serial")
public class ChoiceDialog extends JDialog implements ActionListener
    {
    protected class ChoiceRow
        {
        public ChoiceItem item;

        public LinearLayoutWidget layout;

        public JLabel label;

        public JButton button;

        }

    public static class ChoiceList
        {
        public ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();

        public void add2(String heading, String description, String buttonText)
            {
            try
                {
                ChoiceItem choiceItem = new ChoiceItem();
                choiceItem.heading = heading;
                choiceItem.buttonText = buttonText;
                choiceItem.description = description;
                items.add(choiceItem);
                }
            catch (Exception ex)
                {
                ExceptionMonitor.add(ex);
                }
            }

        }

    public static class ChoiceItem
        {
        public String heading = "";

        public String buttonText = "";

        public String description = "";

        }

    protected ArrayList<ChoiceRow> rows = new ArrayList<ChoiceDialog.ChoiceRow>();

    protected JCheckBox dontShowAgain = new JCheckBox(strings[2]);

    public String selectedOption = "";

    private static final String[] strings;

    static
        {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        while (true)
            {
            pos++;
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
                {
                int mask;
                switch (k % 7)
                    {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 42;
                        break;
                    default:
                        mask = 43;
                        break;
                    }
                chars[k] = (char) (chars[k] ^ (113 ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
                {
                chunkLength = packed.charAt(pos);
                continue;
                }
            break;
            }
        strings = decoded;
        }

    public ChoiceDialog(String headerMessage, Frame owner, String title, ChoiceList choiceList)
        {
        super(owner, title, true);
        try
            {
            getContentPane().setLayout(new BorderLayout());
            /* Create a layout for the header and all subsequent rows */
            LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(5, null);
            if (headerMessage != null)
                {
                JLabel headerLabel = mainLayout.createLabel(headerMessage, 0, 0);
                /* Add a raised bevel border */
                headerLabel.setBorder(BorderFactory.createRaisedBevelBorder());
                }
            /* Colors, currently unused */
            Color foreColor = new Color(255, 255, 255);
            Color backColor = new Color(255, 255, 255);
            /* Iterate over all choice items and create a row for each one */
            for (ChoiceItem choiceItem : choiceList.items)
                {
                ChoiceRow choiceRow = new ChoiceRow();
                /* Save the choice item reference */
                choiceRow.item = choiceItem;
                /* Create the row layout */
                choiceRow.layout = mainLayout.createVertical(3, choiceItem.heading, 0);
                /* Add the description label, if any */
                if (choiceItem.description != null)
                    choiceRow.label = choiceRow.layout.createLabel(choiceItem.description, 0, 0);
                /* Create the button */
                choiceRow.button = choiceRow.layout.createButton(choiceItem.buttonText, this, 0);
                /* Add the row to the row array */
                rows.add(choiceRow);
                }
            mainLayout.addComponent(dontShowAgain, 0);
            /* Lastly, add the main header layout to this component */
            getContentPane().add(mainLayout, strings[0]);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width+50, getSize().height);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    public void actionPerformed(ActionEvent e)
        {
        try
            {
            if (dontShowAgain.isSelected())
                {
                SharedApplicationData.singleton().getParameterTree().bool_put(strings[1], false);
                SharedApplicationData.singleton().saveParameterTree();
                PickBridge.getInstance();
                PickBridge.enabled = false;
                }
            /* Find out which button was clicked */
            for (ChoiceRow choiceRow : rows)
                if (e.getSource() == choiceRow.button)
                    selectedOption = choiceRow.button.getText();
            /* Close this dialog box */
            dispose();
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    }
