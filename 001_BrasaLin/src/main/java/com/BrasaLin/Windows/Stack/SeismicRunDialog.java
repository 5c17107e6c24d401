package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackProject;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class SeismicRunDialog 
	extends JDialog 
	implements ActionListener
{
	protected JTextField spacingField = new JTextField(labelTable[11]);
	protected JTextField stepField = new JTextField(labelTable[19]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton startButton = new JButton(labelTable[15]);
	protected JButton cancelButton;

	protected JTextField startOffsetField = new JTextField("");
	protected JTextField endOffsetField = new JTextField(labelTable[13]);
	protected JCheckBox optionCheckBox = new JCheckBox(labelTable[21]);
	
	protected double startX;
	protected double startY;
	protected double endX;
	protected double endY;
	protected boolean singleMode;
	protected double spacing = 0.0;
	protected int lineCount;
	
	public SeismicLine result = null;
	
	public SeismicRunDialog(
		double startX,
		double startY,
		double endX,
		double endY,
		boolean singleMode,
		double spacing,
		int lineCount
		)
	{
		try
		{
			this.singleMode = singleMode;
			this.spacing = spacing;
			this.lineCount = lineCount;
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
			
			this.getContentPane().setLayout(new java.awt.BorderLayout());
			
			LinearLayoutWidget topLayoutMain = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Vertical,
				3,
				null
				);
			GridLayoutWidget topLayout = topLayoutMain.createGridLayoutWidget(3, 0);
			
			ParameterTree params = RefractionSession.getInstance().getParameters();
			
			spacingField.setText(params.string_get(labelTable[14], labelTable[19]));
			stepField.setText(params.string_get(labelTable[9], labelTable[19]));
			startOffsetField.setText(params.string_get(labelTable[22], ""));
			endOffsetField.setText(params.string_get(labelTable[20], labelTable[7]));
			
			topLayout.addSimple(0, new JLabel(labelTable[18]), spacingField);
			topLayout.addSimple(1, new JLabel(labelTable[10]), stepField);
			topLayout.addSimple(2, new JLabel(labelTable[6]), startOffsetField);
			topLayout.addSimple(3, new JLabel(labelTable[24]), endOffsetField);
			
			if(!singleMode)
			{
				if( RefractionSession.getInstance().isThreeDimensional() )
					topLayoutMain.addComponent(optionCheckBox, 0);		
			}
			
			startButton.addActionListener(this);
			topLayoutMain.addComponent(startButton, 0);
			topLayoutMain.addComponent(progressBar, 0);
			
			LinearLayoutWidget layoutWidget = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Horizontal,
				3,
				null
				);
			layoutWidget.addStretch(10);
			cancelButton = layoutWidget.createButton(labelTable[1], this, 0);
			layoutWidget.addStretch(10);
			
			this.getContentPane().add(topLayoutMain, labelTable[2]);
			this.getContentPane().add(layoutWidget, labelTable[16]);
			
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			this.setTitle(labelTable[8]);

			this.setLocationRelativeTo(null); 
			this.setVisible(true);
			this.requestFocus();
		} 
		catch (Exception e) 
		{ 
			ExceptionMonitor.add(e); 
		}		
	}
	
	protected void runSingle()
	{
		int[] flags = StackFlags.current();
		boolean olds = false;
		
		try
		{
			StackProject project = RefractionSession.getInstance().getStackProject();
			
			olds = RefractionSession.getInstance().isBusy();
			RefractionSession.getInstance().setBusy(false);

			String groupName = project.nextName();
			
			if( !project.isNameAvailable(groupName) )
				return;
			
			double deltaX = endX - startX;
			double deltaY = endY - startY;
			double lineDist = (double)Math.sqrt(deltaX*deltaX + deltaY*deltaY + 1.0);
			
			final double minDistance = lineDist / 400.0;
			final double maxDistance = lineDist / 40.0;
			
			double distance = Tools_Widget.extractDouble( spacingField, 100.0, minDistance, maxDistance );
			double offset = Tools_Widget.extractDouble( stepField, 100.0, 10.0, 1000.0 );
			double startOffset = Tools_Widget.extractDouble(startOffsetField, 0.0, 0.0, 1E6);
			double endOffset = Tools_Widget.extractDouble(endOffsetField, 50000.0, startOffset+1.0, startOffset + 1E6);
			
			RefractionSession session = RefractionSession.getInstance();
			ParameterTree params = session.getParameters();
			
			params.string_put(labelTable[4], spacingField.getText());
			params.string_put(labelTable[23], stepField.getText());
			params.string_put(labelTable[5], startOffsetField.getText());
			params.string_put(labelTable[17], endOffsetField.getText());
			
			session.saveParameters();
			
			ITraceTable traceTable = session.getTraceSource().traceTable();
			
			long totalCount = traceTable.rowCount();
			progressBar.setMaximum((int)(totalCount / 10));
			
			Ensemble ep = new Ensemble();

			String tempDirectory = Tools_FileSystem.confirmSubDirectoryExists(project.getDirectory(), groupName);
			
			SeismicLine line = new SeismicLine(
				tempDirectory, 
				startX, 
				startY, 
				endX, 
				endY, 
				distance, 
				offset
				);
			
			line.minOffset = startOffset;
			line.maxOffset = endOffset;
			line.rotateX = RefractionSession.getInstance().usesCmpGeometry();
			line.rotateY = optionCheckBox.isSelected();

			int pbHeight = progressBar.getSize().height;
			int pbWidth = progressBar.getSize().width;
			
			long currentCount = 0;
			
			RefractionSession.getInstance().beginUpdate();
			
			int batch;
			int countPerBatch = 5000;
			
			// leaving this block early skips saving the line
			run:
			{
				while( currentCount < totalCount )
				{
					progressBar.setValue((int)(currentCount / 10));
					progressBar.paintImmediately(0, 0, pbWidth, pbHeight);
					
					session.readEnsemble(ep, currentCount, countPerBatch, true);
					
					line.packTraces(ep);
					
					currentCount += countPerBatch;
					
					batch = (int)(currentCount / countPerBatch);
					if( flags != null )
						break run;
					
					if( batch % 20 == 0 )
					{
						double percent = (100.0 * currentCount) /  totalCount;
						System.out.println(labelTable[3] + Double.toString(percent));
					}
				} 
				
				line.saveAll();
				project.finish();
				RefractionSession.getInstance().endUpdate();
				result = line;
				
				dispose();
			}
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
		
		try{
			RefractionSession.getInstance().setBusy(olds);
			
			dispose();
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}

		try{
			RefractionSession.getInstance().endUpdate();
			
			dispose();
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}		
	}
	
	protected void runMultiple()
	{
		int[] flags = StackFlags.current();
		boolean olds = false;
		
		try
		{
			StackProject project = RefractionSession.getInstance().getStackProject();
			olds = RefractionSession.getInstance().isBusy();
			RefractionSession.getInstance().setBusy(false);
			
			int counter = project.getIndex();
			
			try
			{
				lineCount = Math.max(lineCount, 3);
				if( lineCount % 2 == 0 )
					lineCount += 1;
			}
			catch(Exception e)
			{
				throw (e);
			}
			
			int offsetMax = lineCount / 2;
			
			double deltaX = endX - startX;
			double deltaY = endY - startY;
			double lineDist = (double)Math.sqrt(deltaX*deltaX + deltaY*deltaY + 1.0);
			
			final double minDistance = lineDist / 400.0;
			final double maxDistance = lineDist / 40.0;

			double distance = Tools_Widget.extractDouble( spacingField, 100.0, minDistance, maxDistance );
			double offset = Tools_Widget.extractDouble( stepField, 100.0, 10.0, 1000.0 );
			double startOffset = Tools_Widget.extractDouble(startOffsetField, 0.0, 0.0, 1E6);
			double endOffset = Tools_Widget.extractDouble(endOffsetField, 50000.0, startOffset + 1.0, startOffset + 1E6);
			
			double perpSlope = (double)Math.atan2(deltaY, deltaX) + (double)(Math.PI / 2.0);
			double sX = spacing * (double)Math.cos(perpSlope);
			double sY = spacing * (double)Math.sin(perpSlope);
			double xStart;
			double yStart;
			double xEnd;
			double yEnd;
			SeismicLine line;
			
			ArrayList<SeismicLine> lines = new ArrayList<SeismicLine>();
			
			int ss;
			
			for(int lineIndex=-offsetMax; lineIndex<=offsetMax; lineIndex++)
			{
				ss = counter + lineIndex + offsetMax;
				String tempName = labelTable[0] + Integer.toString(ss);
				String tempDirectory = project.getDirectory() 
					+ "" + tempName;
				
				if( flags != null || !project.isNameAvailable(tempName) )
					return;

				xStart = startX + (sX * (double)lineIndex);
				yStart = startY + (sY * (double)lineIndex);
				xEnd = endX + (sX * (double)lineIndex);
				yEnd = endY + (sY * (double)lineIndex);
				
				line = new SeismicLine(
					tempDirectory, 
					xStart, 
					yStart, 
					xEnd, 
					yEnd, 
					distance, 
					offset
					);

				line.minOffset = startOffset;
				line.maxOffset = endOffset;
				line.rotateX = RefractionSession.getInstance().usesCmpGeometry();
				line.rotateY = false;

				lines.add(line);
				
				if( flags != null )
					break;
			}
			
			RefractionSession session = RefractionSession.getInstance();
			
			ITraceTable traceTable = session.getTraceSource().traceTable();
			long totalCount = traceTable.rowCount();
			progressBar.setMaximum((int)(totalCount / 100));
			
			Ensemble ep = new Ensemble();
			
			int pbHeight = progressBar.getSize().height;
			int pbWidth = progressBar.getSize().width;
			
			long currentCount = 0;
			
			int batch;
			int countPerBatch = 5000;
			
			while( currentCount < totalCount )
			{
				progressBar.setValue((int)(currentCount / 100));
				progressBar.paintImmediately(0, 0, pbWidth, pbHeight);
				
				session.readEnsemble(ep, currentCount, countPerBatch, true);
				
				if( flags != null )
					break;
				
				for(SeismicLine li : lines)
				{
					li.packTraces(ep);

					if( flags != null )
						break;
				}
				
				currentCount += countPerBatch;
				
				batch = (int)(currentCount / countPerBatch);
				if( batch  % 20 == 0 )
				{
					double percent = (100.0 * currentCount) / totalCount;
					System.out.println(labelTable[12] + Double.toString(percent));
				}
				
				if( flags != null )
					break;
			}
			
			// leaving this block early skips finishing the project
			save:
			{
				for(SeismicLine li : lines)
				{
					li.saveAll();
					
					if( flags != null )
						break save;
				}
				
				project.finish();
				result = lines.get( offsetMax );
			}
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
		
		try{
			RefractionSession.getInstance().setBusy(olds);
			
			dispose();
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}
	
	private static final String[] labelTable;

	// Decodes the label table from its packed form.
	static
	{
		String[] decoded = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		decode: while (true)
		{
			int key = 107;
			position++;
			if (position + chunkLength > packed.length()) { labelTable = decoded; break decode; }
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									break;
								}
								labelTable = decoded;
								break decode;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(position);
									continue decode;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\n';
								position = -1;
								break;
						}
						key = 23;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 46;
							break;
						case 1:
							mask = 44;
							break;
						case 2:
							mask = 104;
							break;
						case 3:
							mask = 37;
							break;
						case 4:
							mask = 100;
							break;
						case 5:
							mask = 43;
							break;
						default:
							mask = 48;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		int[] flags = StackFlags.current();
		
		try
		{
			if( event.getSource() == startButton )
			{
				if( !singleMode )
				{
					runSingle();
					if( flags == null )
						return;
				}
				
				runMultiple();
				return;
			}
			
			if( event.getSource() == cancelButton )
			{
				dispose();
				return;
			}
		}
		catch(Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}
}
