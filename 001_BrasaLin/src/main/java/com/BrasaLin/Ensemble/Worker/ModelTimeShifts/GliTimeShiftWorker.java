package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class GliTimeShiftWorker extends EnsembleWorker_Base implements
		IParameterWidgetListener, GenericObjectListener.Listener, ActionListener, Messenger.Listener {

	protected Ensemble ensemble = null;
	protected float[] buffer = null;
	protected LinearLayoutWidget widget;
	protected int missingIndex = -9999;
	private static final String[] strings;

	// Unpacks the worker's text table from its two packed sources.
	static {
		String[] decoded = new String[24];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0006';
		int position = -1;
		int salt = 53;
		boolean lastSource = false;
		while (true) {
			position++;
			if (position + chunkLength > sourceLength) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 101;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 74;
						break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = '\u0004';
			position = -1;
			salt = 54;
			lastSource = true;
		}
		strings = decoded;
	}
	
	public GliTimeShiftWorker() {
		try {
			listensToMessenger = true;
			workerName = strings[3];
			workerCategory = strings[9];
			workerDescription = strings[4];
			hasSettings = true;
			passesInputThrough = true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data) {
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
	}

	@Override
	public String uniqueID() {
		return strings[21];
	}

	//Reaction to change in settings.
	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
			broadcast(this, strings[16]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object sender) {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (widget == null)
				return;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void setFlag(boolean flag) {
		try {
			parameters.bool_put(strings[5], flag);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	public JComponent editorWidget() throws Exception {
		try {
			try {
				if (widget == null) {
					widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
					Messenger.singleton().addListener(this);
				}
			} catch (Exception exception) {
				throw unwrap(exception);
			}

			return widget;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);

			throw exception;
		}
	}

	protected void work(Ensemble e) throws Exception {
		try {
			try {
				ensemble = e;
				if (ensemble.traceCount() < 1)
					return;

				if (RefractionSession.getInstance().isReady() == false) {
					return;
				}
			} catch (Exception exception) {
				throw unwrap(exception);
			}

			GliModel gli = RefractionSession.getInstance().gliModel();
			
			try {
				if (!gli.isInitialized()) {
					gli.initialize();
				}
			} catch (Exception exception) {
				throw unwrap(exception);
			}
			try {
				for (int i = 1; i <= gli.iterationCount(); i++) {
					gli.runIteration(i);
				}
				parameters.bool_get(strings[7], true);
				if (gli == null) {
					workSucceeded = false;
					errorMessage = strings[20];
					return;
				}
			} catch (Exception exception) {
				throw unwrap(exception);
			}
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int first_pairs_index = dictionary.getEntryIndex( strings[22], strings[2]);
			int first_time_index = -9999;
			if (ensemble.dictionary().containsEntry(strings[6], strings[0])) {
				first_time_index = ensemble.dictionary().getEntryIndex(
						strings[6], strings[23]);
			}
			dictionary = ensemble.dictionary();
			int second_pairs_index = dictionary.getEntryIndex( strings[13], strings[1]);
			int second_time_index = -9999;
			if (ensemble.dictionary().containsEntry(strings[17], strings[10])) {
				second_time_index = ensemble.dictionary().getEntryIndex(
						strings[17], strings[18]);
			}
			dictionary = ensemble.dictionary();
			dictionary.addEntry(strings[15], strings[11], DataType.Double);
			dictionary = ensemble.dictionary();
			dictionary.addEntry(strings[14], strings[8], DataType.Double);
			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				boolean is_bad_pair = (trace.header().getBool(
						first_pairs_index) || trace.header().getBool(
						second_pairs_index));
				// a missing station entry gives a station the model has no delay for: the trace stays unshifted
				int first_shot_statio = first_time_index < 0 ? missingIndex : trace.header().getInt(first_time_index);
				int second_shot_statio = second_time_index < 0 ? missingIndex : trace.header().getInt(second_time_index);
				float time_value = 0;
				if (!is_bad_pair) {
					try {
						time_value = 1000.0F * (float) (gli.delay(first_shot_statio, second_shot_statio));
						trace.data().addShiftToFirstSampleCoord(-time_value);
					} catch (Exception exception) {
						time_value = 0.0F;
					}
				}
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			workSucceeded = false;
			errorMessage = exception.getMessage();
		}
	}

	@Override
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int out_index) throws Exception {
		try {
			if (out_index == 0) {
				return (ensemble != null);
			} else {
				return false;
			}
		}catch(Exception exception) {
			throw unwrap(exception);
		}
	}

	@Override
	public String outputName(int out_index) throws Exception {
		try{
			if (out_index == 0)
				return strings[12];
		}catch (Exception exception) {
			throw unwrap(exception);
		}
		return strings[19];
	}

	@Override
	public Ensemble output(int out_index) throws Exception {
		try{
			if (out_index == 0)
				return ensemble;
			else	
				return null;
		}catch(Exception exception) {
			throw unwrap(exception);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	private static Exception unwrap(Exception exception) { return exception; }
}
