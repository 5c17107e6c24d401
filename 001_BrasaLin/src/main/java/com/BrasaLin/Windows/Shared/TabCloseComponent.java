/*
 * Serves as a tab header: a label showing the tab's title next to a small painted X button that
 * removes that tab from its JTabbedPane. The pane is held through a weak reference, and both the
 * label and the button find their tab by calling indexOfTabComponent on this panel each time. They
 * therefore keep working after tabs are reordered or removed, but only once the panel is installed
 * with setTabComponentAt. Until then the label has no text and the button does nothing. A single
 * static mouse listener shared by all buttons shows a button's border only while the pointer is
 * over it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

public class TabCloseComponent extends JPanel {
    /**
     * Read on each click; it can be cleared once nothing else holds the pane, in which case the
     * click is ignored.
     */
    protected WeakReference<JTabbedPane> tabbedPaneRef;

    /**
     * Shared by every CloseButton and acts only when the event source is an AbstractButton. The
     * border shown on entry and hidden on exit matches setBorderPainted(false) in the button
     * constructor.
     */
    private static final MouseListener hoverListener = new MouseAdapter() {
        public void mouseEntered(MouseEvent event) {
            try {
                Component component = event.getComponent();
                if (component instanceof AbstractButton) {
                    AbstractButton button = (AbstractButton) component;
                    button.setBorderPainted(true);
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        public void mouseExited(MouseEvent event) {
            try {
                Component component = event.getComponent();
                if (component instanceof AbstractButton) {
                    AbstractButton button = (AbstractButton) component;
                    button.setBorderPainted(false);
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    };

    /**
     * Message of the NullPointerException raised when the constructor receives a null pane.
     */
    private static final String nullMessage;

    // XOR-decodes the stored string
    static {
        char[] chars = "".toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 115;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (32 ^ mask));
        }
        nullMessage = new String(chars).intern();
    }

    private class CloseButton extends JButton implements ActionListener {
        /**
         * A 2-pixel-wide stroke for the two lines of the X.
         */
        private BasicStroke stroke = new BasicStroke(2);

        public CloseButton() {
            try {
                int size = 17;
                setPreferredSize(new Dimension(size, size));
                // A basic UI with no filled content area leaves only the painted X and the hover
                // border visible under any look and feel.
                setUI(new BasicButtonUI());
                setContentAreaFilled(false);
                // Not focusable, so clicking the button does not take keyboard focus from other
                // components.
                setFocusable(false);
                setBorder(BorderFactory.createEtchedBorder());
                setBorderPainted(false);
                addMouseListener(hoverListener);
                setRolloverEnabled(true);
                addActionListener(this);
            } catch(Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        public void actionPerformed(ActionEvent event) {
            try {
                JTabbedPane tabbedPane = tabbedPaneRef.get();
                if (tabbedPane == null) return;

                // The index is looked up at click time because earlier tabs may have been added or
                // removed since construction; -1 means this panel is not a tab component of the
                // pane.
                int i = tabbedPane.indexOfTabComponent(TabCloseComponent.this);
                if (i != -1) {
                    tabbedPane.remove(i);
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        /**
         * Left empty so a look-and-feel update does not replace the BasicButtonUI set in the
         * constructor.
         */
        public void updateUI() {
        }

        protected void paintComponent(Graphics g) {
            try {
                super.paintComponent(g);
                // A copy of the Graphics object keeps the translation, stroke and colour away from
                // other painting; it is disposed after drawing.
                Graphics2D g2 = (Graphics2D) g.create();

                if (getModel().isPressed()) {
                    // Shifting 1 pixel down and right while the button is pressed gives a
                    // pushed-in look.
                    g2.translate(1, 1);
                }

                g2.setStroke(stroke);
                g2.setColor(Color.BLACK);

                if (getModel().isRollover()) {
                    g2.setColor(Color.MAGENTA);
                }

                // At the 17×17 preferred size, the lines run from (6,6) to (10,10) and from (10,6)
                // to (6,10), since 17 − 6 − 1 = 10.
                int delta = 6;

                g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
                g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
                g2.dispose();
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }

    public TabCloseComponent(JTabbedPane tabbedPane) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));

        try {
            if (tabbedPane == null) {
                // Thrown inside the try block, so the catch hands it to ExceptionMonitor. The
                // constructor then returns an empty panel with no label, no button and a null
                // tabbedPaneRef.
                throw new NullPointerException(nullMessage);
            }

            this.tabbedPaneRef = new WeakReference<>(tabbedPane);

            // A non-opaque panel lets the tab's own background show through.
            setOpaque(false);

            JLabel jLabel = new JLabel() {
                // The title is looked up from the pane on every call, so it follows setTitleAt and
                // tab moves without being copied. It returns null while the panel is not installed
                // on any tab.
                public String getText() {
                    int i = tabbedPane.indexOfTabComponent(TabCloseComponent.this);
                    if (i != -1) {
                        return tabbedPane.getTitleAt(i);
                    }
                    return null;
                }
            };

            add(jLabel);

            // A 5-pixel right inset separates the title from the close button.
            jLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

            JButton button = new CloseButton();

            add(button);

            // A 2-pixel top inset sits above both children.
            setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
