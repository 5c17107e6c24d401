package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayKind;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RefractionDelayPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
	protected DelayKind settings;
	
	protected JComboBox<String>	modeCombo;
	protected JPanel		cardPanel = new JPanel();
	protected CardLayout	cardLayout = new CardLayout();
	
	protected GridLayoutWidget databaseColumnPanel;
	protected JComboBox<String>	databaseCombo = new JComboBox<>();
	protected JButton		refreshButton = new JButton(labels[17]);
	
	protected GridLayoutWidget surfacePanel;
	protected JTextField	surfaceVelocityField = new JTextField(labels[1]);
	protected JTextField	surfaceElevationField = new JTextField(labels[3]);
	
	protected GridLayoutWidget refractorPanel;
	protected JComboBox<String>	layerCountCombo = new JComboBox<>();
	protected JCheckBox		overrideCheckBox = new JCheckBox(labels[5]);
	protected JTextField	overrideVelocityField = new JTextField(labels[11]);
	protected JTextField	overrideDelayField = new JTextField(labels[7]);
	protected boolean		overrideApplied = false;
	
	protected LinearLayoutWidget depthPanel;
	protected JTextField	fixedDepthField = new JTextField(labels[0]);
	protected LinearLayoutWidget elevationPanel;
	protected JTextField	fixedElevationField = new JTextField(labels[6]);
	
	protected JTable		dataTable = new JTable();

	public RefractionDelayPanel(DelayKind delaySettings)
	{
		super(Direction.Vertical, 3, null);
		
		String key = DelayTimeWizardPage.getCurrentKey();

		try
		{
			this.settings = delaySettings;
			
			addComponent(new JLabel(labels[9]), 0);
			
			dataTable.setShowGrid(true);
			dataTable.setGridColor(Color.LIGHT_GRAY);
			dataTable.setModel(new TableModelAdapter(this.settings.tableData));
			addComponent(new JScrollPane(dataTable), 11);

			cardPanel.setLayout(cardLayout);

			//////// Card - Surface
			surfacePanel = new GridLayoutWidget(0, null);
			int col = 0;

			surfacePanel.addSimple(col++, new JLabel(labels[12]), surfaceVelocityField);
			surfacePanel.addSimple(col++, new JLabel(labels[16]), surfaceElevationField);
			surfacePanel.addComponent(new JLabel(""), col, 0, 5.0, 5.0);
				
			refractorPanel = new GridLayoutWidget(0, null);

			//////// Card - FixedDepth
			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			//////// Card - FixedElevation
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			
			fixedDepthField = depthPanel.createSubTextField(labels[8], labels[18], null);
			depthPanel.addStretch(10);

			fixedElevationField = elevationPanel.createSubTextField(labels[10], "", null);
			elevationPanel.addStretch(10);
			
			//////// Card - RefractorSurface
			col = 0;
				
			refractorPanel.addSimple(col++, new JLabel(" "), overrideCheckBox);
			refractorPanel.addSimple(col++, new JLabel(labels[15]), overrideVelocityField);
			refractorPanel.addSimple(col++, new JLabel(labels[4]), overrideDelayField);
			refractorPanel.addComponent(new JLabel(""), col, 0, 5.0, 5.0);
			
			overrideCheckBox.setSelected(false);
			overrideCheckBox.addActionListener(this);
			
			overrideVelocityField.setEnabled(overrideCheckBox.isSelected());
			overrideDelayField.setEnabled(overrideCheckBox.isSelected());
			
		//////// Card - DatabaseColumn
			databaseColumnPanel = new GridLayoutWidget(0, null);
			col = 0;
			
			databaseColumnPanel.addSimple(col++, new JLabel(labels[2]), databaseCombo);
			refreshButton.addActionListener(this);
			databaseColumnPanel.addComponent(refreshButton, col++, 1);
			databaseColumnPanel.addComponent(new JLabel(""), col, 0, 5.0, 5.0);
			
			RefractionSession session = RefractionSession.getInstance();
			ArrayList<String> delayNames = session.listDelayNames(session.getName(), true);
			// without a current key only the first entry is listed and the mode combo is not created
			boolean listCompleted = true;
			for(String delayName : delayNames)
			{
				databaseCombo.addItem(delayName);
				if(key == null)
				{
					listCompleted = false;
					break;
				}
			}
			
			//////// Combo - Mode
			if(listCompleted)
			{
				createGapLabel(10);
				modeCombo = createSubComboBox(labels[13], this);
			}
			
			for(DelayKind.Mode mode : DelayKind.Mode.values())
			{
				modeCombo.addItem(mode.Description);
				if(key == null) return;
			}
			
			modeCombo.setSelectedIndex(0);
			
			//////// Card Panel
			cardPanel.add(elevationPanel, DelayKind.Mode.FixedElevation.Description);
			cardPanel.add(depthPanel, DelayKind.Mode.FixedDepth.Description);
			cardPanel.add(refractorPanel, DelayKind.Mode.RefractorSurface.Description);
			cardPanel.add(surfacePanel, DelayKind.Mode.Surface.Description);
			cardPanel.add(databaseColumnPanel, DelayKind.Mode.DatabaseColumn.Description);
			addComponent(cardPanel, 10);
			cardLayout.show(cardPanel, (String)modeCombo.getSelectedItem());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		String key = DelayTimeWizardPage.getCurrentKey();
		try
		{
			if(event.getSource() == refreshButton)
			{
				databaseCombo.removeAllItems();
	
				RefractionSession session = RefractionSession.getInstance();
				ArrayList<String> delayNames = session.listDelayNames(session.getName(), true);
				for(String delayName : delayNames)
				{					
					databaseCombo.addItem(delayName);
					if(key == null) return;
				}
			}
			else if(event.getSource() == overrideCheckBox)
			{
				if(overrideApplied)
				{
					settings.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100.0, 1.0, 999999.0);
					settings.overrideDelay = Tools_Widget.extractDouble(overrideDelayField, 0.0, -9999.0, 999999.0);
				}
				
				boolean selected = overrideCheckBox.isSelected();
				if(!selected)
				{
					overrideVelocityField.setText(labels[7]);
					overrideDelayField.setText(labels[7]);
					overrideApplied = false;
				}
				
				// without a current key the stored values are shown as well
				if(selected || key == null)
				{
					overrideVelocityField.setText(Double.toString(settings.overrideVelocity));
					overrideDelayField.setText(Double.toString(settings.overrideDelay));
					overrideApplied = true;
				}
				
				overrideVelocityField.setEnabled(overrideCheckBox.isSelected());
				overrideDelayField.setEnabled(overrideCheckBox.isSelected());
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	public void refreshVisibility()
	{
		String key = DelayTimeWizardPage.getCurrentKey();
		try
		{
			dataTable.setModel(new TableModelAdapter(settings.tableData));
							
			layerCountCombo.removeAllItems();
			
			for(int layerNumber = 1; layerNumber <= settings.layerCount; layerNumber++)
			{
				layerCountCombo.addItem(String.format(labels[14], layerNumber));
				if(key == null) return;
			}			 
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	@Override
	public void itemStateChanged(ItemEvent itemEvent) 
	{
		try
		{			
			cardLayout.show(cardPanel, (String)modeCombo.getSelectedItem());
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	////////// Interface WizardPage
	@Override
	public GenericObjectListener getGenericObjectListener() { return null; }

	@Override
	public boolean isPageComplete() { return true; }
	
	@Override
	public void saveSettings()
	{
		try
		{
			int modeIndex = modeCombo.getSelectedIndex();
			settings.databaseColumn = (String) databaseCombo.getSelectedItem();			
			settings.kind = DelayKind.Mode.values()[modeIndex];
			
			settings.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);
			settings.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);
			
			settings.layerNumber = 1 + layerCountCombo.getSelectedIndex();
			settings.overrideEnabled = overrideCheckBox.isSelected();
			settings.overrideVelocity = Tools_Widget.extractDouble(overrideVelocityField, 100.0, 1.0, 999999.0);
			settings.overrideDelay = Tools_Widget.extractDouble(overrideDelayField, 0.0, 0.0, 999999.0);
			settings.surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, 100.0, 1.0, 999999.0);
			settings.surfaceElevation = Tools_Widget.extractDouble(surfaceElevationField, 0.0, 0.0, 999999.0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void loadSettings()
	{
		try
		{
			dataTable.setModel(new TableModelAdapter(settings.tableData));			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] labels;
	static
	{
		String[] values = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0003';
		int position = -1;
		decode:
		while(true)
		{
			int key = 4;
			position++;
			if (position + partLength > encodedLength) { labels = values; break decode; }
			String part = encoded.substring(position, position + partLength);
			int pass = -1;
			while(true)
			{
				// each character is XOR-ed with the key and a mask cycling over seven values
				char[] chars = part.toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 113;
							break;
						case 1:
							mask = 82;
							break;
						case 2:
							mask = 80;
							break;
						case 3:
							mask = 101;
							break;
						case 4:
							mask = 125;
							break;
						case 5:
							mask = 12;
							break;
						default:
							mask = 52;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				values[count++] = value;
				if(pass == 0)
				{
					if((position += partLength) >= encodedLength)
					{
						labels = values;
						break decode;
					}
					partLength = encoded.charAt(position);
				}
				else
				{
					if((position += partLength) < encodedLength)
					{
						partLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					partLength = '\u0006';
					position = -1;
				}
				key = 31;
				position++;
				part = encoded.substring(position, position + partLength);
				pass = 0;
			}
		}
	}	
}
