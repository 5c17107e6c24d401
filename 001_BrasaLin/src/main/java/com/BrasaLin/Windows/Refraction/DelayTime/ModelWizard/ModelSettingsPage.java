package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.FlowControl;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ModelSettingsPage
	extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage
{
	protected WizardState model = null;

	protected JComboBox<String> typeCombo = null;
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected JTextField thicknessField = null;
	protected LinearLayoutWidget depthPanel = null;
	protected JTextField depthField = new JTextField(labels[9]);
	protected JTextField depthStepField = new JTextField("");
	protected LinearLayoutWidget elevationPanel = null;
	protected JTextField elevationField = new JTextField(labels[4]);
	protected JTable layerTable = new JTable();
	protected JTable surfaceTable = new JTable();
	public ModelSettingsPage(WizardState data) {
		super(Direction.Vertical, 0, null);
		try {
			model = data;
			
			addComponent(new JLabel(labels[7]), 0);
			layerTable.setShowGrid(true);
			layerTable.setGridColor(Color.LIGHT_GRAY);
			layerTable.setModel(new TableModelAdapter(model.layerRows));
			addComponent(new JScrollPane(layerTable), 11);

			addComponent(new JLabel(labels[11]), 0);
			surfaceTable.setShowGrid(true);
			surfaceTable.setGridColor(Color.LIGHT_GRAY);
			surfaceTable.setModel(new TableModelAdapter(model.surfaceRows));
			addComponent(new JScrollPane(surfaceTable), 11);
			
			cardPanel.setLayout(cardLayout);
		
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

			depthField = depthPanel.createSubTextField(labels[8], labels[2], null);
			depthStepField = depthPanel.createSubTextField(labels[6], "", null);
			depthPanel.addStretch(10);
			
			elevationField = elevationPanel.createSubTextField(labels[10], "", null);
			elevationPanel.addStretch(10);
			
			createGapLabel(14);
			typeCombo = createSubComboBox(labels[1], this);
			for (WizardState.ModelSurfaceType item: WizardState.ModelSurfaceType.values()) {
				typeCombo.addItem(item.Description);
			}
			typeCombo.setSelectedIndex(0);

			cardPanel.add(elevationPanel, WizardState.ModelSurfaceType.FixedElevation.Description);
			cardPanel.add(depthPanel, WizardState.ModelSurfaceType.FixedDepth.Description);
			
			addComponent(cardPanel, 10);

			thicknessField = createSubTextField(labels[3], labels[0], null);
			createGapLabel(14);
			
			RefractionSession.ensureLoaded();
			
			cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
		}
		catch (Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refreshVisibility()
	{
		try {
			layerTable.setModel(new TableModelAdapter(model.layerRows));
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	protected void validateInputs() 
	{
	try	{
		saveSettings();
		FlowControl.checkRange(model.data, -888.0, 888.0);
	}
	catch (Exception e) {
		ExceptionMonitor.add(e);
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
			model.modelSurfaceType = WizardState.ModelSurfaceType.values()[ti];
			model.thickness = Tools_Widget.extractDouble(thicknessField, 200.0,10.0, 999999.0);
			model.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
			model.depthStep = Tools_Widget.extractDouble(depthStepField, 0.0, 0.0, 999999.0);
			model.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
			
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
			surfaceTable.setModel(new TableModelAdapter(model.surfaceRows));
			
			ArrayList<String> names = FlowControl.getNames(labels[5]);
			Collections.sort(names);
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String [] labels;
	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 44;
		boolean secondPart = false;
		while (true) {
			position++;
			if (position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 89;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 113;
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
			key = 117;
			secondPart = true;
		}
		labels = decoded;
	}
}
