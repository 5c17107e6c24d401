/*
 * A horizontal panel with a label, a slider over 0..STEPS, a text field and, when titled, a check
 * box, all showing one double value. Moving the slider maps its position onto [min, max], and
 * typing a number sets the value directly. Both go through setDoubleValue, which clamps or widens
 * the range, redraws through showValue and tells the listener. The updating flag keeps showValue's
 * own slider move from feeding back into setDoubleValue.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import java.util.Locale;

/// \brief A labelled slider with a field that shows and takes its value
/// A value typed outside the range widens the range, unless the range is locked; each change tells the listener.
public class SliderWidget extends LinearLayoutWidget
{
    /**
     * The slider's integer positions; position 0 stands for min and STEPS for max, with a linear
     * map between them.
     */
    protected static final int STEPS = 1000;

    protected final IParameterWidgetListener listener;
    protected final int decimals;
    protected double value;
    protected double min;
    protected double max;
    protected boolean rangeLocked = false;
    protected final JSlider slider = new JSlider(0, STEPS);
    protected final JTextField field = new JTextField(8);
    protected boolean updating = false;

    /// \param decimals : decimals shown in the field
    public SliderWidget(IParameterWidgetListener listener, String title, String label, int decimals, double value, double min, double max)
    {
        super(Direction.Horizontal, 2, title);
        this.listener = listener;
        this.decimals = decimals;
        this.min = min;
        this.max = max;
        addComponent(new JLabel(label), 0);
        addComponent(slider, 10);
        addComponent(field, 0);
        // a titled slider carries a check box that switches on what it sets
        if (title != null)
            addComponent(check, 0);
        check.addActionListener(e -> {
            if (listener != null)
                listener.handleParameterWidgetChanged(this);
        });
        slider.addChangeListener(e -> {
            // With min 0 and max 10, position 500 gives 0 + 500 * 10 / 1000 = 5.0.
            if (!updating)
                setDoubleValue(this.min + slider.getValue() * (this.max - this.min) / STEPS, true);
        });
        field.addActionListener(e -> {
            try
            {
                setDoubleValue(Double.parseDouble(field.getText().trim()), true);
            }
            catch (NumberFormatException x)
            {
                // Unparsable text is replaced by the current value rather than kept in the field.
                showValue();
            }
        });
        // Passing false shows the initial value without telling the listener; an initial value
        // outside [min, max] widens the range, since it is not locked yet.
        setDoubleValue(value, false);
    }

    /// The check box of a titled slider (used by the tomography and GLI panels)
    protected final javax.swing.JCheckBox check = new javax.swing.JCheckBox();

    /// \return whether the slider's check box is ticked: whether what the slider sets is in use
    public boolean isCheckSelected()
    {
        return check.isSelected();
    }

    public double getDoubleValue()
    {
        return value;
    }

    public void setRangeLocked(boolean locked)
    {
        rangeLocked = locked;
    }

    /// \brief Take a value: clamped to the range when it is locked, else widening it
    public void setDoubleValue(double newValue, boolean tell)
    {
        if (rangeLocked)
            newValue = Math.max(min, Math.min(max, newValue));
        // When unlocked, a value of 15 on [0, 10] stretches max to 15; when locked, the value is
        // already inside the range, so these two lines leave it unchanged.
        min = Math.min(min, newValue);
        max = Math.max(max, newValue);
        value = newValue;
        showValue();
        if (tell && listener != null)
            listener.handleParameterWidgetChanged(this);
    }

    protected void showValue()
    {
        updating = true;
        field.setText(String.format(Locale.ROOT, "%." + decimals + "f", value));
        // The floor of 1e-12 on the divisor avoids dividing by zero when min equals max, which
        // puts the slider at position 0.
        slider.setValue((int) Math.round((value - min) / Math.max(max - min, 1e-12) * STEPS));
        updating = false;
    }
}
