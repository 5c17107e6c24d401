package com.BrasaLin.Application;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Import.EchosImportAction;
import com.BrasaLin.Action.Import.PluginImportAction;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;
import com.BrasaLin.Windows.Refraction.RefractionFrame;
import com.BrasaLin.Windows.Refraction.SelectionDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.ImportSettingsDialog;
import com.BrasaLin.Windows.Refraction.Import.MultipleImportDialog;
import com.BrasaLin.Windows.Refraction.Import.PluginImportPage;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosLayoutPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosReceiverPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosSourcePage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardModel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.KeyEntryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFieldPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFilePage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFilePage2;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyGeometryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyInputPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings.ColumnMapping;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardSegyTextPage;
import com.BrasaLin.Windows.Synthetic.MainFrame;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardStep;
import com.BrasaLin.Windows.Wizard.WizardDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Launcher {
	private static final boolean debugEnabled = false;
	
	private static final String[] strings;
	static String currentPath;

	static {
		String[] decoded = new String[96];
		int count = decodeStrings(decoded, 0, "", '\f', 92);
		decodeStrings(decoded, count, "", '\u0004', 96);
		strings = decoded;
		currentPath = "";
	}

	// Entries are XOR-encoded and each is preceded by its length; the first length is passed in.
	private static int decodeStrings(String[] target, int index, String data, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;

		while (true) {
			if (pos + length > data.length()) return index;
			char[] chars = data.substring(pos, pos + length).toCharArray();

			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 40;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}

			target[index++] = new String(chars).intern();

			pos += length;
			if (pos >= data.length())
				return index;

			length = data.charAt(pos);
			pos++;
		}
	}
	
	public static String getCurrentPath() {
		return currentPath;
	}

	public static void setCurrentPath(String currentPath) {
		Launcher.currentPath = currentPath;
	}

	public static JFrame launch(String title, String[] args, ImportCallback callback) {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			try {
				Environment.init(args);
				if (Environment.e.containsValue(strings[74])) {
					Environment.print();
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				if (Environment.e.containsValue(strings[61])) {
					AppFlags.print();
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			LicenseManager licenseManager = LicenseManager.getInstance();
			boolean licenseOK = false;
			licenseManager.loadSettings();
			licenseOK = (licenseManager.verifyLicense(strings[87],
					ChangeLog_Flatirons.singleton()));

			try {
				if (PluginManager.singleton().overrideOK()) {
					System.err.println(strings[15]);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				if (!licenseOK)
					System.exit(2);
			} catch (Exception e) {
				throw wrapException(e);
			}

			try {
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					System.out.println(info.getName());

					if (configStrings != null)
						break;

					if (strings[24].equals(info.getName())) {
						UIManager.setLookAndFeel(info.getClassName());

						if (configStrings == null)
							break;
					}

					if (configStrings != null)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			SharedApplicationData sharedData;

			try {
				if (callback == null) {
					sharedData = SharedApplicationData.singleton();

					if (configStrings != null)
						sharedData = callback.prepareData(callback.getPath());
				} else {
					sharedData = callback.prepareData(callback.getPath());
				}

				sharedData.homeDirectory();

				try {
					SharedApplicationData.processorCount = Runtime.getRuntime().availableProcessors();
					System.out.println(strings[35] + SharedApplicationData.processorCount);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SharedApplicationData.processorCount = Math.max(SharedApplicationData.processorCount, 1);

				HashMap<String, String> w = new HashMap<String, String>();
				SharedApplicationData.singleton().settings = w;

				title = title + String.format(strings[11], Environment.version);

				PluginManager.singleton().loadList();

				if (callback == null) {
					StartDialog dialog = new StartDialog(title);

					try {
						if (dialog.choice == StartDialog.StartChoice.Cancel)
							System.exit(0);
					} catch (Exception e) {
						throw wrapException(e);
					}

					if (dialog.choice == StartDialog.StartChoice.ImportMultiple) {
						return importMultiple(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.OpenProject) {
						return openFrame(null, callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.Synthetic2D) {
						return openSynthetic2D();
					}

					else if (dialog.choice == StartDialog.StartChoice.Merge) {
						return importRefraction(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportMarine2D) {
						return importMarine2D(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportSegyExp) {
						return importSegy(true, callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportECHOS) {
						return importEchos(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportGLI) {
						return importGli(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportBinaryPickFiles) {
						return importBinaryPicks(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportSei2D) {
						return importSei2D(callback);
					}

					else if (dialog.choice == StartDialog.StartChoice.ImportPlugin) {
						return importPlugin(callback);
					}

					if (configStrings == null)
						return null;
				}

				callback.execute(title, args);
				return null;

			} catch (Exception e) {
				throw wrapException(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static void printDiagnostics() {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			int x = 0;
			x = x | 1;

			System.err.println(strings[54] + x);

			x = x | 2;

			System.err.println(strings[77] + x);

			int y = x & 1;

			System.err.println(strings[40] + y);

			y = x & 2;

			System.err.println(strings[70] + y);

			y = x & 1;

			if ((y == 0)) {
				x = x | 1;

				if (configStrings != null)
					x = x & ~1;
			}

			else {
				x = x & ~1;
			}

			y = x & 1;

			System.err.println(strings[89] + x + " " + y);

			y = x & 1;

			if ((y == 0)) {
				x = x | 1;

				if (configStrings != null)
					x = x & ~1;
			}

			else {
				x = x & ~1;
			}

			y = x & 1;

			System.err.println(strings[68] + x + " " + y);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static JFrame importRefraction(ImportCallback callback) {
		try {

			SegyImportDialog dialog = new SegyImportDialog();
			ActionBatch batch = dialog.getBatch();

			if (batch == null)
				return null;

			new ProgressDialog(batch);
			return openFrame(dialog.getOutputPath(), callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static JFrame openSynthetic2D() {
		try {
			JFrame frame = new MainFrame();
			SharedApplicationData.singleton().setAppFrame(frame);
			frame.setVisible(true);

			return frame;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;

	}

	protected static JFrame importBinaryPicks(ImportCallback callback) {
		try {
			ImportSettingsDialog d = new ImportSettingsDialog();

			if (d.importSettings == null)
				return null;

			ActionBatch b = new ActionBatch();
			b.add(d.importSettings);
			new ProgressDialog(b);

			d.importSettings = null;

			System.gc();

			return openFrame(d.getMode(), callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static JFrame importGli(ImportCallback callback) {
		try {
			ImportDialog d = new ImportDialog();

			if (d.result == null)
				return null;

			ActionBatch b = new ActionBatch();
			b.add(d.result);
			new ProgressDialog(b);

			d.result = null;

			System.gc();

			return openFrame(d.getProjectPath(), callback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static JFrame importSei2D(ImportCallback callback) {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			JFileChooser chooser = new JFileChooser();
			Tools_Chooser.prepareCurrentPath(chooser);

			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int returnVal = chooser.showOpenDialog(null);

			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return null;
			}

			Tools_Chooser.saveCurrentPath(chooser);

			String name = chooser.getSelectedFile().getName();
			String path = chooser.getSelectedFile().getAbsolutePath();

			Segy segy = new Segy();
			segy.setFileName(path);

			if (!segy.isFileOK()) {
				JOptionPane.showMessageDialog(null, strings[29], strings[48],
						JOptionPane.ERROR_MESSAGE);
				return null;
			}

			String title = strings[52];
			name = title + Tools_Strings.removeCrap(name);

			int projectNum = 1;
			String projectName, projectPath;

			projectName = name;
			projectName += strings[58];
			projectName += Integer.toString(projectNum);
			projectPath = SharedApplicationData.staticsProjectPath() + "" + projectName;

			// Find a project name that is not yet in use
			while (Tools_FileSystem.exists_path(projectPath)) {
				projectNum++;

				// Construct default path
				projectName = name;
				projectName += strings[10];
				projectName += Integer.toString(projectNum);
				projectPath = SharedApplicationData.staticsProjectPath() + "" + projectName;

				if (configStrings != null)
					break;
			}

			ArrayList<String> files = new ArrayList<String>();
			files.add(path);

			SegyImportAction action = new SegyImportAction();

			action.parameters.string_put(strings[92],
					SharedApplicationData.staticsProjectPath());
			action.parameters.string_put(strings[60], projectName);
			action.parameters.string_put(strings[65], strings[49]);
			action.parameters.string_put(strings[30], strings[93]);
			action.parameters.stringList_put(strings[32], files);
			action.autoPick = false;
			action.maxOffset = 22222;

			action.dictionary = new Segy_Dictionary();
			action.dictionary.addDefaultEntries_SEI2D();

			ActionBatch b = new ActionBatch();
			b.add(action);
			new ProgressDialog(b);

			SharedApplicationData.importedSei2D = true;

			RefractionSession.getInstance().setProjectPath(projectName);

			JFrame frame = new RefractionFrame(false, false);

			try {
				if (callback != null)
					callback.onOpened(null);
			} catch (Exception e) {
				throw wrapException(e);
			}

			SharedApplicationData.singleton().setAppFrame(frame);
			frame.setVisible(true);

			return frame;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static JFrame importMultiple(ImportCallback callback) {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			MultipleImportDialog dialog;
			dialog = new MultipleImportDialog();

			if (!dialog.confirmed)
				return null;

			Table_Abstract table = dialog.getTable();
			int nameIndex = table.column_indexOfColumn(strings[0]);
			int pathIndex = table.column_indexOfColumn(strings[16]);

			ActionBatch batch = new ActionBatch();

			for (int i = 0; i < table.row_count(); i++) {
				String name = table.getString(i, nameIndex);
				String path = table.getString(i, pathIndex);

				ArrayList<String> files = new ArrayList<String>();
				files.add(path);

				SegyImportAction action = new SegyImportAction();

				action.parameters.string_put(strings[92],
						SharedApplicationData.staticsProjectPath());
				action.parameters.string_put(strings[60], name);
				action.parameters.string_put(strings[65], dialog.getOutputLocation()
						.getSelectedText());
				action.parameters.string_put(strings[30], dialog.getFormat().getSelectedText());
				action.parameters.string_put(strings[5], dialog.getFileType());
				action.parameters.stringList_put(strings[32], files);
				action.autoPick = dialog.isAutoPick();
				action.maxOffset = dialog.getMaxOffset();

				action.showGrid = false;
				action.maxDistance = 100;
				action.minDistance = 100;
				action.useTimeWindow = false;
				action.windowStart = 1111;
				action.tolerance = 1111;

				batch.add(action);

				if (configStrings != null)
					break;
			}

			new ProgressDialog(batch);

			return openFrame(null, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static JFrame importSegy(boolean expa, ImportCallback callback) {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			SegyWizardSettings settings = new SegyWizardSettings();
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			if (expa) {
				SegyInputPage pag1 = new SegyInputPage(settings);
				SegyFilePage2 pag2 = new SegyFilePage2(settings);
				SegyGeometryPage pag3 = new SegyGeometryPage(settings);
				SegyImportPage pag4 = new SegyImportPage(settings);

				steps.add(new WizardStep(pag2, strings[86], strings[63]));
				steps.add(new WizardStep(pag4, strings[7], strings[75]));
				steps.add(new WizardStep(pag1, strings[84], strings[19]));					
				steps.add(new WizardStep(pag3, strings[39], strings[21]));
			}

			if (!expa || configStrings != null) {
				SegyInputPage pag1 = new SegyInputPage(settings);
				SegyFilePage2 pag2 = new SegyFilePage2(settings);
				SegyFilePage pag3 = new SegyFilePage(settings);
				SegyImportPage pag4 = new SegyImportPage(settings);

				SegyFieldPage pag5 = new SegyFieldPage(strings[73], settings);
				WizardSegyTextPage pag6 = new WizardSegyTextPage(strings[42], settings);
				SegyFieldPage pag7 = new SegyFieldPage(strings[83], settings);
				WizardSegyTextPage pag8 = new WizardSegyTextPage(strings[36], settings);
				WizardSegyTextPage pag9 = new WizardSegyTextPage(strings[26], settings);

				SegyOptionsPage pag10 = new SegyOptionsPage(settings);

				steps.add(new WizardStep(pag2, strings[86], strings[63]));
				steps.add(new WizardStep(pag4, strings[7], strings[75]));
				steps.add(new WizardStep(pag1, strings[82], strings[19]));

				steps.add(new WizardStep(pag3, strings[18], strings[69]));
				steps.add(new WizardStep(pag10, strings[79], strings[66]));

				steps.add(new WizardStep(pag5, strings[91], strings[64]));
				steps.add(new WizardStep(pag6, strings[51], strings[95]));
				steps.add(new WizardStep(pag7, strings[33], strings[55]));
				steps.add(new WizardStep(pag8, strings[1], strings[2]));
				steps.add(new WizardStep(pag9, strings[9], strings[25]));
			}

			WizardDialog2 wizard = new WizardDialog2(steps, strings[56], 1000, 800);

			wizard.run();

			if (!wizard.completed)
				return null;

			settings.dictionary.save();

			SegyImportAction action = new SegyImportAction();

			action.parameters.string_put(strings[92],
					SharedApplicationData.staticsProjectPath());
			action.parameters.string_put(strings[60], settings.title);
			action.parameters.string_put(strings[65], settings.yUnits);
			action.parameters.string_put(strings[30], settings.xUnits);
			action.parameters.string_put(strings[37], settings.dictionary.getFileName());

			action.parameters.stringList_put(strings[32], settings.options);

			action.autoDetect = settings.autoDetect;
			action.passes = settings.passes;
			action.autoPick = settings.autoPick;
			action.maxOffset = settings.maxOffset;
			action.spacing = settings.spacing;
			action.skipEmpty = settings.skipEmpty;
			action.offset = settings.offset;
			action.maxTime = settings.maxTime;

			action.showGrid = settings.showGrid;
			action.maxDistance = settings.maxDistance;
			action.minDistance = settings.minDistance;
			action.useTimeWindow = settings.useTimeWindow;
			action.windowStart = settings.windowStart;
			action.tolerance = settings.tolerance;

			action.clipped = settings.clipped;
			action.gain = settings.gain;

			action.startIndex = settings.startIndex;
			action.endIndex = settings.endIndex;

			try {
				for (ColumnMapping mapping : settings.columns) {
					try {
						action.addColumn(mapping.headerIndex, mapping.receiverIndex,
								mapping.offsetIndex, mapping.sourceIndex);

						if (configStrings != null)
							break;
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
			} catch (Exception ignored) {
			}

			ActionBatch b = new ActionBatch();
			b.add(action);
			new ProgressDialog(b, settings.title);

			return openFrame(settings.title, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected static JFrame importMarine2D(ImportCallback callback) {
		try {
			SegyWizardSettings settings = new SegyWizardSettings();
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			SegyInputPage pag1 = new SegyInputPage(settings);
			SegyFilePage2 pag2 = new SegyFilePage2(settings);
			SegyGeometryPage pag3 = new SegyGeometryPage(settings);

			steps.add(new WizardStep(pag2, strings[86], strings[63]));
			steps.add(new WizardStep(pag1, strings[82], strings[19]));
			steps.add(new WizardStep(pag3, strings[18], strings[69]));

			WizardDialog2 wizard = new WizardDialog2(steps, strings[43], 1000, 800);

			wizard.run();

			if (!wizard.completed)
				return null;

			settings.dictionary.save();

			SegyImportAction2 action = new SegyImportAction2();

			action.parameters.string_put(strings[92],
					SharedApplicationData.staticsProjectPath());
			action.parameters.string_put(strings[60], settings.title);
			action.parameters.string_put(strings[65], settings.yUnits);
			action.parameters.string_put(strings[30], settings.xUnits);
			action.parameters.string_put(strings[37], settings.dictionary.getFileName());

			action.parameters.stringList_put(strings[32], settings.options);

			ActionBatch b = new ActionBatch();
			b.add(action);
			new ProgressDialog(b);

			return openFrame(settings.title, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static JFrame importPlugin(ImportCallback callback) {

		try {
			PluginManager.singleton().loadCurrentPlugin();

			SegyWizardSettings settings = new SegyWizardSettings();
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			SegyFilePage2 pag1 = new SegyFilePage2(settings);
			PluginImportPage pag2 = new PluginImportPage(settings, PluginManager
					.singleton().currentPlugin());
			SegyImportPage pag3 = new SegyImportPage(settings);
			ImportOptionsPage pag4 = new ImportOptionsPage(settings);

			String label = PluginManager.singleton().currentPlugin().getImportFileLabel();
			String text = strings[90];
			String info = String.format(text, label);

			steps.add(new WizardStep(pag1, strings[17], strings[72]));
			steps.add(new WizardStep(pag3, strings[4], strings[81]));
			steps.add(new WizardStep(pag2, info, strings[3]));
			steps.add(new WizardStep(pag4, strings[28], strings[8]));

			WizardDialog2 wizard = new WizardDialog2(steps, strings[27], 1000, 800);

			wizard.run();

			if (!wizard.completed)
				return null;

			PluginImportAction action = new PluginImportAction(
					PluginManager.singleton().currentPlugin());

			action.parameters.string_put(strings[78],
					SharedApplicationData.staticsProjectPath());
			action.parameters.string_put(strings[23], settings.title);
			action.parameters.string_put(strings[41], settings.yUnits);
			action.parameters.string_put(strings[45], settings.xUnits);

			action.parameters.stringList_put(strings[76], settings.options);

			action.autoDetect = settings.autoDetect;
			action.passes = settings.passes;
			action.autoPick = settings.autoPick;
			action.maxOffset = settings.maxOffset;
			action.spacing = settings.spacing;
			action.skipEmpty = settings.skipEmpty;
			action.offset = settings.offset;
			action.maxTime = settings.maxTime;

			action.showGrid = settings.showGrid;
			action.maxDistance = settings.maxDistance;
			action.minDistance = settings.minDistance;
			action.useTimeWindow = settings.useTimeWindow;
			action.windowStart = settings.windowStart;
			action.tolerance = settings.tolerance;

			action.clipped = settings.clipped;
			action.gain = settings.gain;

			action.startIndex = settings.startIndex;
			action.endIndex = settings.endIndex;

			ActionBatch b = new ActionBatch();
			b.add(action);
			new ProgressDialog(b);

			return openFrame(settings.title, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static JFrame openFrame(String title, ImportCallback callback) {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		boolean rememberChoice = false;

		try {
			if (callback == null && title == null) {
				SelectionDialog dialog = new SelectionDialog(false, false);

				try {
					if (!dialog.confirmed)
						System.exit(0);
				} catch (Exception e) {
					throw wrapException(e);
				}

				rememberChoice = dialog.rememberChoice;

				HashMap<String, String> w = SharedApplicationData.singleton().settings;
				title = w.get(strings[60]);

				if (configStrings != null && title == null)
					title = callback.getFramePath();
			} else if (title == null) {
				title = callback.getFramePath();
			}

			RefractionSession.getInstance().setProjectPath(title);
			copySubdirectories();

			RefractionFrame frame = new RefractionFrame(rememberChoice, false);

			try {
				if (callback != null)
					callback.onOpened(frame);
			} catch (Exception e) {
				throw wrapException(e);
			}

			SharedApplicationData.singleton().setAppFrame(frame);
			frame.setVisible(true);

			return frame;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void copySubdirectories() {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			String fromPath = RefractionSession.getInstance().getRootPath();
			String topath = RefractionSession.getInstance().projectPath();

			// Create sub directory in the project path
			String topathSeg;
			topathSeg = Tools_FileSystem.confirmSubDirectoryExists(topath, strings[22]);
			topathSeg = Tools_FileSystem.confirmSubDirectoryExists(topathSeg, strings[85]);

			ArrayList<String> subdirectories = Tools_FileSystem.subdirectories(fromPath,
					false);

			for (String directory : subdirectories) {
				String oneFile = fromPath + "" + directory + "" + strings[38];

				if (configStrings != null)
					break;

				if (!Tools_FileSystem.exists_file(oneFile))
					continue;

				File fi = new File(oneFile);
				long length = fi.length();

				// Files larger than 65,000,000 bytes are not copied
				if (length > 65000000L) {
					System.out.println(strings[34] + length + strings[14]);

					if (configStrings == null)
						continue;
				}

				Tools_FileSystem.copySubdirectory(fromPath, topathSeg, directory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static JFrame importEchos(ImportCallback callback) {
		String[] configStrings = com.BrasaLin.Application.ConfigPanel.getStrings();
		
		try {
			boolean environmentOK = EnvironmentChecker.checkEnvVar(strings[71]);
			if (!environmentOK) {
				return null;
			}

			boolean loadSuccess = EchosLibraryLoader.loadNativeLibrary();
			if (!loadSuccess) {
				Exception loadError = EchosLibraryLoader.getLoadError();
				boolean isAvailable = EchosLibraryLoader.isLoaded();
				boolean isNativeLibOK = EchosLibraryLoader.isAvailable();

				String errorTitle = strings[80];
				if (!isAvailable) {
					errorTitle = strings[46];
				}
				if (!isNativeLibOK) {
					errorTitle = strings[62];
				}

				String errorMsg = "";
				if (loadError != null) {
					errorMsg = loadError.getMessage();
				}

				JOptionPane.showMessageDialog(null, errorMsg, errorTitle,
						JOptionPane.ERROR_MESSAGE);

				return null;
			}

			EchosWizardModel model = new EchosWizardModel();
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();

			KeyEntryPage pag1 = new KeyEntryPage(model);
			EchoSelectionPage pag2 = new EchoSelectionPage(model);
			EchosLayoutPage pag3 = new EchosLayoutPage(model);
			EchosSourcePage pag4 = new EchosSourcePage(model);
			EchosReceiverPage pag5 = new EchosReceiverPage(model);

			steps.add(new WizardStep(pag1, strings[44], strings[67]));
			steps.add(new WizardStep(pag2, strings[20], strings[94]));
			steps.add(new WizardStep(pag3, strings[86], strings[86]));
			steps.add(new WizardStep(pag4, strings[57], strings[6]));
			steps.add(new WizardStep(pag5, strings[31], strings[59]));

			WizardDialog2 wizard = new WizardDialog2(steps, strings[53],
					1000, 800);
			wizard.run();

			if (!wizard.completed)
				return null;

			model.layout.saveLayout();

			int index = -1;
			if (model.selection != null) {
				index = model.selection.getIndex();
			}

			EchosImportAction action = new EchosImportAction(model.surveyPath,
					model.surveyName, index);

			action.parameters.string_put(strings[50], strings[47]);
			action.parameters.string_put(strings[12], model.surveyPath);
			action.parameters.string_put(strings[13], model.surveyName);
			action.parameters.int_put(strings[88], index);

			action.parameters.string_put(strings[92],
					SharedApplicationData.staticsProjectPath());
			action.parameters.string_put(strings[60], model.title);
			action.parameters.string_put(strings[65], model.yUnits);
			action.parameters.string_put(strings[30], model.xUnits);
			action.parameters.string_put(strings[37], model.layout.getName());

			action.parameters.stringList_put(strings[32], model.options);

			action.autoDetect = model.autoDetect;
			action.passes = model.passes;
			action.autoPick = model.autoPick;
			action.maxOffset = model.maxOffset;
			action.spacing = model.spacing;
			action.skipEmpty = model.skipEmpty;
			action.offset = model.offset;
			action.maxTime = model.maxTime;

			action.showGrid = model.showGrid;
			action.maxDistance = model.maxDistance;
			action.minDistance = model.minDistance;
			action.useTimeWindow = model.useTimeWindow;
			action.windowStart = model.windowStart;
			action.tolerance = model.tolerance;

			action.clipped = model.clipped;
			action.gain = model.gain;

			action.startIndex = model.startIndex;
			action.endIndex = model.endIndex;

			try {
				for (ColumnMapping mapping : model.columns) {
					ImportLimit limit = new ImportLimit();
					try {
						limit.label = mapping.label;
						limit.format = mapping.format;
						limit.from = mapping.offsetIndex;
						limit.to = mapping.sourceIndex;
						limit.units = mapping.units;
						action.addLimit(limit);

						if (configStrings != null)
							break;
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
			} catch (Exception ignored) {
			}

			ActionBatch b = new ActionBatch();
			b.add(action);
			new ProgressDialog(b, model.title);

			return openFrame(model.title, callback);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

}
