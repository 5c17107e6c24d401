/*
 * Helpers for driving modal Swing windows from a test. start runs the code that opens a window on
 * a daemon thread, so the test thread stays free to wait for that window, inspect it and press its
 * buttons. find and menuItem walk component and menu trees. click and onEdt run actions on the
 * event dispatch thread and block until they finish. progressStatus chains these: it waits for the
 * progress dialog, then for the task, then reads the dialog's private worker by reflection.
 */
package com.BrasaLin;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/// \brief Drives the program's modal windows from a test: start them on another thread, find them, act on the event thread
public class Gui
{
    /// \brief Run the call on a new thread; the task gives its result once the windows it shows are closed
    public static <T> FutureTask<T> start(Callable<T> call)
    {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        // A daemon thread does not keep the JVM alive if a test leaves a modal window open.
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /// \return the first showing window of the class, waited for up to 20 s
    public static <T extends Window> T waitFor(Class<T> type) throws Exception
    {
        // 400 polls of 50 ms give the 20 s limit.
        for (int i = 0; i < 400; i++)
        {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing())
                    return type.cast(window);
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " was shown");
    }

    /// \return the first component of the class inside the container whose text, where it has one, is text (any text when null)
    public static <T extends java.awt.Component> T find(java.awt.Container container, Class<T> type, String text)
    {
        for (java.awt.Component component : container.getComponents())
        {
            // With a text given, only AbstractButtons can match, since no other component's text
            // is read; the search is depth-first, so the first match in component order wins.
            if (type.isInstance(component) && (text == null || (component instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) component).getText()))))
                return type.cast(component);
            if (component instanceof java.awt.Container)
            {
                T found = find((java.awt.Container) component, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public static void click(java.awt.Container container, String text) throws Exception
    {
        // If no such button exists, find returns null and the exception raised on the event thread
        // reaches the caller wrapped in an InvocationTargetException.
        onEdt(() -> find(container, javax.swing.JButton.class, text).doClick());
    }

    /// \return the value of a field of the object, whatever its access
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception
    {
        // Walks up the superclasses, because getDeclaredField sees only a class's own fields; the
        // most derived declaration wins.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked, so a wrong T fails only at the caller's assignment.
                return (T) field.get(object);
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void onEdt(Runnable action) throws Exception
    {
        SwingUtilities.invokeAndWait(action);
    }

    /// \return the item of the frame's menu bar reached through the menus of those texts, null when there is none
    public static javax.swing.JMenuItem menuItem(javax.swing.JFrame frame, String... texts)
    {
        javax.swing.JMenuItem item = null;
        // texts must hold at least one entry; when several top menus share the text, the last one
        // wins.
        for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
            if (texts[0].equals(frame.getJMenuBar().getMenu(m).getText()))
                item = frame.getJMenuBar().getMenu(m);
        // Descent stops at an item that is not a JMenu, and that item is returned with any
        // remaining texts ignored.
        for (int t = 1; t < texts.length && item instanceof javax.swing.JMenu; t++)
        {
            javax.swing.JMenu menu = (javax.swing.JMenu) item;
            item = null;
            for (int i = 0; i < menu.getItemCount(); i++)
                if (menu.getItem(i) != null && texts[t].equals(menu.getItem(i).getText()))
                    item = menu.getItem(i);
        }
        return item;
    }

    /// \return the status of the first action of the progress dialog that the task shows, once the task has ended
    public static com.BrasaLin.Action.Diagnostics.Status progressStatus(FutureTask<?> task) throws Exception
    {
        // The dialog is found while the task is still running, since the task ends only after its
        // windows close.
        Window dialog = waitFor(com.BrasaLin.Windows.Action.ProgressDialog.class);
        // Waits at most 60 s and throws a TimeoutException if the task has not ended by then.
        task.get(60, java.util.concurrent.TimeUnit.SECONDS);
        com.BrasaLin.Action.Diagnostics worker = field(dialog, "worker");
        return (com.BrasaLin.Action.Diagnostics.Status) worker.getTableModel().getValueAt(0, worker.statusColumn);
    }
}
