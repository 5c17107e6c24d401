/*
 * Shows a horizontal strip of bevelled labels, the first of which reports free JVM heap memory and
 * is refreshed by a Swing timer every two minutes. The constructor builds count labels and starts
 * the timer. Each tick reaches actionPerformed, which requests a garbage collection, writes the
 * free megabytes into the first label and colours it red below 50 or blue otherwise. Exceptions in
 * either step are handed to ExceptionMonitor.add rather than thrown to the caller.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryMonitorPanel extends LinearLayoutWidget implements ActionListener {
    /**
     * Created with a delay of 1000 × 60 × 2 = 120000 ms and this panel as its listener; Swing
     * timers fire on the event dispatch thread, so actionPerformed may update the labels directly.
     */
    protected Timer refreshTimer;
    /**
     * Only the label at index 0 is written by actionPerformed; with count 0 the list is empty,
     * get(0) throws and the catch block passes the exception to ExceptionMonitor on every tick.
     */
    protected ArrayList<JLabel> labels;

    private static final String textFormat;

    // XOR-decodes the stored string
    static {
        char[] chars = "".toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 10;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (115 ^ mask));
        }
        textFormat = new String(chars).intern();
    }

    public MemoryMonitorPanel(int count) {
        super(Direction.Horizontal, 0, null);

        refreshTimer = new Timer(1000 * 60 * 2, this);

        labels = new ArrayList<>();

        try {
            for (int i = 0; i < count; ++i) {
                JLabel label = new JLabel();
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                addComponent(label, 8);
                labels.add(label);
            }

            refreshTimer.start();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Only ticks from refreshTimer update the display; any other event source is ignored.
            if (event.getSource() == refreshTimer) {
                System.currentTimeMillis();
                // Collection is requested before free memory is read, so the reading is less
                // inflated by garbage; System.gc is only a request to the JVM.
                System.gc();
                System.currentTimeMillis();

                // freeMemory covers only the heap allocated so far, and integer division by
                // 1,000,000 truncates: 52,400,000 free bytes become 52.
                long mb = Runtime.getRuntime().freeMemory() / 1000000;
                String text = String.format(textFormat, mb);
                labels.get(0).setText(text);

                // Below 50 turns the text red, for example 49; 50 or more turns it blue.
                if (mb < 50) {
                    labels.get(0).setForeground(Color.RED);
                } else {
                    labels.get(0).setForeground(Color.BLUE);
                }
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
