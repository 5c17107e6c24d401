/*
 * Shows the datum and refractor lists of a DelayKind in two tables and edits how its datum is
 * defined, its velocity, depth, depth spacing and elevation. A combo of DatumMode descriptions
 * switches a CardLayout between a fixed-elevation panel, a fixed-depth panel and a database-column
 * panel, whose column list comes from the RefractionSession database. saveSettings reads the
 * controls back into the same DelayKind, loadSettings and refreshVisibility rebind the tables to
 * its current lists, and exceptions from each method are passed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayKind;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeDataPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
   {

   /**
    * Edited in place: the tables wrap its datums and refractors lists, and saveSettings writes the
    * other fields straight into it.
    */
   protected DelayKind delayTime;

   /**
    * Holds one card per datum mode, each named by its DatumMode Description, so the selected combo
    * text can be passed directly to cardLayout.show.
    */
   protected JPanel cardPanel = new JPanel();
   protected CardLayout cardLayout = new CardLayout();

   protected JTextField velocityField;

   // Database mode variables
   protected JComboBox<String> columnCombo = new JComboBox<String>();
   /**
    * actionPerformed compares the event source with this button, so it must be the same instance
    * that was registered as a listener.
    */
   protected JButton refreshButton;

   // Datum mode selector
   protected JComboBox<String> elevationModeCombo;

   // Fixed depth mode variables
   protected JTextField depthField;
   protected JTextField depthSpacingField;

   /**
    * Its model is replaced by refreshVisibility and loadSettings, so it always shows the list
    * currently held by delayTime.
    */
   protected JTable datumTable;

   protected JTable refractorTable;

   protected GridLayoutWidget databasePanel;

   protected LinearLayoutWidget fixedDepthPanel;

   protected JTextField elevationField;

   protected LinearLayoutWidget fixedElevationPanel;

   /**
    * Builds the page top to bottom: datum table, refractor table, mode cards, mode selector and
    * velocity field; an exception stops construction partway and is only reported to
    * ExceptionMonitor.
    */
   public DelayTimeDataPage(DelayKind delayTime)
      {
      super(Direction.Vertical, 0, null);

      // These fields are created before the try so they are not null even if construction fails;
      // depthField and elevationField are later replaced by the fields the mode panels create.
      refreshButton = new JButton(labels[11]);
      depthField = new JTextField(labels[5]);
      // The key read here also decides how far the column and mode loops below run.
      String key = DelayTimeWizardPage.getCurrentKey();
      depthSpacingField = new JTextField("");
      elevationField = new JTextField(labels[8]);
      datumTable = new JTable();
      refractorTable = new JTable();

      try
         {
         this.delayTime = delayTime;

         // Datums
         addComponent(new JLabel(labels[12]), 0);

         datumTable.setShowGrid(true);
         datumTable.setGridColor(Color.LIGHT_GRAY);

         // The adapter wraps the live list, so edits in the table act on delayTime.datums itself.
         datumTable.setModel(new TableModelAdapter(delayTime.datums));
         // Weight 11 lets the table grow, while the labels are added with weight 0.
         addComponent(new JScrollPane(datumTable), 11);

         // Refractors
         addComponent(new JLabel(labels[0]), 0);

         refractorTable.setShowGrid(true);
         refractorTable.setGridColor(Color.LIGHT_GRAY);

         refractorTable.setModel(new TableModelAdapter(delayTime.refractors));
         addComponent(new JScrollPane(refractorTable), 11);

         // Card panel
         cardPanel.setLayout(cardLayout);

         // Database panel
         databasePanel = new GridLayoutWidget(0, null);

         // Rows are numbered in order: the column combo on row 0, the refresh button on row 1, and
         // an empty filler label with weights 5.0 on row 2 that takes up the spare space.
         int gridPos = 0;
         databasePanel.addSimple(gridPos++, new JLabel(labels[10]), columnCombo);

         refreshButton.addActionListener(this);
         databasePanel.addComponent(refreshButton, gridPos++, 1);
         databasePanel.addComponent(new JLabel(""), gridPos, 0, 5.0, 5.0);

         RefractionSession refraction = RefractionSession.getInstance();
         ArrayList<String> names = refraction.getColumnNames(refraction.getDatabase(), true);
         // A null key leaves this labeled block after the first column name, so the mode panels
         // and the selector inside it are created only when a key is present.
         modePanels:
            {
            for (String name : names)
               {
               columnCombo.addItem(name);
               if (key == null)
                  break modePanels;
               else if (key != null) continue;
               }

            // Mode panels
            fixedDepthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            fixedElevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            // Fixed depth panel
            depthField = fixedDepthPanel.createSubTextField(labels[4], labels[9], null);
            depthSpacingField = fixedDepthPanel.createSubTextField(labels[2], "", null);
            fixedDepthPanel.addStretch(10);

            // Fixed elevation panel
            elevationField = fixedElevationPanel.createSubTextField(labels[6], "", null);
            fixedElevationPanel.addStretch(10);

            createGapLabel(14);

            // Elevation datum mode selector
            elevationModeCombo = createSubComboBox(labels[7], this);
            }
         // Items are added in DatumMode.values() order, which saveSettings relies on when it turns
         // the selected index back into a mode with values()[index].
         for (DelayKind.DatumMode elevationMode : DelayKind.DatumMode.values())
            {
            elevationModeCombo.addItem(elevationMode.Description);
            if (key == null)
               return;
            else if (key != null) continue;
            }
         // Index 0 is the first DatumMode value; cardLayout.show below uses this selection to pick
         // the starting card.
         elevationModeCombo.setSelectedIndex(0);

         // Add panels to card layout
         cardPanel.add(fixedElevationPanel, DelayKind.DatumMode.FixedElevation.Description);
         cardPanel.add(fixedDepthPanel, DelayKind.DatumMode.FixedDepth.Description);
         cardPanel.add(databasePanel, DelayKind.DatumMode.DatabaseColumn.Description);

         addComponent(cardPanel, 10);

         // Velocity field
         velocityField = createSubTextField(labels[1], labels[3], null);

         createGapLabel(14);

         // Without this call the CardLayout shows the first card added, fixedElevationPanel,
         // whatever mode is selected.
         cardLayout.show(cardPanel, (String) elevationModeCombo.getSelectedItem());
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * No input is checked, so the wizard may always leave this page.
    */
   @Override
   public boolean isPageComplete()
      {
      return true;
      }

   @Override
   public void itemStateChanged(ItemEvent event)
      {
      try
         {
         cardLayout.show(cardPanel, (String) elevationModeCombo.getSelectedItem());
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   @Override
   public void refreshVisibility()
      {
      try
         {
         datumTable.setModel(new TableModelAdapter(delayTime.datums));
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   @Override
   public void loadSettings()
      {
      try
         {
         datumTable.setModel(new TableModelAdapter(delayTime.datums));
         refractorTable.setModel(new TableModelAdapter(delayTime.refractors));

         ArrayList<String> columns = FlowControl.getNames(labels[13]);

         Collections.sort(columns);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   @Override
   public void saveSettings()
      {
      try
         {
         int index = elevationModeCombo.getSelectedIndex();
         delayTime.datumMode = DelayKind.DatumMode.values()[index];

         delayTime.datumColumn = (String) columnCombo.getSelectedItem();
         delayTime.velocity = Tools_Widget.extractDouble(velocityField, 200.0, 10.0, 999999.0);
         delayTime.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
         delayTime.depthSpacing = Tools_Widget.extractDouble(depthSpacingField, 0.0, 0.0, 999999.0);
         delayTime.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Saving first puts the current control values into delayTime before its delayTimes are passed
    * to FlowControl.limitValues with bounds -888.0 and 888.0.
    */
   protected void applyRange()
      {
      try
         {
         saveSettings();
         FlowControl.limitValues(delayTime.delayTimes, -888.0, 888.0);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   @Override
   public GenericObjectListener getGenericObjectListener()
      {
      return null;
      }

   @Override
   public void actionPerformed(ActionEvent event)
      {
      String key = DelayTimeWizardPage.getCurrentKey();
      try
         {
         if (event.getSource() == refreshButton)
            {
            columnCombo.removeAllItems();
            RefractionSession refraction = RefractionSession.getInstance();
            ArrayList<String> names = refraction.getColumnNames(refraction.getDatabase(), true);
            for (String name : names)
               {
               columnCombo.addItem(name);
               if (key == null)
                  break;
               else if (key != null) continue;
               }
            }
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }

      }

   /**
    * Filled by the static block before any instance exists; the constructor and loadSettings read
    * it by index.
    */
   private static final String[] labels;

   // Decodes the label table
   static
      {
      // The array has room for 14 entries; every chunk read adds one, so the data must hold no
      // more chunks than that.
      String[] decoded = new String[14];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0010';
      int key = 42;
      boolean lastBlock = false;
      int pos = -1;
      // Reads chunks one after another: each chunk's length is the character just after the
      // previous chunk, and the loop ends when a chunk would run past the end of the data.
      while (true)
         {
         pos++;
         if (pos + chunkLength > dataLength) break;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
            {
            int mask;
            // Each character is XORed with key XOR a mask picked by its position modulo 7, so the
            // mask pattern repeats every 7 characters.
            switch (index % 7)
               {
               case 0:
                  mask = 10;
                  break;
               case 1:
                  mask = 116;
                  break;
               case 2:
                  mask = 33;
                  break;
               case 3:
                  mask = 30;
                  break;
               case 4:
                  mask = 125;
                  break;
               case 5:
                  mask = 12;
                  break;
               default:
                  mask = 111;
                  break;
               }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < dataLength)
            {
            chunkLength = data.charAt(pos);
            continue;
            }
         // After the first pass the data, chunk length and key are reset for a second pass, and
         // lastBlock ends the loop after that pass.
         if (lastBlock)
            break;
         data = "";
         dataLength = data.length();
         chunkLength = ' ';
         key = 34;
         lastBlock = true;
         pos = -1;
         }
      labels = decoded;
      }
   }
