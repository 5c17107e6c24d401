package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

	protected Ensemble ensemble = null;

	// Set once the worker is set up
	protected boolean initialized = false;

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		outer: while (true) {
			int key = 84;
			position++;
			if (position + chunkLength > packed.length()) { STRINGS = decoded; break outer; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0:
							mask = 67;
							break;
						case 1:
							mask = 83;
							break;
						case 2:
							mask = 4;
							break;
						case 3:
							mask = 105;
							break;
						case 4:
							mask = 25;
							break;
						case 5:
							mask = 120;
							break;
						default:
							mask = 66;
							break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							break;
						}
						STRINGS = decoded;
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
						chunkLength = '\u001e';
						position = -1;
						break;
				}
				key = 8;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	public AzimuthOffsetWorker() {
		super();
		try {
			workerName = STRINGS[2];

			workerCategory = STRINGS[7];

			workerDescription = STRINGS[3];
			initialized = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public String uniqueID() {
		return STRINGS[4];
	}

	/**
	 * A parameter widget has changed.
	 */
	@Override
	public void handleParameterWidgetChanged(Object parameterWidget) {
	}

	/*******************
	 * Parameter Widget stuff
	 */

	@Override
	public void getParametersFromWidget() {
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			//
			// There are no parameters, so no editor widget is necessary.
			throw new Exception(STRINGS[1]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return false;
	}
	
	/***************************************************************************************/

	@Override
	protected void work(Ensemble contributor) throws Exception {
		int guardState = WorkGuard.state();
		try {
			ensemble = contributor;
			//
			// Compute the azimuth and offset.
			boolean success = Tools_Ensemble.computeAzimuthAndOffset(contributor);
			if (!success) {
				workSucceeded = false;
				errorMessage = STRINGS[6];
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		if (guardState == 0) {
			int sessionCount = RefractionSession.getCounter();
			sessionCount++;
			RefractionSession.setCounter(sessionCount);
		}
	}

	/*******************
	 * Ensemble puppeteer
	 */

	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int outputK) throws Exception {
		try {
			if (outputK == 0) return ensemble != null;
			return false;
		} catch (Exception e) {
			try {
				throw wrapError(e);
			} catch (Exception e1) {
				throw wrapError(e1);
			}
		}
	}

	@Override
	public String outputName(int outputK) throws Exception {
		try {
			if (outputK == 0) {
				return STRINGS[0];
			}
			return STRINGS[5];
		} catch (Exception ex) {
			throw wrapError(ex);
		}
	}

	@Override
	public Ensemble output(int outputK) throws Exception {
		try {
			if (outputK == 0) return ensemble;
			return null;
		} catch (Exception e) {
			throw wrapError(e);
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}
	
	/***************************************************************************************/

	// Returns the exception unchanged so it can be rethrown.
	private static Exception wrapError(Exception cause) {
		return cause;
	}
	
}
