/*
 * Drives a multi-step wizard dialog that gathers echo comparison settings. It then compares the
 * chosen shot and rec series against the data source's tables and reports the counts in a message
 * box. A constructor calls init, which builds one EchoSettings object shared by every step, along
 * with the ordered step list; run must be called afterward, since it shows the dialog over that
 * list. Failures go to ExceptionMonitor rather than being thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoSeries;
import com.BrasaLin.Echos.EchoComparer;
import com.BrasaLin.Echos.EchoComparisonResult;
import com.BrasaLin.Echos.EchosLibraryLoader;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoWizard 
{
	 WizardDialog wizard;
	 TableStep shotStep;
	 TableStep recStep;
	 PathStep pathStep;
	 ChooserStep chooserStep;
	 DataSourceStep setupStep;
	 ArrayList<WizardDialog.WizardStep> steps;
	 /**
	  * Shared with every step, so values entered in the dialog are the ones run later reads.
	  */
	 EchoSettings settings;
	 DataSource source;
	 String title;
	
  /**
   * Uses the given comment and leaves out the data-source setup step, so the list holds four
   * steps.
   */
  public EchoWizard(String title, String comment, String name, String path, int sequence, DataSource source)
  {
	 try
	 {
	  this.title = title;
	  boolean createSetup = false;
	  init(createSetup, comment, name, path, sequence, source);
	 }
	 catch(Exception ex)
	 {
		 ExceptionMonitor.add(ex);
	 }
  }
  /**
   * Starts with a blank comment and puts the data-source setup step first, giving five steps.
   */
  public EchoWizard(String title, String name, String path, int sequence, DataSource source)
  {
	  try
	  {
  	 this.title = title;
  	 String comment = "";
  	 boolean createSetup = true;
  	 init(createSetup, comment, name, path, sequence, source);
	  }
	  catch(Exception ex)
	  {
		  ExceptionMonitor.add(ex);
	  }
  }
  /**
   * Path is stored as the settings title and name as its description. An exception here is logged
   * and can leave later fields unset.
   */
  void init(boolean createSetup, String comment, String name, String path, int sequence, DataSource source)
  {
	  try
	  {
		this.source = source;
		settings = new EchoSettings();
		settings.comment = comment;
		settings.description = name;
		settings.title = path;
		settings.sequence = sequence;
		settings.previousSeries = EchoSeries.getPreviousSeries();
		settings.nextSeries = EchoSeries.getNextSeries();
		pathStep = new PathStep(settings);
		chooserStep = new ChooserStep(settings);
		boolean loaded = false;
	
		// Both table steps start unloaded; after the dialog they supply the shot and rec series
		// that run compares.
		shotStep = new TableStep(false,lookup[3],lookup[11],settings,source, loaded);
		recStep = new TableStep(false,lookup[23],lookup[9],settings,source, loaded);
		setupStep = new DataSourceStep(settings,source);
			
		steps = new ArrayList<WizardDialog.WizardStep>();
		// Steps are added in a fixed order: the optional setup step, then path, chooser, shot
		// table and rec table.
		if(createSetup)
				steps.add(new WizardDialog.WizardStep(setupStep,lookup[14],lookup[25]));
		steps.add(new WizardDialog.WizardStep(pathStep,lookup[19],lookup[10]));
		steps.add(new WizardDialog.WizardStep(chooserStep,lookup[12],lookup[18]));
		steps.add(new WizardDialog.WizardStep(shotStep,lookup[15],lookup[16]));
		steps.add(new WizardDialog.WizardStep(recStep,lookup[20],lookup[7]));
	  }
	  catch(Exception ex)
	  {
		  ExceptionMonitor.add(ex);
	  }
  }
  /**
   * Returns true once the dialog completes, whatever the comparison outcome. Returns false if the
   * dialog is not completed or an exception reaches the outer catch.
   */
  public boolean run()
  {
	  String[] test = EchoSettings.getStrings();
	 try
	 {
	  wizard = new WizardDialog(steps,lookup[5],800,700);
	  wizard.run();
	  if(wizard.completed)
	  {
		  EchoComparisonResult res1 = null;		
		  EchoComparisonResult res2 = null;		
			EchoSeries shotSeries = shotStep.getSeries();
			EchoSeries recSeries = recStep.getSeries();
			boolean error1 = false;
			boolean error2 = false;
			Exception ex1 = null;
			Exception ex2 = null;
			Table_Abstract shots = source.getShotTable();
			Table_Abstract recs = source.getRecTable();
			Table_Abstract shotNames = null;
			Table_Abstract recNames = null;
			// The index is looked up from settings.comment after the dialog, so the name tables
			// follow whatever comment the shared settings hold at that point.
			int index = source.findSettingIndex(settings.comment);
			shotNames = source.getSettingShotTable(index);
			recNames = source.getSettingRecTable(index);
		    // This exception skips both comparisons and all dialogs; the outer catch logs it and
		    // run returns false.
		    if(settings.survey == null)
		  	  throw new Exception(lookup[27]);
		  String line = EchosLibraryLoader.getLineValue(settings.sequence, settings.survey);
		  
		  try
		  {
			res1 = EchoComparer.compare(shots,shotNames,shotSeries,settings.description,line,settings.title);
		  }
		  catch(Exception ex)
		  {
			  error1 = true;
			  ex1 = ex;
			  ExceptionMonitor.add(ex);
		  }
		  try
		  {
		    // The rec comparison runs only if the shot comparison succeeded, so at most one error
		    // flag is set and at most one error dialog appears.
		    if(!error1)
			  res2 = EchoComparer.compare(recs,recNames,recSeries,settings.description,line,settings.title);
		  }
		  catch(Exception ex)
		  {
			  error2 = true;
			  ex2 = ex;
			  ExceptionMonitor.add(ex);
		  }
		  if(!error1 && !error2)
		  {
			  // The summary gives the record, label, match and missing counts for shots, then for
			  // recs, with the wizard title inside each label line.
			  StringBuilder sb = new StringBuilder();
			  sb.append(lookup[28]);
			  sb.append(lookup[1] + Integer.toString(res1.recordCount) + "\n");
			  sb.append(lookup[22] + title + lookup[8] + Integer.toString(res1.labelCount) + "\n");
			  sb.append(lookup[21] + Integer.toString(res1.matchCount) + "\n");
			  sb.append(lookup[13] + Integer.toString(res1.missingCount) + "\n");
			  sb.append(lookup[17] + Integer.toString(res2.recordCount) + "\n");
			  sb.append(lookup[2] + title + lookup[0] + Integer.toString(res2.labelCount) + "\n");
			  sb.append(lookup[4] + Integer.toString(res2.matchCount) + "\n");
			  sb.append(lookup[26] + Integer.toString(res2.missingCount) + "\n");

		      JOptionPane.showMessageDialog(null,sb.toString());
			  if(test == null)
				  return true;
		  }
		  if(error1)
		  {
			  StringBuilder sb = new StringBuilder();
			  sb.append(lookup[24]);
			  sb.append(ex1.getMessage());
		      JOptionPane.showMessageDialog(null,sb.toString());
			  if(test == null)
				  return true;
		  }
			  if(error2)
		  {
			  StringBuilder sb = new StringBuilder();
			  sb.append(lookup[6]);
			  sb.append(ex2.getMessage());
		      JOptionPane.showMessageDialog(null,sb.toString());
		  }
		  return true;
	  }
	 }
	 catch(Exception ex)
	 {
		 ExceptionMonitor.add(ex);
	 }
	 return false;
  }
  /**
   * Holds 29 strings, read by fixed index throughout init and run.
   */
  private final static String[] lookup;
  // Decodes the label and message table from the packed string data.
  static
  {
	 String[] decoded = new String[29];
	 int i = 0;
	 String data = "";
	 int length = data.length();
	 // Each chunk's length is taken from the character just before it; only the first length is
	 // fixed here.
	 char count = (char)3;
	 int pos = -1;
	 outer:
	 while(true)
	 {
	  int key = 36;
	  pos++;
	  if (pos + count > length) break outer;
	  String chunk = data.substring(pos,pos + count);
	  int state = -1;
	  while(true)
	  {
	   char[] inner = chunk.toCharArray();
	   for(int p = 0; p < inner.length; p++)
	   {
		int mask;
		switch(p % 7)
		{
		 case 0: mask = 110;break;
		 case 1: mask = 36;break;
		 case 2: mask = 71;break;
		 case 3: mask = 119;break;
		 case 4: mask = 1;break;
		 case 5: mask = 16;break;
		 default:mask = 94;break;
		}
		// Each character is XORed with the current key combined with a mask that repeats every
		// seven positions.
		inner[p] = (char)(inner[p] ^ (key ^ mask));
	   }
	   String value = new String(inner).intern();
	   if(state == 0)
	   {
		decoded[i++] = value;
		pos += count;
		if(pos < length)
		{
		 count = data.charAt(pos);
		}
		else
		 break outer;
	   }
	   else
	   {
		decoded[i++] = value;
		pos += count;
		if(pos < length)
		{
		 count = data.charAt(pos);
		 continue outer;
		}
		// Once the first data string is used up, decoding restarts on a second string with a new
		// starting length.
		data = "";
		length = data.length();
		count = (char)24;
		pos = -1;
	   }
	   key = 59;
	   pos++;
	   chunk = data.substring(pos,pos + count);
	   state = 0;
	  }
	 }
	 lookup = decoded;
  } 
}
