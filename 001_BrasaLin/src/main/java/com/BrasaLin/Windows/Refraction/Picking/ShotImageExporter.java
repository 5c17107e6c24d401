package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.LabeledValueWidget;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.VerticalAxisRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePlot;
import com.BrasaLin.Windows.Java2D.Paintables.PaintSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/*
  The ShotImageExporter renders the ensemble plot of each shot,
  together with its axes, and writes it as an image file into a
  subdirectory of the project.
 */

public class ShotImageExporter
  extends LinearLayoutWidget
  implements ActionListener, GenericObjectListener.Listener
{
  protected JLabel statusLabel = new JLabel(" ");
  protected JButton startButton;
  protected JTextField subdirectoryField = new JTextField(strings[2]);
  protected JTextField widthField = new JTextField(strings[4]);
  protected JTextField heightField = new JTextField(strings[10]);
  protected JProgressBar progressBar = new JProgressBar();

  public LabeledValueWidget xAxisSpec;
  public LabeledValueWidget yAxisSpec;
  public EnsembleWorker_Sequence sequenceWorker;
  public PickOptionsWidget ensembleProcessor;
  public EnsembleOptionsWidget plotRenderer;
  public PickSymbolTable shotProcessor;
  public HeaderUpdater headerUpdater;
  public EnsembleGroupingWidget pickPlotSource;
  public EnsembleSortingWidget spacingOptions;
  public PickPlaneComboBox pickPlaneSource;

  public ShotImageExporter() {

    super(Direction.Vertical, 0, null);

    try {
      createGapLabel(12);

      addComponent(
        new JLabel(strings[15]),
        0
      );

      createGapLabel(12);

      GridLayoutWidget grid = createGridLayoutWidget(0, 0);
      grid.addSimple(0, new JLabel(strings[1]), subdirectoryField);
      grid.addSimple(1, new JLabel(strings[9]), widthField);
      grid.addSimple(2, new JLabel(strings[7]), heightField);

      createGapLabel(12);

      addComponent(statusLabel, 0);
      createGapLabel(12);
      startButton = createButton(strings[13], this, 0);

      addComponent(progressBar, 0);
      addStretch(10);

      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void updateStatus() {
    try {
      statusLabel.setText(" ");
      startButton.setEnabled(false);

      if (pickPlaneSource.getSelectedPlane() != PickPlaneEnum.Shot) {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(strings[12]);
        return;
      }

      if (!pickPlotSource.isNoGroupingSelected()) {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(strings[0]);
        return;
      }

      statusLabel.setForeground(Color.blue);
      statusLabel.setText(strings[5]);
      startButton.setEnabled(true);

    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void registerListeners() {
    try {
      pickPlotSource.getListener().addListener(this);
      pickPlaneSource.getListeners().addListener(this);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void handleGenericObjectListener(
    Object sender,
    Object message
  ) {
    try {
      updateStatus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void exportShotImages() {
    int[] flags = PickControl.getFlags();

    try
    {
      String subdirectory = subdirectoryField.getText();
      RefractionSession session = RefractionSession.getInstance();
      String refractionPath = session.projectPath();
      refractionPath = Tools_FileSystem.confirmSubDirectoryExists(refractionPath, strings[3]);
      File refractionFolder = new File(refractionPath).getCanonicalFile();
      File imageFolder = new File(refractionFolder, subdirectory).getCanonicalFile();
      if (imageFolder.equals(refractionFolder) || !imageFolder.toPath().startsWith(refractionFolder.toPath()))
        throw new IllegalArgumentException(subdirectory);
      String fullPath = Tools_FileSystem.confirmSubDirectoryExists(refractionPath, subdirectory);
      Tools_FileSystem.deletePathIfExists(fullPath);
      fullPath = Tools_FileSystem.confirmSubDirectoryExists(refractionPath, subdirectory);

      Table_Abstract table = session.shotTable();
      int indexOfShot = table.column_indexOfColumn(strings[14]);
      int indexOfLiveFlag = table.column_indexOfColumn(strings[6]);
      int n = table.row_count();
      progressBar.setMaximum(n);
      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 24);

      int width = Tools_Widget.extractInteger(
        widthField, 500, 300, 2000
      );

      int height = Tools_Widget.extractInteger(
        heightField, 500, 300, 2000
      );

      int yAxisWidth = 60;
      int xAxisHeight = 40;

      HorizontalAxisRenderer xAxis = new HorizontalAxisRenderer();
      VerticalAxisRenderer yAxis = new VerticalAxisRenderer();

      BufferedImage image = new BufferedImage(
        width + yAxisWidth, height + xAxisHeight,
        BufferedImage.TYPE_INT_ARGB
      );

      EnsemblePlot plot = new EnsemblePlot(width, height);
      plot.axes.setXAxis
        (xAxisSpec.isAutoRange(), xAxisSpec.getMinimum(), xAxisSpec.getMaximum());
      plot.axes.setYAxis
        (yAxisSpec.isAutoRange(), yAxisSpec.getMinimum(), yAxisSpec.getMaximum());

      PaintSettings  settings = new PaintSettings();
      boolean uniformSpacing = spacingOptions.isShotSelected();
      if (uniformSpacing) {
        settings.setDisplayMode(EnsembleDisplayMode.UniformSpacing);
      }
      if (!uniformSpacing || flags == null) {
        settings.setHeaderSpacing(
          spacingOptions.getFirstValue(),
          spacingOptions.getSecondValue()
        );
        settings.setDisplayMode(EnsembleDisplayMode.TraceHeader);
      }

      PaintableLayer layer = new PaintableLayer();
      layer.paintable = settings;
      layer.zOrder = -9999;
      plot.canvas.getLayers().add(layer);
      plotRenderer.applyTo(settings);

      Ensemble sourceEnsemble = new Ensemble();
      Ensemble ensemble = new Ensemble();

      for (int r = 0; r < n; ++r ) {
        progressBar.setValue(r);
        progressBar.paintImmediately(0, 0, 400, 24);

        sourceEnsemble.clearTraces(false);
        int shotNumber = table.getInt(r, indexOfShot);
        boolean isMuted = table.getBool(r, indexOfLiveFlag);
        if (flags == null) return;
        if (isMuted) continue;

        session.ensemble_Shot(sourceEnsemble, shotNumber, true);
        sourceEnsemble.resetAllKillFlags();

        sourceEnsemble.copyToOtherEnsemble(ensemble);
        ensemble.pickPlotData().clearRequiredList();
        Ensemble processed = sequenceWorker.work(ensemble);

        spacingOptions.setHeaderDictionary(processed.dictionary());
        headerUpdater.setDictionary(processed.dictionary());
        shotProcessor.setEnsemble(processed);
        headerUpdater.updateHeaders(processed);
        ensembleProcessor.applyToEnsemble(processed);

        if (spacingOptions.isShotSelected()) {
          spacingOptions.sortEnsemble(processed);
        }

        settings.setEnsemble(processed);

        plot.render();
        BufferedImage pickImage = plot.canvas.getImage();
        BufferedImage xImage = xAxis.render
          (width, xAxisHeight,
            plot.axes.getXMinimum(),
            plot.axes.getXMaximum()
          );
        BufferedImage yImage = yAxis.render
          (yAxisWidth, height,
            plot.axes.getYMinimum(),
            plot.axes.getYMaximum()
          );

        Graphics2D g = image.createGraphics();
        g.drawImage(xImage, yAxisWidth, 0, null);
        g.drawImage(yImage, 0, xAxisHeight, null);
        g.drawImage(pickImage, yAxisWidth, xAxisHeight, null);
        g = null;

        String outputFileName = String.format(
          strings[8], fullPath, shotNumber
        );
        File outputFile = new File(outputFileName);
        ImageIO.write(image, strings[11], outputFile);

      }

      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 24);
      System.gc();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try {
      if (e.getSource() != startButton)  return;
      exportShotImages();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] strings;

  // the string table is stored XOR-encoded as length-prefixed chunks
  static {
    String[] table = new String[16];
    int count = decodeInto(table, 0, "", '\u001b', 99);
    decodeInto(table, count, "", '\u0006', 92);
    strings = table;
  }

  private static int decodeInto(String[] table, int count, String packed, int length, int key) {
    int position = -1;
    while (true) {
      position++;
      if (position + length > packed.length()) return count;
      char[] chars = packed.substring(position, position + length).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 31;
            break;
          case 1:
            mask = 6;
            break;
          case 2:
            mask = 93;
            break;
          case 3:
            mask = 81;
            break;
          case 4:
            mask = 10;
            break;
          case 5:
            mask = 22;
            break;
          default:
            mask = 113;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      position += length;
      if (position >= packed.length()) {
        return count;
      }
      length = packed.charAt(position);
    }
  }
}
