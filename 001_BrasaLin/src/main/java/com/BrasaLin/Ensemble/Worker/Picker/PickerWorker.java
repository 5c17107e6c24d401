/*
 * Adds picks to an ensemble as one step of a worker pipeline, with a two-tab editor for its
 * settings. The editor is built lazily by editorWidget, and its slider, combo boxes and button all
 * feed into applyParameters, which copies widget state into the shared parameters store and may
 * broadcast a change. The work method reads those parameters back, clamps and scales the size, and
 * hands it with the shape and value names to EnsembleBuilder.addPicks. It then keeps the ensemble
 * as its single output. Every label and parameter key comes from the strings table filled by the
 * static initializer.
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

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener
{
	

	/**
	 * Set by work and returned by output(0); while null, outputValid reports no output.
	 */
	protected Ensemble				ensemble = null;
	protected float[]				values = null;
	
	/**
	 * Stays null until editorWidget first runs, and several methods return early while it is null
	 * because the other widgets do not exist yet.
	 */
	protected JTabbedPane			tabPane;
	protected SliderWidget			sizeSlider;
	protected JTextField			nameField;
	protected JComboBox<String>		shapeCombo, valueCombo;
	protected JButton				actionButton;
	protected JCheckBox				enabledCheck;
	protected JTextField			minField, maxField;

	/**
	 * These three are refreshed from the parameters store at the end of every applyParameters
	 * call.
	 */
	public boolean					checkedFlag = false;
	public double					minValue = 0.0;
	public double					maxValue = 0.0;

	/**
	 * Safe to read here because the static initializer fills strings before any instance field is
	 * initialized.
	 */
	protected String				label = strings[15];

		
	
	
	public PickerWorker()
	{
		// Sets the descriptive inherited fields; any failure is recorded by ExceptionMonitor
		// rather than thrown.
		try
		{				
			visible = true;
			workerName = strings[41];
			workerCategory = strings[4];
			workerDescription = strings[1];
			enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	@Override
	public String uniqueID()
	{
		return strings[45];
	}



	///////////////////////////////////////////////////////////////////////////
	//
	// Input Control Panel
	//
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{
			// A slider change both stores the values and broadcasts them.
			applyParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Pulls widget values without broadcasting, and does nothing if the editor was never
			// built.
			if (tabPane == null) return;
			applyParameters(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}



	@Override
	public boolean hasEditorWidget() { return true; }
	
	
	@Override
	public JComponent editorWidget()
		throws Exception
	{
		// Read before building so the action button's label can depend on whether a shared context
		// is present.
		String peakPickerID = PeakPickerWorker.getSharedContext();
		
		try
		{
			if (tabPane == null)
			{		
			com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();	boolean	useDefaults = session.isReady();

				tabPane = new JTabbedPane();
				LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
				tabPane.addTab(strings[30], layout);
					
				String msg = strings[46];
				JLabel label = new JLabel(msg);
				label.setBorder(BorderFactory.createRaisedBevelBorder());
				layout.addComponent(label, 0);
						
				// These locals shadow the fields of the same name; the 0.1 to 100 slider range
				// matches the clamp applied in work.
				double minValue = 0.1, maxValue = 100.0;
				double defaultSize = parameters.double_get(strings[35], 20.0);
				sizeSlider = new SliderWidget(this, null, strings[37], 0, defaultSize, minValue, maxValue);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
				layout.addComponent(sizeSlider, 0);
					
				shapeCombo = new JComboBox<String>();		
				valueCombo = new JComboBox<String>();		
				
				shapeCombo.addItem(strings[40]);
				shapeCombo.addItem(strings[22]);
				shapeCombo.addItem(strings[16]);
				shapeCombo.addItem(strings[10]);
				shapeCombo.addItem(strings[33]);
				shapeCombo.addItem(strings[43]);
						
				valueCombo.addItem(strings[40]);
				valueCombo.addItem(strings[14]);
				valueCombo.addItem(strings[44]);
				valueCombo.addItem(strings[8]);
				valueCombo.addItem(strings[0]);
				valueCombo.addItem(strings[47]);		

				// A stored value that is not one of the listed items leaves the non-editable
				// combo's current selection unchanged.
				String defaultShape = parameters.string_get(strings[9], strings[44]);
				String defaultValue = parameters.string_get(strings[27], strings[40]);
		
				shapeCombo.setSelectedItem(defaultShape);
				valueCombo.setSelectedItem(defaultValue);

				// Listeners are attached only after the initial selection, so restoring stored
				// values does not fire actionPerformed and rewrite parameters.
				shapeCombo.addActionListener(this);
				valueCombo.addActionListener(this);
				
				
				LinearLayoutWidget parent = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[3], 0);
					
				LinearLayoutWidget step = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				step.addComponent(new JLabel(strings[48]), 0);
				step.addComponent(shapeCombo, 10);

				step = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				step.addComponent(new JLabel(strings[38]), 0);
				step.addComponent(valueCombo, 10);
			
				// If the session is not ready, or it is ready and peakPickerID is non-null, the
				// button gets strings[5]; only a ready session with a null ID gets strings[36].
				String actionLabel = "";
				if (useDefaults)
				{
					actionLabel = strings[36];
					if (peakPickerID != null) actionLabel = strings[5];
				}
				else
				{
					actionLabel = strings[5];
				}
				actionButton = layout.createButton(actionLabel, this, 0);




				layout = LinearLayoutWidget.vert(3, null);
				tabPane.addTab(strings[28], layout);
				GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[31], 0);
			
				int row = 0;
				enabledCheck = new JCheckBox(strings[34]);
				enabledCheck.setSelected(parameters.bool_get(strings[42], false));
				grid.addComponent(enabledCheck, row, 1, 1.0, 10.0);
				row++;
			
				// Both fields start from stored text, with strings[11] as the fallback for the
				// second one.
				minField = new JTextField(parameters.string_get(strings[2], ""));
				maxField = new JTextField(parameters.string_get(strings[12], strings[11]));
								
				grid.addSimple(row++, new JLabel(strings[26]), minField);
				grid.addSimple(row++, new JLabel(strings[20]), maxField);

				layout.addStretch(10);


				Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);				
			}
	
			// Later calls skip construction and return the same tab pane, so widget state persists
			// between calls.
			return tabPane;
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}



	// -----------------------------------------------------------------------

	public void markPicked()
	{
		try
		{
			parameters.bool_put(strings[29], true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	// -----------------------------------------------------------------------

	protected void applyParameters(boolean broadcastFlag)
	{
		try
		{
			// Before the editor exists every widget field is null, so this guard prevents null
			// dereferences below.
			if (tabPane == null) return;
				
			parameters.double_put(strings[7], sizeSlider.getDoubleValue());
	
			parameters.string_put(strings[32], shapeCombo.getSelectedItem().toString());
			parameters.string_put(strings[6], valueCombo.getSelectedItem().toString());

			parameters.bool_put(strings[39], enabledCheck.isSelected());
			
			// Text is parsed through Tools_Widget.extractDouble with the extra arguments 0.0, 0.0
			// and 1e6.
			parameters.double_put(strings[23], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
			parameters.double_put(strings[25], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));
							
			checkedFlag = parameters.bool_get(strings[42], false);
	
			// With no stored values these fall back to 0.0 and 1e6.
			minValue = parameters.double_get(strings[2], 0.0);
			maxValue = parameters.double_get(strings[12], 1e6);
		
			// --------------------------------------------------------------------------------------
			
			if (broadcastFlag)
			{
				broadcast(this, strings[21]);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	
	

	
	///////////////////////////////////////////////////////////////////////////
	//
	// Parameter Interface Overrides
	//
	///////////////////////////////////////////////////////////////////////////

	@Override
	public String getColumnName()
	{
		try
		{
			// Falls back to strings[18] when nothing is stored, and to an empty string if the
			// lookup throws.
			String columnName = parameters.string_get(strings[27], strings[18]);
			return columnName;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return "";
	}
	

	// ====================================================================

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}
			

	// ====================================================================

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Takes the same store-and-broadcast path as a slider change.
		try
		{
			applyParameters(true);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// -----------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// A button click sends its own broadcast and skips saving parameters; combo box
			// changes fall through to applyParameters.
			if (actionButton == ae.getSource())
			{
				broadcast(this, strings[24]);
				return;
			}
			
			applyParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	

	// =============================================================================================
	//
	// Processing
	//
	// =============================================================================================

	@Override
	protected void work(Ensemble inEnsemble)
		throws Exception
	{
		try
		{
			// When the session is not ready, a red filled-oval plot style is also added for the
			// pick below.
			com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();	boolean	useDefaults = session.isReady();

			ensemble = inEnsemble;
			
			double size = parameters.double_get(strings[35], 20.0);
			// Clamps to the slider range: 250 becomes 100 and 0 becomes 0.1.
			size = Math.max(size, 0.1); size = Math.min(size, 100.0);
			
			String shapeName = parameters.string_get(strings[9], strings[14]);
			String valueName = parameters.string_get(strings[27], strings[40]);

			parameters.bool_get(strings[13], false);

			// Turns the stored percentage into a fraction, so 20 becomes 0.2 before the cast to
			// float.
			size = size * 0.01f;

	
	
			// passThrough returns the same exception, so it reaches the outer catch unchanged.
			try { com.BrasaLin.Ensemble.EnsembleBuilder.addPicks(inEnsemble, shapeName, valueName, (float) size); }
			catch (Exception e) { e = passThrough(e); throw e; }
	
			inEnsemble.pickPlotData().addRequiredPick(valueName);
			if (useDefaults == false) inEnsemble.pickPlotData().add(valueName, Color.red, 9, Java2D_PointSymbol.FilledOval);
			
			
			// Inherited fields that publish the name of the pick this worker produced.
			outputPickReady = true;
			outputPickName = valueName;
		}
		catch (Exception e)
		{
			// Failures are recorded on the worker instead of being rethrown to the caller.
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}


	// =============================================================================================
	//
	// Output
	//
	// =============================================================================================

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int i) throws Exception
	{
		try
		{
			// Only index 0 exists, and it is valid once work has stored an ensemble.
			if (i != 0) return false;
			return ensemble != null;
		}
		catch (Exception e) { e = passThrough(e); throw e; }
	}

	@Override
	public String outputName(int i)
		throws Exception
	{
		try
		{
			// Any index other than 0 gets strings[19].
			if (i == 0) return strings[17];
		}
		catch (Exception e) { e = passThrough(e); throw e; }

		return strings[19];
	}

	@Override
	public Ensemble output(int i) throws Exception
	{
		try
		{
			if (i == 0) return ensemble;
			return null;
		}
		catch (Exception e) { e = passThrough(e); throw e; }
	}


	
	// =========================================================================================

	private static Exception passThrough(Exception e)
	{
		return e;
	}

	private static final String[] strings;
	
	// Builds the string table used throughout the class.
	static
	{
		// Room for 49 entries, filled in order as segments are decoded.
		String[] decoded = new String[49];
		int decodedIndex = 0;
		String source = "",
		       segment;
		int sourceLength = "".length();
		// The first segment of each source has a fixed length of 9, and each later length is read
		// from the character that follows the previous segment.
		int segmentLength = 9;
		int position = -1;
		// Each source uses its own key: 74 for the first, 84 for the second.
		int key = 74;
		boolean secondSource = false;
		do
		{
			position += 1;
			if (position + segmentLength > source.length()) break;
			segment = source.substring(position, position + segmentLength);
			char[] chars = segment.toCharArray();
			for (int j = 0, count = chars.length; j < count; j += 1)
			{
				// The XOR mask for each character is the key combined with one of seven constants,
				// chosen by the character's position modulo 7.
				switch (j % 7)
				{
				case 0:
					chars[j] = (char) (chars[j] ^ (key ^ 0x6A));
					break;
				case 1:
					chars[j] = (char) (chars[j] ^ (key ^ 0x3B));
					break;
				case 2:
					chars[j] = (char) (chars[j] ^ (key ^ 0x18));
					break;
				case 3:
					chars[j] = (char) (chars[j] ^ (key ^ 0x66));
					break;
				case 4:
					chars[j] = (char) (chars[j] ^ (key ^ 0x2E));
					break;
				case 5:
					chars[j] = (char) (chars[j] ^ (key ^ 0x57));
					break;
				default:
					chars[j] = (char) (chars[j] ^ (key ^ 0x0A));
				}
			}
			// Interning lets equal decoded strings share a single instance.
			segment = new String(chars).intern();
			decoded[decodedIndex++] = segment;
			position += segmentLength;
			// If characters remain, the one at position gives the next segment's length, and the
			// increment at the top of the loop steps past it.
			if (position < sourceLength)
			{
				segmentLength = source.charAt(position);
				continue;
			}
			// After the second source has been read, the table is complete.
			if (secondSource) break;
			source = "";
			sourceLength = "".length();
			segmentLength = 9;
			position = -1;
			// Resets position and length so the second source is read from its start, using its
			// own key.
			key = 84;
			secondSource = true;
		}
		while (true);
		strings = decoded;
	}
}
