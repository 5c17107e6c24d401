package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage,
                                                               ListSelectionListener,
                                                               ActionListener {

  private static String currentKey;
  protected DelayResult      settings;
  protected JList<String>    pageList  = new JList<String>();
  protected JPanel           cardPanel  = new JPanel();
  protected CardLayout       cardLayout = new CardLayout();
  protected LinearLayoutWidget      panelOne;
  protected JTextField       textOne    = new JTextField(texts[16]);
  protected JComboBox<String>comboOne       = new JComboBox<String>();
  protected LinearLayoutWidget      panelTwo;
  protected JTextField       textTwo    = new JTextField(texts[17]);
  protected JTextField       textThree  = new JTextField(texts[17]);
  protected JComboBox<String>comboTwo       = new JComboBox<String>();
  protected LinearLayoutWidget      panelFour;
  protected JTextField       textFour   = new JTextField(texts[17]);
  protected JTextField       textFive   = new JTextField(texts[19]);
  protected LinearLayoutWidget      panelThree;
  protected JTextField       textSix    = new JTextField(texts[17]);
  protected JComboBox<String>comboThree  = new JComboBox<String>();
  protected ComboStringListWrapper thirdList  = new ComboStringListWrapper();
  protected JButton          addButton;
  protected ComboStringListWrapper sourceList  = new ComboStringListWrapper();
  protected LinearLayoutWidget      sourcePanel;
  protected JButton          reloadButton;
  protected LinearLayoutWidget      panelSix;
  protected JComboBox<String>modeCombo   = new JComboBox<String>();
  protected boolean          updating    = false;

  public DelayTimeWizardPage(DelayResult settings) {
    super(LinearLayoutWidget.Direction.Horizontal, 3, null);

    try {
      this.settings = settings;

      panelOne = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      panelTwo = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      panelThree = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      panelSix = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      sourcePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      panelFour = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      sourcePanel.addComponent(new JLabel(texts[4]), 0);
      sourcePanel.addComponent(sourceList, 0);
      reloadButton = sourcePanel.createButton(texts[18], this, 0);
      sourcePanel.addStretch(100);
      sourceList.setStringArray(FlowControl.getNames());

      modeCombo.addItem(texts[21]);
      modeCombo.addItem(texts[6]);
      modeCombo.setSelectedIndex(0);
      panelSix.addComponent(new JLabel(texts[14]), 0);
      panelSix.addComponent(modeCombo, 0);
      panelSix.addStretch(100);

      panelThree.addComponent(new JLabel(texts[2]), 0);
      panelThree.addComponent(textSix, 0);
      panelThree.createGapLabel(10);
      panelThree.addComponent(comboThree, 0);
      panelThree.createGapLabel(10);
      panelThree.addComponent(new JLabel(texts[7]), 0);
      panelThree.addComponent(thirdList, 0);
      addButton = panelThree.createButton(texts[13], this, 0);
      panelThree.addStretch(100);
      ArrayList<String> thirdListStrings = FlowControl.getNames();
      thirdListStrings.add(0, texts[10]);
      thirdList.setStringArray(thirdListStrings);
      populateCombo(comboThree);

      panelFour.addComponent(new JLabel(texts[0]), 0);
      panelFour.addComponent(textFour, 0);
      panelFour.addComponent(new JLabel(texts[20]), 0);
      panelFour.addComponent(textFive, 0);
      panelFour.addStretch(100);

      panelTwo.addComponent(new JLabel(texts[12]), 0);
      panelTwo.addComponent(textTwo, 0);
      panelTwo.addComponent(new JLabel(texts[15]), 0);
      panelTwo.addComponent(textThree, 0);
      panelTwo.createGapLabel(10);
      panelTwo.addComponent(comboTwo, 0);
      panelTwo.addStretch(100);
      populateCombo(comboTwo);

      panelOne.addComponent(new JLabel(texts[11]), 0);
      panelOne.addComponent(textOne, 0);
      panelOne.createGapLabel(10);
      panelOne.addComponent(comboOne, 0);
      panelOne.addStretch(100);
      populateCombo(comboOne);

      cardPanel.setLayout(cardLayout);
      DefaultListModel<String> pageNames = new DefaultListModel<String>();

      pageNames.addElement(settings.firstPageName);
      pageNames.addElement(settings.secondPageName);
      pageNames.addElement(settings.thirdPageName);
      pageNames.addElement(settings.fourthPageName);
      pageNames.addElement(settings.fifthPageName);
      pageNames.addElement(settings.sixthPageName);

      cardPanel.add(panelOne, settings.firstPageName);
      cardPanel.add(panelTwo, settings.secondPageName);
      cardPanel.add(panelThree, settings.thirdPageName);
      cardPanel.add(panelSix, settings.fourthPageName);
      cardPanel.add(sourcePanel, settings.fifthPageName);
      cardPanel.add(panelFour, settings.sixthPageName);

      pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      pageList.getSelectionModel().addListSelectionListener(this);
      pageList.setModel(pageNames);

      LinearLayoutWidget listPanel = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
      listPanel.addComponent(new JLabel(texts[3]), 0);
      listPanel.addComponent(new JScrollPane(pageList), 10);

      this.createGapLabel(30);
      this.addComponent(cardPanel, 10);

      pageList.setSelectedIndex(0);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      RefractionSession.getInstance();
      if (e.getSource() == addButton) {
        ArrayList<String> names = FlowControl.getNames();
        names.add(0, texts[5]);
        thirdList.setStringArray(names);
      } else if (e.getSource() == reloadButton) {
        sourceList.setStringArray(FlowControl.getNames());
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
    }
  }

  @Override
  public void refreshVisibility() {
    try {
      settings.settings = RefractionSession.getInstance().getSettings();
      comboOne.setVisible(settings.settings.usesPolygons());
      comboThree.setVisible(settings.settings.usesPolygons());
      comboTwo.setVisible(settings.settings.usesPolygons());
      if ( !settings.settings.usesPolygons() ) {
        comboOne.setSelectedIndex(0);
        comboThree.setSelectedIndex(0);
        comboTwo.setSelectedIndex(0);
      }
    } catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public GenericObjectListener getGenericObjectListener() {
    return null;
  }

  protected void populateCombo(JComboBox<String> uiCombo) {
    try {
      uiCombo.addItem(texts[1]);
      uiCombo.addItem(texts[9]);
      uiCombo.addItem(texts[8]);
      uiCombo.setSelectedIndex(0);
      uiCombo.setVisible(settings.settings.usesPolygons());
    } catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }

  // Handle the case that a user clicks on a different page to view.
  @Override
  public void valueChanged(ListSelectionEvent arg0) {
    try {
      if (updating) {
        return;
      }
      settings.selectedPage = pageList.getSelectedValue();
      cardLayout.show(cardPanel, settings.selectedPage);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected PolygonUsage toPolygonUsage(JComboBox<String> combo) {
    try {
      if ( combo.getSelectedIndex() == 1 ) {
        return PolygonUsage.Inside;
      } else if ( combo.getSelectedIndex() == 2 ) {
        return PolygonUsage.Outside;
      }
      return PolygonUsage.NotUsed;
    } catch(Exception e){
      ExceptionMonitor.add(e);
      return PolygonUsage.NotUsed;
    }
  }

  @Override
  public boolean isPageComplete() {
    return true;
  }

  @Override
  public void saveSettings() {
    try {
      settings.fifthSelection = sourceList.getSelectedString();
      settings.fourthFirstOption = modeCombo.getSelectedIndex() == 0;
      settings.thirdValue = Tools_Widget.extractDouble(textSix, 1000.0, 1.0, 1.0E7);
      settings.thirdPolygonUsage = toPolygonUsage(comboThree);
      settings.thirdItemSelected = thirdList.getSelectedIndex() >= 1;
      settings.thirdSelection = thirdList.getSelectedString();
      settings.secondValueA = Tools_Widget.extractDouble(textTwo, 0.0, -1.0E20, 1.0E20);
      settings.secondValueB = Tools_Widget.extractDouble(textThree, 0.0, -1.0E20, 1.0E20);
      settings.secondPolygonUsage = toPolygonUsage(comboTwo);
      settings.firstValue = Tools_Widget.extractDouble(textOne, 0.0, -1.0E20, 1.0E20);
      settings.firstPolygonUsage = toPolygonUsage(comboOne);
      settings.lowFrequency = Tools_Widget.extractDouble(textFour, 1000.0, 100.0, 20000.0);
      settings.highFrequency = Tools_Widget.extractDouble(textFive, 1000.0, 100.0, 20000.0);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void loadSettings() {
    try {
      String currentKey = DelayTimeWizardPage.getCurrentKey();

      boolean readonly = (settings.loaded &&
                          settings.sourceCount == 0) ?
                         true :
                         false;
      updating = true;

      // Fill the list of pages that this wizard page can process
      int index = pageList.getSelectedIndex();
      DefaultListModel<String>  pageNames = new DefaultListModel<String>();

      pageNames.addElement(settings.firstPageName);
      pageNames.addElement(settings.secondPageName);
      pageNames.addElement(settings.thirdPageName);
      pageNames.addElement(settings.fourthPageName);
      pageNames.addElement(settings.fifthPageName);
      if ( readonly ) {
        pageNames.addElement(settings.sixthPageName);
      }
      if ( !readonly || currentKey == null ) {
        index = Math.min(index, 4);
      }
      pageList.setModel(pageNames);
      pageList.setSelectedIndex(index);

      settings.selectedPage = pageList.getSelectedValue();
      cardLayout.show(cardPanel, settings.selectedPage);
      updating = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    updating = false;
    if(RefractionSession.getCounter() == 0 )DelayTimeWizardPage.setCurrentKey("");
  }
  public static void setCurrentKey(String currentKey) {
    DelayTimeWizardPage.currentKey = currentKey;
  }

  public static String getCurrentKey() {
    return currentKey;
  }

  private static final String[] texts;

  // Decodes the label table from two encoded blocks, each a run of length-prefixed segments.
  static {
    String[] decodedStrings = new String[22];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char segment = '\u0016';
    DelayTimeWizardPage.setCurrentKey("");
    int seed = 92;
    boolean secondBlock = false;
    int pos = -1;
    while (true) {
      pos++;
      if (pos + segment > length) break;
      char[] chars = encoded.substring(pos, pos + segment).toCharArray();
      for (int idx = 0; idx < chars.length; idx++) {
        int mask;
        switch (idx % 7) {
          case 0:
            mask = 11;
            break;
          case 1:
            mask = 13;
            break;
          case 2:
            mask = 99;
            break;
          case 3:
            mask = 94;
            break;
          case 4:
            mask = 46;
            break;
          case 5:
            mask = 124;
            break;
          default:
            mask = 70;
            break;
        }
        chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
      }
      decodedStrings[count++] = new String(chars).intern();
      if ((pos += segment) < length) {
        segment = encoded.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      secondBlock = true;
      seed = 108;
      encoded = "";
      length = encoded.length();
      segment = '\u0016';
      pos = -1;
    }
    texts = decodedStrings;
  }

  protected class ComboStringList extends JComboBox<String> {
    private static final String[] usageStrings;

    static {
      String[] decodedStrings = new String[3];
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      char segment = '\u000e';
      int pos = -1;
      while (true) {
        pos++;
        if (pos + segment > length) break;
        char[] chars = encoded.substring(pos, pos + segment).toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
          int mask;
          switch (idx % 7) {
            case 0:
              mask = 59;
              break;
            case 1:
              mask = 50;
              break;
            case 2:
              mask = 31;
              break;
            case 3:
              mask = 104;
              break;
            case 4:
              mask = 73;
              break;
            case 5:
              mask = 70;
              break;
            default:
              mask = 94;
              break;
          }
          chars[idx] = (char) (chars[idx] ^ (95 ^ mask));
        }
        decodedStrings[count++] = new String(chars).intern();
        if ((pos += segment) >= length) {
          break;
        }
        segment = encoded.charAt(pos);
      }
      usageStrings = decodedStrings;
    }

    public ComboStringList() {
      String currentKey = DelayTimeWizardPage.getCurrentKey();
      this.addItem(usageStrings[2]);
      this.addItem(usageStrings[0]);
      this.addItem(usageStrings[1]);
      if ( currentKey == null ) {
        int count = RefractionSession.getCounter();
        RefractionSession.setCounter(++count);
      }
    }

    public PolygonUsage getUsage() {
      return PolygonUsage.values()[this.getSelectedIndex()];
    }
  }

}
