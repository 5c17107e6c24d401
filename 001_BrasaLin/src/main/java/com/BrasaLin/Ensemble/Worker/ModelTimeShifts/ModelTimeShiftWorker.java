package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener,
         GenericObjectListener.Listener, Messenger.Listener
{
    protected Ensemble ensemble = null;//the input ensemble
    
    protected float[] shifts = null;
    
    protected LinearLayoutWidget layoutWidget;
    protected ComboStringListWrapper directoryCombo;
    protected JButton applyButton;
    
    protected EikonalModel eikonalModel;
    
    protected boolean refreshing = true;
    
    protected int shotIndex = -9999;
    
    private static final String[] STRINGS;
    
    static
    {
        String[] strings = new String[27];
        int count = decodeBlock(strings, 0, "", '\t', 32);
        decodeBlock(strings, count, "", '\u0007', 126);
        STRINGS = strings;
    }
    
    //decodes the length-prefixed entries packed into one string, returns the next free index
    private static int decodeBlock(String[] target, int count, String packed, int firstLength, int key)
    {
        int length = firstLength;
        int position = 0;
        while(true){
            if(position + length > packed.length()) return count;
            target[count++] = decode(packed.substring(position, position + length), key);
            position += length;
            if(position >= packed.length()) return count;
            length = packed.charAt(position);
            position++;
        }
    }
    
    private static String decode(String encoded, int key)
    {
        char[] chars = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++){
            int mask;
            switch(i % 7){
                case 0:
                    mask = 117;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 36;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 8;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    public ModelTimeShiftWorker()
    {
        super();
        try{
            hasSettings = true;
            workerName = STRINGS[19];
            workerCategory = STRINGS[26];
            workerDescription = STRINGS[5];
            enabled = true;
            hasSettings = true;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object source, Object object)
    {
    }

    @Override
    public void handleGenericObjectListener(Object source, Object object)
    {
        try{
            if(source == directoryCombo){
                if(refreshing) return;
                String s = directoryCombo.getSelectedString();
                parameters.string_put(STRINGS[16], s);
                loadModel();
                broadcast(this, STRINGS[22]);
                return;
            }
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return STRINGS[15];
    }

    protected void refreshDirectories()
    {
        try{
            refreshing = true;
            
            RefractionSession session = RefractionSession.getInstance();
            String currentDirectory = session.path(STRINGS[0]);

            ArrayList<String> models = com.SoldeBex.Tools.Tools_FileSystem.subdirectories(currentDirectory, false);
            directoryCombo.setStringArray(models);
		
            String s = parameters.string_get(STRINGS[20], "");
            if(s.length() > 1)
                directoryCombo.setPreferredSelected(s);
            if(directoryCombo.getItemCount() < 1 || eikonalModel != null) {
                refreshing = false;
                return;
            }
            s = directoryCombo.getSelectedString();
            parameters.string_put(STRINGS[16], s);
            loadModel();
            broadcast(this, STRINGS[23]);
            refreshing = false;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    protected void loadModel()
    {
        try{
            eikonalModel = null;
            shotIndex = -9999;
            
            String modelPath = parameters.string_get(STRINGS[16], "");
            if(modelPath.length() < 1) return;
            
            eikonalModel = new com.BrasaLin.Refraction.Eikonal2D.EikonalModel(modelPath);
            if(!eikonalModel.load())
                eikonalModel = null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try{
            refreshDirectories();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        
    }

    @Override
    public void getParametersFromWidget()
    {
        try{
            if(layoutWidget == null) return;
            if(directoryCombo.getItemCount() < 1) return;
            
            String selectedFolder = directoryCombo.getSelectedString();
            parameters.string_put(STRINGS[16], selectedFolder);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
               if(layoutWidget == null)
               {
                   layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                   directoryCombo = new ComboStringListWrapper();
                   directoryCombo.listener().addListener(this);
                   
                   JLabel directoryLabel = new JLabel(STRINGS[4]);
                   layoutWidget.addComponent(directoryLabel, 0);
                   layoutWidget.createGapLabel(15);
                   layoutWidget.addComponent(directoryCombo, 0);
                   applyButton = layoutWidget.createButton(STRINGS[24], this, 0);
                   layoutWidget.addStretch(10);
                   
                   refreshDirectories();
                   loadModel();
                   
                   Messenger.singleton().addListener(this);
               }
               return layoutWidget;
           } catch (Exception e) {
               ExceptionMonitor.add(e);
               throw e;
           }
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        int[] threadCancel = WorkerState.flags();
        try{
            this.ensemble = ensemble;
        
            if(ensemble.traceCount() < 1) return;
            
            RefractionSession session = RefractionSession.getInstance();
            if(!session.isReady())
                return;
            
            if(eikonalModel == null)
                loadModel();
            if(eikonalModel == null){
                errorMessage = STRINGS[13];
                workSucceeded = false;
                return;
            }
            
            int shotEns = com.SoldeBex.Ensemble.Tools_Ensemble.isShotEnsemble(ensemble);
            if(shotEns < 0)
            {
                errorMessage = STRINGS[3];
                workSucceeded = false;
                return;
            }
            
            int BYTE_SHOTLINE = ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[25]);
            int BYTE_MIN = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[6]);
            int BYTE_INCR = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[7]);
            
            int BYTE_NX = -9999;
            if(ensemble.dictionary().containsEntry(STRINGS[1], STRINGS[8]))
                 BYTE_NX = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[17]);
            
            int BYTE_OFFSET = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[10]);
            int BYTE_STAX = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[18]);
            int BYTE_STALINE = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[21]);
            double shotLine = ensemble.trace(0).header().getDouble(BYTE_SHOTLINE);
            double shotNumber = ensemble.trace(0).header().getDouble(BYTE_MIN);
            double xIncr = ensemble.trace(0).header().getDouble(BYTE_INCR);
            double nx = 0.0f;
            if(BYTE_NX >= 0) nx = ensemble.trace(0).header().getDouble(BYTE_NX);
            double yIncr = Tools_Ensemble.maximumOffset(ensemble);
            double offset, x, y;
            float shift;
            this.eikonalModel.prepareShot(-9999, shotLine, shotNumber, xIncr, nx, yIncr);
            
            if(shotEns != this.shotIndex){
                this.shotIndex = shotEns;
            }
            
            for(int i = 0; i < ensemble.traceCount(); i++){
                EnsembleTrace trace = ensemble.trace(i);
                offset = trace.header().getDouble(BYTE_OFFSET);
                x = trace.header().getDouble(BYTE_STAX);
                y = trace.header().getDouble(BYTE_STALINE);
                shift = this.eikonalModel.timeShift(-9999, offset, x, y);
                if(threadCancel != null) return;
                if(shift < 20000.0F){
                    trace.data().addShiftToFirstSampleCoord(-shift);
                }
            }
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    @Override
    public boolean outputValid(int idx) throws Exception
    {
        try{
            if(idx != 0) return false;
            return ensemble != null;
        }
        catch(Exception e){throw e;}
    }

    @Override
    public String outputName(int idx) throws Exception
    {
        try{
            if(idx == 0) return STRINGS[11];
        }
        catch(Exception e){throw e;}
        return STRINGS[9];
    
    }

    @Override
    public Ensemble output(int idx) throws Exception
    {
        try{
            if(idx == 0) return ensemble;
            return null;
        }
        catch(Exception e){throw e;}
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
        
    }
}
