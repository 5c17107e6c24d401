/*
 * Builds a picking menu on a supplied menu bar and turns clicks on its items into work on the
 * shared RefractionSession and its trace table. The constructor reads the session's control level
 * and dimensionality to decide which items exist, and creates each item through createItem, which
 * registers this object as its listener, so actionPerformed receives every click and dispatches on
 * the event source. Handlers open dialogs, run actions through session.execute, open windows
 * through the shared component manager, or broadcast Messenger events so other views refresh.
 * Several dialogs are built on first use and kept in fields, so their entries survive between
 * openings. All menu text and column names come from the STRINGS table, which the static
 * initializer fills before any instance exists.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.ExportBinaryAction;
import com.BrasaLin.Action.Export.ExportDirectoryAction;
import com.BrasaLin.Action.Export.RefractionStaticsExporter;
import com.BrasaLin.Action.Export.ShotExporter;
import com.BrasaLin.Action.Export.ShotExporter2;
import com.BrasaLin.Action.Export.SyntheticGeometryExporter;
import com.BrasaLin.Action.Export.TraceExportAction;
import com.BrasaLin.Action.Import.TraceValueImport;
import com.BrasaLin.Action.QC.QualityControlAction;
import com.BrasaLin.Action.TraceTable.AddTraceTableAction;
import com.BrasaLin.Action.TraceTable.TraceTableStatistics;
import com.BrasaLin.Data.TraceTable.LayerModel;
import com.BrasaLin.Data.TraceTable.RangeScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.RefractionPanelWindow;
import com.BrasaLin.Windows.Refraction.RefractionViewWindow;
import com.BrasaLin.Windows.Segy.SegyPathDialog;
import com.BrasaLin.Windows.Shared.ParameterDialog;
import com.BrasaLin.Windows.Synthetic.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Owns its menus, items and helper dialogs, and acts as the single ActionListener for all of them.
 */
public class PickingMenu implements ActionListener {
	
	//menu
	protected JMenu pickMenu;
	/**
	 * Items of the top picking menu; offset and source settings are created only for 3D sessions,
	 * and export-file and import only at the pro control level, so those fields stay null
	 * otherwise.
	 */
	protected JMenuItem resetItem, layerSettingsItem, displayItem, tableItem, infoItem,
										componentItem, refractionViewItem, refractionPanelItem, workflowItem, analysisItem,
										qualityControlItem, modelItem, traceTableItem, exportCsvItem, exportAsciiItem, exportDirItem,
										syntheticItem, segyItem, exportFileItem, importItem, timeSettingsItem, offsetSettingsItem,
										sourceSettingsItem, exportBinItem;
	protected JMenu tracesMenu;
	/**
	 * Items of the traces submenu, each opening a PickDialog with a particular pick mode and
	 * direction.
	 */
	protected JMenuItem coordsPickItem, coordsReverseItem, coordsAltItem, ffidItem, ffidReverseItem,
										ffidPointItem, ffidPointReverseItem, linePointCombinedItem, linePointCombinedReverseItem,
										linePointItem, linePointReverseItem;
	protected JMenu pickSubMenu;
	/**
	 * Items of the pick-management submenu: column expansion, clearing, resetting, forward and
	 * reverse pick tables, and the two model runs.
	 */
	protected JMenuItem expandItem, clearItem, resetAllItem, pickTableItem, pickTableReverseItem, doubleItem,
										velocityModelItem, layerModelItem;
	
	//subdialogs
	protected NameEntryDialog pickColumnAdder;
	/**
	 * Dialogs built once in the constructor and reused on every click, so their state carries over
	 * between uses.
	 */
	protected PickResetter pickResetter;
	protected ExportDialog pickManager, pickManagerReverse;
	protected SettingsDialog syntheticDialog;
	protected SegyPathDialog segyDialog;
	protected PickingDialog workflow;
	/**
	 * Built on first use by runVelocityModel and runLayerModel, then reused.
	 */
	ParameterDialog velocityDialog, layerDialog;
	protected QcPickingDialog analysisTool;
	
//encoded strings
private static final String[] STRINGS;
static{
// Rebuilds the interned text table in up to 128 slots by walking a packed string of chunks, each
// chunk preceded by a character giving its length. Every character is XORed with a stage key
// combined with one of seven masks chosen by its position modulo 7. The first pass uses key 127;
// when the packed input is used up, the state is reset and a second pass runs with key 55 before
// the table is published to STRINGS.
String[] decoded=new String[128];
int count=0;
String packed="";
int packedLength="".length();
// The first chunk length is held as a char and is used as its numeric value when slicing.
char chunkLength='1';
int position=-1;
// Each turn of this labelled loop reads one chunk. Stage -1 marks the first pass and stage 0 the
// second; the switch further down decides whether to continue, reset for the second pass, or
// finish.
decryptionLoop: while(true){
int key=127;
position++;
// Stops as soon as a full chunk no longer fits in the remaining input, publishing whatever has
// been decoded so far.
if(position+chunkLength>packed.length()){STRINGS=decoded;break decryptionLoop;}
String chunk=packed.substring(position,position+chunkLength);
int stage=-1;
while(true){
int currentStage=stage;
char[] chars=chunk.toCharArray();
int charCount=chars.length;
int index=0;
while(true){
if(charCount<=index){
// A chunk is complete once every character has been transformed; its text is interned before it is
// stored.
String value=new String(chars).intern();
// Stage 0 means the second pass. When input remains, the next length character is read and the
// inner loop goes on; otherwise the table is published and decoding ends.
switch(currentStage){
case 0:
decoded[count++]=value;
if((position+=chunkLength)<packedLength){
chunkLength=packed.charAt(position);
break;
}
STRINGS=decoded;
break decryptionLoop;
// In the first pass the next chunk length is read and the outer loop continues. When input runs
// out, the packed string, length and position are reset, and control falls through below to start
// the second pass with key 55.
default:
decoded[count++]=value;
if((position+=chunkLength)<packedLength){
chunkLength=packed.charAt(position);
continue decryptionLoop;
}
packed="";
packedLength="".length();
chunkLength='+';
position=-1;
break;
}
// Switches to the second-pass key and advances past the length character before slicing the next
// chunk.
key=55;
position++;
chunk=packed.substring(position,position+chunkLength);
stage=0;
break;
}
int mask;
// The mask cycles with period 7 over character positions. For example, index 9 gives 9 % 7 = 2, so
// mask 119 is used.
switch(index%7){
case 0:
mask=106;
break;
case 1:
mask=110;
break;
case 2:
mask=119;
break;
case 3:
mask=73;
break;
case 4:
mask=115;
break;
case 5:
mask=75;
break;
default:
mask=117;
break;
}
// Each character is replaced by itself XOR (key XOR mask). The key is fixed for a whole pass, so
// only the position-dependent mask varies within it.
chars[index]=(char)(chars[index]^(key^mask));
index++;
}
}
}
}
	
	//constructors
	public PickingMenu(JMenuBar menuBar){
		
		//strings
		String[] strings = STRINGS;
		
		//menu
		pickMenu = new JMenu(strings[46]);
		
		//subs
		tracesMenu = new JMenu(strings[33]);
		// The traces and pick-management submenus are created here but are attached to pickMenu
		// only later, at their place among the items.
		pickSubMenu = new JMenu(strings[94]);
		
		//dialogs
		pickColumnAdder = new NameEntryDialog();
		// The reverse export dialog differs from the forward one only by the true flag passed to
		// it.
		pickResetter = new PickResetter();
		pickManager = new ExportDialog(false);
		pickManagerReverse = new ExportDialog(true);
		
		// Any failure while reading the session or building items is logged to ExceptionMonitor
		// rather than thrown, so the menu may end up with only part of its items.
		try {
			
			//data
			RefractionSession session = RefractionSession.getInstance();
			
				//app level
			String controlLevel = session.getParameters().string_get(strings[11], strings[37]);
			// The pro flag is true only when the control-level parameter matches the pro text,
			// ignoring case; it gates the export-file and import items below.
			boolean pro = controlLevel.equalsIgnoreCase(strings[80]);
			
				//line data
			boolean threeD = session.isThreeDimensional();
				
			//items
			try {
				
				//show menu
				menuBar.add(pickMenu);
				
				//manual reset item
				resetItem = createItem(pickMenu, strings[53]);
				
				//settings
				pickMenu.addSeparator();
				layerSettingsItem = createItem(pickMenu, strings[126]);
				timeSettingsItem = createItem(pickMenu, strings[26]);
				// Offset and source settings items exist only for 3D sessions, so their
				// actionPerformed branches can fire only there.
				if (threeD){
					offsetSettingsItem = createItem(pickMenu, strings[41]);
					sourceSettingsItem = createItem(pickMenu, strings[115]);
				}
				} catch (Exception e3 ) { throw e3;
			} 
			
			//options
			try {
				
				//windows
				pickMenu.addSeparator();
				displayItem = createItem(pickMenu, strings[55]);
				tableItem = createItem(pickMenu, strings[6]);
				
				//models
				pickMenu.addSeparator();
				modelItem = createItem(pickMenu, strings[45]);
				
				//refraction windows
				pickMenu.addSeparator();
				refractionViewItem = createItem(pickMenu, strings[63]);
				refractionPanelItem = createItem(pickMenu, strings[12]);
				
				//components
				pickMenu.addSeparator();
				componentItem = createItem(pickMenu, strings[69]);
				
				//autopick
				pickMenu.addSeparator();
				// The traces submenu is attached before its items are filled in; separators group
				// forward, reverse and alternate variants.
				pickMenu.add(tracesMenu);
				coordsPickItem = createItem(tracesMenu, strings[17]);
				coordsReverseItem = createItem(tracesMenu, strings[79]);
				coordsAltItem = createItem(tracesMenu, strings[70]);
				tracesMenu.addSeparator();
				ffidItem = createItem(tracesMenu, strings[123]);
				ffidReverseItem = createItem(tracesMenu, strings[98]);
				tracesMenu.addSeparator();
				ffidPointItem = createItem(tracesMenu, strings[127]);
				ffidPointReverseItem = createItem(tracesMenu, strings[49]);
				tracesMenu.addSeparator();
				linePointCombinedItem = createItem(tracesMenu, strings[116]);
				tracesMenu.addSeparator();
				linePointItem = createItem(tracesMenu, strings[44]);
				linePointReverseItem = createItem(tracesMenu, strings[77]);
				
				//pick management
				pickMenu.add(pickSubMenu);
				expandItem = createItem(pickSubMenu, strings[54]);
				clearItem = createItem(pickSubMenu, strings[1]);
				resetAllItem = createItem(pickSubMenu, strings[96]);
				pickTableItem = createItem(pickSubMenu, strings[89]);
				pickTableReverseItem = createItem(pickSubMenu, strings[39]);
				pickSubMenu.addSeparator();
				velocityModelItem = createItem(pickSubMenu, strings[29]);
				layerModelItem = createItem(pickSubMenu, strings[87]);
				
				//stats
				pickMenu.addSeparator();
				traceTableItem = createItem(pickMenu, strings[4]);
				
				//analysis and export
				analysisItem = createItem(pickMenu, strings[3]);
				qualityControlItem = createItem(pickMenu, strings[84]);
				exportCsvItem = createItem(pickMenu, strings[78]);
				exportAsciiItem = createItem(pickMenu, strings[118]);
				exportDirItem = createItem(pickMenu, strings[76]);
				exportBinItem = createItem(pickMenu, strings[31]);
				syntheticItem = createItem(pickMenu, strings[120]);
				
				//segy export
				pickMenu.addSeparator();
				segyItem = createItem(pickMenu, strings[114]);
				
				//advanced
				if (pro){
					pickMenu.addSeparator();
					exportFileItem = createItem(pickMenu, strings[101]);
					importItem = createItem(pickMenu, strings[9]);
				}
				
		} catch (Exception e1) {  throw e1; }
				} catch (Exception e ) { ExceptionMonitor.add(e);; }
		}
	
	//auxiliary
	protected JMenuItem createItem(JMenu menu, String text){
		// Adds a text item to the given menu and registers this object as its listener, which is
		// how each click reaches actionPerformed. On failure it logs the error and returns null.
		try {
			JMenuItem item = new JMenuItem(text);
			menu.add(item);
			item.addActionListener(this);
			return item;
		} catch (Exception e2) { ExceptionMonitor.add(e2);; return null; }
	}
	
	//workflows
	protected void doubleTraceValues(){
		// Doubles every non-negative value in one named float column of the session's trace table
		// and then saves the current section. The method returns quietly if that column is
		// missing.
		String[] strings = STRINGS;
		// The flags are fetched once before the loop. If they are null, the method returns on the
		// first row before any write, so nothing is changed or saved.
		int[] flags = PickControl.getFlags();
		try {
			
			//picks
			ITraceTable picks = RefractionSession.getInstance().getTraceSource().traceTable();
			String doublableColumn = strings[110];
			if (!picks.column_exists(doublableColumn)) return;
			int index = picks.column_indexOfColumn(doublableColumn);
			
			//double each value
			for(long i=0; i < picks.rowCount(); i++){
				// Rows are addressed by long index, because the trace table counts rows as a long.
				float value = picks.getFloat(i, index);
				try { if (flags == null) return;
				
				//write twice the value
				if (value >= 0){
					picks.putFloat(i, index, value*2);
				}
				// Prints progress at rows 0, 200000, 400000 and so on.
				if ((i % 200000) == 0) System.out.println(strings[102] + i);
				} catch (Exception e5) {  throw e5; }
			}
			
			//save
			picks.saveCurrentSection();
				} catch (Exception e4) { ExceptionMonitor.add(e4);; }
			}
	
	//models
	protected void runVelocityModel(){
		// Asks for confirmation, reads three numbers, derives a scan step from them and runs a
		// RangeScanner over the session's trace table. Cancel at either prompt ends it without
		// changes.
		try {
			//confirm
			String[] strings = STRINGS;
			String title = strings[105];
			String message = strings[14];
			int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			// showConfirmDialog returns 0 (OK_OPTION) only for OK, so Cancel or closing the window
			// both return here.
			if (option != 0) return;
			
			try { if (velocityDialog == null){
				velocityDialog = new ParameterDialog(null, strings[36], strings[25], strings[90], strings[47]);
			}
				} catch (Exception e9) {  throw e9; }
			velocityDialog.showDialog();
			if (!velocityDialog.accepted) return;
			// The three fields are read in order, because the third field's arguments depend on
			// min.
			double min = velocityDialog.getValue(0, 3000, 500, 10000);
			double count = velocityDialog.getValue(1, 500, 100, 2000);
			double max = velocityDialog.getValue(2, min + 100, min + 50, 30000);
			// The step is the range divided by the count. For example, min 3000, max 3100 and
			// count 500 give a step of 100/500 = 0.2.
			double step = (max-min)/count;
			
			//add model
			RangeScanner scanner = new RangeScanner();
			scanner.step = step;
			scanner.start = min;

			//use current table
			ITraceTable traces = RefractionSession.getInstance().getTraceSource().traceTable();
			scanner.run(traces, null);
			JOptionPane.showMessageDialog(null, strings[10], strings[109], JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e6) {  ExceptionMonitor.add(e6); }
	}
	
	/**
	 * Asks for confirmation, collects five values in a reusable dialog, loads them into a
	 * LayerModel and runs it over the session's trace table, then shows a completion message.
	 */
	protected void runLayerModel(){
		try {
			
			//confirm
			String[] strings = STRINGS;
			String title = strings[103];
			String message = strings[0];
			int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (option != 0) return;
			
			//dialog
			try { if (layerDialog == null){
				layerDialog = new ParameterDialog(null, strings[88], strings[42], strings[32], strings[64],
																					strings[75], strings[121]);
			}
				} catch (Exception e8) {  throw e8; }
			
			//params
			layerDialog.setText(0, strings[108]);
			layerDialog.setText(1, strings[92]);
			layerDialog.setText(2, strings[58]);
			layerDialog.setText(3, "");
			layerDialog.setText(4, strings[38]);
			
			//get
			layerDialog.showDialog();
			if (!layerDialog.accepted) return;
			// Values are read in order, because later fields use earlier ones in their arguments:
			// velocity2 depends on velocity1, the fourth value on the crossover, and vStatic on
			// velocity2.
			double velocity1 = layerDialog.getValue(0, 3000, 500, 10000);
			double crossover = layerDialog.getValue(1, 100, -100, 100000);
			double velocity2 = layerDialog.getValue(2, velocity1+100, velocity1+50, 30000);
			double velocity3 = layerDialog.getValue(3, crossover-400, crossover-5000, crossover-50);
			double vStatic = layerDialog.getValue(4, velocity2+100, velocity2+50, 30000);
			
			//process
			LayerModel model = new LayerModel();
			// Velocity slot 0 gets the first value, slot 1 the second and slot 2 vStatic;
			// crossover slots 1 and 2 take the next two values, and crossover slot 0 is left as
			// LayerModel sets it.
			model.velocities[0] = velocity1;
			model.velocities[1] = velocity2;
			model.velocities[2] = vStatic;
			model.crossovers[1] = crossover;
			model.crossovers[2] = velocity3;
			ITraceTable picks = RefractionSession.getInstance().getTraceSource().traceTable();
			model.run(picks, null);
			JOptionPane.showMessageDialog(null, strings[109], strings[109], JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e7) {  ExceptionMonitor.add(e7); }
	}
	
	//handle actions
	@Override
	public void actionPerformed(ActionEvent event) {
		// Dispatches on the clicked item by reference comparison in a single if/else chain. Any
		// exception escaping a branch is logged at the end instead of reaching Swing.
		try {
			
			//data
			String[] strings = STRINGS;
			RefractionSession session = RefractionSession.getInstance();
			// The pro flag is re-read from session parameters on every click, so a change to the
			// control level affects resetAllItem without rebuilding the menu.
			boolean pro = session.getParameters().string_get(strings[48], strings[7]).equalsIgnoreCase(strings[124]);
			SharedApplicationData data = SharedApplicationData.singleton();
			IComponentManager manager = data.getComponentManager();
			
			//model creation
			if (event.getSource() == modelItem){
				// The new-model dialog's three values set the model size on the session before
				// AddTraceTableAction runs. setModelSize takes length before offsets, unlike the
				// order the dialog reads them.
				ParameterDialog dialog = new ParameterDialog(null, strings[30], strings[112], strings[97], strings[35]);
				dialog.setText(0, strings[8]);
				dialog.setText(1, strings[52]);
				dialog.setText(2, strings[66]);
				dialog.showDialog(strings[56]);
				if (!dialog.accepted) return;
				double sourcesperline = dialog.getValue(0, 5000, 500, 20000);
				double offsetsperline = dialog.getValue(1, 1000, 100, 10000);
				double xlength = dialog.getValue(2, 30000, 2000, 100000);
				session.setModelSize(sourcesperline, xlength, offsetsperline);
				session.execute(new AddTraceTableAction());
			}
			
			//alt model
			else if (event.getSource() == layerModelItem){
				runLayerModel();
			}
			
			//alt model
			else if (event.getSource() == velocityModelItem){
				runVelocityModel();
			}
			
			//reset picks
			else if (event.getSource() == resetItem){
				session.resetPicks();
			}
			
			//ffid point pick
			else if (event.getSource() == ffidPointItem){
				PickDialog dialog = new PickDialog(false, PickDialog.PickMode.FFIDPointNumber, true);				
				dialog.showDialog();
			}
			
			//ffid orig pick
			else if (event.getSource() == ffidItem){
				PickDialog dialog = new PickDialog(false, PickDialog.PickMode.FFID, true);
				dialog.showDialog();
			}
			
			//coord pick
			else if (event.getSource() == coordsPickItem){
				PickDialog dialog = new PickDialog(false, PickDialog.PickMode.Coords, true);
				dialog.showDialog();
			}
			
			//combined line pick
			else if (event.getSource() == linePointCombinedItem){
				PickDialog dialog = new PickDialog(false, PickDialog.PickMode.CombinedLinePoint, true);
				dialog.showDialog();
			}
			
			//line pick
			else if (event.getSource() == linePointItem){
				PickDialog dialog = new PickDialog(false, PickDialog.PickMode.LinePoint, true);
				dialog.showDialog();
			}
			
			//import
			else if (event.getSource() == importItem){
				// Import needs a given column in the shot table and a value column in the trace
				// table. If either is missing, an error is shown before any file prompt.
				if (!session.shotTable().column_exists(strings[27])){
					JOptionPane.showMessageDialog(null, strings[57], strings[18], JOptionPane.ERROR_MESSAGE);					
					return;
				}
				
				//trace table
				ITraceTable picks = session.getTraceSource().traceTable();
				String valueColumn = strings[91];
				if (!picks.column_exists(valueColumn)){
					JOptionPane.showMessageDialog(null, strings[107], strings[50], JOptionPane.ERROR_MESSAGE);					
					return;
				}
				
				//get file
				String path = Tools_Chooser.getFileName();
				// A null path means the chooser was cancelled.
				if (path == null) return;
				
				//get column
				ParameterDialog dialog = new ParameterDialog(null, strings[51], strings[21]);
				dialog.setText(0, "");
				dialog.showDialog(strings[13]);
				if (!dialog.accepted) return;
				
				//import
				TraceValueImport valImport = new TraceValueImport();
				valImport.valuesPath = path;
				// The single dialog value is passed to the import as an offset.
				valImport.offset = dialog.getValue(0, 0.0, -10000, 10000);
				session.execute(valImport);
			}
			
			//export
			else if (event.getSource() == exportFileItem){
				// Export-file requires its column in the shot table before any save prompt
				// appears.
				if (!session.shotTable().column_exists(strings[62])){
					JOptionPane.showMessageDialog(null, strings[73], strings[23], JOptionPane.ERROR_MESSAGE);					
					return;
				}
				
				//get path
				String path = Tools_Chooser.getSaveFileName(strings[24]);
				if (path == null) return;
				
				//export
				TraceExportAction traceExport = new TraceExportAction();
				traceExport.outputPath = path;
				traceExport.columnName = strings[61];
				session.execute(traceExport);
			}
			
			//alt coords
			else if (event.getSource() == coordsAltItem){
				// The alternate coordinate pick is the only mode here whose third constructor
				// argument is false.
				PickDialog dialog = new PickDialog(true, PickDialog.PickMode.Coords, false);
				dialog.showDialog();
			}
			
			//reverse coords
			else if (event.getSource() == coordsReverseItem){
				PickDialog dialog = new PickDialog(true, PickDialog.PickMode.Coords, true);
				dialog.showDialog();
			}
			
			//reverse ffid point
			else if (event.getSource() == ffidPointReverseItem){
				// The reverse FFID-point pick checks its own shot-table column before opening the
				// dialog.
				if (!session.shotTable().column_exists(strings[72])){
					JOptionPane.showMessageDialog(null, strings[65], strings[2], JOptionPane.ERROR_MESSAGE);
					
					return;
				}
				PickDialog dialog = new PickDialog(true, PickDialog.PickMode.FFIDPointNumber, true);
				dialog.showDialog();
			}
			
			//reverse ffid orig
			else if (event.getSource() == ffidReverseItem){
				// The reverse FFID pick checks two things before opening the dialog: a column in
				// the shot table, then one in the trace table.
				if (!session.shotTable().column_exists(strings[16])){
					JOptionPane.showMessageDialog(null, strings[34], strings[2], JOptionPane.ERROR_MESSAGE);
					
					return;
				}
				ITraceTable picks = session.getTraceSource().traceTable();
				String ffidColumn = strings[93];
				if (!picks.column_exists(ffidColumn)){
					String message = strings[111];
					JOptionPane.showMessageDialog(null, message, strings[2], JOptionPane.ERROR_MESSAGE);
					return;
				}
				PickDialog dialog = new PickDialog(true, PickDialog.PickMode.FFID, true);
				dialog.showDialog();
			}
			
			//reverse combined
			else if (event.getSource() == linePointCombinedReverseItem){
				PickDialog dialog = new PickDialog(true, PickDialog.PickMode.CombinedLinePoint, true);
				dialog.showDialog();
			}
			
			//reverse line
			else if (event.getSource() == linePointReverseItem){
				PickDialog dialog = new PickDialog(true, PickDialog.PickMode.LinePoint, true);
				dialog.showDialog();
			}
			
			//double
			else if (event.getSource() == doubleItem){
				doubleTraceValues();
			}
			
			//workflow
			else if (event.getSource() == workflowItem){
				try { if (workflow == null){
					workflow = new PickingDialog();
				}
					} catch (Exception e10) {  throw e10; }
				try { workflow.showDialog();
				if (workflow.accepted) workflow.run();
					} catch (Exception e11) {  throw e11; }
			}
			
			//refraction window
			else if (event.getSource() == refractionPanelItem){
				// The windows are constructed here and not kept in any field; each click creates a
				// new one.
				new RefractionPanelWindow();
			}
			
			//refraction window
			else if (event.getSource() == refractionViewItem){
				new RefractionViewWindow(false);
			}
				
			//component manager
			else if (event.getSource() == componentItem){
				// Components are opened by class name through the shared component manager; the
				// boolean passed last is true only for this one.
				String name = RefractionStaticsAdjuster.class.getName();
				manager.showComponent(name, strings[40], strings[69], true);
			}
			
			//info console
			else if (event.getSource() == infoItem){
				String name = InfoWindow.class.getName();
				manager.showComponent(name, strings[22], strings[5], false);
			}
			
			//source settings
			else if (event.getSource() == sourceSettingsItem){
				// Every settings item opens the same ValueSettingsWindow class, and the text
				// stored in the shared userData beforehand tells it which value set to show. The
				// store must come before showComponent.
				data.userData = strings[19];
				manager.showComponent(ValueSettingsWindow.class.getName(), strings[60], strings[99], false);
			}
			
			//offset settings
			else if (event.getSource() == offsetSettingsItem){
				data.userData = strings[59];
				manager.showComponent(ValueSettingsWindow.class.getName(), strings[74], strings[68], false);
			}
			
			//time settings
			else if (event.getSource() == timeSettingsItem){
				data.userData = strings[104];
				manager.showComponent(ValueSettingsWindow.class.getName(), strings[67], strings[125], false);
			}
			
			//layer settings
			else if (event.getSource() == layerSettingsItem){
				data.userData = strings[119];
				manager.showComponent(ValueSettingsWindow.class.getName(), strings[95], strings[43], false);
			}
			
			//display settings
			else if (event.getSource() == displayItem){	
				String name = DisplaySettingsWindow.class.getName();
				manager.showComponent(name, strings[113], strings[106], false);
			}
			
			//table
			else if (event.getSource() == tableItem){
				String name = TableSettingsWindow.class.getName();
				manager.showComponent(name, strings[117], strings[15], false);
			}
			
			//background pick expand
			else if (event.getSource() == expandItem){
				// Refuses to add a pick column when the trace table would have to grow its memory
				// for another float column, and shows an error instead.
				try { if (session.getTraceSource().traceTable().needToExpandTableMemory(DataType.Float)){
					JOptionPane.showMessageDialog(null, strings[122], strings[85], JOptionPane.ERROR_MESSAGE);
					return;
				}
					} catch (Exception e12) {  throw e12; }
				pickColumnAdder.showDialog();
				// Listeners are told about the new column only if the name dialog was accepted.
				if (pickColumnAdder.accepted) Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
			}
			
			//manage reverse picks
			else if (event.getSource() == pickTableReverseItem){
				try { pickManagerReverse.showDialog();
				// PicksChanged is broadcast only when the manager dialog reports a change, so
				// views are not refreshed after a no-op visit.
				if (pickManagerReverse.changed) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
					} catch (Exception e14) {  ExceptionMonitor.add(e14); }
			}
			
			//manage picks
			else if (event.getSource() == pickTableItem){
				try { pickManager.showDialog();
				if (pickManager.changed) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
					} catch (Exception e15) {  ExceptionMonitor.add(e15); }
			}
			
			//clear all picks
			else if (event.getSource() == clearItem){
				// ColumnPickDialog is a shared instance; its finished flag decides whether a
				// change is broadcast.
				try { ColumnPickDialog.getInstance().showDialog(null);
				if (ColumnPickDialog.getInstance().finished) Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
					} catch (Exception e16) {  ExceptionMonitor.add(e16); }
			}
			
			//reset all pick columns
			else if (event.getSource() == resetAllItem){
				// Resetting all pick columns is refused with a warning unless the current control
				// level is pro.
				try { if (!pro){
					JOptionPane.showMessageDialog(null, strings[20], strings[81], JOptionPane.WARNING_MESSAGE);
					return;
				}
					} catch (Exception e17) {  throw e17; }
				pickResetter.run();
			}
			
			//table stats
			else if (event.getSource() == traceTableItem){
				session.execute(new TraceTableStatistics());
			}
			
			//quality control
			else if (event.getSource() == qualityControlItem){
				session.execute(new QualityControlAction());
			}
			
			//refraction analyze tool
			else if (event.getSource() == analysisItem){
				// The analysis dialog is built once and kept; it runs only when accepted. Its
				// errors are logged here, so the outer catch is not reached.
				try { if (analysisTool == null){
					analysisTool = new QcPickingDialog();
				}
					} catch (Exception e18) {  throw e18; }
				try { analysisTool.showDialog();
				if (analysisTool.accepted) analysisTool.run();
					} catch (Exception e19) {  ExceptionMonitor.add(e19); }
			}
			
			//binary export
			else if (event.getSource() == exportBinItem){
				String path = Tools_Chooser.getDirectory(strings[100]);
				if (path == null) return;
				ExportBinaryAction action = new ExportBinaryAction();
				action.directory = path;
				session.execute(action);
			}
			
			//directory export
			else if (event.getSource() == exportDirItem){
				String path = Tools_Chooser.getDirectory(strings[28]);
				if (path == null) return;
				ExportDirectoryAction action = new ExportDirectoryAction();
				// When the session has a polygon, the user chooses whether to limit the export to
				// it. The polygon is passed either way, and the answer sets only the flag.
				if (session.getPolygon() != null){
					int option = JOptionPane.showConfirmDialog(null, strings[86], "", JOptionPane.YES_NO_OPTION);
					action.useSelection = option == JOptionPane.YES_OPTION;
					action.selection = session.getPolygon();
				}				
				action.directory = path;
				session.execute(action);
			}
			
			//export synthetic geometry
			else if (event.getSource() == syntheticItem){
				try { if (syntheticDialog == null){
					syntheticDialog = new SettingsDialog();
				}
					} catch (Exception e13) { throw e13; }
				// The synthetic settings dialog is kept between uses. Its parameters and directory
				// are read only after it is confirmed.
				syntheticDialog.display();
				if (!syntheticDialog.confirmed) return;
				
				//save
				SyntheticGeometryExporter exporter = new SyntheticGeometryExporter();
				exporter.parameters = syntheticDialog.getParameters();
				exporter.outputPath = syntheticDialog.getDirectory();
				session.execute(exporter);
			}
			
			//segy export
			else if (event.getSource() == segyItem){
				try { if (segyDialog == null){
					segyDialog = new SegyPathDialog();
				}
					} catch (Exception e20) {  throw e20; }
				// The SEG-Y path dialog is reused; a cancelled dialog ends the branch before an
				// exporter is created.
				segyDialog.showDialog();
				if (!segyDialog.confirmed) return;
				ShotExporter2 exporter = new ShotExporter2();
				exporter.outputPath = segyDialog.selectedPath;
				session.execute(exporter);
			}
			
			//ascii export
			else if (event.getSource() == exportAsciiItem){
				String path = Tools_Chooser.getSaveFileName(strings[82]);
				if (path == null) return;
				RefractionStaticsExporter exporter = new RefractionStaticsExporter();
				// Same polygon prompt as the directory export: clipToRegion follows the answer,
				// and the region is set whenever a polygon exists.
				if (session.getPolygon() != null){
					int option = JOptionPane.showConfirmDialog(null, strings[83], "", JOptionPane.YES_NO_OPTION);
					exporter.clipToRegion = option == JOptionPane.YES_OPTION;
					exporter.region = session.getPolygon();
				}
				exporter.outputPath = path;
				session.execute(exporter);
			}
			
			//csv export
			else if (event.getSource() == exportCsvItem){
				String path = Tools_Chooser.getSaveFileName(strings[71]);
				if (path == null) return;
				ShotExporter exporter = new ShotExporter();
				// For the CSV export, the answer enables the filter, and the polygon is passed as
				// the filter whenever one exists.
				if (session.getPolygon() != null){
					int option = JOptionPane.showConfirmDialog(null, strings[83], "", JOptionPane.YES_NO_OPTION);
					exporter.filterEnabled = option == JOptionPane.YES_OPTION;
					exporter.filter = session.getPolygon();
				}
				exporter.outputPath = path;
				session.execute(exporter);
			}
				} catch (Exception e21) {  ExceptionMonitor.add(e21);; }
	}
}
