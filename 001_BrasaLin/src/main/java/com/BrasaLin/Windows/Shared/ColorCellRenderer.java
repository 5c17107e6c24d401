package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Used to set the background color of a JTable cell to match the color specified by the data object contained in the
 * cell.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer
    {

    Border unselectedBorder = null;

    Border selectedBorder = null;
    
    boolean showBorder = true;

    /**
     * @param showBorder If TRUE, a border will be shown around each cell value
     */
    public ColorCellRenderer(boolean showBorder)
        {
        this.showBorder = showBorder;
        setOpaque(true); // MUST do this for background to show up.
        }

    public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column)
        {
        try
            {
            // only interested in Color cells
            if (color == null)
                return this;
            if (!(color instanceof Color))
                return this;
            // Set background color
            Color newColor = (Color) color;
            setBackground(newColor);
            if (showBorder)
                {
                if (isSelected)
                    {
                    if (selectedBorder == null)
                        selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
                    setBorder(selectedBorder);
                    }
                else
                    {
                    if (unselectedBorder == null)
                        unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
                    setBorder(unselectedBorder);
                    }
                }
            setToolTipText(strings[0] + newColor.getRed() + strings[2] + newColor.getGreen() + strings[1] + newColor.getBlue());
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            }
        return this;
        }
    
    private static final String[] strings;
    
    static
        {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int pos = -1;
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
                        mask = 23;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 33;
                        break;
                    }
                chars[k] = (char) (chars[k] ^ (4 ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength)
                {
                chunkLength = packed.charAt(pos);
                continue;
                }
            break;
            }
        strings = decoded;
        }
    
    }
