/*
 * Hosts a horizontal split with a geometry list on the left and a tab set on the right. When the
 * list notifies this pane through handleGenericObjectListener, the selected name and kind are read
 * from the list widget and turned into a tab title. If an open tab already has that title,
 * ignoring case, it is selected; otherwise a GeometryTabPane or DetailPanel is opened, depending
 * on the kind. The ApplicationFrame title, subtitle and icon name come from a static string table,
 * and any exception is passed to ExceptionMonitor instead of escaping.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.TabCloseComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SplitTabPane extends JSplitPane implements ActionListener,
        GenericObjectListener.Listener, Messenger.Listener, ItemListener,
        ApplicationFrame
{
    /**
     * One tab per opened geometry, and tab titles double as the lookup keys when deciding whether
     * a selection is already open.
     */
    protected JTabbedPane tabs = new JTabbedPane();            //  Created at startup.
    /**
     * Built by buildLeftPane; its selectedName and selectedKind fields are what a notification
     * acts on.
     */
    protected GeometryListWidget controls;                     //  Created at startup.

    public SplitTabPane()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            setRightComponent(tabs);
            // buildLeftPane returns null on failure, so the left side is then left empty.
            setLeftComponent(buildLeftPane());
            setOneTouchExpandable(true);
            //  Add self to singleton Messenger
            Messenger.singleton().addListener(this);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent buildLeftPane()
    {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            // The list widget gets a reference to this pane, which is also its
            // GenericObjectListener.
            controls = new GeometryListWidget(this);
            layout.addComponent(controls, 10);
            return layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Present only to satisfy ItemListener; selection changes arrive through
     * handleGenericObjectListener instead.
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
    }

    public void handleMessenger(Messenger.Message message, Object data, Object sender)
    {
    }

    /**
     * Both arguments are ignored; the selection is read from controls at the moment of the call.
     */
    public void handleGenericObjectListener(Object data, Object sender)
    {
        int guard0 = ChannelEditorWidget.getGuardValue();
        try {
            String name = controls.selectedName;
            String kind = controls.selectedKind;
            //  Select the tab instead if it is already open
            String title = String.format(texts[3], name, kind);
            int index = 0;
            boolean matched;
            // Tabs are scanned in order, and the first title that matches ends the method with
            // that tab selected.
            while (true) {
                if (index < tabs.getTabCount()) {
                    String tabTitle = tabs.getTitleAt(index);
                    checkTab:
                    {
                        try {
                            matched = tabTitle.equalsIgnoreCase(title);
                            if (guard0 == 0) {
                                break;
                            }
                            if (!matched) {
                                break checkTab;
                            }
                        } catch (Exception e) {
                            throw passThrough(e);
                        }
                        tabs.setSelectedIndex(index);
                        return;
                    }
                    index++;
                    if (guard0 != 0) {
                        continue;
                    }
                }
                // matched is reused here to mean the selected kind is a path-pair geometry.
                matched = kind.equalsIgnoreCase(Pecos.PATH_PAIR_GEOMETRY);
                break;
            }
            try {
                if (matched) {
                    tabs.addTab(title, new GeometryTabPane(name));
                    // addTab appends, so the new tab is at the last index, and the close component
                    // goes there.
                    tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabCloseComponent(tabs));
                }
            } catch (Exception e) {
                throw passThrough(e);
            }
            try {
                // Checked separately from the path-pair case, so a kind that matches neither
                // constant opens nothing.
                if (kind.equalsIgnoreCase(Pecos.DETAIL_GEOMETRY)) {
                    tabs.addTab(title, new DetailPanel(name));
                    tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabCloseComponent(tabs));
                }
                return;
            } catch (Exception e) {
                throw passThrough(e);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String getTitle()
    {
        // The title, subtitle and icon name are fixed entries 0, 1 and 2 of the decoded table, and
        // entry 3 is the format for tab titles.
        return texts[0];
    }

    @Override
    public String getSubtitle()
    {
        return texts[1];
    }

    @Override
    public String getIconName()
    {
        return texts[2];
    }

    @Override
    public boolean isFrameEnabled()
    {
        // The frame is reported as enabled unconditionally.
        return true;
    }

    /**
     * Returns the exception unchanged, so each throw passThrough(e) rethrows it to the outer catch
     * that logs it.
     */
    private static Exception passThrough(Exception e)
    {
        return e;
    }

    /**
     * Filled once by the static block below, which has room for four entries.
     */
    private static final String[] texts;
    static {
        //  Decode the packed string table
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Each chunk length is a char read from the packed text, starting with this initial value;
        // after a chunk is decoded, the char right after it gives the next length.
        char chunkLength = '\b';
        int position = -1;
        outer:
        while (true) {
            int seed = 124;
            position++;
            if (position + chunkLength > packedLength) { texts = decoded; break outer; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                texts = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                // When the first packed text runs out, a second text is decoded
                                // with a new seed and stage 0, and that stage ends the whole loop
                                // once its text is used up.
                                packed = "";
                                packedLength = packed.length();
                                chunkLength = '#';
                                position = -1;
                                break;
                        }
                        seed = 9;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 100;
                            break;
                        case 1:
                            key = 113;
                            break;
                        case 2:
                            key = 76;
                            break;
                        case 3:
                            key = 58;
                            break;
                        case 4:
                            key = 88;
                            break;
                        case 5:
                            key = 9;
                            break;
                        default:
                            key = 110;
                            break;
                    }
                    // Each char is XORed with the seed XOR a key that repeats every 7 positions;
                    // for example, index 8 uses key 113, the same as index 1.
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
