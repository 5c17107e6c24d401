package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class LayerSettingsPage
	extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage
{
	protected WizardState model = null;

	protected JComboBox<String> typeCombo = null;
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	
	protected GridLayoutWidget surfaceGrid = null;
	protected JTextField topResistivityField = new JTextField(labels[8]);
	protected JTextField topThicknessField = new JTextField(labels[10]);
	
	protected GridLayoutWidget layerGrid = null;
	protected JComboBox<String> layerTypeCombo = new JComboBox<String>();
	protected JCheckBox overrideCheckBox = new JCheckBox(labels[5]);
	protected JTextField overrideElevationField = new JTextField(labels[9]);
	protected JTextField overrideValueField = new JTextField(labels[13]);
	protected boolean overrideEnabled = false;

	protected LinearLayoutWidget depthPanel = null;
	protected JTextField depthField = new JTextField(labels[3]);
	
	protected LinearLayoutWidget elevationPanel = null;
	protected JTextField elevationField = new JTextField(labels[7]);
	protected JTable layerTable = new JTable();
	
	public LayerSettingsPage(WizardState data) {
		super(Direction.Vertical, 3, null);
		try {
			model = data;
		
			addComponent(new JLabel(labels[11]), 0);
			layerTable.setShowGrid(true);
			layerTable.setGridColor(Color.LIGHT_GRAY);
			layerTable.setModel(new TableModelAdapter(model.layerRows));
			addComponent(new JScrollPane(layerTable), 11);
			
			cardPanel.setLayout(cardLayout);

			/// surface fields
			surfaceGrid = new GridLayoutWidget(0, null);
			int x = 0;
			surfaceGrid.addSimple(x++, new JLabel(labels[16]), topResistivityField);
			surfaceGrid.addSimple(x++, new JLabel(labels[0]), topThicknessField);
			surfaceGrid.addComponent(new JLabel(""), x, 0, 5.0, 5.0);
		
			/// Layer Section
			layerGrid = new GridLayoutWidget(0, null);
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			depthField = depthPanel.createSubTextField(labels[2], labels[12], null);
			depthPanel.addStretch(10);
			
			elevationField = elevationPanel.createSubTextField(labels[15], "", null);
			elevationPanel.addStretch(10);

			/// Layer grid
			x = 0;
			layerGrid.addSimple(x++, new JLabel(labels[4]), layerTypeCombo);
			layerGrid.addSimple(x++, new JLabel(" "), overrideCheckBox);
			layerGrid.addSimple(x++, new JLabel(labels[6]), overrideElevationField);
			layerGrid.addSimple(x++, new JLabel(labels[1]), overrideValueField);
			layerGrid.addComponent(new JLabel(""), x, 0, 5.0, 5.0);
			
			overrideCheckBox.setSelected(false);
			overrideCheckBox.addActionListener(this);

			overrideElevationField.setEnabled(overrideCheckBox.isSelected());
			overrideValueField.setEnabled(overrideCheckBox.isSelected());
			
			createGapLabel(10);
			typeCombo = createSubComboBox(labels[14], this);
			for (WizardState.LayerSurfaceType info: WizardState.LayerSurfaceType.values()) {
				typeCombo.addItem(info.Description);
			}
			typeCombo.setSelectedIndex(0);

			cardPanel.add(elevationPanel, WizardState.LayerSurfaceType.FixedElevation.Description);
			cardPanel.add(depthPanel, WizardState.LayerSurfaceType.FixedDepth.Description);
			cardPanel.add(layerGrid, WizardState.LayerSurfaceType.LayerSurface.Description);
			cardPanel.add(surfaceGrid, WizardState.LayerSurfaceType.Surface.Description);
			
			addComponent(cardPanel, 10);
			
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
		}
		catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() != overrideCheckBox)
				return;
			try {
				if (overrideEnabled){
					// Save values
					model.overrideElevation = Tools_Widget.extractDouble(overrideElevationField, 100.0, 1.0, 999999.0);				
					model.overrideValue = Tools_Widget.extractDouble(overrideValueField, 0.0, -9999.0, 999999.0);				
				}
				// refresh
				if (overrideCheckBox.isSelected()){
					overrideElevationField.setText(Double.toString(model.overrideElevation));
					overrideValueField.setText(Double.toString(model.overrideValue));
					overrideEnabled = true;
				}
				else{
					overrideElevationField.setText(labels[13]);
					overrideValueField.setText(labels[13]);
					overrideEnabled = false;					
				}
			}
			catch (Exception ex) {
				throw ex;
			}				
			overrideElevationField.setEnabled(overrideCheckBox.isSelected());
			overrideValueField.setEnabled(overrideCheckBox.isSelected());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void refreshVisibility()
	{
		try {
			layerTable.setModel(new TableModelAdapter(model.layerRows));
			layerTypeCombo.removeAllItems();
			DelayModel dmodel = model.getDelayModel();
			for (int index = 0; index < (dmodel.getRowCount()-1); index++){
				ModelRow row = dmodel.getRow(index);
				String layerName = row.getName();
				layerTypeCombo.addItem(layerName);
			}			
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}	
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public GenericObjectListener getGenericObjectListener()
	{
		return null;
	}

	@Override
	public boolean isPageComplete()
	{
		return true;
	}

	@Override
	public void saveSettings()
	{
		try {
			int ti = typeCombo.getSelectedIndex();
			model.layerSurfaceType = WizardState.LayerSurfaceType.values()[ti];
			model.layerDepth = Tools_Widget.extractDouble(depthField, 200.0,-999999.0, 999999.0);
			model.layerElevation = Tools_Widget.extractDouble(elevationField, 0.0,-999999.0, 999999.0);
			model.layerIndex = layerTypeCombo.getSelectedIndex() + 1;
			model.overrideValues = overrideCheckBox.isSelected();
			model.overrideElevation = Tools_Widget.extractDouble(overrideElevationField, 100.0, 1.0, 999999.0);
			model.overrideValue = Tools_Widget.extractDouble(overrideValueField, 0.0, 0.0, 999999.0);
			model.topResistivity = Tools_Widget.extractDouble(topResistivityField, 100.0, 1.0, 999999.0);
			model.topThickness = Tools_Widget.extractDouble(topThicknessField, 0.0,0.0, 999999.0);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void loadSettings()
	{
		try {
			layerTable.setModel(new TableModelAdapter(model.layerRows));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String [] labels;
	static {
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		int key = 67;
		boolean secondPart = false;
		while (true) {
			position++;
			if (position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 5;
						break;
					case 1:
						mask = 103;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 5;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 52;
						break;
					default:
						mask = 35;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// each following chunk starts with its own length
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			// continue with the second encoded block
			data = "";
			dataLength = "".length();
			chunkLength = '\u0016';
			position = -1;
			key = 118;
			secondPart = true;
		}
		labels = decoded;
	}
}
