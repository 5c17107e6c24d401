package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StatsFileWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
	GridLayoutWidget layout = null;
	Ensemble ensemble;
	JLabel pathLabel;
	JTextField pathField;
	JButton browseButton;
	JButton okButton;
	JLabel keyLabel;
	JLabel valueLabel;
	JTextField keyField;
	JTextField valueField;
	/// Set false by the constructor; nothing in the program reads them
	protected boolean inputEnabled = true;
	protected boolean outputEnabled = true;

	static final String pathParam;
	static final String keyParam;
	static final String valueParam;
	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] table = new String[30];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true) {
			int key = 32;
			position++;
			if (position + chunkLength > encoded.length()) { STRINGS = table; keyParam = table[20]; pathParam = table[19]; valueParam = table[25]; break outer; }
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					int limit = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = currentKey;
					charCount = limit;
					if (limit <= charIndex) {
						String decoded = new String(buffer).intern();
						int limitCopy = charCount;
						switch (currentMode) {
						case 0: {
							table[count++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							STRINGS = table;
							String[] strings = StatsFileWorker.STRINGS;
							keyParam = strings[20];
							pathParam = strings[19];
							valueParam = strings[25];
							break outer;
						}
						default:
							table[count++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\f';
							position = -1;
							break;
						}
						key = 122;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char[] target = buffer;
					int charKey = currentKey;
					int slot = charIndex;
					char original = target[slot];
					int mask;
					switch (charIndex % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 87;
						break;
					case 2:
						mask = 14;
						break;
					case 3:
						mask = 13;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 20;
						break;
					}
					target[slot] = (char) (original ^ (charKey ^ mask));
					charIndex++;
				}
			}
		}
	}

	public StatsFileWorker() {
		String context = PeakPickerWorker.getSharedContext();
		inputEnabled = false;
		outputEnabled = false;
		workerCategory = STRINGS[15];
		workerName = STRINGS[26];
		workerDescription = STRINGS[8];
		enabled = true;
		if (context != null) {
			int index = RefractionSession.getCounter();
			RefractionSession.setCounter(++index);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[11];
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		if (layout == null) {
			layout = new GridLayoutWidget(3);
			pathLabel = layout.createLabel(STRINGS[5], 0, 0);
			pathField = layout.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
			browseButton = layout.createButton(STRINGS[12], this, 0, 2);
			keyLabel = layout.createLabel(STRINGS[1], 1, 0);
			keyField = layout.createTextField(STRINGS[14], 1, 1, 1.0, 1.0, 1, 1);
			valueLabel = layout.createLabel(STRINGS[6], 2, 0);
			valueField = layout.createTextField(STRINGS[0], 2, 1, 1.0, 1.0, 1, 1);
			okButton = layout.createButton(STRINGS[4], this, 3, 0);
			String directory = System.getProperty(STRINGS[3]);
			String path = directory + STRINGS[27];
			pathField.setText(path);
			storeParameters(false);
		}
		return layout;
	}

	protected void storeParameters(boolean broadcastChanges) {
		try {
			parameters.string_put(pathParam, pathField.getText());
			parameters.string_put(keyParam, keyField.getText());
			parameters.string_put(valueParam, valueField.getText());
			if (broadcastChanges) {
				broadcast(this, STRINGS[21]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null)
				return;
			storeParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(Ensemble ensemble) throws Exception {
		String sharedContext = PeakPickerWorker.getSharedContext();
		try {
			this.ensemble = ensemble;
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int includeColumn = dict.getEntryIndex(STRINGS[23], STRINGS[13]);
			int killColumn = ensemble.dictionary().getEntryIndex(STRINGS[22], STRINGS[29]);
			int priorKillColumn = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[29]);
			String referenceColumn = parameters.string_get(STRINGS[28]);
			String referencePrefix = parameters.string_get(STRINGS[17]);
			String writePath = parameters.string_get(STRINGS[7]);
			int referenceIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], referenceColumn);
			int referencePrefixIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], referencePrefix);
			double sum = 0.0;
			double count = 0.0;
			float min = Float.MAX_VALUE;
			float max = 0.0f;
			Boolean contextInclude = null;
			for (int index = 0, limit = ensemble.traceCount(); index < limit; ++index) {
				EnsembleTrace trace = ensemble.trace(index);
				Column_Abstract header = trace.header();
				boolean include = header.getBool(includeColumn);
				boolean priorKill = header.getBool(killColumn);
				boolean kill = header.getBool(priorKillColumn);
				// with a shared context the first trace's flag alone decides whether the file is written
				if (sharedContext != null) {
					contextInclude = include;
					break;
				}
				priorKill = include || priorKill || kill;
				if (!priorKill) {
					float value1 = header.getFloat(referenceIndex);
					float value2 = header.getFloat(referencePrefixIndex);
					float delta = value1 - value2;
					float value = Math.abs(delta);
					if (value < min)
						min = value;
					if (value > max)
						max = value;
					sum += value;
					count += 1;
				}
			}
			boolean writeFile = (contextInclude != null) ? contextInclude : count > 0;
			if (writeFile) {
				double average = sum / count;
				FileWriter fw = new FileWriter(writePath, false);
				PrintWriter pw = new PrintWriter(fw);
				String template = STRINGS[16];
				pw.printf(template, min, max, average);
				pw.close();
				fw.close();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception {
		if (index == 0)
			return ensemble != null;
		return false;
	}

	@Override
	public String outputName(int index) throws Exception {
		if (index == 0)
			return STRINGS[2];
		return STRINGS[9];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0)
			return ensemble;
		return null;
	}

	@Override
	public void handleParameterWidgetChanged(Object object) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == browseButton) {
				String path = Tools_Chooser.getSaveFileName(STRINGS[24]);
				pathField.setText(path);
				storeParameters(true);
			}
			if (e.getSource() == okButton) {
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void handleGenericObjectListener(Object object, Object update) {
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}
}
