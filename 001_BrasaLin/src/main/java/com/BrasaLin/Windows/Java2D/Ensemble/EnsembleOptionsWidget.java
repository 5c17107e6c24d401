/*
 * Builds a Swing options panel for drawing settings: outline and fill flags with their colors, a
 * min/max size pair with a limit switch, auto scale, edge smoothing, a choice between two modes,
 * and a count used by the alternate mode. Every control sends its action events to
 * actionPerformed, which runs the color dialogs, keeps the count field's enabled state in step
 * with the mode, and broadcasts a change through changeListener. Checkbox and text values go
 * through a SettingsStore: the constructor registers their defaults, loadSettings binds a
 * parameter subtree, and store and resetSettings write or restore those values. applyTo copies the
 * current state into a PaintSettings. Label texts come from a static array that the static
 * initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Java2D.Paintables.PaintSettings;
import com.BrasaLin.Windows.Shared.SettingsStore;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    /**
     * Subscribers receive this widget as sender and null as data each time actionPerformed
     * finishes handling an event without an early return.
     */
    public GenericObjectListener getChangeListener() {
        return this.changeListener;
    }

    /**
     * Field initializers can read labels because the static initializer runs when the class is
     * initialized, before any constructor or instance initializer.
     */
    protected JCheckBox outlineCheck = new JCheckBox(labels[3]);
    // Function: Button to select outline color
    protected JButton outlineColorButton;
    /**
     * The two colors are not registered with the settings store, so loadSettings, store and
     * resetSettings leave them unchanged. Only setColors and the chooser dialogs change them.
     */
    protected Color outlineColor = Color.BLACK;
    // Function: Allow fill color to be specified
    protected JCheckBox fillCheck = new JCheckBox(labels[18]);
    protected JButton fillColorButton;
    protected Color fillColor = Color.RED;
    // Function: "Auto scale" or not.
    protected JCheckBox autoScale = new JCheckBox(labels[9]);

    protected JCheckBox sizeLimit = new JCheckBox(labels[16]);
    protected JTextField minSize = new JTextField("");
    protected JTextField maxSize = new JTextField("");
    /**
     * setText on a JTextField raises no ActionEvent, so this call does not notify changeListener.
     */
    public void setSizes(double min, double max) {
        try {
            minSize.setText(Double.toString(min));
            maxSize.setText(Double.toString(max));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    protected GenericObjectListener changeListener = new GenericObjectListener();
    protected JCheckBox smoothEdges = new JCheckBox(labels[20]);
    // Function: Select one of two computation modes
    protected JRadioButton modeRadio = new JRadioButton(labels[22]);
    protected JRadioButton altModeRadio = new JRadioButton(labels[23]);
    /**
     * The group makes the two radios mutually exclusive. Because of that, applyTo can derive the
     * mode from modeRadio alone.
     */
    protected ButtonGroup modeGroup = new ButtonGroup();
    // Function: Edit count, enabled only in the alternate mode
    protected JTextField countField = new JTextField("");
    /**
     * Keeps each registered checkbox or text field with its default value. The radios are not
     * registered, so the chosen mode is not saved or reset.
     */
    protected SettingsStore settings = new SettingsStore();

    /**
     * guiScope is used only to decide whether a trailing stretch is added: when it is null, the
     * stretch is added.
     */
    public EnsembleOptionsWidget(String guiScope) {
        super(Direction.Vertical, 0, labels[5]);
        try {
            LinearLayoutWidget layout = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            layout.addComponent(outlineCheck, 0);
            outlineCheck.setSelected(true);
            outlineCheck.addActionListener(this);
            outlineColorButton = ButtonFactory.createButton(layout, ButtonType.Color, labels[6], this);
            layout.addStretch(10);
            layout.addComponent(fillCheck, 0);
            fillCheck.setSelected(false);
            fillCheck.addActionListener(this);
            fillColorButton = ButtonFactory.createButton(layout, ButtonType.Color, labels[17], this);
            // Reassigning layout starts a second horizontal row for the two size fields and the
            // limit checkbox.
            layout = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            layout.addComponent(new JLabel(labels[11]), 0);
            layout.addComponent(minSize, 10);
            layout.addComponent(new JLabel(labels[0]), 0);
            layout.addComponent(maxSize, 10);
            layout.addComponent(sizeLimit, 0);
            maxSize.addActionListener(this);
            minSize.addActionListener(this);
            sizeLimit.addActionListener(this);
            sizeLimit.setSelected(true);
            addComponent(autoScale, 0);
            autoScale.addActionListener(this);
            autoScale.setSelected(true);
            addComponent(smoothEdges, 0);
            smoothEdges.addActionListener(this);
            smoothEdges.setSelected(false);
            LinearLayoutWidget verticalLayout = createVertical(0, labels[7], 0);
            try {
                verticalLayout.addComponent(modeRadio, 0);
                verticalLayout.addComponent(altModeRadio, 0);
                modeRadio.addActionListener(this);
                modeGroup.add(modeRadio);
                altModeRadio.addActionListener(this);
                modeGroup.add(altModeRadio);
                // setSelected raises no action event, so the next line sets the count field's
                // state directly. With the primary mode selected, the count field starts disabled.
                modeRadio.setSelected(true);
                verticalLayout.addHorzPair(new JLabel(labels[25]), 0, countField, 10);
                countField.addActionListener(this);
                countField.setEnabled(altModeRadio.isSelected());
                if (guiScope == null) {
                    addStretch(10);
                }
            } catch (Exception ex) {
                throw ex;
            }
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            // Save defaults
            settings.registerCheckBox(labels[15], autoScale, true);
            settings.registerCheckBox(labels[4], fillCheck, false);
            settings.registerCheckBox(labels[21], outlineCheck, true);
            settings.registerCheckBox(labels[1], sizeLimit, true);
            settings.registerCheckBox(labels[19], smoothEdges, false);
            settings.registerTextField(labels[13], countField, "");
            settings.registerTextField(labels[24], minSize, labels[8]);
            settings.registerTextField(labels[2], maxSize, labels[12]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object Sender, Object data) {
    }

    public void setAutoScale(boolean value) {
        try {
            autoScale.setSelected(value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The parameter shadows the field, so this.settings is needed to reach the store. A failure,
     * such as a null tree, is caught and reported to ExceptionMonitor.
     */
    public void loadSettings(ParameterTree settings) {
        try {
            this.settings.loadFrom(settings.ParameterTree_get(labels[10]));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /// \brief Write the widget's values into the settings last loaded (used by the refraction stack panel)
    public void store() {
        try {
            settings.storeValues();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Restores only the registered checkboxes and text fields. The colors and the selected mode
     * stay as they are.
     */
    public void resetSettings() {
        try {
            settings.resetToDefaults();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * setSelected fires no action event, so the count field has to be enabled here directly. No
     * change is broadcast.
     */
    public void selectAltMode() {
        try {
            altModeRadio.setSelected(true);
            countField.setEnabled(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setFillAndOutline(boolean fill, boolean outline) {
        fillCheck.setSelected(fill);
        outlineCheck.setSelected(outline);
    }

    public void setSizeLimit(boolean value) {
        try {
            sizeLimit.setSelected(value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Here settings is the PaintSettings argument, not the store field. The count is read even
     * when its field is disabled. primaryMode is false exactly when altModeRadio is selected. The
     * colors are assigned as references to the same Color objects.
     */
    public void applyTo(PaintSettings settings) {
        try {
            settings.limitSize = sizeLimit.isSelected();
            settings.maxSize = (float) Tools_Widget.extractDouble(maxSize, 1.2, 1.0, 20.0);
            settings.minSize = (float) Tools_Widget.extractDouble(minSize, 1.2, 0.5, 20.0);
            settings.autoScale = autoScale.isSelected();
            settings.drawOutline = outlineCheck.isSelected();
            settings.outlineColor = outlineColor;
            settings.drawFill = fillCheck.isSelected();
            settings.fillColor = fillColor;
            settings.smoothEdges = smoothEdges.isSelected();
            settings.primaryMode = modeRadio.isSelected();
            settings.count = Tools_Widget.extractInteger(countField, 5, 2, 20);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Only the fields are updated. Nothing is broadcast, and the color buttons are not repainted
     * by this method.
     */
    public void setColors(Color outlineColor, Color fillColor) {
        try {
            this.fillColor = fillColor;
            this.outlineColor = outlineColor;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Every control shares this handler. When a color button is the source, a modal chooser opens
     * with the current color. If the dialog is cancelled it returns null, and the early return
     * skips both the count-field update and the broadcast. For a click on altModeRadio, neither
     * color branch applies, so the count field is enabled and the change is broadcast.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Color tmpColor = null;
            if (e.getSource() == fillColorButton) {
                tmpColor = JColorChooser.showDialog(this, labels[26], fillColor);
                if (tmpColor == null) {
                    return;
                }
                fillColor = tmpColor;
            }
            if (e.getSource() == outlineColorButton) {
                tmpColor = JColorChooser.showDialog(this, labels[14], outlineColor);
                if (tmpColor == null) {
                    return;
                }
                outlineColor = tmpColor;
            }
            countField.setEnabled(altModeRadio.isSelected());
            changeListener.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The array is filled once, with 27 entries, and is indexed directly by number in the code
     * above.
     */
    private static final String[] labels;

    // Decodes the packed label strings: each chunk is prefixed by its length
    // and XOR-masked with a pass key and a repeating seven-value pattern.
    static {
        String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Gives the length of the first chunk. Each later chunk length is read from the character
        // just before that chunk.
        char chunkLength = '\n';
        int pos = -1;
        int key = 96;
        boolean secondPart = false;
        while (true) {
            // Advancing pos by one skips the length character. The loop stops as soon as a whole
            // chunk no longer fits in the remaining text.
            pos++;
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every seven characters and is XORed with the key. XOR with the
                // same value twice gives back the input, so this step undoes the masking.
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Each decoded chunk is stored in the order it appears, so its position in the packed
            // text becomes its label index.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While text remains, the character at pos holds the length of the next chunk.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switches to the second packed text, with its own starting length and key. The
            // secondPart flag limits the loop to two passes.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0015';
            pos = -1;
            key = 94;
            secondPart = true;
        }
        labels = decoded;
    }
}
