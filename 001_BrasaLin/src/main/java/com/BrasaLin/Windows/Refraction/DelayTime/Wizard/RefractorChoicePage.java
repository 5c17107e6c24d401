/*
 * Lets the user choose between two DelayKind refractor modes, always using the deepest refractor
 * or using the intermediate datum, through a pair of radio buttons set out among explanatory HTML
 * labels. saveSettings writes the chosen button into delayTime.refractorMode, and loadSettings
 * sets the matching button from it. The label texts come from a static table filled when the class
 * loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayKind;
import com.BrasaLin.Windows.Shared.HtmlBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
   {

   /**
    * Assigned only at the end of the constructor, so if an earlier step throws it stays null and
    * saveSettings and loadSettings raise an exception that ExceptionMonitor receives.
    */
   protected DelayKind delayTime;

   /**
    * The group keeps the two buttons mutually exclusive, so at most one branch in saveSettings or
    * loadSettings takes effect.
    */
   protected ButtonGroup refractorGroup = new ButtonGroup();
   protected JRadioButton deepestRadio;
   protected JRadioButton intermediateRadio;

   /**
    * Builds the page top to bottom: introduction text, a prompt, then each radio button followed
    * by its HTML description, and a final stretch that takes up the remaining height.
    */
   public RefractorChoicePage(DelayKind delayTime)
      {
      super(Direction.Vertical, 3, null);

      try
         {
         HtmlBuilder mHtml = new HtmlBuilder();

         mHtml.addLine(labels[0]);
         mHtml.addLine(labels[9]);
         mHtml.addLine(labels[6]);
         addComponent(new JLabel(mHtml.toHtml()), 0);
         createGapLabel(10);

         mHtml = new HtmlBuilder();
         mHtml.addLine(labels[1]);
         addComponent(new JLabel(mHtml.toHtml()), 0);
         createGapLabel(20);

         deepestRadio = new JRadioButton(labels[10]);
         intermediateRadio = new JRadioButton(labels[8]);
         refractorGroup.add(deepestRadio);
         refractorGroup.add(intermediateRadio);
         // The deepest-refractor option starts selected, so saveSettings has a mode to write even
         // if loadSettings is never called.
         deepestRadio.setSelected(true);
         addComponent(deepestRadio, 0);

         mHtml = new HtmlBuilder();
         mHtml.addPair(labels[13], labels[14]);
         mHtml.addPair(labels[11], labels[12]);
         mHtml.addPair(labels[7], labels[4]);
         addComponent(new JLabel(mHtml.toHtml()), 0);
         createGapLabel(20);

         addComponent(intermediateRadio, 0);

         mHtml = new HtmlBuilder();
         mHtml.addPair(labels[3], labels[5]);
         mHtml.addPair(labels[2], labels[4]);
         addComponent(new JLabel(mHtml.toHtml()), 0);

         addStretch(10);

         this.delayTime = delayTime;
         }
      catch (Exception ex)
         {
         ex.printStackTrace();
         }
      }

   @Override
   public void itemStateChanged(ItemEvent event)
      {
      }

   @Override
   public void actionPerformed(ActionEvent event)
      {
      }

   @Override
   public boolean isPageComplete()
      {
      return true;
      }

   @Override
   public void refreshVisibility()
      {
      }

   @Override
   public GenericObjectListener getGenericObjectListener()
      {
      return null;
      }

   @Override
   public void saveSettings()
      {
      try
         {
         // Refractor selection
         if (deepestRadio.isSelected()) {
        	delayTime.refractorMode = DelayKind.RefractorMode.AlwaysUseDeepestRefractor;
         }
         if (intermediateRadio.isSelected()) {
        	 delayTime.refractorMode = DelayKind.RefractorMode.JustUseIntermediateDatum;
         }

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
         // Refractor selection
         if (delayTime.refractorMode == DelayKind.RefractorMode.AlwaysUseDeepestRefractor) {
        	 deepestRadio.setSelected(true);
         }
         if (delayTime.refractorMode == DelayKind.RefractorMode.JustUseIntermediateDatum) {
        	 intermediateRadio.setSelected(true);
         }

         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Filled by the static block when the class loads; the constructor reads it by index to build
    * the labels and HTML text.
    */
   private static final String[] labels;

   // Decodes the label table
   static
      {
      // Room for 15 entries, filled in two passes of length-prefixed chunks, each character XORed
      // with key XOR a mask picked by its position modulo 7.
      String[] decoded = new String[15];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0019';
      int key = 47;
      boolean lastBlock = false;
      int pos = -1;
      while (true)
         {
         pos++;
         if (pos + chunkLength > dataLength) break;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
            {
            int mask;
            switch (index % 7)
               {
               case 0:
                  mask = 89;
                  break;
               case 1:
                  mask = 79;
                  break;
               case 2:
                  mask = 126;
                  break;
               case 3:
                  mask = 119;
                  break;
               case 4:
                  mask = 83;
                  break;
               case 5:
                  mask = 41;
                  break;
               default:
                  mask = 24;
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
         // The second pass resets the data, chunk length and key; lastBlock ends the loop once
         // that pass finishes.
         if (lastBlock)
            break;
         data = "";
         dataLength = data.length();
         chunkLength = '<';
         key = 32;
         lastBlock = true;
         pos = -1;
         }
      labels = decoded;
      }
   }
