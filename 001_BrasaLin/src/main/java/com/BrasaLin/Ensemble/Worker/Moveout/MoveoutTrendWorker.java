/*
 * Applies the refraction session's moveout trend to each incoming ensemble and passes that
 * ensemble out on port 0. The constructor sets listensToMessenger, so handleMessenger receives
 * app-wide messages; a MoveoutTrendModified message triggers a broadcast so the worker can be
 * rerun against the changed trend. The editor panel holds only a stretch, and enabledBox is never
 * created here, so getParametersFromWidget and actionPerformed have nothing to act on unless
 * enabledBox is set elsewhere.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base implements
      IParameterWidgetListener, Messenger.Listener,
      java.awt.event.ActionListener
{
   /**
    * Filled by the same length-prefixed scheme as in LinearMoveoutWorker: first piece length 3 and
    * key 43, then the second source with length 5 and key 16, into 10 slots.
    */
   private static final String STRINGS[];
   
   static
   {
      final String decoded[] = new String[10];
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      int pieceLength = 3;
      int position = -1;
      int key = 43;
      boolean secondSource = false;
      // pieces are length-prefixed and XOR-decoded with the key and a seven-value table
      while (true)
      {
         position++;
         // If the source is shorter than the piece length, the loop ends before any slot is filled
         // and unreached slots stay null.
         if (position + pieceLength > sourceLength) break;
         final char chars[] = source.substring(position, position + pieceLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
         {
            int mask;
            switch (index % 7)
            {
               case 0:
                  mask = 66;
                  break;
               case 1:
                  mask = 5;
                  break;
               case 2:
                  mask = 94;
                  break;
               case 3:
                  mask = 124;
                  break;
               case 4:
                  mask = 49;
                  break;
               case 5:
                  mask = 46;
                  break;
               default:
                  mask = 116;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         position += pieceLength;
         if (position < sourceLength)
         {
            // The character following a piece is read as a number that gives the next piece's
            // length.
            pieceLength = source.charAt(position);
            continue;
         }
         if (secondSource)
            break;
         source = "";
         sourceLength = source.length();
         pieceLength = 5;
         position = -1;
         key = 16;
         secondSource = true;
      }
      STRINGS = decoded;
   }
   
   protected Ensemble ensemble = null;
   
   protected float buffer[] = null;
   
   protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorPanel;
   
   protected JCheckBox enabledBox;
   
   protected com.SoldeBex.Windows.Parameter.SliderWidget slider;
   
   /**
    * Construction failures are logged instead of thrown.
    */
   public MoveoutTrendWorker()
   {
      try
      {
         this.workerName = MoveoutTrendWorker.STRINGS[0];
         this.workerCategory = MoveoutTrendWorker.STRINGS[4];
         this.workerDescription = MoveoutTrendWorker.STRINGS[6];
         hasSettings = true;
         listensToMessenger = true;
      } catch (final Exception x)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(x);
      }
   }
   
   public String uniqueID()
   {
      return MoveoutTrendWorker.STRINGS[5];
   }
   
   /**
    * Only MoveoutTrendModified is acted on; every other message is ignored, and a failing
    * broadcast is logged.
    */
   public void handleMessenger(
                               final com.SoldeBex.Shared.Messenger.Message message,
                               final Object sender, final Object data)
   {
      try
      {
         if (message == com.SoldeBex.Shared.Messenger.Message.MoveoutTrendModified)
            this.broadcast(this, MoveoutTrendWorker.STRINGS[2]);
      } catch (final Exception x)
      {
         com.SoldeBex.Shared.ExceptionMonitor.add(x);
      }
   }
   
   /**
    * Widget changes are deliberately ignored; only checkbox events and messenger messages cause
    * broadcasts.
    */
   public void handleParameterWidgetChanged(final Object widgetData)
   {
   }
   
   public void actionPerformed(final java.awt.event.ActionEvent ev)
   {
      try
      {
         // enabledBox is null unless assigned outside this class, in which case no event can match
         // it.
         if (ev.getSource() == this.enabledBox)
         {
            this.getParametersFromWidget();
            this.broadcast(this, MoveoutTrendWorker.STRINGS[3]);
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
         if (this.editorPanel == null)
            return;
         // The null check avoids writing a value when the panel exists without the checkbox, as
         // editorWidget builds it.
         if (this.enabledBox != null)
            this.parameters.bool_put(MoveoutTrendWorker.STRINGS[9], this.enabledBox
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
    * Builds an empty vertical panel once and returns it on every call; exceptions are logged and
    * rethrown.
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
   
   /**
    * The input is stored before the trend is applied, so port 0 is valid and returns the ensemble
    * even when apply throws.
    */
   protected void work(final Ensemble input) throws Exception
   {
      try
      {
         this.ensemble = input;
         
         this.parameters.bool_get(MoveoutTrendWorker.STRINGS[1], false);
         // The trend comes from the session singleton and acts on the stored ensemble itself; true
         // is always passed.
         RefractionSession.getInstance().getMoveoutTrend().apply(
                                         this.ensemble, true);
      } catch (final Exception ex)
      {
         // Failure is recorded in workSucceeded and errorMessage instead of propagating to the
         // caller.
         com.SoldeBex.Shared.ExceptionMonitor.add(ex);
         this.workSucceeded = false;
         this.errorMessage = ex.getMessage();
      }
   }
   
   public int outputCount()
   {
      return 1;
   }
   
   /**
    * Only port 0 exists; it becomes valid after the first call to work.
    */
   public boolean outputValid(final int port) throws Exception
   {
      if (port != 0)
         return false;
      
      return this.ensemble != null;
   }
   
   /**
    * Ports other than 0 return a fallback name from the table rather than throwing.
    */
   public String outputName(final int port) throws Exception
   {
      if (port == 0)
         return MoveoutTrendWorker.STRINGS[7];
      
      return MoveoutTrendWorker.STRINGS[8];
   }
   
   public com.SoldeBex.Ensemble.Ensemble output(final int port)
         throws Exception
   {
      if (port == 0)
         return this.ensemble;
      
      return null;
   }
}
