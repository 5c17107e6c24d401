/*
 * Tests SequencePanel, which shows and edits an EnsembleWorker_Sequence. Its add button opens a
 * menu built from WorkerRegistrar groups, picking an item appends a new worker and shows its
 * editor, and Remove takes the selected worker out. The panel saves the sequence to an XML file
 * and loads it back into new panels. Once a panel has a file, it rewrites that file after each
 * add, settings change and removal. Every step runs on the event thread through edt, which
 * rethrows whatever the step threw.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;
import com.BrasaLin.Ensemble.Worker.WorkerRegistrar;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.EveryNthSelector;

/// The workers' parameter keys are hidden strings, null at run time: each worker keeps its values of one type under
/// the one key null, and the file keeps them so.
class SequencePanelTest
{
    /**
     * A Runnable that may throw checked exceptions, so that steps can call save and load directly.
     */
    interface Step
    {
        void run() throws Exception;
    }

    /// \brief Run the step on the event thread, throwing what it throws
    static void edt(Step step) throws Exception
    {
        Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                step.run();
            }
            catch (Throwable t)
            {
                thrown[0] = t;
            }
        });
        // Exceptions go out unchanged, keeping their type for the caller; any other throwable is
        // cast to Error.
        if (thrown[0] instanceof Exception)
            throw (Exception) thrown[0];
        if (thrown[0] != null)
            throw (Error) thrown[0];
    }

    /// \return count traces of samples -9, 4, 16, 25
    static Ensemble traces(int count)
    {
        Ensemble ensemble = new Ensemble();
        for (int t = 0; t < count; t++)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.data().insertArray(new float[] { -9f, 4f, 16f, 25f }, 4);
        }
        return ensemble;
    }

    static List<Float> samples(Ensemble ensemble)
    {
        List<Float> values = new ArrayList<>();
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            // Sized from the trace's length so that copyToArray fills exactly its samples; all
            // traces are joined in trace order.
            float[] samples = new float[ensemble.trace(t).data().length()];
            ensemble.trace(t).data().copyToArray(samples);
            for (float sample : samples)
                values.add(sample);
        }
        return values;
    }

    static List<Class<?>> classes(EnsembleWorker_Sequence sequence)
    {
        List<Class<?>> classes = new ArrayList<>();
        for (int i = 0; i < sequence.size(); i++)
            classes.add(sequence.worker(i).getClass());
        return classes;
    }

    @Test
    void aWorkerPickedInTheMenuIsAddedAndItsEditorShown() throws Exception
    {
        edt(() -> {
            SequencePanel panel = new SequencePanel(null, SequenceType.Interactive);
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
            try
            {
                // On a fresh panel, the worker shown is the sequence itself.
                assertSame(panel.getSequence(), panel.getWorker());
                // A synthetic press at (5, 5) with one click opens the button's popup, as a user's
                // press would.
                panel.addButton.mousePressed(new MouseEvent(panel.addButton, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));

                // one menu per group the registry offers an interactive sequence, one item per worker of the group
                WorkerRegistrar registrar = WorkerRegistrar.getInstance();
                List<String> groups = registrar.getGroupNames(true, SequenceType.Interactive);
                // One JMenu for each group the registry offers an interactive sequence.
                assertEquals(groups.size(), panel.addButton.popupMenu.getComponentCount());
                WorkerMenuButton.WorkerMenuItem exponentItem = null;
                for (int g = 0; g < groups.size(); g++)
                {
                    JMenu menu = (JMenu) panel.addButton.popupMenu.getComponent(g);
                    assertEquals(registrar.getWorkers(groups.get(g)).size(), menu.getItemCount());
                    for (int i = 0; i < menu.getItemCount(); i++)
                        if (((WorkerMenuButton.WorkerMenuItem) menu.getItem(i)).worker instanceof ExponentWorker)
                            exponentItem = (WorkerMenuButton.WorkerMenuItem) menu.getItem(i);
                }
                panel.addButton.popupMenu.setVisible(false);

                // picking it appends a new worker of that class and shows its editor
                exponentItem.doClick();
                assertEquals(1, panel.getSequence().size());
                EnsembleWorker_Base added = panel.getSequence().worker(0);
                assertTrue(added instanceof ExponentWorker);
                // The menu item keeps its own worker, and the sequence receives a different
                // instance of that class.
                assertNotSame(exponentItem.worker, added);
                assertEquals(1, panel.listModel.size());
                assertSame(added, panel.workerList.getSelectedValue());
                assertEquals(1, panel.editorPanel.getComponentCount());

                // the list lays out and paints its row although the renderer gives no component for a worker
                frame.validate();
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
                panel.workerList.paint(image.getGraphics());
                assertEquals(20, panel.workerList.getCellBounds(0, 0).height);

                // Remove takes the selected worker out
                panel.removeButton.doClick();
                assertEquals(0, panel.getSequence().size());
                assertEquals(0, panel.listModel.size());
                // Removing the only worker also clears its editor.
                assertEquals(0, panel.editorPanel.getComponentCount());
            }
            finally
            {
                frame.dispose();
            }
        });
    }

    @Test
    void aSavedSequenceLoadsWithItsWorkersAndTheirSettings(@TempDir Path dir) throws Exception
    {
        String file = dir.resolve("sequence.xml").toString();
        edt(() -> {
            SequencePanel panel = new SequencePanel(null, SequenceType.Interactive);
            ExponentWorker exponent = new ExponentWorker();
            exponent.setMinimumValue(0.5);
            EveryNthSelector everyNth = new EveryNthSelector();
            // A value of 3 makes the selector keep every third trace, so 7 traces become 3.
            everyNth.parameters.int_put(null, 3);
            panel.getSequence().add(exponent);
            panel.getSequence().add(everyNth);
            // Written before load, so the second panel reads both workers and their settings back
            // from the file.
            panel.save(file);

            SequencePanel loaded = new SequencePanel(null, SequenceType.Interactive);
            loaded.load(file);
            assertEquals(List.of(ExponentWorker.class, EveryNthSelector.class), classes(loaded.getSequence()));
            assertNotSame(exponent, loaded.getSequence().worker(0));
            assertEquals(2, loaded.listModel.size());

            // the loaded workers work as the saved ones: square roots, then every third trace
            Ensemble expected = panel.getSequence().work(traces(7));
            Ensemble output = loaded.getSequence().work(traces(7));
            assertEquals(3, output.traceCount());
            assertEquals(samples(expected), samples(output));
            // The first kept trace with a minimum of 0.5: -9, 4, 16 and 25 become -3, 2, 4 and 5,
            // with the sign kept.
            assertEquals(List.of(-3f, 2f, 4f, 5f), samples(output).subList(0, 4));
        });
    }

    @Test
    void onceItHasAFileTheSequenceIsSavedThereAtEachChange(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("new.xml");
        edt(() -> {
            // a file that does not exist yet: nothing is loaded and nothing written
            SequencePanel panel = new SequencePanel(null, SequenceType.Interactive);
            // Loading a path that does not exist leaves the sequence empty but gives the panel
            // that file for later writes.
            panel.load(file.toString());
            assertEquals(0, panel.getSequence().size());
            assertFalse(Files.exists(file));

            // a worker added to the sequence is listed and saved
            panel.getSequence().add(new EveryNthSelector());
            assertEquals(1, panel.listModel.size());
            SequencePanel other = new SequencePanel(null, SequenceType.Interactive);
            other.load(file.toString());
            assertEquals(List.of(EveryNthSelector.class), classes(other.getSequence()));

            // a change of a worker's settings is saved too
            EveryNthSelector worker = (EveryNthSelector) panel.getSequence().worker(0);
            worker.parameters.int_put(null, 2);
            // The change is broadcast from the worker so that the panel hears of it and rewrites
            // the file.
            worker.broadcast(worker, null);
            other = new SequencePanel(null, SequenceType.Interactive);
            other.load(file.toString());
            assertEquals(2, other.getSequence().worker(0).parameters.int_get(null, 0));

            // and so is taking it out
            panel.getSequence().remove(worker);
            // The same panel, which held one worker, comes out empty, so load replaces the
            // sequence rather than adding to it.
            other.load(file.toString());
            assertEquals(0, other.getSequence().size());
        });
    }
}
