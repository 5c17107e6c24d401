package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Java2D.RangeInput;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SymbolStyleWidget extends GridLayoutWidget implements ActionListener, ItemListener
    {
    
    public GenericObjectListener getChangeListener()
        {
        return changeListener;
        }

    protected JCheckBox labelCheckBox = new JCheckBox(strings[1]);

    protected JCheckBox enableCheckBox;

    protected JButton colorButton = new JButton(strings[2]);

    protected JTextField valueField = new JTextField("");

    protected RangeInput symbolEditor = new RangeInput();

    protected GenericObjectListener changeListener = new GenericObjectListener();

    private static final String[] strings;

    static
        {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 117;
        boolean secondPart = false;
        /* The strings are stored in two packed parts, each with its own key */
        while (true)
            {
            pos++;
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
                {
                int mask;
                switch (k % 7)
                    {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 90;
                        break;
                    }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
                {
                chunkLength = packed.charAt(pos);
                continue;
                }
            if (secondPart)
                break;
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            pos = -1;
            key = 34;
            }
        strings = decoded;
        }

    public SymbolStyleWidget(String name)
        {
        super(0, name + strings[0]);
        try
            {
            int row = 0;
            enableCheckBox = new JCheckBox(strings[6]);
            addComponent(enableCheckBox, row, 0, 1.0, GridBagConstraints.BOTH);
            addComponent(labelCheckBox, row, 1, 1.0, GridBagConstraints.CENTER);
            row += 1;
            addComponent(new JLabel(strings[4]), row, 0, 1.0, GridBagConstraints.BOTH);
            addComponent(colorButton, row, 1, 1.0, GridBagConstraints.CENTER);
            row += 1;
            addComponent(new JLabel(strings[5]), row, 0, 1.0, GridBagConstraints.BOTH);
            addComponent(symbolEditor, row, 1, 1.0, GridBagConstraints.CENTER);
            row += 1;
            addComponent(new JLabel(strings[3]), row, 0, 1.0, GridBagConstraints.BOTH);
            addComponent(valueField, row, 1, 1.0, GridBagConstraints.CENTER);
            row += 1;
            colorButton.addActionListener(this);
            enableCheckBox.addActionListener(this);
            labelCheckBox.addActionListener(this);
            valueField.addActionListener(this);
            symbolEditor.addItemListener(this);
            enableCheckBox.setSelected(true);
            labelCheckBox.setSelected(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    public void itemStateChanged(ItemEvent e)
        {
        try
            {
            changeListener.broadcast(this, null);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    public void setColor(Color color)
        {
        colorButton.setBackground(color);
        }

    public Color getColor()
        {
        return colorButton.getBackground();
        }

    public int readValue(int minValue, int maxValue)
        {
        return Tools_Widget.extractInteger(valueField, 7, minValue, maxValue);
        }

    public boolean isLabelCheckBox()
        {
        return labelCheckBox.isSelected();
        }

    public void setEnableCheckBox(boolean b)
        {
        enableCheckBox.setSelected(b);
        }

    public boolean isEnableCheckBox()
        {
        return enableCheckBox.isSelected();
        }

    public void setSymbol(Java2D_PointSymbol symbol)
        {
        try
            {
            symbolEditor.setSymbol(symbol);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    public Java2D_PointSymbol getSymbol()
        {
        try
            {
            return symbolEditor.getSymbol();
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        return Java2D_PointSymbol.X;
        }

    @Override
    public void actionPerformed(ActionEvent e)
        {
        try
            {
            if (e.getSource() == colorButton)
                {    
                Color result = JColorChooser.showDialog(null, "", colorButton.getBackground());
                if (result == null)
                    return;    
                colorButton.setBackground(result);
                }
            changeListener.broadcast(this, null);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    }
