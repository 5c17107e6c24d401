/*
 * A non-editable combo box listing the descriptions of the first three or four PickPlaneEnum
 * constants in enum order, so an item's index equals its plane's ordinal; selectPlane and
 * getSelectedPlane rely on that match in both directions. Listeners handed to a constructor are
 * kept in a GenericObjectListener and told of selection changes, with this box as source. The
 * updating flag silences those notices during programmatic selection, where the caller chooses
 * whether to broadcast.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PickPlaneComboBox extends JComboBox<String> implements ItemListener {

    protected GenericObjectListener listeners;
    protected boolean updating;

    /**
     * With includeAbstractPlane false three planes are listed; with true the fourth enum constant
     * is added as well.
     */
    public PickPlaneComboBox(GenericObjectListener.Listener listener, boolean includeAbstractPlane) {
        super();
        this.listeners = new GenericObjectListener();
        this.updating = false;
        try {
            if (!includeAbstractPlane) {
                populateItems(listener, 3);
                return;
            }
            populateItems(listener, 4);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public PickPlaneComboBox(GenericObjectListener.Listener listener) {
        this.listeners = new GenericObjectListener();
        this.updating = false;
        try {
            populateItems(listener, 3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * If itemCount exceeds the number of PickPlaneEnum constants, values[i] throws; it is rethrown
     * to the outer catch and logged, leaving the items added so far and no item listener attached.
     */
    protected void populateItems(GenericObjectListener.Listener listener, int itemCount) {
        int[] frames = PickControl.getFlags();
        try {
            if (listener != null) {
                this.listeners.addListener(listener);
            }
            PickPlaneEnum[] values = PickPlaneEnum.values();
            for (int i = 0; i < itemCount; i++) {
                try {
                    addItem(values[i].Description);
                    if (frames == null) {
                        return;
                    }
                } catch (Exception e) {
                    throw asException(e);
                }
            }
            // The item listener is attached only after the initial selection, so filling the box
            // and selecting index 0 broadcast nothing.
            setSelectedIndex(0);
            setEditable(false);
            addItemListener(this);
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    /**
     * The plane's ordinal must be below the item count, or setSelectedIndex throws and the error
     * is logged.
     */
    public void selectPlane(PickPlaneEnum plane, boolean allowNotification) {
        try {
            this.updating = true;
            setSelectedIndex(plane.ordinal());
            this.updating = false;
            if (allowNotification) {
                this.listeners.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // Reset again here so a thrown exception cannot leave updating true, which would silence
        // every later user change.
        this.updating = false;
    }

    public PickPlaneEnum getSelectedPlane() {
        return PickPlaneEnum.values()[getSelectedIndex()];
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        try {
            // A JComboBox fires one event for the deselected item and one for the selected item,
            // so listeners may be notified twice per change.
            if (this.updating) {
                return;
            }
            this.listeners.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public GenericObjectListener getListeners() {
        return this.listeners;
    }

    // Passes the exception through unchanged for rethrowing.
    private static Exception asException(Exception e) {
        return e;
    }
}
