package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class HybridTimeShiftWorker extends EnsembleWorker_Base implements
		IParameterWidgetListener, ActionListener {

	protected Ensemble ensemble = null;
	protected float[] buffer = null;
	protected LinearLayoutWidget widget;
	protected JCheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox;
	private static final String[] strings;

	// Unpacks the worker's text table from its two packed sources.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0005';
		int position = -1;
		int salt = 90;
		boolean lastSource = false;
		while (true) {
			position++;
			if (position + chunkLength > sourceLength) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 8;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 127;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 74;
						break;
					default:
						mask = 77;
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
			chunkLength = '\u0007';
			position = -1;
			salt = 81;
			lastSource = true;
		}
		strings = decoded;
	}

	public HybridTimeShiftWorker() {
		try {
			workerName = strings[13];
			workerCategory = strings[1];
			workerDescription = strings[6];
			hasSettings = true;
			passesInputThrough = true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public String uniqueID() {
		return strings[7];
	}

	//Reaction to change in settings.
	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
			broadcast(this, strings[5]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void handleParameterWidgetChanged(Object sender) {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (widget == null)
				return;
			parameters.bool_put(strings[16], firstCheckBox.isSelected());
			parameters.bool_put(strings[8], thirdCheckBox.isSelected());
			parameters.bool_put(strings[3], secondCheckBox.isSelected());
			parameters.bool_put(strings[9], fourthCheckBox.isSelected());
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
			if (widget == null) {
				widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				String str = strings[15];
				JLabel label = new JLabel(str);
				widget.addComponent(label, 0);
				widget.createGapLabel(15);
				str = strings[10];
				label = new JLabel(str);
				widget.addComponent(label, 0);
				widget.createGapLabel(15);
				boolean check_box_checked_previous = parameters.bool_get(strings[18], true);
				boolean check_box_checked_second = parameters.bool_get(strings[11], true);
				boolean check_box_checked_third = parameters.bool_get(strings[14], true);
				boolean check_box_checked_fourth = parameters.bool_get(strings[20], true);
				
				firstCheckBox = new JCheckBox(strings[12]);
				secondCheckBox = new JCheckBox(strings[17]);
				thirdCheckBox = new JCheckBox(strings[2]);
				fourthCheckBox = new JCheckBox(strings[4]);
				firstCheckBox.setSelected(check_box_checked_third);
				secondCheckBox.setSelected(check_box_checked_previous);
				fourthCheckBox.setSelected(check_box_checked_fourth);
				thirdCheckBox.setSelected(check_box_checked_second);
				widget.addComponent(firstCheckBox, 0);
				widget.addComponent(secondCheckBox, 0);
				widget.addComponent(thirdCheckBox, 0);
				widget.addComponent(fourthCheckBox, 0);
				firstCheckBox.addActionListener(this);
				secondCheckBox.addActionListener(this);
				fourthCheckBox.addActionListener(this);
				thirdCheckBox.addActionListener(this);
				widget.addStretch(10);
			}

			return widget;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);

			throw exception;
		}
	}

	protected void work(Ensemble e) throws Exception {
		try {
			ensemble = e;
			
			if (RefractionSession.getInstance().isReady() == false) {
				return;
			} else {
				boolean check_box_checked_previous = parameters.bool_get(strings[18], true);
				boolean check_box_checked_second = parameters.bool_get(strings[14], true);
				boolean check_box_checked_third = parameters.bool_get(strings[20], true);
				boolean check_box_checked_fourth = parameters.bool_get(strings[11], true);
				HybridModel hybrid = RefractionSession.getInstance().hybridModel();
				hybrid.applyShifts(e, check_box_checked_previous, check_box_checked_second, check_box_checked_third, check_box_checked_fourth);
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
		try{
			if (out_index == 0)
				return (ensemble != null);
			else
				return false;
		}
		catch(Exception exception) {
			throw unwrap(exception);
		}
	}

	@Override
	public String outputName(int out_index) throws Exception {
		try{
			if (out_index == 0)
				return strings[19];
		}
		catch(Exception exception) {
			throw unwrap(exception);
		}
		return strings[0];
	}

	@Override
	public Ensemble output(int out_index) throws Exception {
		try{
			if (out_index == 0)
				return ensemble;
			else
				return null;
		}
		catch(Exception exception) {
			throw unwrap(exception);
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}

	private static Exception unwrap(Exception exception) { return exception; }
}
