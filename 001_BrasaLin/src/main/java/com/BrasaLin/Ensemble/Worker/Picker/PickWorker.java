/*
 * Adds a named pick to an ensemble and offers a tabbed Swing editor for the pick's settings.
 * editorWidget builds the controls once. Each edit then passes through the listener methods into
 * applyWidgetValues, which writes the control values into the inherited parameters store and can
 * broadcast a change. work later reads those parameters, calls EnsembleBuilder, registers the pick
 * with the ensemble's plot data, and keeps the ensemble as the single output. All labels and
 * parameter keys come from a static string table built when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleBuilder;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Registered as the listener on its own slider, text fields, checkboxes and button, so user edits
 * come back into this object's handlers.
 */
public class PickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
    {
    // Protected Data
    protected Ensemble             ensemble    = null;
    protected float[]            samples     = null;

    // GUI
    protected JTabbedPane        tabs;
    protected SliderWidget       sizeSlider;
    protected JTextField         columnNameField;
    protected JButton            broadcastButton;

    protected JCheckBox          extraCheck;

    protected JCheckBox          highlightCheck;
    protected JTextField         highlightWidthField;

    protected JCheckBox          limitCheck;
    protected JTextField         limitField;

    protected JCheckBox          rangeCheck;
    protected JTextField         minField;
    protected JTextField         maxField;

    // Needed for quick access to editor values
    //
    public boolean               rangeEnabled = false;
    public double                minRange     = 0.0;
    public double                maxRange     = 0.0;    

    /**
     * A field initializer can read the table here because static initialization always completes
     * before any instance field is set.
     */
    protected String             displayName  = strings[15];


    /**
     * Holds every label, description and parameter key used in this class; filled once by the
     * static block below.
     */
    private static final String[] strings;

    // Decode the packed string table
    static
        {
        // Sized for 55 entries, which covers the highest index read in this class, 54.
        String[] decoded      = new String[55];
        int      count        = 0;
        String   packed       = "";
        int      packedLength = "".length();
        // Each chunk's length is held in a char; this is the first chunk length for the first
        // block.
        char     chunkLength  = '\n';
        int      pos          = -1;
        // Each character is XORed with this key combined with a position mask, so the two blocks
        // can use different keys.
        int      key          = 28;
        boolean  lastBlock    = false;

        while (true)
            {
            pos++;
            // Stops the whole decode if a chunk would run past the end of the packed text, so
            // substring never goes out of bounds.
            if (pos + chunkLength > packed.length()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; i++)
                {
                int mask;
                // The mask cycles through seven values by character position within the chunk, so
                // the same key yields a different XOR for neighbouring characters.
                switch (i % 7)
                    {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 17;
                        break;
                    }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                }

            // Interning lets the decoded keys match equal string constants by reference as well as
            // by value.
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            // The character right after a chunk gives the length of the next chunk; only when the
            // block is used up does the loop fall through to switch blocks or stop.
            if (pos < packedLength)
                {
                chunkLength = packed.charAt(pos);
                continue;
                }

            if (lastBlock)
                break;

            // Continue with the second packed block
            packed       = "";
            packedLength = "".length();
            chunkLength  = '\'';
            pos          = -1;
            key          = 80;
            lastBlock    = true;
            }

        strings = decoded;
        }

    /**
     * Constructor
     */
    public PickWorker()
        {
        super();

        // Only sets the inherited descriptive fields; any failure is logged to ExceptionMonitor
        // instead of being thrown from the constructor.
        try
            {
            this.visible           = true;
            this.workerName        = strings[8];
            this.workerCategory    = strings[20];
            this.workerDescription = strings[30];
            this.enabled           = true;
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    // Accessor Methods
    @Override
    public String uniqueID()
        {
        return strings[27];
        }

    /**
     * Handle all changes to our widget
     */
    @Override
    public void handleParameterWidgetChanged(Object obj)
        {
        try
            {
            // Every slider change is saved and broadcast straight away, the same as a checkbox or
            // text field event in actionPerformed.
            applyWidgetValues(true);
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    /**
     * Pull all parameters off the widget
     */
    @Override
    public void getParametersFromWidget()
        {
        try
            {
            // A null tabs means the editor was never built, so no controls exist to read and the
            // stored parameters stay as they are.
            if (tabs == null)
                return;

            // Apply without broadcasting the change
            applyWidgetValues(false);
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    /**
     * Yes we have an editor widget
     */
    @Override
    public boolean hasEditorWidget()
        {
        return true;
        }

    /**
     * Create the widget
     */
    @Override
    public JComponent editorWidget() throws Exception
        {
        // Only checked against null below, where it chooses the broadcast button's label.
        String              strings2      = PeakPickerWorker.getSharedContext();
        try
            {
            // Built lazily on first call; later calls return the same tabs without rereading
            // parameters.
            if (tabs == null)
                {
                RefractionSession newLib = RefractionSession.getInstance();
                boolean                  d        = newLib.isReady();

                // Create the tabs
                tabs                 = new JTabbedPane();
                LinearLayoutWidget main  = LinearLayoutWidget.vert(3, null);

                tabs.addTab(strings[12], main);

                // Heading
                // 
                String strHeader = strings[38];
                JLabel header = new JLabel(strHeader);
                header.setBorder(BorderFactory.createRaisedBevelBorder());
                main.addComponent(header, 0);

                // Main Controls
                //
                double          size = parameters.double_get(strings[9], 20.0);
                // Starts from the stored size, default 20.0, with the range locked to 0.1 to
                // 100.0, the same bounds work clamps to.
                sizeSlider           = new SliderWidget(this, null, strings[44], 0, size, 0.1, 100.0);
                sizeSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
                main.addComponent(sizeSlider, 0);
                
                String name = strings[13];

                // Widget for the column name
                columnNameField = new JTextField(name);
                columnNameField.addActionListener(this);
                // Disabled, so the column name shown cannot be edited; getColumnName always
                // returns the same table entry.
                columnNameField.setEnabled(false);

                LinearLayoutWidget layout = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[35], 0);
                LinearLayoutWidget columns2 = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

                columns2.addComponent(new JLabel(strings[22]), 0);
                columns2.addComponent(columnNameField, 10);

                // Button for broadcasting
                //
                String str3 = "";
                // Label choice: when d is false, or d is true and strings2 is non-null, the button
                // shows strings[10]; only d true with a null strings2 shows strings[43].
                if(d == true)
                    {
                    str3 = strings[43];
                    if(strings2 != null)
                        str3 = strings[10];
                    }
                else
                    str3 = strings[10];


                broadcastButton = main.createButton(str3, this, 0);
                    
                // Advanced
                if (d == true)
                    {
                    // 
                    // Create a tab for highlighting
                    // 
                    main = LinearLayoutWidget.vert(3, null);
                    tabs.addTab(strings[26], main);

                    // 
                    // Advanced Controls
                    //
                    highlightCheck = new JCheckBox(strings[17]);
                    boolean  flag = parameters.bool_get(strings[5], false);
                    highlightCheck.setSelected(flag);
                    highlightCheck.addActionListener(this);
                    
                    // Highlight Width
                    double width = parameters.double_get(strings[48], 200.0);
                    highlightWidthField = new JTextField(Double.toString(width));
                    highlightWidthField.addActionListener(this);

                    columns2 = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[29], 0);
                    columns2.addComponent(new JLabel(strings[37]), 0);
                    columns2.addComponent(highlightWidthField, 10);
                    columns2.addComponent(highlightCheck, 0);

                    limitCheck = new JCheckBox(strings[11]);
                    limitCheck.addActionListener(this);
                    boolean flag2 = parameters.bool_get(strings[21], false);
                    limitCheck.setSelected(flag2);

                    limitField = new JTextField();
                    limitField.addActionListener(this);
                    // Shows a fixed default text unless a stored limit value exists, in which case
                    // that number replaces it.
                    limitField.setText(strings[46]);

                    if (parameters.double_exists(strings[7]) == true)
                        {
                        double  pick1 = parameters.double_get(strings[7], 100.0);
                        limitField.setText(Double.toString(pick1));
                        }

                    columns2 = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[2], 0);
                    columns2.addComponent(limitCheck, 0);
                    columns2.addComponent(limitField, 10);
                    // The limit field can be edited only while its checkbox is ticked;
                    // applyWidgetValues repeats this after each change so the two stay in step.
                    limitField.setEditable(limitCheck.isSelected());
                    limitField.setEnabled(limitCheck.isSelected());

                    layout = main.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[40], 0);
                    extraCheck = new JCheckBox(strings[53]);
                    boolean pick2 = parameters.bool_get(strings[36], false);
                    extraCheck.setSelected(pick2);
                    extraCheck.addActionListener(this);    
                    layout.addComponent(extraCheck, 0);
                    layout.addComponent(new JLabel(strings[14]), 0);

                    }
                
                //
                // Create A Tab For Filtering Based On Range
                //
                main = LinearLayoutWidget.vert(3, null);
                // This tab is always built, so rangeCheck, minField and maxField are non-null
                // whenever tabs exists.
                tabs.addTab(strings[34], main);

                int                  num  = 0;
                GridLayoutWidget grid = main.createGridLayoutWidget(0, strings[18], 0);

                rangeCheck = new JCheckBox(strings[41]);
                rangeCheck.setSelected(parameters.bool_get(strings[19], false));
                grid.addComponent(rangeCheck, num++, 1, 1.0, 10.0);

                minField = new JTextField(parameters.string_get(strings[51], ""));
                maxField = new JTextField(parameters.string_get(strings[54], strings[16]));

                grid.addSimple(num++, new JLabel(strings[49]), minField);
                grid.addSimple(num++, new JLabel(strings[6]), maxField);

                main.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
                }

            return tabs;
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            // Logs and then rethrows, so a caller asking for the editor still sees the failure.
            throw e;
            }
        }

    /**
     * Enable widget defaults
     */
    public void enableDefaults()
        {
        try
            {
            // Sets a single boolean flag in parameters to true; no widget is touched.
            parameters.bool_put(strings[23], true);
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    /**
     * Save all values in the widget into our parameters
     */
    protected void applyWidgetValues(boolean b_broadcast)
        {
        try
            {
            // Each section below has its own try whose catch rethrows to the outer catch. A
            // failure in one section logs the error and skips every later section, including the
            // final broadcast.
            if (tabs == null)
                return;

            // 
            // Main Controls
            // 
            try
                {
                parameters.double_put(strings[9], sizeSlider.getDoubleValue());

                if(extraCheck != null)
                    {
                    parameters.bool_put(strings[36], extraCheck.isSelected());
                    }
                }
            catch (Exception ex)
                {
                throw wrapError(ex);
                }

            // 
            // Performance Controls
            // 
            try
                {
                if(highlightCheck != null)
                    parameters.bool_put(strings[5], highlightCheck.isSelected());
                }
            catch (Exception ex)
                {
                throw wrapError(ex);
                }

            try
                {
                if (highlightWidthField != null)
                    {
                    // Reads the width with 200.0 as the first extra argument, matching the default
                    // the editor uses when the stored width is absent.
                    double pick1 = Tools_Widget.extractDouble(highlightWidthField, 200.0, 1.0, 1000.0);
                    parameters.double_put(strings[48], pick1);
                    }
                }
            catch (Exception ex)
                {
                throw wrapError(ex);
                }

            try
                {
                if (limitCheck != null)
                    {
                    parameters.bool_put(strings[21], limitCheck.isSelected());
                    
                    double pick1 = Tools_Widget.extractDouble(limitField, 100.0, 0.0, 200000.0);
                    parameters.double_put(strings[7], pick1);

                    // Runs after the values are saved, so ticking or unticking limitCheck changes
                    // whether limitField can be edited on the same event.
                    limitField.setEditable(limitCheck.isSelected());
                    limitField.setEnabled(limitCheck.isSelected());
                    }
                }
            catch (Exception ex)
                {
                throw wrapError(ex);
                }

            try
                {
                // 
                // Filtering Based On Range
                // 
                parameters.bool_put(strings[50], rangeCheck.isSelected());
                parameters.double_put(strings[28], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
                parameters.double_put(strings[31], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));
                // The public fields are read back from parameters right after being written, so
                // they hold exactly what was stored; the 1e6 default for maxRange is never reached
                // because the put just above always runs first.
                rangeEnabled = parameters.bool_get(strings[50], false);
                minRange = parameters.double_get(strings[28], 0.0);
                maxRange = parameters.double_get(strings[31], 1e6);

                // The broadcast is last so listeners only hear of the change after every parameter
                // has been stored; getParametersFromWidget passes false and stores without
                // notifying.
                if (b_broadcast == true)
                    broadcast(this, strings[3]);
                }
            catch (Exception ex)
                {
                throw wrapError(ex);
                }
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    /**
     * Get the column this worker is building from
     */
    @Override
    public String getColumnName()
        {
        try
            {
            return strings[13];
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);
            }

        return "";
        }

    /**
     * Listen for state changes
     */
    @Override
    public void itemStateChanged(ItemEvent e)
        {
        try
            {
            applyWidgetValues(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    /**
     * Listen for broadcast button press
     */
    @Override
    public void actionPerformed(ActionEvent e)
        {
        try
            {
            // The broadcast button sends a different message and returns without saving widget
            // values; any other source, a checkbox or a text field on Enter, saves all values and
            // broadcasts.
            if(broadcastButton == e.getSource())
                {
                broadcast(this, strings[32]);
                return;
                }

            applyWidgetValues(true);
            }
        catch(Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    // Protected Methods
    protected void work(Ensemble ensemble) throws Exception
        {
        try
            {
            // The session's ready state decides below whether a default pick style is added.
            RefractionSession newLib = RefractionSession.getInstance();
            boolean       advanced   = newLib.isReady();

            // Store A Handle To The Ensemble
            //
            this.ensemble = ensemble;

            // Options
            // 
            boolean useHighlighting = parameters.bool_get(strings[4], false);

            // Sizes
            //
            double size = parameters.double_get(strings[1], 20.0);
            // Clamps the stored size to 0.1 to 100.0 before scaling.
            size        = Math.max(size, 0.1);
            size        = Math.min(size, 100.0);

            // Pick Names
            //
            String  name    = strings[45];

            boolean limit1 =  parameters.bool_get(strings[52], false); 
            boolean limit1Enabled = parameters.bool_get(strings[0], false);
            double  radius1 = parameters.double_get(strings[39], 200.0);
            
            // Converts the percentage into a fraction: a stored 20 gives 0.2, a stored 250 is
            // clamped to 100 and gives 1.0, and a stored 0 is raised to 0.1 and gives 0.001.
            size = 0.01f * size;

            try
                {
                EnsembleBuilder.addPicks(ensemble, name, (float)size, limit1Enabled, 0.0f, (float)radius1);

                // The pick radius is added as a separate step only when the limit flag is set,
                // although the same radius is also passed to addPicks.
                if (limit1Enabled == true)
                    {
                    EnsembleBuilder.addPickRadius(ensemble, name, (float)radius1);
                    }
                }
            catch(Exception ex)
                {
                throw wrapError(ex);
                }


            boolean added = parameters.bool_get(strings[25], false);

            // When the flag is set, the pick is restricted to the range from 0 to the stored
            // value, default 100.0.
            if (added == true)
                {
                double size2 = parameters.double_get(strings[24], 100.0);              
                EnsembleBuilder.restrictRange(ensemble, name, 0.0f, (float)size2);
                }
            
            // Turn on the pick geometry if they don't have advanced
            //

            try
                {
                // Add the pick to plot data
                // 
                ensemble.pickPlotData().addRequiredPick(name);

                // When the session is not ready, the pick gets a fixed red filled-oval style of
                // size 9 so it is visible without the advanced controls.
                if (advanced == false)               
                    {
                    Color  color1 = Color.red;
                    int    size1  = 9;
                    Java2D_PointSymbol style1 = Java2D_PointSymbol.FilledOval;

                    ensemble.pickPlotData().add(name, color1, size1, style1);
                    }
                }
            catch(Exception ex)
                {
                throw wrapError(ex);
                }
            
            // These output fields are set only if every step above succeeded; on failure the catch
            // below clears workSucceeded and keeps the exception message.
            outputPickReady = true;
            outputPickName = name;
            }
        catch(Exception e)
            {
            ExceptionMonitor.add(e);

            workSucceeded = false;
            errorMessage  = e.getMessage();
            }
        }

    /**
     * Outputs
     */
    public int outputCount()
        {
        return 1;
        }

    /**
     * Only index 0 can be valid, and only after work has stored an ensemble.
     */
    public boolean outputValid(int index) throws Exception
        {
        try
            {
            if(index != 0)
                return false;

            // Valid if we have an ensemble
            if(this.ensemble != null)
                return true;

            return false;
            }
        catch (Exception e)
            {
            throw wrapError(e);
            }
        }

    public String outputName(int index) throws Exception
        {
        try
            {
            // Index 0 gets the output's name; every other index gets the fallback entry below.
            if(index == 0)
                return strings[33];
            }
        catch (Exception e)
            {
            throw wrapError(e);
            }

        return strings[47];
        }

    @Override
    public Ensemble output(int index) throws Exception
        {
        try
            {
            // Returns the ensemble stored by the last work call for index 0, and null for any
            // other index or before work has run.
            if(index == 0)
                return this.ensemble;
            }
        catch (Exception e)
            {
            throw wrapError(e);
            }

        return null;
        }


    public void reloadEditorWidgetFromParams()
        {
        }

    private static Exception  wrapError(Exception e)
        {
        return e;
        }   
    }
