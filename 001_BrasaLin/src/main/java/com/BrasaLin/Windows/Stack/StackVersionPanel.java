/*
 * A horizontal Swing panel that shows the version names from the session's stack catalog in a
 * combo box and lets the user refresh that list or add a new version. It registers with the
 * catalog so that a VersionAdded event reloads the list. It passes combo selection changes and
 * successful additions to one outside listener through its own broadcaster, and callers read the
 * current choice with getSelectedVersion.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.ButtonType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class StackVersionPanel extends LinearLayoutWidget implements ActionListener, ItemListener, GenericObjectListener.Listener, StackCatalog.StackListener
{
    protected StackCatalog stackManager;
    protected ComboStringListWrapper versionList = new ComboStringListWrapper();
    protected JButton refreshButton, newButton;
    
    /**
     * Holds only the listener given to the constructor. Each broadcast sends this panel as source
     * with a null argument, so receivers must call getSelectedVersion to learn which version is
     * chosen.
     */
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    
    public StackVersionPanel(GenericObjectListener.Listener listener)
    {
        // Horizontal layout with a spacing of 3 and a title from the strings table; this call runs
        // before the try block, so an exception here is not caught by it.
        super(LinearLayoutWidget.Direction.Horizontal, 3, strings[0]);
        
        try
        {
            broadcaster.addListener(listener);
            
            stackManager = RefractionSession.getInstance().getStackCatalog();
            
            stackManager.addListener(this);
            
            addComponent(versionList, 100);
            
            versionList.listener().addListener(this);
            
            refreshButton = ButtonFactory.createButton(this, ButtonType.Refresh, this);
            newButton = ButtonFactory.createButton(this, ButtonType.FileNew, this);
            
            // Fills the combo only after the listeners and both buttons exist. An exception
            // anywhere in setup is reported to ExceptionMonitor and leaves the panel partly built.
            refreshVersions();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onStackEvent(String name, StackCatalog.StackEvent event)
    {
        try
        {
            // Only VersionAdded reloads the list; every other catalog event is ignored.
            switch (event)
            {
                case VersionAdded:
                    refreshVersions();
                    break;
                default: break;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }    
    
    public String getSelectedVersion()
    {
        try
        {
            return versionList.getSelectedString();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        // Reached only when reading the selection throws, so callers get null in that case.
        return null;
    }
    
    public void refreshVersions()
    {
        try
        {
            // Replaces the whole combo contents with the catalog's current names, not just the
            // changes.
            ArrayList<String> versions = stackManager.names();
            
            versionList.setStringArray(versions);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object argument)
    {
        try
        {
            // Only events whose source is the combo wrapper are forwarded.
            if (source == versionList)
            {
                broadcaster.broadcast(this, null);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ev)
    {
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            if (ev.getSource() == refreshButton)
            {
                refreshVersions();
            }
            else if (ev.getSource() == newButton)
            {
                // Returns null when the dialog is cancelled, and that case does nothing.
                String version = JOptionPane.showInputDialog(null, strings[4], strings[1], JOptionPane.PLAIN_MESSAGE);
                
                if (version == null)
                {
                    // dialog cancelled
                }
                else if (version.length() < 1)
                {
                    JOptionPane.showMessageDialog(null, strings[2], strings[3], JOptionPane.ERROR_MESSAGE);
                }
                else if (!Tools_Strings.isAlphaNumeric(version, true, true))
                {
                    JOptionPane.showMessageDialog(null, strings[5], strings[6], JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    // The name that addVersion returns replaces the typed text, so the preferred
                    // selection and the broadcast that follows use the catalog's name.
                    version = stackManager.addVersion(version);
                    
                    versionList.setPreferredSelected(version);
                    
                    broadcaster.broadcast(this, null);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Panel title plus dialog prompts, titles and error messages, looked up by fixed index.
     */
    private static final String[] strings = new String[]
    {
        "0BF0944DEDF7260",
        "771CC0779B53F501",
        "4F6C3B5CD567A06A831C8B6B9816B90AE93C0",
        "775E8B68EAE8EC1C589DF",
        "4F6C3B5CD567A06A6E8AB25077DEE94123ADD22948634EA5B96FBE3F0403D",
        "4F6C3B5CD567A06A6E8AB25D7292E947718A0C19508019163BA7615042CE44204130128E8E57017747",
        "4F6C3B5CD567A06A6E8AB25D2490E34E"
    };
}
