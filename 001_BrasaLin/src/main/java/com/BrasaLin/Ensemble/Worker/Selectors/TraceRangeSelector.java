package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceRangeSelector extends EnsembleWorker_Base
	implements GenericObjectListener.Listener, ActionListener,
	IParameterWidgetListener, ItemListener
{

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;
	
	protected JTextField entryKeyField;
	protected JTextField entrySubkeyField;	
	
	protected JTextField lowerField;
	protected JTextField upperField;
	/// Cleared in the constructor
	protected boolean optionEnabled;
	
	private static final String[] strings;

	// Decodes the encoded string table used by this worker.
	static
	{
		String[] decoded = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		setStateCode(80);
		outer: while (true) {
			int key = 63;
			position++;
			if (position + chunkLength > packedLength) { strings = decoded; break outer; }
			String chunk = packed.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 91;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 34;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 96;
							break;
						case 4:
							mask = 115;
							break;
						case 5:
							mask = 90;
							break;
						default:
							mask = 23;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	public TraceRangeSelector()
	{
		try
		{
			workerName = strings[12];
			workerCategory = strings[21];
			workerDescription = strings[13];
			optionEnabled = false;
		}
	
		catch (Exception E) {
			ExceptionMonitor.add(E);
		}
	}
	
	@Override
	public String uniqueID() {
		return strings[4];
	}

	public void handleParameterWidgetChanged(Object source) {
		try {
			applyParameters(true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void applyParameters(boolean sendNotification)
	{
		try {
			double lower = Tools_Widget.extractDouble(lowerField, 0, -1E20, 1E20);
			double upper = Tools_Widget.extractDouble(upperField, 0, -1E20, 1E20);
			
			try 
			{
				parameters.string_put(strings[18], entryKeyField.getText());
				parameters.string_put(strings[15], entrySubkeyField.getText() );				
				parameters.double_put(strings[1], lower);
				parameters.double_put(strings[9], upper);
				
				if (sendNotification) {
					broadcast(this, strings[16]);
				}
			}

			catch (Exception ee) {throw ee;}
		}
	
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object source, Object value) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			applyParameters(true);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			applyParameters(true);
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {			
			if (layout == null)
				return;

			this.applyParameters(false);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	

	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (layout == null) {			
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
				String entryKey = parameters.string_get(strings[18], "");
				String entrySubkey = parameters.string_get(strings[15], "");
				double lower = parameters.double_get(strings[1], 0D);
				double upper = parameters.double_get(strings[9], 1000D);
				boolean stack = parameters.bool_get(strings[6], true);
				
				entryKeyField = new JTextField(entryKey);
				entrySubkeyField = new JTextField(entrySubkey);
				entryKeyField.addActionListener(this);
				entrySubkeyField.addActionListener(this);
			
				lowerField = new JTextField(Double.toString(lower));
				upperField = new JTextField(Double.toString(upper));
				lowerField.addActionListener(this);
				upperField.addActionListener(this);
		
				GridLayoutWidget g;
				g = layout.createGridLayoutWidget(3, 0);
				g.addSimple(0, new JLabel(strings[3]), entryKeyField);
				g.addSimple(1, new JLabel(strings[8]), entrySubkeyField);
				g.addSimple(2, new JLabel(strings[5]), lowerField);
				g.addSimple(3, new JLabel(strings[11]), upperField);

				layout.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			}
		
			return layout;
		}
	
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}
	}

	protected void work(Ensemble s) throws Exception {
		int state = getStateCode();
		try {
			this.ensemble = s;
			
			String entryKeyName = parameters.string_get(strings[17], "");
			String entrySubkeyName = parameters.string_get(strings[19], "");
			double lower = parameters.double_get(strings[20], 0D);
			double upper = parameters.double_get(strings[0], 1000D);
			boolean stack = parameters.bool_get(strings[10], true);
			
			if ( ! ensemble.dictionary().containsEntry(entryKeyName, entrySubkeyName) ) {
				workSucceeded = false;
				errorMessage = strings[14];
				return;
			}		
			
			String entryKey = entryKeyName;
			String entrySubkey = entrySubkeyName;
			int entryIndex = ensemble.dictionary().getEntryIndex(entryKey, entrySubkey);
		
			for (int i = ensemble.traceCount() - 1; i >= 0; i--) {
				double value = ensemble.trace(i).header().getDouble(entryIndex);
				
				// a zero state code stops the scan after the first trace
				if (state == 0) {
					break;
				}
				try {
					if (value < lower || value > upper) {
						ensemble.removeTrace(i);
					}
				}
				catch (Exception e) {throw e;}
			}
		}
		
		catch (Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		try {
			if (RefractionSession.getStatus() == 0) {
				state++;
				setStateCode(state);
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		try {
			if (index == 0) {
				return ensemble != null;
			}
			return false;
		}
		
		catch (Exception e) {
			throw e;
		}
	}

	public String outputName(int index) throws Exception {
		String name = strings[7];
		try {
			if (index == 0) {
				name = strings[2];	
			}
		}
		
		catch (Exception e) {
			throw e;
		}
		
		return name;
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try {			
			if (index == 0) {
				return ensemble;
			}
		
			return null;
		}
		
		catch (Exception e) {throw e;}
	}

	public void reloadEditorWidgetFromParams() {}

	private static int stateCode;

	public static void setStateCode(int paramInt)
	{
		stateCode = paramInt;
	}

	public static int getStateCode()
	{
		return stateCode;
	}

	public static int getStateMarker()
	{
		return getStateCode() == 0 ? 57 : 0;
	}
}
