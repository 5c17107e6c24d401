/*
 * Builds a vertical control panel that turns values from a chosen database table into first-break
 * pick times, which it writes into an ensemble's trace headers. The first combo lists database
 * tables, and its selection fills the other three combos with that table's columns. The chosen
 * table and column are loaded lazily into a shared table and surface interpolator; any combo
 * change or reload sets the interpolator to null so the next update rebuilds it. updateFirstBreaks
 * picks from the interpolated surface, while updateFirstBreakPlot picks from distance-weighted
 * averages of the table rows. Slider, checkbox and apply-button events are rebroadcast through the
 * public listener so observers can re-run an update.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.ProcessSettings;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Shared.ChoiceGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FirstBreakPickWidget extends LinearLayoutWidget implements ListSelectionListener ,ActionListener ,GenericObjectListener.Listener ,IParameterWidgetListener
{
    public GenericObjectListener getListener() { return listener; }
    /**
     * Observers registered here get a broadcast with this widget as the source whenever a slider,
     * the enable checkbox or the apply button fires.
     */
    protected GenericObjectListener listener = new GenericObjectListener();

    protected JCheckBox enableBox;
    protected ComboStringListWrapper firstCombo;
    protected JButton reloadButton;
    protected ComboStringListWrapper secondCombo;
    protected ComboStringListWrapper thirdCombo;
    protected ComboStringListWrapper fourthCombo;
    protected SliderWidget radiusSlider;
    protected SliderWidget limitSlider;
    protected ChoiceGroupWidget optionsWidget;
    protected JButton applyButton;

    //  Interpolation
    protected Table_Abstract table;
    /**
     * Set by rebuildInterpolator from the fourth combo; updateFirstBreakPlot averages this column
     * and stores the result under a header entry of the same name.
     */
    protected String dataColumn;
    /**
     * Set to null whenever a combo selection or the table list changes; updateFirstBreaks rebuilds
     * it on demand and does no picking if it is still null.
     */
    protected SurfaceInterpolator interpolator;

    public FirstBreakPickWidget()
    {
        super(Direction.Vertical ,3 ,null);

        enableBox = new JCheckBox(str[22]);

        firstCombo = new ComboStringListWrapper();
        reloadButton = new JButton(str[13]);

        secondCombo = new ComboStringListWrapper();
        thirdCombo = new ComboStringListWrapper();
        fourthCombo = new ComboStringListWrapper();

        // Any failure while building the panel is reported to ExceptionMonitor, leaving the widget
        // with whatever components were added before it.
        try
        {
            JLabel firstLabel = new JLabel(str[2]);
            firstLabel.setBorder( BorderFactory.createRaisedBevelBorder() );
            addComponent(firstLabel ,0);

            createGapLabel(12);

            addComponent(enableBox ,0);
            enableBox.addActionListener(this);

            GridLayoutWidget layout = createGridLayoutWidget( 0 ,str[14] ,0);

            int r = 0;

            layout.addSimple(r++ ,new JLabel(str[15]) ,firstCombo);
            layout.addSimple(r++ ,new JLabel(" ") ,reloadButton);
            reloadButton.addActionListener(this);

            layout.addSimple(r++ ,new JLabel(str[10]) ,secondCombo);
            layout.addSimple(r++ ,new JLabel(str[21]) ,thirdCombo);
            layout.addSimple(r++ ,new JLabel(str[8]) ,fourthCombo);

            // Each combo reports selection changes to handleGenericObjectListener, which
            // invalidates the interpolator.
            firstCombo.listener().addListener(this);
            secondCombo.listener().addListener(this);
            thirdCombo.listener().addListener(this);
            fourthCombo.listener().addListener(this);

            secondCombo.setPreferredSelected(str[19]);
            thirdCombo.setPreferredSelected(str[16]);
            fourthCombo.setPreferredSelected(str[3]);

            radiusSlider = new SliderWidget(this ,null ,str[20] ,0 ,500.0 ,0.0 ,4000.0);
            addComponent(radiusSlider ,0);

            optionsWidget = new ChoiceGroupWidget(Direction.Vertical ,str[5]
                ,str[0]
                ,str[6]
                ,str[11]
            );

            // Index 1 is the default, so updateFirstBreaks takes its divisor from process settings
            // whenever any exist; index 2 instead adds the interpolated value to the radius.
            optionsWidget.setSelectedIndex( 1 );
            addComponent(optionsWidget ,0);
            optionsWidget.getModel().addListener(this);

            limitSlider = new SliderWidget(this ,null ,str[9] ,0 ,10000.0 ,100.0 ,15000.0);
            addComponent(limitSlider ,0);
            
            applyButton = createButton( str[17] ,this ,0 );

            addStretch(10);

            Tools_FontChanger.changeSizeOfFont(this ,-2 ,null ,true );

            // Fills the table combo from the database and then the column combos, so the widget
            // starts populated.
            reloadLines();
        }
        catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    //  Utilities
    protected DatabaseConnection getDatabase() { return VolumeProject.getInstance().getDatabase(); }

    //  Updates ensemble
    public void updateFirstBreaks(Ensemble ensemble ,String fbStr )
    {
        String SU = StackView.flowMarker();
        try
        {
            // A disabled widget returns before anything is cleared, so earlier pick values stay in
            // the headers; updateFirstBreakPlot clears them first.
            if( !enableBox.isSelected() ) return;

            if( ensemble == null ) return;

            //  Build interpolator (if not already)
            try { if( interpolator == null ) rebuildInterpolator(); } catch( Exception err ) { throw wrapException( err ); }
            // A null interpolator here means the selected table was missing, empty or failed to
            // load, so the ensemble is left unchanged.
            if( interpolator == null ) return;

            //  Radius
            boolean hasLimitSlowness = false;
            ProcessSettings parms = RefractionSession.getInstance().getStackCatalog().processSettings();
            // The divisor comes from process settings only when option 1 is selected and at least
            // one setting exists; otherwise the limit slider value is used.
            try { if( (optionsWidget.getSelectedIndex() == 1) && (parms != null) && (parms.getCount() > 0) ) { hasLimitSlowness=true; } } catch( Exception err ) { throw wrapException( err ); }

            boolean timeFromCenter;
            try { timeFromCenter = (optionsWidget.getSelectedIndex() == 2); } catch( Exception err ) { throw wrapException( err ); }

            //  Set pick plot data
            EnsembleFirstBreakPickPlotData pick = ensemble.pickPlotData();
            // Replaces any earlier plot series with a single series named fbStr, drawn as filled
            // black squares.
            pick.clear(); 
            pick.add(fbStr ,Color.black ,3 ,Java2D_PointSymbol.FilledSquare);

            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int fbndx = dictionary.addEntry(str[1] ,fbStr ,DataType.Float); 
            // The loop below sets both entries to -9999 as a no-pick marker before repicking, so
            // an early return leaves markers rather than stale picks.
            int nodeErrNdx = ensemble.dictionary().addEntry(str[24] ,str[25] ,DataType.Float);

            //  Delete all existing pick values
            for( int t=0; t<ensemble.traceCount(); t++ ) { try { ensemble.trace(t).header().putFloat(fbndx ,-9999.0f); ensemble.trace(t).header().putFloat(nodeErrNdx ,-9999.0f); } catch( Exception err ) { throw wrapException( err ); } if( SU == null ) break; }

            int xndx =  table.column_indexOfColumn("");
            int yndx =  table.column_indexOfColumn("");
            int labelndx = table.column_indexOfColumn("");

            // Picking stops here, with headers left at -9999, unless the dictionary holds both of
            // these entries.
            if( !ensemble.dictionary().containsEntry( str[24] ,str[12] ) ) return;
            if( !ensemble.dictionary().containsEntry( str[24] ,str[18] ) ) return;

            //  Repick from interpolated surface
            int traceOrigXNdx = ensemble.dictionary().getEntryIndex(str[24] ,str[23]);
            int traceOrigYNdx = ensemble.dictionary().getEntryIndex(str[24] ,str[4]);

            // maxRadius is the base time from which the scaled surface value is subtracted, or to
            // which it is added with option 2.
            double maxRadius = radiusSlider.getDoubleValue();
            double limiterSliderVal = limitSlider.getDoubleValue();

            double mxs = maxRadius;
            
            for( int t=0; t<ensemble.traceCount(); t++ )
            {
                Column_Abstract head = ensemble.trace(t).header();
                double tx = head.getDouble(traceOrigXNdx);
                double ty = head.getDouble(traceOrigYNdx);

                // mxs is recomputed for each trace: either process settings evaluated at the trace
                // origin with maxRadius as the third argument, or the fixed limit slider value.
                try { if( SU == null ) return; if( hasLimitSlowness ) { mxs = parms.valueAt( tx ,ty ,maxRadius); } else { mxs = limiterSliderVal; } } catch( Exception err ) { throw wrapException( err ); }

                float nodeTT = interpolator.interpolate(tx ,ty);
                
                // Example: maxRadius 500, interpolated value 0.5 and divisor 10000 give 500 -
                // 2000*0.5/10000 = 499.9; with option 2 the result is instead 500 + 0.5 = 500.5.
                double pickTime = maxRadius - 2000.0*nodeTT/mxs;
                if( timeFromCenter ) pickTime = maxRadius + nodeTT;

                // The raw interpolated value is stored next to the pick so it can be read for each
                // trace.
                head.putDouble(nodeErrNdx ,nodeTT);
                head.putDouble(fbndx ,pickTime);
                if( SU == null ) break;
            }
        } catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    /**
     * Writes picks from a weighted average of all table rows instead of the interpolator, and also
     * stores the averaged data column; unlike updateFirstBreaks it clears the plot and sets the
     * three entries to -9999 before checking the checkbox, so disabling wipes earlier picks.
     */
    public void updateFirstBreakPlot( Ensemble ensemble ,String fbStr )
    {
        String SU = StackView.flowMarker();
        try
        {
            if( ensemble == null ) return;

            EnsembleFirstBreakPickPlotData pick = ensemble.pickPlotData();
            pick.clear(); 
            pick.add(fbStr ,Color.black ,3 ,Java2D_PointSymbol.FilledSquare);

            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int fbndx = dictionary.addEntry(str[24] ,fbStr ,DataType.Float); 
            int nodeErrNdx = ensemble.dictionary().addEntry(str[24] ,str[7] ,DataType.Float);
            int dataNdx = ensemble.dictionary().addEntry(str[24] ,dataColumn ,DataType.Float);

            //  Delete all existing pick values
            for( int t=0; t<ensemble.traceCount(); t++ ) { try { ensemble.trace(t).header().putFloat(fbndx ,-9999.0f); ensemble.trace(t).header().putFloat(nodeErrNdx ,-9999.0f); ensemble.trace(t).header().putFloat(dataNdx ,-9999.0f); } catch( Exception err ) { throw wrapException( err ); } if( SU == null ) break; }

            if( !enableBox.isSelected() ) return;
            
            //  Do we have something to do?
            if( table ==  null ) return;
            // table is loaded only by rebuildInterpolator, so until updateFirstBreaks has built it
            // this leaves just the -9999 markers.
            if( table.row_count() < 1 ) return;

            int xndx =  table.column_indexOfColumn("");
            int yndx =  table.column_indexOfColumn("");
            int labelndx = table.column_indexOfColumn("");
            int datandx =  table.column_indexOfColumn(dataColumn);

            if( !ensemble.dictionary().containsEntry(str[24] ,str[23]) ) return;
            if( !ensemble.dictionary().containsEntry(str[24] ,str[4]) ) return;

            //  Repick as average from table data
            int traceOrigXNdx = ensemble.dictionary().getEntryIndex(str[24] ,str[23]);
            int traceOrigYNdx = ensemble.dictionary().getEntryIndex(str[24] ,str[4]);

            double maxRadius = radiusSlider.getDoubleValue();
            double limitMaxS = limitSlider.getDoubleValue();

            for( int t=0; t<ensemble.traceCount(); t++ )
            {
                Column_Abstract head = ensemble.trace(t).header();
                double tx = head.getDouble(traceOrigXNdx);
                double ty = head.getDouble(traceOrigYNdx);

                // sum3 starts at a tiny positive value so the divisions below never divide by
                // zero.
                double sum1=0, sum2=0, sum3=1.0E-60;
                if( SU == null ) return;
                for( int ti=0; ti<table.row_count(); ti++ )
                {
                    double dx = tx - table.getDouble(ti ,xndx);
                    double dy = ty - table.getDouble(ti ,yndx);

                    double dls = table.getDouble(ti ,labelndx);
                    double dpk = table.getDouble(ti ,datandx);

                    // The weight is (1/(1+d²))², so a row at distance 0 gets 1 and a row at
                    // distance 1 gets 0.25; label values 10 and 20 at those distances average to
                    // (10*1+20*0.25)/1.25 = 12.
                    double dist2 = 1 / (1 + dx*dx + dy*dy );
                    dist2 *= dist2;
                    sum2 += dpk*dist2;
                    sum1 += dls*dist2;
                    sum3 += dist2;
                    if( SU == null ) break;
                }
                sum1 /= sum3;
                sum2 /= sum3;

                // Same form as in updateFirstBreaks, but the divisor is always the limit slider
                // and option 2 is not applied.
                double pickTime = maxRadius - 2000*sum1/limitMaxS;

                head.putDouble(dataNdx ,sum2);
                head.putDouble(nodeErrNdx ,sum1);
                head.putDouble(fbndx ,pickTime);
                
                if( SU == null ) break;
            }
        } catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    //  Interpolator
    protected void rebuildInterpolator()
    {
        String SU = StackView.flowMarker();
        try
        {
            // Both fields are cleared first, so a failed or empty load leaves the interpolator
            // null, which updateFirstBreaks treats as nothing to pick.
            interpolator = null;
            table = null;

            //  From combos
            String linename = firstCombo.getSelectedString();
            String tablename = secondCombo.getSelectedString();
            String zndxstr = thirdCombo.getSelectedString();
            dataColumn = fourthCombo.getSelectedString();

            //  Load table
            table = com.BrasaLin.Well.WellTableLoader.loadTable(linename ,tablename ,zndxstr ,dataColumn);
            // The loader gets the first combo's table plus the three column choices as selected; a
            // null result ends the rebuild.
            if( table == null ) return;

            int rc = table.row_count();
            if( rc < 1 ) return;

            int xndx =  table.column_indexOfColumn("");
            int yndx =  table.column_indexOfColumn("");
            int labelndx = table.column_indexOfColumn("");

            //  Copy data
            double[] x = new double[rc];
            double[] y = new double[rc];
            double[] v = new double[rc];

            for( int t=0; t<rc; t++ ) { try { x[t] = table.getDouble(t ,xndx); y[t] = table.getDouble(t ,yndx); v[t] = table.getDouble(t ,labelndx); } catch( Exception err ) { throw wrapException( err ); } if( SU == null ) break; }

            interpolator = new SurfaceInterpolator();
            interpolator.setPoints( x ,y ,v );

            // The second prepareGrid argument is 200, or 500 when the session reports feet units.
            double l = 200;
            if( RefractionSession.getInstance().units_feet() ) l = 500;

            interpolator.gridEnabled = true;
            interpolator.prepareGrid(2000.0 ,l ,true);
        }
        catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    //  Load / reload data
    public void reloadLines()
    {
        try
        {
            // Dropping the interpolator forces a rebuild from the refreshed lists on the next
            // update.
            interpolator = null;

            ArrayList<String> s = getDatabase().getTableNames();
            firstCombo.setStringArray(s);

            reloadCombos();
        }

        catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    public void reloadCombos()
    {
        try
        {
            String sel = firstCombo.getSelectedString();
            // With no table selected, the column combos keep their previous lists.
            if( sel == null ) return;;
            if( sel.length() < 1 ) return;

            ArrayList<String> s = getDatabase().getColumnNames( sel );
            // All three column combos receive the same column list of the selected table.
            secondCombo.setStringArray( s );
            thirdCombo.setStringArray( s );
            fourthCombo.setStringArray( s );
            
            interpolator = null;
        }
        catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    //  Listener callbacks
    public void handleParameterWidgetChanged(Object source) { try { listener.broadcast(this ,null); } catch( Exception err ) { ExceptionMonitor.add( err ); } }

    public void valueChanged( ListSelectionEvent rowSelectionEvent ) {  }
    
    public void actionPerformed( ActionEvent evt )
    {
        try
        {
            // Reload rebuilds all lists; the enable checkbox and apply button only notify
            // observers, and other action sources are ignored.
            if( evt.getSource() == reloadButton ) { reloadLines(); return; }
            if( evt.getSource() == enableBox ) { listener.broadcast(this ,null); return; }
            if( evt.getSource() != applyButton ) return;

            listener.broadcast(this ,null);
        }
        catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    public void handleGenericObjectListener(Object source_object ,Object data)
    {
        try
        {
            // A new table choice refreshes the column combos; any combo change invalidates the
            // interpolator so the next updateFirstBreaks reloads it.
            if( source_object == firstCombo ) { reloadCombos(); interpolator = null; return; }
            
            try { if( source_object == secondCombo ) { interpolator = null; return; } } catch( Exception err ) { throw wrapException( err ); } 
            if( source_object == thirdCombo || source_object == fourthCombo ) { interpolator = null; return; }
        }
        catch( Exception err ) { ExceptionMonitor.add( err ); }
    }

    /**
     * Returns the same exception, so errors rethrown inside the nested try blocks reach the
     * method's outer catch and are reported to ExceptionMonitor.
     */
    private static Exception wrapException( Exception err ) { return err; }

    /**
     * Filled once by the static block; indexes 0 to 25 supply the labels and header names used
     * above.
     */
    private static final String[] str;

    static
    {
        //  Decode the packed string tables; each entry after the first is prefixed by its length
        String[] decoded = new String[26];
        int count = 0;
        String packed = "";
        int chunkLength = 38;
        int seed = 91;
        boolean secondBlock = false;
        int pos = -1;

        while( true )
        {
            // pos is incremented first so that, after a length character, reading starts at the
            // following character.
            pos++;
            if( pos + chunkLength > packed.length() ) break;
            char[] chars = packed.substring(pos ,pos + chunkLength).toCharArray();
            for( int k=0; k<chars.length; k++ )
            {
                int mask;
                switch( k % 7 )
                {
                    case 0: mask = 121; break;
                    case 1: mask = 74; break;
                    case 2: mask = 108; break;
                    case 3: mask = 16; break;
                    case 4: mask = 53; break;
                    case 5: mask = 25; break;
                    default: mask = 27; break;
                }
                // Each character is XORed with the block seed combined with a mask that cycles
                // every seven positions.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // The character after a chunk gives the next chunk's length; when the first table runs
            // out, the loop switches once to the second table with its own seed and starting
            // length.
            if( (pos += chunkLength) < packed.length() ) { chunkLength = packed.charAt(pos); continue; }
            if( secondBlock ) break;

            //  Switch to the second packed table
            packed = "";
            chunkLength = 5;
            seed = 30;
            pos = -1;
            secondBlock = true;
        }
        str = decoded;
    }
}
