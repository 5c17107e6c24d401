package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeCalculator;

public class VnsSegyExport
  extends ActionBase
{
  public double[] x = new double[3];
  public double[] y = new double[3];
  public int[] inlines = new int[3];
  public int[] crosslines = new int[3];
  
  public double maxDepth = 0.0D;
  public double minDepth = 0.0D;
  public double depthInterval = 25.0D;
  
  public String outputFileName = "";
  public boolean exportSlowness = false;
  public boolean exportTravelTime = false;
  public boolean isInlineGrid = false;
  public boolean isRangeGrid = false;
  public double progressPercent = 0.0D;
  
  public VnsSegyExport()
  {
    this.persistent = true;
    this.actionName = strings[2];
    this.optional = false;
    this.actionFlags = 512;
  }
  
  @Override
  protected void initialize() {}
  
  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    try
    {
      if (this.isInlineGrid) {
        return exportInlineGrid(monitor);
      }
      if (this.isRangeGrid) {
        return exportRangeGrid(monitor);
      }
      RefractionSession session = RefractionSession.getInstance();
      TravelTimeCalculator calculator = session.getCalculator();
      
      int numSamples = (int)(1.5D + (this.maxDepth - this.minDepth) / this.depthInterval);
      Segy_Exporter exporter = new Segy_Exporter();
      exporter.setUnits(session.units_feet());
      exporter.outputPath = this.outputFileName;
      exporter.sampleInterval = ((float)this.depthInterval);
      exporter.sampleCount = numSamples;
      exporter.sampleFactor = 1.0F;
      
      float[] data = new float[numSamples];
      
      String group = strings[7];
      
      String inline = strings[16];
      String crossline = strings[6];
      String X = strings[5];
      String Y = strings[14];
      String Elev = strings[4];
      
      String SampleRate = strings[13];
      String SamplesPerTrace = strings[3];
      
      exporter.dictionary = new Segy_Dictionary();
      exporter.dictionary.addEntry(strings[9], 
      
        strings[8], DataType.Int, DataType.Int, 208, 
        Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[12], 
      
        DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[18], 
        DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[10], 
        DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[11], 
        DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[15], 
        DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[0], 
        DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
      
      exporter.prepareFile();
      
      float[][][] slowData = calculator.getSlowness();
      float[][][] timeData = calculator.getTimes();
      float[][] elevData = calculator.getSurfaceElevations();
      
      float[] depths = calculator.getDepths();
      int numDepths = depths.length;
      float[] adjustedDepths = new float[numDepths];
      for (int z = 0; z < calculator.lineCount(); z++)
      {
        this.progressPercent = (100.0D * z / calculator.lineCount());
        Ensemble ensemble = new Ensemble();
        
        int iinl = ensemble.dictionary().addEntry(group, inline, DataType.Int);
        int ixl = ensemble.dictionary().addEntry(group, crossline, DataType.Int);
        int xi = ensemble.dictionary().addEntry(group, X, DataType.Int);
        int yi = ensemble.dictionary().addEntry(group, Y, DataType.Int);
        int elev = ensemble.dictionary().addEntry(group, Elev, DataType.Float);
        int dt = ensemble.dictionary().addEntry(group, SampleRate, DataType.Short);
        int ns = ensemble.dictionary().addEntry(group, SamplesPerTrace, DataType.Short);
        for (int tra = 0; tra < calculator.nodeCount(); tra++)
        {
          EnsembleTrace trace = ensemble.addTrace();
          
          calculator.selectNode(z, tra);
          float e = elevData[z][tra];
          for (int i = 0; i < numDepths; i++) {
            adjustedDepths[i] = (e - depths[i]);
          }
          SurveyGrid sg = session.getSurveyGrid();
          int il = sg.inlineIndex(calculator.selectedX, calculator.selectedY);
          int xl = sg.crosslineIndex(calculator.selectedX, calculator.selectedY);
          
          trace.header().putInt(iinl, il);
          trace.header().putInt(ixl, xl);
          trace.header().putDouble(xi, calculator.selectedX);
          trace.header().putDouble(yi, calculator.selectedY);
          trace.header().putDouble(elev, e);
          trace.header().putInt(dt, (int)this.depthInterval);
          trace.header().putInt(ns, numSamples);
          if (this.exportTravelTime)
          {
            float[] times = timeData[z][tra];
            for (int i = 0; i < numSamples; i++)
            {
              float q = (float)(this.maxDepth - i * this.depthInterval);
              
              data[i] = interpolateFloat(adjustedDepths, times, q);
            }
            FloatArrayWrapper out = trace.data();
            out.setSampleInterval((float)this.depthInterval);
            out.insertArray(data, numSamples);
          }
          if (this.exportSlowness)
          {
            float[] slowness = slowData[z][tra];
            for (int i = 0; i < numSamples; i++)
            {
              float q = (float)(this.maxDepth - i * this.depthInterval);
              
              data[i] = (1000.0F / interpolateFloat(adjustedDepths, slowness, q));
            }
            FloatArrayWrapper out = trace.data();
            out.setSampleInterval((float)this.depthInterval);
            out.insertArray(data, numSamples);
          }
        }
        exporter.appendEnsemble(ensemble, false);
      }
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return false;
  }
  
  public boolean exportInlineGrid(IProgressMonitor monitor)
  {
    try
    {
      RefractionSession session = RefractionSession.getInstance();
      SurveyGrid sg = session.getSurveyGrid();
      int inlineInc = 1;
      int crosslineInc = 1;
      int inline1 = sg.inlineMin();
      
      int crossline1 = sg.crosslineMin();
      int nx = sg.numCrossline();
      
      TravelTimeCalculator calculator = session.getCalculator();
      
      int numSamples = (int)(1.5D + (this.maxDepth - this.minDepth) / this.depthInterval);
      Segy_Exporter exporter = new Segy_Exporter();
      exporter.setUnits(session.units_feet());
      exporter.outputPath = this.outputFileName;
      exporter.sampleInterval = ((float)this.depthInterval);
      exporter.sampleCount = numSamples;
      exporter.sampleFactor = 1.0F;
      float[] data = new float[numSamples];
      
      String group = strings[7];
      
      String inline = strings[16];
      String crossline = strings[6];
      String sequence = strings[17];
      String X = strings[5];
      String Y = strings[14];
      String Elev = strings[4];
      
      String SampleRate = strings[13];
      String SamplesPerTrace = strings[3];
      
      exporter.dictionary = new Segy_Dictionary();
      exporter.dictionary.addEntry(group, inline, 
      
        DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, crossline, 
      
        DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, sequence, 
      
        DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, X, 
      
        DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, Y, 
      
        DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, Elev, 
      
        DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, SampleRate, 
        DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, SamplesPerTrace, 
        DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
      
      exporter.prepareFile();
      
      float[] depths = calculator.getDepths();
      int numDepths = depths.length;
      float[] elevs = new float[numDepths];
      for (int i = sg.inlineMin(); i <= sg.inlineMax(); i++)
      {
        this.progressPercent = (100.0D * (i - sg.inlineMin()) / sg.numInline());
        Ensemble ensemble = new Ensemble();
        
        int iinline = ensemble.dictionary().addEntry(group, inline, DataType.Int);
        int icrossline = ensemble.dictionary().addEntry(group, crossline, DataType.Int);
        int seq = ensemble.dictionary().addEntry(group, sequence, DataType.Int);
        
        int xi = ensemble.dictionary().addEntry(group, X, DataType.Int);
        int yi = ensemble.dictionary().addEntry(group, Y, DataType.Int);
        int elev = ensemble.dictionary().addEntry(group, Elev, DataType.Float);
        int dt = ensemble.dictionary().addEntry(group, SampleRate, DataType.Short);
        int ns = ensemble.dictionary().addEntry(group, SamplesPerTrace, DataType.Short);
        for (int j = sg.crosslineMin(); j <= sg.crosslineMax(); j++)
        {
          EnsembleTrace trace = ensemble.addTrace();
          int id = (i - inline1) / inlineInc * nx + (j - crossline1) / crosslineInc + 1;
          double X2 = sg.getWorldX(i, j);
          double Y2 = sg.getWorldY(i, j);
          calculator.selectNearestNode(X2, Y2, true, true, true, true);
          
          elevs = calculator.selectedElevations;
          
          trace.header().putDouble(xi, calculator.selectedX);
          trace.header().putDouble(yi, calculator.selectedY);
          
          trace.header().putInt(iinline, i);
          trace.header().putInt(icrossline, j);
          trace.header().putInt(seq, id);
          trace.header().putDouble(elev, elevs[0]);
          trace.header().putInt(dt, (int)this.depthInterval);
          
          trace.header().putInt(ns, numSamples);
          if (this.exportTravelTime)
          {
            float[] times = calculator.selectedTimes;
            for (int k = 0; k < numSamples; k++)
            {
              float q = (float)(this.maxDepth - k * this.depthInterval);
              
              data[k] = interpolateFloat(elevs, times, q);
            }
            FloatArrayWrapper out = trace.data();
            out.setSampleInterval((float)this.depthInterval);
            out.insertArray(data, numSamples);
          }
          if (this.exportSlowness)
          {
            float[] slowness = calculator.selectedSlowness;
            for (int k = 0; k < numSamples; k++)
            {
              float q = (float)(this.maxDepth - k * this.depthInterval);
              
              data[k] = (1000.0F / interpolateFloat(elevs, slowness, q));
            }
            FloatArrayWrapper out = trace.data();
            out.setSampleInterval((float)this.depthInterval);
            out.insertArray(data, numSamples);
          }
        }
        exporter.appendEnsemble(ensemble, false);
      }
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return false;
  }
  
  public boolean exportRangeGrid(IProgressMonitor monitor)
  {
    try
    {
      RefractionSession session = RefractionSession.getInstance();
      
      int nx1 = this.crosslines[1] - this.crosslines[0];
      if (nx1 <= 1) {
        return false;
      }
      double dx1 = (this.x[1] - this.x[0]) / nx1;
      double dy1 = (this.y[1] - this.y[0]) / nx1;
      
      int nx2 = this.inlines[2] - this.inlines[0];
      if (nx2 <= 1) {
        return false;
      }
      double dx2 = (this.x[2] - this.x[0]) / nx2;
      double dy2 = (this.y[2] - this.y[0]) / nx2;
      
      TravelTimeCalculator calculator = session.getCalculator();
      
      int numSamples = (int)(1.5D + (this.maxDepth - this.minDepth) / this.depthInterval);
      Segy_Exporter exporter = new Segy_Exporter();
      exporter.setUnits(session.units_feet());
      exporter.outputPath = this.outputFileName;
      exporter.sampleInterval = ((float)this.depthInterval);
      exporter.sampleCount = numSamples;
      exporter.sampleFactor = 1.0F;
      float[] data = new float[numSamples];
      
      String group = strings[7];
      
      String inline = strings[16];
      String crossline = strings[6];
      String sequence = strings[17];
      String X = strings[5];
      String Y = strings[14];
      String Elev = strings[4];
      
      String SampleRate = strings[13];
      String SamplesPerTrace = strings[3];
      
      exporter.dictionary = new Segy_Dictionary();
      exporter.dictionary.addEntry(group, inline, 
      
        DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, crossline, 
      
        DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, strings[1], 
      
        DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, X, 
      
        DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, Y, 
      
        DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, Elev, 
      
        DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, SampleRate, 
        DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
      
      exporter.dictionary.addEntry(group, SamplesPerTrace, 
        DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
      
      exporter.prepareFile();
      
      float[] depths = calculator.getDepths();
      int numDepths = depths.length;
      float[] elevs = new float[numDepths];
      for (int z = this.inlines[0]; z <= this.inlines[2]; z++)
      {
        double dd1 = this.x[0] + (z - this.inlines[0]) * dx2;
        double dd2 = this.y[0] + (z - this.inlines[0]) * dy2;
        
        this.progressPercent = (100.0D * (z - this.inlines[0]) / nx2);
        Ensemble ensemble = new Ensemble();
        
        int iinline = ensemble.dictionary().addEntry(group, inline, DataType.Int);
        int icrossline = ensemble.dictionary().addEntry(group, crossline, DataType.Int);
        int seq = ensemble.dictionary().addEntry(group, sequence, DataType.Int);
        
        int xi = ensemble.dictionary().addEntry(group, X, DataType.Int);
        int yi = ensemble.dictionary().addEntry(group, Y, DataType.Int);
        int elev = ensemble.dictionary().addEntry(group, Elev, DataType.Float);
        int dt = ensemble.dictionary().addEntry(group, SampleRate, DataType.Short);
        int ns = ensemble.dictionary().addEntry(group, SamplesPerTrace, DataType.Short);
        for (int i = this.crosslines[0]; i <= this.crosslines[1]; i++)
        {
          EnsembleTrace trace = ensemble.addTrace();
          int id = (z - this.inlines[0]) * (nx1 + 1) + (i - this.crosslines[0]) + 1;
          double X2 = dd1 + (i - this.crosslines[0]) * dx1;
          double Y2 = dd2 + (i - this.crosslines[0]) * dy1;
          calculator.selectNearestNode(X2, Y2, true, true, true, true);
          
          elevs = calculator.selectedElevations;
          
          trace.header().putDouble(xi, calculator.selectedX);
          trace.header().putDouble(yi, calculator.selectedY);
          
          trace.header().putInt(iinline, z);
          trace.header().putInt(icrossline, i);
          trace.header().putInt(seq, id);
          trace.header().putDouble(elev, elevs[0]);
          trace.header().putInt(dt, (int)this.depthInterval);
          
          trace.header().putInt(ns, numSamples);
          if (this.exportTravelTime)
          {
            float[] times = calculator.selectedTimes;
            for (int k = 0; k < numSamples; k++)
            {
              float q = (float)(this.maxDepth - k * this.depthInterval);
              
              data[k] = interpolateFloat(elevs, times, q);
            }
            FloatArrayWrapper out = trace.data();
            out.setSampleInterval((float)this.depthInterval);
            out.insertArray(data, numSamples);
          }
          if (this.exportSlowness)
          {
            float[] slowness = calculator.selectedSlowness;
            for (int k = 0; k < numSamples; k++)
            {
              float q = (float)(this.maxDepth - k * this.depthInterval);
              
              data[k] = (1000.0F / interpolateFloat(elevs, slowness, q));
            }
            FloatArrayWrapper out = trace.data();
            out.setSampleInterval((float)this.depthInterval);
            out.insertArray(data, numSamples);
          }
        }
        exporter.appendEnsemble(ensemble, false);
      }
      return true;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return false;
  }
  
  protected float interpolateFloat(float[] x, float[] y, float q)
  {
    try
    {
      int n = x.length;
      if (q >= x[0]) {
        return y[0];
      }
      if (q <= x[(n - 1)]) {
        return y[(n - 1)];
      }
      for (int i = 0; i < n - 1; i++) {
        if ((q <= x[i]) && (q >= x[(i + 1)]))
        {
          float t = (x[i] - q) / (x[i] - x[(i + 1)]);
          return (1.0F - t) * y[i] + t * y[(i + 1)];
        }
      }
      return y[(n - 1)];
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return y[0];
  }
  
  protected double interpolateDouble(double[] x, double[] y, float q)
  {
    try
    {
      int n = x.length;
      if (q >= x[0]) {
        return y[0];
      }
      if (q <= x[(n - 1)]) {
        return y[(n - 1)];
      }
      for (int i = 0; i < n - 1; i++) {
        if ((q <= x[i]) && (q >= x[(i + 1)]))
        {
          double t = (x[i] - q) / (x[i] - x[(i + 1)]);
          return (float)((1.0D - t) * y[i] + t * y[(i + 1)]);
        }
      }
      return y[(n - 1)];
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return y[0];
  }
  
  protected double interpolateMixed(float[] x, double[] y, float q)
  {
    try
    {
      int n = x.length;
      if (q >= x[0]) {
        return y[0];
      }
      if (q <= x[(n - 1)]) {
        return y[(n - 1)];
      }
      for (int i = 0; i < n - 1; i++) {
        if ((q <= x[i]) && (q >= x[(i + 1)]))
        {
          float t = (x[i] - q) / (x[i] - x[(i + 1)]);
          return (float)((1.0F - t) * y[i] + t * y[(i + 1)]);
        }
      }
      return y[(n - 1)];
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return y[0];
  }
  
  private static final String[] strings;
  
  // Decodes the header key strings from their stored form
  static
  {
    String[] decoded = new String[19];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000f';
    int pos = -1;
    outer: while (true)
    {
      int key = 1;
      pos++;
      if (pos + chunkLength > data.length()) { strings = decoded; break outer; }
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
        {
          if (charCount <= index)
          {
            String value = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  continue outer;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\u0003';
                pos = -1;
                break;
            }
            key = 21;
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 87;
              break;
            case 1:
              mask = 100;
              break;
            case 2:
              mask = 102;
              break;
            case 3:
              mask = 53;
              break;
            case 4:
              mask = 65;
              break;
            case 5:
              mask = 91;
              break;
            default:
              mask = 113;
              break;
          }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
