package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Stack.PageStack;
import com.BrasaLin.Stack.StackApplier;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RefractionMenu implements ActionListener
{
	protected JMenu mainMenu;
	protected JMenuItem toggleItem;
	protected JMenuItem throwTestItem;
	protected JMenuItem placeholderItem;
	protected JMenuItem floatTestItem;
	protected JMenuItem importItem;
	protected JMenuItem stackItem;
	protected JMenuItem segyItem;
	protected JMenuItem clearStackItem;
	protected JMenuItem projectItem;
	protected JMenuItem solverTestItem;
	protected JMenuItem noopItem;
	protected JMenuItem rangeItem;
	protected JMenuItem projectPathItem;
	protected JMenu subMenu;
	private static final String[] STRINGS;
	
	static
	{
		String[] decoded = new String[34];
		int count = decodeStrings(decoded, 0, "", '\u0015', 42);
		decodeStrings(decoded, count, "", '\u0002', 116);
		STRINGS = decoded;
	}
	
	//each packed entry is preceded by its length char, except the first one
	private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key)
	{
		int length = firstLength;
		int position = -1;
		while (true)
		{
			position++;
			if (position + length > packed.length()) return index;
			target[index++] = decodeString(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) return index;
			length = packed.charAt(position);
		}
	}
	private static String decodeString(String encoded, int key)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 87; break;
				case 1: mask = 112; break;
				case 2: mask = 116; break;
				case 3: mask = 7; break;
				case 4: mask = 76; break;
				case 5: mask = 72; break;
				default: mask = 13; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	public RefractionMenu(JMenuBar navBar)
	{
		mainMenu = new JMenu(STRINGS[17]);
		noopItem = null;
		subMenu = new JMenu(STRINGS[2]);
		
		try
		{
			navBar.add(mainMenu);
			
			rangeItem = addMenuItem(mainMenu, STRINGS[11]);
			
			projectPathItem = addMenuItem(mainMenu, STRINGS[22]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected JMenuItem addMenuItem(JMenu parent, String itemName)
	{
		try
		{
			JMenuItem item = new JMenuItem(itemName);
			parent.add(item);
			
			item.addActionListener(this);
			
			return item;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected void raiseError() throws Exception
	{
		try { throw new Exception(STRINGS[1]); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public void openStackWindow()
	{
		try
		{
			new StackApplier();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected void processSegyFile(File segyFile)
	{
		try
		{
			Segy s = new Segy();
			s.setFileName(segyFile.getAbsolutePath());
			if (!s.isFileOK()) return;
			System.out.println(segyFile.getAbsolutePath());
			
			Segy_FileHeader fh = s.binaryHeader();
			int bytesPerSample = fh.bytesPerSample;
			int traceCount = (int) s.traceCount();
			int idOffset = 206;
			
			String pathPre = STRINGS[20];
			String tmpPath = STRINGS[3];
			String pathPost = STRINGS[26];
			String waPath = pathPre + "" + segyFile.getName();
			String sPath = tmpPath + "" + segyFile.getName();
			String wtPath = pathPost + "" + segyFile.getName();
			
			ByteBuffer fileBuffer = ByteBuffer_Shared.buffer(0, 3600);
			RandomAccessFile fileIn = new RandomAccessFile(segyFile.getAbsolutePath(), "");
			long dataSize = fileIn.length() - 3600L;
			long actualTraceCount = dataSize/bytesPerSample;
			int traceChunkSize = 5000;
			
			RandomAccessFile waOut = new RandomAccessFile(waPath, STRINGS[15]);
			RandomAccessFile sOut = new RandomAccessFile(sPath, STRINGS[32]);
			RandomAccessFile wtOut = new RandomAccessFile(wtPath, STRINGS[32]);
			
			fileIn.read(fileBuffer.array(), 0, 3600);
			waOut.write(fileBuffer.array(), 0, 3600);
			sOut.write(fileBuffer.array(), 0, 3600);
			wtOut.write(fileBuffer.array(), 0, 3600);
			
			int traceChunkBytes = traceChunkSize*bytesPerSample;
			fileBuffer = (ByteBuffer_Shared.buffer(0, traceChunkBytes));
			fileBuffer.order(fh.byteOrder);
			
			short orientation;
			for (int traceOffsetLoop = 0; traceOffsetLoop < traceCount; traceOffsetLoop+=traceChunkSize)
			{
				int traceMax = traceOffsetLoop + traceChunkSize - 1;
				if (traceMax >= traceCount) traceMax = traceCount - 1;
				int traceBytesRead = traceMax - traceOffsetLoop + 1;
				int fileBuffByteCount = traceBytesRead*bytesPerSample;
				long seekSize = 3600L + ((long) traceOffsetLoop)*bytesPerSample;//all traces contiguous (won't work with ensembles or sparse traces)
				
				fileIn.seek(seekSize);
				fileIn.read(fileBuffer.array(), 0, fileBuffByteCount);
				
				for (int traceLoop = 0; traceLoop < traceBytesRead; traceLoop++)
				{
					int traceByteStart = traceLoop*bytesPerSample;
					
					//orientation: short 518 at 0xCE
					orientation = fileBuffer.getShort(traceByteStart + idOffset);
	
					if (orientation == 518)
					{
						waOut.write(fileBuffer.array(), traceByteStart, bytesPerSample);
					}
				}
				for (int traceLoop = 0; traceLoop < traceBytesRead; traceLoop++)
				{
					int traceByteStart = traceLoop*bytesPerSample;
					
					//orientation: short 520 at 0xCE
					orientation = fileBuffer.getShort(traceByteStart + idOffset);
					
					if (orientation == 520)
					{
						wtOut.write(fileBuffer.array(), traceByteStart, bytesPerSample);
					}
				}
				for (int traceLoop = 0; traceLoop < traceBytesRead; traceLoop++)
				{
					int traceByteStart = traceLoop*bytesPerSample;
					
					//orientation: short 519 at 0xCE
					orientation = fileBuffer.getShort(traceByteStart + idOffset);
					
					if (orientation == 519)
					{
						sOut.write(fileBuffer.array(), traceByteStart, bytesPerSample);
					}
				}
			}
			
			fileIn.close(); 
			waOut.close();
			sOut.close();
			wtOut.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected void processDirectory(String dirName)
	{
		try
		{
			File dataDir = new File(dirName);
			
			if (!dataDir.isDirectory()) return;
			
			for (File f : dataDir.listFiles())
			{
				if (f.getAbsolutePath().endsWith(STRINGS[23]))
					processSegyFile(f);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected void processDataDirectory()
	{
		try
		{
			String dirName = STRINGS[6];
			
			processDirectory(dirName);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected void writeIbmFloat(float value, byte b[])
	{
		try
		{
			boolean negative = false;
			if (value < 0)
			{
				negative = true;
				value = -value;
			}
			int exponent = ((int) (Math.log(value)/Math.log(2)/4 + 1 + 64));
			double mantissa = ((double) value)/Math.pow(16, exponent - 64);
			double denom = 16777215.0/*FFFF FF*/ + 1;
			int mantissa2 = (int) (denom*mantissa);
			int primaryMantissa = mantissa2 & 0xff;
			mantissa2/=256;
			int secondaryMantissa = mantissa2 & 0xff;
			mantissa2/=256;
			int tertiaryMantissa = mantissa2 & 0xff;
			int exponentByte = exponent;
			if (negative) exponentByte+=128;
			
			b[3] = (byte) toSignedByte(primaryMantissa);
			b[2] = (byte) toSignedByte(secondaryMantissa);
			b[1] = (byte) toSignedByte(tertiaryMantissa);
			b[0] = (byte) toSignedByte(exponentByte);
		
			float fa[] = new float[b.length/4];
		
			Tools_ByteArray.populateFloatUsingIBM(b, fa);
			float re2 = fa[0];
			
			double restored = mantissa*Math.pow(16, exponent - 64);
			
			System.out.println(String.format(STRINGS[16], value, re2));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected int toSignedByte(int x)
	{
		try
		{
			if (x < 128) return (byte) x;
			return -((byte) (256 - x));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	protected void runFloatTests()
	{
		try
		{
			int maxSamples = 1;
			float[] fSource = new float[maxSamples];
			float[] fCheck = new float[maxSamples];
			byte[] writeBuff = new byte[maxSamples*4];
			
			writeIbmFloat(0.00001F, writeBuff);
			writeIbmFloat(0.0001F, writeBuff);
			writeIbmFloat(0.001F, writeBuff);
			writeIbmFloat(0.01F, writeBuff);
			writeIbmFloat(0.1F, writeBuff);
			writeIbmFloat(1F, writeBuff);
			writeIbmFloat(10F, writeBuff);
			writeIbmFloat(100F, writeBuff);
			writeIbmFloat(1000F, writeBuff);
			writeIbmFloat(10000F, writeBuff);
			writeIbmFloat(100000F, writeBuff);
			writeIbmFloat(10000000F, writeBuff);
			
			writeIbmFloat(-0.00001F, writeBuff);
			writeIbmFloat(-0.0001F, writeBuff);
			writeIbmFloat(-0.001F, writeBuff);
			writeIbmFloat(-0.01F, writeBuff);
			writeIbmFloat(-0.1F, writeBuff);
			writeIbmFloat(-1F, writeBuff);
			writeIbmFloat(-10F, writeBuff);
			writeIbmFloat(-100F, writeBuff);
			writeIbmFloat(-1000F, writeBuff);
			writeIbmFloat(-10000F, writeBuff);
			writeIbmFloat(-100000F, writeBuff);
			writeIbmFloat(-10000000F, writeBuff);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected void exportTables(String projectName, String tableName)
	{
		try
		{
			RefractionSession rs = RefractionSession.getInstance();
			if (!rs.isReady()) return;
			
			String projPath = rs.projectPath();
			
			DatabaseConnection dbConn = rs.getDatabase();
			
			for (int shotId = 10; shotId < 990; shotId++)
			{
				String query = STRINGS[28] + projectName + STRINGS[24] + tableName + STRINGS[27] + Integer.toString(shotId) + STRINGS[0];
				Table_Abstract table = dbConn.queryTable(tableName, query, Pecos.ALL_ROWS);
	
				if (table.row_count() <= 0) continue;
				
				String filePath = projPath + "" + STRINGS[21] + tableName + "" + Integer.toString(shotId) + STRINGS[4];
				table.exportColumn(filePath);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected void placeholderAction()
	{
		return;
	}
	public void printProjectPath()
	{
		try
		{
			String s = RefractionSession.getInstance().projectPath() + "" + STRINGS[14] + "" + RefractionSession.getInstance().getName() + STRINGS[10] + STRINGS[13];
			System.out.println(s);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public void printSurveyGeometry()
	{
		try
		{
			RefractionSession rs = RefractionSession.getInstance();
			SurveyGrid sg = rs.getSurveyGrid();
			
			Range_Double inlineRange = new Range_Double();
			Range_Double crosslineRange = new Range_Double();
			sg.getRanges(inlineRange, crosslineRange, 0);
			System.out.println(String.format(STRINGS[12], inlineRange.rangeMin(), inlineRange.rangeMax()));
			System.out.println(String.format(STRINGS[29], crosslineRange.rangeMin(), crosslineRange.rangeMax()));
			
			sg.inlineAngle();
			
			double origin_x = sg.originX();
			double origin_y = sg.originY();
			
			double inlineEnd = sg.inlineBinSize()*sg.numInline();
			
			double inline_max_x = sg.getWorldX(sg.inlineMax(), sg.crosslineMin());
			double inline_max_y = sg.getWorldY(sg.inlineMax(), sg.crosslineMin());
			
			double crosslineEnd = sg.crosslineBinSize()*sg.numCrossline();
			
			double crossline_max_x = sg.getWorldX(sg.inlineMin(), sg.crosslineMax());
			double crossline_max_y = sg.getWorldY(sg.inlineMin(), sg.crosslineMax());
			
			double corner_max_x = sg.getWorldX(sg.inlineMax(), sg.crosslineMax());
			double corner_max_y = sg.getWorldY(sg.inlineMax(), sg.crosslineMax());
			
			System.out.println(String.format(STRINGS[9], origin_x, origin_y));
			System.out.println(String.format(STRINGS[19], inline_max_x, inline_max_y));
			System.out.println(String.format(STRINGS[7], crossline_max_x, crossline_max_y));
			System.out.println(String.format(STRINGS[25], corner_max_x, corner_max_y));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			RefractionSession rs = RefractionSession.getInstance();
			
			if (ae.getSource() == solverTestItem)
			{
				ComplexMatrix_Tools.testConjugateGradientSolution();
			}
			else if (ae.getSource() == noopItem)
			{
				placeholderAction();
			}
			else if (ae.getSource() == projectItem)
			{
				if (!rs.isReady()) return;
				
				String projectName = JOptionPane.showInputDialog(null, STRINGS[30], STRINGS[33], JOptionPane.PLAIN_MESSAGE);
				if (projectName == null) return;
				if (projectName.length() < 1) return;
				
				exportTables(projectName, STRINGS[5]);
				exportTables(projectName, STRINGS[31]);
			}
            else if (ae.getSource() == toggleItem)
            {
            	rs.toggleEnabled = !rs.toggleEnabled;

            	if (rs.toggleEnabled)
            	{
            		toggleItem.setText(STRINGS[8]);
            	}
            	else
            	{
            		toggleItem.setText(STRINGS[18]);
            	}
            }
            else if (ae.getSource() == clearStackItem)
            {
            	PageStack.clearAll();
            }
            else if (ae.getSource() == floatTestItem)
            {
            	runFloatTests();
            }
            else if (ae.getSource() == stackItem)
            {
            	openStackWindow();
            }
            else if (ae.getSource() == segyItem)
            {
            	processDataDirectory();
            }
            else if (ae.getSource() == throwTestItem)
            {
                raiseError();
            }
            else if (ae.getSource() == importItem)
            {
            	new ImportDialog();
            }
            else if (ae.getSource() == rangeItem)
            {
            	printSurveyGeometry();
            }
            else if (ae.getSource() == projectPathItem)
            {
            	printProjectPath();
            }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
