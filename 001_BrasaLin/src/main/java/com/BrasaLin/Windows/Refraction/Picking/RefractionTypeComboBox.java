/*
 * Keeps a combo box of PickType names in two-way sync with the RefractionState singleton's pick
 * type. A user selection writes the chosen type into the state; a state notification copies the
 * state's type back into the box and rebroadcasts through changeBroadcaster. The updating flag
 * breaks the loop by stopping item events from writing back to the state.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.PickType;
import com.BrasaLin.Refraction.RefractionState;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class RefractionTypeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener {

    public boolean updating;
    protected GenericObjectListener changeBroadcaster;

    public GenericObjectListener getChangeBroadcaster() {
        return this.changeBroadcaster;
    }

    public RefractionTypeComboBox() {
        super();
        // Held true while items and the initial selection are set, so they are not pushed into the
        // state; if construction throws before the reset, it stays true and user selections are
        // ignored.
        this.updating = true;
        this.changeBroadcaster = new GenericObjectListener();
        try {
            setEditable(false);
            for (PickType t : PickType.values()) {
                addItem(t.name());
            }
            setSelectedItem(RefractionState.getInstance().getPickType().name());
            addItemListener(this);
            RefractionState.getInstance().getListeners().addListener(this);
            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object arguments) {
        try {
            // While the state is disabled, notices are dropped and the box can lag behind the
            // state's pick type.
            if (!RefractionState.getInstance().enabled) {
                return;
            }
            this.updating = true;
            // This fires itemStateChanged, which returns early because updating is set, so
            // setPickType is not called again.
            setSelectedItem(RefractionState.getInstance().getPickType().name());
            this.changeBroadcaster.broadcast(this, null);
            this.updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        try {
            if (this.updating) {
                return;
            }
            PickType[] types = PickType.values();
            // Items were added in values() order, so the selected index maps straight to its
            // PickType.
            int index = getSelectedIndex();
            RefractionState.getInstance().setPickType(types[index]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
