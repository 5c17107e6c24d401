/*
 * Builds a wizard page that edits a DelayResult: a list on the left names the pages, and selecting
 * one switches a CardLayout to the panel registered under the same name. Each card holds text
 * fields, polygon-usage combos or lists of names from FlowControl, and the two buttons reload
 * those lists from the context's tables. saveSettings copies widget values into the DelayResult.
 * loadSettings rebuilds the page list from the model's page names while the updating flag keeps
 * valueChanged quiet. refreshVisibility hides the polygon combos when the session settings use no
 * polygons, and failures are reported to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeModelPanel extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
    /**
     * Result object shared with the wizard; the constructor reads its page names and settings, and
     * valueChanged, loadSettings and saveSettings write into it.
     */
    protected DelayResult model;
    protected JList<String> selectionList = new JList<String>();
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected LinearLayoutWidget firstPanel;
    protected JTextField firstField = new JTextField(strings[13]);
    protected JComboBox<String> firstCombo = new JComboBox<String>();
    protected LinearLayoutWidget secondPanel;
    protected JTextField secondFieldA = new JTextField(strings[7]);
    protected JTextField secondFieldB = new JTextField(strings[7]);
    protected JComboBox<String> secondCombo = new JComboBox<String>();
    protected LinearLayoutWidget sixthPanel;
    protected JTextField lowFreqField = new JTextField(strings[7]);
    protected JTextField highFreqField = new JTextField(strings[17]);
    protected LinearLayoutWidget thirdPanel;
    protected JTextField thirdField = new JTextField(strings[7]);
    protected JComboBox<String> thirdCombo = new JComboBox<String>();
    protected ComboStringListWrapper thirdListWrapper = new ComboStringListWrapper();
    protected JButton thirdButton;
    protected ComboStringListWrapper fifthListWrapper = new ComboStringListWrapper();
    protected LinearLayoutWidget fifthPanel;
    protected JButton fifthButton;
    protected LinearLayoutWidget fourthPanel;
    protected JComboBox<String> fourthCombo = new JComboBox<String>();
    /**
     * Source of the two tables whose names fill the fifth list and the refreshed third list;
     * actionPerformed asks it for them again on every click.
     */
    DelayModel context;

    /**
     * Set by loadSettings while it replaces the list model and selection, so valueChanged ignores
     * the selection events those calls fire.
     */
    protected boolean updating = false;

    public DelayTimeModelPanel(DelayResult delayResult, DelayModel wizardContext_)
    {
        super(Direction.Horizontal, 3, null);
        try
        {
            context = wizardContext_;
            Table_Abstract A = context.getTableA();
            Table_Abstract B = context.getTableB();
            model = delayResult;
            firstPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            secondPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            thirdPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            fourthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            fifthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            sixthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            fifthPanel.addComponent(new JLabel(strings[18]), 0);
            fifthPanel.addComponent(fifthListWrapper, 0);
            fifthButton = fifthPanel.createButton(strings[10], this, 0);
            fifthPanel.addStretch(100);
            // The fifth list starts with the table names alone; unlike the third list it has no
            // leading entry, so every index is a real choice.
            fifthListWrapper.setStringArray(FlowControl.getTableNames(A, B));

            fourthCombo.addItem(strings[20]);
            fourthCombo.addItem(strings[16]);
            fourthCombo.setSelectedIndex(0);
            fourthPanel.addComponent(new JLabel(strings[15]), 0);
            fourthPanel.addComponent(fourthCombo, 0);
            fourthPanel.addStretch(100);

            thirdPanel.addComponent(new JLabel(strings[21]), 0);
            thirdPanel.addComponent(thirdField, 0);
            thirdPanel.createGapLabel(10);
            thirdPanel.addComponent(thirdCombo, 0);
            thirdPanel.createGapLabel(10);
            thirdPanel.addComponent(new JLabel(strings[8]), 0);
            thirdPanel.addComponent(thirdListWrapper, 0);
            thirdButton = thirdPanel.createButton(strings[6], this, 0);
            thirdPanel.addStretch(100);
            // strings[0] is put at index 0 ahead of FlowControl's names, so index 0 acts as the
            // no-choice entry that saveSettings treats as nothing selected.
            ArrayList<String> stringList = FlowControl.getNames();
            stringList.add(0, strings[0]);
            thirdListWrapper.setStringArray(stringList);
            // populateCombo reads model.settings, which is why model is assigned above before any
            // combo is filled.
            populateCombo(thirdCombo);

            sixthPanel.addComponent(new JLabel(strings[3]), 0);
            sixthPanel.addComponent(lowFreqField, 0);
            sixthPanel.addComponent(new JLabel(strings[5]), 0);
            sixthPanel.addComponent(highFreqField, 0);
            sixthPanel.addStretch(100);

            secondPanel.addComponent(new JLabel(strings[19]), 0);
            secondPanel.addComponent(secondFieldA, 0);
            secondPanel.addComponent(new JLabel(strings[9]), 0);
            secondPanel.addComponent(secondFieldB, 0);
            secondPanel.createGapLabel(10);
            secondPanel.addComponent(secondCombo, 0);
            secondPanel.addStretch(100);
            populateCombo(secondCombo);

            firstPanel.addComponent(new JLabel(strings[12]), 0);
            firstPanel.addComponent(firstField, 0);
            firstPanel.createGapLabel(10);
            firstPanel.addComponent(firstCombo, 0);
            firstPanel.addStretch(100);
            populateCombo(firstCombo);

            // Each card is registered under a page name taken from the model, and the list shows
            // the same strings, so valueChanged can pass the selected string straight to
            // cardLayout.show; only five names go into the list, while sixthPanel is added under
            // sixthPageName without a list entry.
            cardPanel.setLayout(cardLayout);
            DefaultListModel<String> listModel = new DefaultListModel<String>();
            listModel.addElement(model.firstPageName);
            listModel.addElement(model.secondPageName);
            listModel.addElement(model.thirdPageName);
            listModel.addElement(model.fourthPageName);
            listModel.addElement(model.fifthPageName);

            cardPanel.add(firstPanel, model.firstPageName);
            cardPanel.add(secondPanel, model.secondPageName);
            cardPanel.add(thirdPanel, model.thirdPageName);
            cardPanel.add(fourthPanel, model.fourthPageName);
            cardPanel.add(fifthPanel, model.fifthPageName);
            cardPanel.add(sixthPanel, model.sixthPageName);

            selectionList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The listener is attached before the model and the initial selection are set, so the
            // setSelectedIndex(0) at the end fires valueChanged, which stores the first page name
            // and shows its card.
            selectionList.getSelectionModel().addListSelectionListener(this);
            selectionList.setModel(listModel);

            // Left to right the page holds the selection column, a gap label of 30, then the card
            // panel with weight 10.
            LinearLayoutWidget selectionPanel = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
            selectionPanel.addComponent(new JLabel(strings[14]), 0);
            selectionPanel.addComponent(new JScrollPane(selectionList), 10);
            createGapLabel(30);
            addComponent(cardPanel, 10);
            selectionList.setSelectedIndex(0);
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            Table_Abstract A = context.getTableA();
            Table_Abstract B = context.getTableB();
            // Tables are fetched again on each click, so the lists reflect what the context holds
            // now; the third list switches from FlowControl's names to table names, with
            // strings[4] at index 0 keeping index 0 as the no-choice entry.
            if (e.getSource() == thirdButton)
            {
                ArrayList<String> stringList  = FlowControl.getTableNames(A, B);
                stringList.add(0, strings[4]);
                thirdListWrapper.setStringArray(stringList);
            }
            else if (e.getSource() == fifthButton)
                fifthListWrapper.setStringArray(FlowControl.getTableNames(A, B));
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    @Override
    public void refreshVisibility()
    {
        try
        {
            // Settings are re-read from the session singleton on each call, so populateCombo and
            // saveSettings's readers of model.settings see the current values.
            model.settings = RefractionSession.getInstance().getSettings();
            firstCombo.setVisible(model.settings.usesPolygons());
            thirdCombo.setVisible(model.settings.usesPolygons());
            secondCombo.setVisible(model.settings.usesPolygons());
            // Resetting hidden combos to index 0 makes getPolygonUsage return NotUsed for them, so
            // saveSettings stores no Inside or Outside from a combo the user cannot see.
            if (!model.settings.usesPolygons())
            {
                firstCombo.setSelectedIndex(0);
                thirdCombo.setSelectedIndex(0);
                secondCombo.setSelectedIndex(0);
            }
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    @Override
    public GenericObjectListener getGenericObjectListener() {return null;}

    /**
     * Adds the three choices in the order getPolygonUsage maps by index (0 NotUsed, 1 Inside, 2
     * Outside) and selects the first; if reading model.settings throws, the items and selection
     * are already in place and the error goes to ExceptionMonitor.
     */
    protected void populateCombo(JComboBox<String> combo)
    {
        try
        {
            combo.addItem(strings[11]);
            combo.addItem(strings[1]);
            combo.addItem(strings[2]);
            combo.setSelectedIndex(0);
            combo.setVisible(model.settings.usesPolygons());
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            if (updating)
                return;
            // The card name is the list string itself, since each card was added under the same
            // name.
            model.selectedPage = selectionList.getSelectedValue();
            cardLayout.show(cardPanel, model.selectedPage);
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    /**
     * Maps by position: index 1 gives Inside, 2 gives Outside, and 0 or -1 (no selection) gives
     * NotUsed; a combo left at its first item therefore yields NotUsed.
     */
    protected PolygonUsage getPolygonUsage(JComboBox<String> combo)
    {
        try
        {
            if (combo.getSelectedIndex() == 1)
                return PolygonUsage.Inside;
            if (combo.getSelectedIndex() == 2)
                return PolygonUsage.Outside;
            return PolygonUsage.NotUsed;
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
        // Reached only when the try block threw.
        return PolygonUsage.NotUsed;
    }

    @Override
    public boolean isPageComplete() {return true;}

    /**
     * Copies every widget into the model in one pass; numeric fields go through
     * Tools_Widget.extractDouble with per-field arguments, for example 1000.0, 1.0 and 100000.0
     * for the third value and 1000.0, 100.0 and 20000.0 for both frequencies.
     */
    @Override
    public void saveSettings()
    {
        try
        {
            model.fifthSelection = fifthListWrapper.getSelectedString();
            // True when the first item (strings[20]) is chosen, false for the second.
            model.fourthFirstOption = fourthCombo.getSelectedIndex() == 0;
            model.thirdValue = Tools_Widget.extractDouble(thirdField, 1000.0, 1.0, 100000.0);
            model.thirdPolygonUsage = getPolygonUsage(thirdCombo);
            // Index 0 is the leading no-choice entry, so only index 1 or higher counts as a
            // selection; an empty selection (-1) also gives false.
            model.thirdItemSelected = thirdListWrapper.getSelectedIndex() >= 1;
            model.thirdSelection = thirdListWrapper.getSelectedString();
            model.secondValueA = Tools_Widget.extractDouble(secondFieldA, 0.0, -10e19, 10e19);
            model.secondValueB = Tools_Widget.extractDouble(secondFieldB, 0.0, -10e19, 10e19);
            model.secondPolygonUsage = getPolygonUsage(secondCombo);
            model.firstValue = Tools_Widget.extractDouble(firstField, 0.0, -10e19, 10e19);
            model.firstPolygonUsage = getPolygonUsage(firstCombo);
            model.lowFrequency = Tools_Widget.extractDouble(lowFreqField, 1000.0, 100.0, 20000.0);
            model.highFrequency = Tools_Widget.extractDouble(highFreqField, 1000.0, 100.0, 20000.0);
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
    }

    /**
     * Rebuilds the page list so changed page names in the model show up while keeping the current
     * position; with the fourth page selected, index 3 is kept, and Math.min only caps the index
     * at 4, the last of the five entries.
     */
    @Override
    public void loadSettings()
    {
        try
        {
            updating = true;
            int index = selectionList.getSelectedIndex();
            DefaultListModel<String> listModel = new DefaultListModel<String>();
            listModel.addElement(model.firstPageName);
            listModel.addElement(model.secondPageName);
            listModel.addElement(model.thirdPageName);
            listModel.addElement(model.fourthPageName);
            listModel.addElement(model.fifthPageName);
            index = Math.min(index, listModel.size()-1);
            selectionList.setModel(listModel);
            selectionList.setSelectedIndex(index);
            model.selectedPage = selectionList.getSelectedValue();
            // Done explicitly because valueChanged is muted while updating is true and would not
            // switch the card itself.
            cardLayout.show(cardPanel, model.selectedPage);
            updating = false;
        }
        catch (Exception ex)
        {ExceptionMonitor.add(ex);}
        // Cleared again after the catch so an exception midway does not leave valueChanged muted
        // for good.
        updating = false;
    }

    private static final String[] strings;

    // Decodes the string table, stored as two length-prefixed encoded parts
    static
    {
        // Walks the data chunk by chunk: each character is XORed with key ^ mask, where mask
        // cycles through seven values by position within the chunk, and the character right after
        // a chunk gives the next chunk's length; after the first part ends, the loop restarts on
        // the second part with starting length 25 and key 12.
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 39;
        int position = -1;
        int key = 27;
        boolean lastPart = false;
        while (true)
        {
            position++;
            // Stops as soon as a whole chunk no longer fits in the remaining data.
            if (position + chunkLength > data.length()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 99; break;
                    case 1: mask = 14; break;
                    case 2: mask = 45; break;
                    case 3: mask = 20; break;
                    case 4: mask = 89; break;
                    case 5: mask = 55; break;
                    default: mask = 31; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            lastPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = 25;
            position = -1;
            key = 12;
        }
        strings = decoded;
    }

    private static Exception wrapException(Exception e)
    {return e;}

    /**
     * Combo of three choices whose getUsage returns the PolygonUsage constant with the same
     * ordinal as the selected index, so its item order must follow the enum's declaration order.
     */
    protected class PolygonUsageCombo extends JComboBox<String>
    {
        private static final String[] strings;

        // Decodes the string table, stored as one length-prefixed encoded part
        static
        {
            // Same chunked XOR loop as the outer table, but with a single part, starting length 18
            // and a fixed key of 125.
            String[] decoded = new String[3];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 18;
            int position = -1;
            while (true)
            {
                position++;
                if (position + chunkLength > data.length()) break;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0: mask = 18; break;
                        case 1: mask = 65; break;
                        case 2: mask = 118; break;
                        case 3: mask = 104; break;
                        case 4: mask = 33; break;
                        case 5: mask = 58; break;
                        default: mask = 42; break;
                    }
                    chars[index] = (char) (chars[index] ^ (125 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength)
                {
                    chunkLength = data.charAt(position);
                    continue;
                }
                break;
            }
            strings = decoded;
        }

        public PolygonUsageCombo()
        {
            super();
            addItem(strings[0]);
            addItem(strings[1]);
            addItem(strings[2]);
        }

        public PolygonUsage getUsage()
        {return PolygonUsage.values()[getSelectedIndex()];}
    }
}
