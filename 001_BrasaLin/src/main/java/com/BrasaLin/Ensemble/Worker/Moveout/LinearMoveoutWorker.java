/*
 * Applies a linear moveout to each incoming ensemble, using a value and two flags kept in the
 * worker's parameter store, and offers a Swing panel to edit them. The panel is built lazily by
 * editorWidget or buildWidget. Slider and checkbox events go through getParametersFromWidget into
 * the parameters and are then broadcast to listeners. work reads the same keys, calls
 * Tools_Ensemble, records any failure in workSucceeded and errorMessage, and keeps the input as
 * the only output on port 0. It also reads MoveoutStackWorker's shared indices and may replace
 * them, depending on RefractionSession's status.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements
      IParameterWidgetListener, java.awt.event.ActionListener
{
   /**
    * Table of labels and parameter keys, filled once by the static block; every other member picks
    * entries by position, so reordering entries changes which key each control writes and work
    * reads.
    */
   private static final String STRINGS[];
   
   /**
    * position starts at -1 so the first increment reads from index 0. The first piece has the
    * fixed length 8; later lengths come from the source itself.
    */
   static
   {
      final String decoded[] = new String[25];
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      int pieceLength = 8;
      int position = -1;
      int key = 107;
      boolean secondSource = false;
      // pieces are length-prefixed and XOR-decoded with the key and a seven-value table
      while (true)
      {
         position++;
         // A piece that would run past the end stops decoding, immediately if the source is
         // shorter than the piece length; slots never reached keep Java's default null.
         if (position + pieceLength > sourceLength) break;
         final char chars[] = source.substring(position, position + pieceLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 72;
                  break;
               case 1:
                  mask = 94;
                  break;
               case 2:
                  mask = 83;
                  break;
               case 3:
                  mask = 5;
                  break;
               case 4:
                  mask = 32;
                  break;
               case 5:
                  mask = 84;
                  break;
               default:
                  mask = 125;
                  break;
            }
            // The effective mask is key ^ mask, and the mask table repeats every seven characters,
            // so a piece longer than seven reuses the same masks.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         // The array has 25 slots and count is not checked, so a 26th piece would throw during
         // class initialisation.
         decoded[count++] = new String(chars).intern();
         position += pieceLength;
         if (position < sourceLength)
         {
            // The character just after a piece is taken as a number giving the next piece's
            // length; the position++ at the top of the loop then steps over it.
            pieceLength = source.charAt(position);
            continue;
         }
         // When the first source is exhausted, decoding restarts on the second with length 7 and
         // key 126; running out of the second source ends the loop.
         if (secondSource)
            break;
         source = "";
         sourceLength = source.length();
         pieceLength = 7;
         position = -1;
         key = 126;
         secondSource = true;
      }
      STRINGS = decoded;
   }
   
   /**
    * Last ensemble passed to work, returned on port 0; it stays null until work runs, which keeps
    * outputValid false.
    */
   protected Ensemble ensemble = null;
   
   protected float buffer[] = null;
   
   /**
    * A non-null panel makes both editorWidget and buildWidget return it without building, so
    * whichever runs first fixes the layout.
    */
   protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorPanel;
   
   protected com.SoldeBex.Windows.Parameter.SliderWidget slider;
   
   protected JCheckBox optionBox;
   
   protected JCheckBox flagBox;
   
   protected JCheckBox zeroMeanBox;
   
   /**
    * Failures are sent to ExceptionMonitor instead of being thrown, so construction always
    * completes.
    */
   public LinearMoveoutWorker()
   {
      try
      {
         this.workerName = LinearMoveoutWorker.STRINGS[19];
         this.workerCategory = LinearMoveoutWorker.STRINGS[16];
         this.workerDescription = LinearMoveoutWorker.STRINGS[23];
         hasSettings = true;
      } catch (final Exception x)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(x);
      }
   }
   
   public String uniqueID()
   {
      return LinearMoveoutWorker.STRINGS[8];
   }
   
   /**
    * Slider changes are saved to parameters first so listeners reacting to the broadcast read the
    * new value.
    */
   public void handleParameterWidgetChanged(final Object widgetDataChanged)
   {
      try
      {
         this.getParametersFromWidget();
         this.broadcast(this, LinearMoveoutWorker.STRINGS[17]);
      } catch (final Exception ex)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
      }
   }
   
   /**
    * flagBox and zeroMeanBox broadcast different messages; optionBox events match neither check
    * and change nothing.
    */
   public void actionPerformed(final java.awt.event.ActionEvent ev)
   {
      try
      {
         if (ev.getSource() == this.flagBox)
         {
            this.getParametersFromWidget();
            this.broadcast(this, LinearMoveoutWorker.STRINGS[10]);
         }
         if (ev.getSource() == this.zeroMeanBox)
         {
            this.getParametersFromWidget();
            this.broadcast(this, LinearMoveoutWorker.STRINGS[17]);
         }
      } catch (final Exception ex)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
         
      }
   }
   
   public void getParametersFromWidget()
   {
      try
      {
         // Before the panel and slider exist, the call returns and the parameters keep their
         // stored values.
         if (this.editorPanel == null)
            return;
         if (this.slider == null)
            return;
         
         // Keys 19, 0 and 14 are the ones work reads, so values saved here drive the next run.
         this.parameters.double_put(LinearMoveoutWorker.STRINGS[19], this.slider
               .getDoubleValue());
         this.parameters.bool_put(LinearMoveoutWorker.STRINGS[0], this.zeroMeanBox
               .isSelected());
         this.parameters.bool_put(LinearMoveoutWorker.STRINGS[14], this.flagBox
               .isSelected());
      } catch (final Exception ex)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
      }
   }
   
   public boolean hasEditorWidget()
   {
      return true;
   }
   
   /**
    * Initial widget state comes from parameters: slider 2000 inside a 100 to 30000 range, both
    * checkboxes off when nothing is stored. Exceptions are logged and rethrown to the caller.
    */
   public JComponent editorWidget() throws Exception
   {
      try
      {
         if (this.editorPanel == null)
         {
            this.editorPanel = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(
                                                                                   com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,
                                                                                   0, null);
            final double value = this.parameters.double_get(
                                                 LinearMoveoutWorker.STRINGS[19], 2000);
            final boolean moZm = this.parameters.bool_get(
                                                 LinearMoveoutWorker.STRINGS[0], false);
            final boolean moFl = this.parameters.bool_get(
                                                 LinearMoveoutWorker.STRINGS[14], false);
            
            this.slider = new com.SoldeBex.Windows.Parameter.SliderWidget(this,
                                                                           null, LinearMoveoutWorker.STRINGS[24], 0,
                                                                           value, 100d, 30000d);
            this.slider.setRangeLocked(false);
            this.flagBox = new javax.swing.JCheckBox(
                                                     LinearMoveoutWorker.STRINGS[7]);
            this.flagBox.setSelected(moFl);
            this.flagBox.addActionListener(this);
            this.editorPanel.addComponent(this.flagBox, 0);
            
            com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(
                                                                   this.slider, -1, null, true);
            this.editorPanel.addComponent(this.slider, 0);
            this.editorPanel.createGapLabel(20);
            this.editorPanel.addComponent(new JLabel(
                                                     LinearMoveoutWorker.STRINGS[12]), 0); 
            this.zeroMeanBox = new javax.swing.JCheckBox(
                                                         LinearMoveoutWorker.STRINGS[3]);
            this.zeroMeanBox.setSelected(moZm);
            this.zeroMeanBox.addActionListener(this);
            this.editorPanel.addComponent(this.zeroMeanBox, 0);
            this.editorPanel.addStretch(10);
         }
      } catch (final Exception ex)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
         throw ex;
      }
      
      return this.editorPanel;
   }
   
   /**
    * Same panel with an extra optionBox that always starts unselected; its initial values come
    * from table entries 1, 20 and 4.
    */
   public JComponent buildWidget(final boolean forSettings) throws Exception
   {
      try
      {
         if (this.editorPanel == null)
         {
            this.editorPanel = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(
                                                                                   com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,
                                                                                   0, null);
            final double value = this.parameters.double_get(
                                                 LinearMoveoutWorker.STRINGS[1], 2000);
            final boolean moZm = this.parameters.bool_get(
                                                 LinearMoveoutWorker.STRINGS[20], false);
            final boolean moFl = this.parameters.bool_get(
                                                 LinearMoveoutWorker.STRINGS[4], false);
            
            this.slider = new com.SoldeBex.Windows.Parameter.SliderWidget(this,
                                                                           null, LinearMoveoutWorker.STRINGS[18], 0,
                                                                           value, 100d, 30000d);
            this.slider.setRangeLocked(false);
            
            com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(
                                                                   this.slider, -1, null, true);
            this.optionBox = new javax.swing.JCheckBox(
                                                       LinearMoveoutWorker.STRINGS[5]);
            this.optionBox.setSelected(false);
            this.optionBox.addActionListener(this);
            
            this.flagBox = new javax.swing.JCheckBox(
                                                     LinearMoveoutWorker.STRINGS[21]);
            this.flagBox.setSelected(moFl);
            this.flagBox.addActionListener(this);
            
            this.editorPanel.addComponent(this.optionBox, 0);
            this.editorPanel.addComponent(this.flagBox, 0);
            this.editorPanel.addComponent(this.slider, 0);
            this.editorPanel.addComponent(new JLabel(
                                                     LinearMoveoutWorker.STRINGS[9]), 0); 
            this.zeroMeanBox = new javax.swing.JCheckBox(
                                                         LinearMoveoutWorker.STRINGS[13]);
            this.zeroMeanBox.setSelected(moZm);
            this.zeroMeanBox.addActionListener(this);
            this.editorPanel.addComponent(this.zeroMeanBox, 0);
            this.editorPanel.addStretch(10);
         }
      } catch (final Exception ex)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
         throw ex;
      }
      
      return this.editorPanel;
   }
   
   public void reloadEditorWidgetFromParams()
   {
   }
   
   protected void work(final Ensemble input) throws Exception
   {
      // Taken before the try; only whether it is null matters, in the zero-mean branch.
      final int buffer[] =
            com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker
                  .getSharedIndices();
      try
      {
         this.ensemble = input;
         final boolean moFl = this.parameters.bool_get(
                                              LinearMoveoutWorker.STRINGS[14], false);
         // With the enabled flag (key 6, default true) off, work returns before any moveout;
         // ensemble is already set, so port 0 passes the input through unchanged.
         final boolean enabled = this.parameters.bool_get(
                                                 LinearMoveoutWorker.STRINGS[6], true);
         if (!enabled)
            return;
         
         final double v =
               this.parameters.double_get(LinearMoveoutWorker.STRINGS[19], 0.0); 
         final boolean zm = this.parameters.bool_get(
                                            LinearMoveoutWorker.STRINGS[0], false);
         
         // Values within 0.001 of zero, including the 0.0 default when nothing is saved, fail with
         // a message: 0.0005 is rejected, 100 proceeds.
         if (Math.abs(v) < 0.001)
         {
            this.workSucceeded = false;
            this.errorMessage = LinearMoveoutWorker.STRINGS[2];
            return;
         }
         
         boolean result = false;
         // With zero mean set, the zero-mean variant runs first; if shared indices exist, the
         // plain moveout also runs on the same ensemble and its result replaces the first.
         if (zm)
         {
            result = com.SoldeBex.Ensemble.Tools_Ensemble
                  .applyLinearMoveout_ZeroMean(input, v, moFl);
            if (buffer != null)
            {
               result = Tools_Ensemble.applyLinearMoveout(input, v, moFl);
            }
         } else
         {
            
            result = com.SoldeBex.Ensemble.Tools_Ensemble
                  .applyLinearMoveout(input, v, moFl); // applies the moveout shift inside the ensemble
         }
         
         // A false return marks the run failed but still leaves ensemble as the output.
         if (!result)
         {
            this.workSucceeded = false;
            this.errorMessage = LinearMoveoutWorker.STRINGS[22];
         }
      } catch (final Exception ex)
      {
         // Exceptions are logged and their message becomes errorMessage rather than propagating.
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
         this.workSucceeded = false;
         this.errorMessage = ex.getMessage();
      }
      // The early returns above skip this step. Otherwise a nonzero session status replaces the
      // shared indices with a fresh three-element array of zeros.
      if (RefractionSession.getStatus() != 0)
      {
         final int emptyMoveIndices[] = new int[3];
         com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker
               .setSharedIndices(emptyMoveIndices);
      }
   }
   
   public int outputCount()
   {
      return 1;
   }
   
   /**
    * Only port 0 exists, and it is valid once work has stored an ensemble.
    */
   public boolean outputValid(final int port) throws Exception
   {
      if (port != 0)
         return false;
      
      return this.ensemble != null;
   }
   
   /**
    * Any port other than 0 gets a fallback name from the table rather than an error.
    */
   public String outputName(final int port) throws Exception
   {
      if (port == 0)
         return LinearMoveoutWorker.STRINGS[11];
      
      return LinearMoveoutWorker.STRINGS[15];
   }
   
   public com.SoldeBex.Ensemble.Ensemble output(final int port)
         throws Exception
   {
      if (port == 0)
         return this.ensemble;
      
      return null;
   }
}
