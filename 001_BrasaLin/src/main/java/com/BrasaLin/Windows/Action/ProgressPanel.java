/*
 * Shows live progress of a Diagnostics worker: a table bound to the worker's table model, a grid
 * of status fields, a progress bar, and pause/abort buttons that forward straight to the worker.
 * The panel holds no progress state of its own; refresh() is polled by its owner (ProgressDialog
 * calls it on each timer tick) and copies whatever the worker's ProgressStatus reports. Change
 * flags in ProgressStatus limit updates to fields and table data that actually changed. When the
 * worker finishes, refresh() resets the display exactly once, guarded by the finished flag.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Action.ProgressStatus;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;

public class ProgressPanel extends LinearLayoutWidget implements ActionListener

{ 
    /**
     * Filled by the static block at the end of the class; class initialisation runs before any
     * constructor, so the button captions and row captions below can index it.
     */
    private static final String[] labels;
	
    // Interface components
    protected TableWidget table = new TableWidget();
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("",JLabel.CENTER);
    protected JLabel sourceLabel = new JLabel("",JLabel.CENTER);
    protected JLabel targetLabel = new JLabel("",JLabel.CENTER);
    protected JLabel speedLabel = new JLabel("",JLabel.CENTER);
    protected JLabel timeLabel = new JLabel("",JLabel.CENTER);
    protected JButton pauseButton = new JButton(labels[0]);
    protected JButton abortButton = new JButton(labels[6]);
    
    // Working variables
    protected boolean finished = false;
    /**
     * Set once in the constructor and shared by the table setup, the button handlers and
     * refresh().
     */
    protected Diagnostics worker;
    
    public ProgressPanel(Diagnostics worker)
    {
        super(LinearLayoutWidget.Direction.Vertical,3, null);
    
        try
        {
            this.worker = worker;
            
            // Set up the table
            this.addComponent(table, 10);
            // The table shows the worker's own model, so rows change as the worker edits it;
            // refresh() only has to fire the change event.
            table.getTable().setModel(worker.getTableModel());
            table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Column positions come from the worker so the minimum widths follow its model layout;
            // with auto-resize off these widths are kept rather than squeezed to fit.
            table.getTable().getColumnModel().getColumn(worker.sourceColumn).setMinWidth(180);
            table.getTable().getColumnModel().getColumn(worker.targetColumn).setMinWidth(180);
            table.getTable().getColumnModel().getColumn(worker.actionColumn).setMinWidth(130);
            table.getTable().getColumnModel().getColumn(worker.statusColumn).setMinWidth(80);
        
            // Set up the status fields
            statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            statusLabel.setForeground(Color.blue);
            progressBar.setMinimum(0);
            // A range of 0..1000 makes each step a tenth of a percent, matching the scaling in
            // refresh().
            progressBar.setMaximum(1000);
            progressBar.setStringPainted(true);
        
            // Set up the progress panel
            GridLayoutWidget p = this.createGridLayoutWidget(3, null, 0);
        
            // Each row puts a caption in column 0 and its value component in column 1.
            int row = 0;
            p.createLabel(labels[4], row, 0, 3, 4);
            p.addComponent(statusLabel,row,1,1.0,10.0);
            row++;
        
            p.createLabel(labels[5], row, 0, 3, 4);
            p.addComponent(sourceLabel,row,1,1.0,10.0);
            row++;
        
            p.createLabel(labels[9], row, 0, 3, 4);
            p.addComponent(targetLabel,row,1,1.0,10.0);
            row++;
        
            p.createLabel(labels[3], row, 0, 3, 4);
            p.addComponent(speedLabel,row,1,1.0,10.0);
            row++;
        
            p.createLabel(labels[7], row, 0, 3, 4);
            p.addComponent(timeLabel,row,1,1.0,10.0);
            row++;
        
            p.createLabel(labels[2], row, 0, 3, 4);
            p.addComponent(progressBar,row,1,1.0,10.0);
            row++;
        
            Tools_FontChanger.changeSizeOfFont(p, 2, null, true);
        
            // Set up the pause/abort buttons
            pauseButton.addActionListener(this);
            abortButton.addActionListener(this);
            LinearLayoutWidget buttons = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null,0);
            buttons.addComponent(pauseButton,0);
            buttons.addComponent(abortButton,0);
            buttons.addStretch(10);
        }
        catch(Exception ex)
        {
            // Errors are reported, not rethrown, so a failure here leaves a partly built panel.
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Only forwards to the worker; whether the buttons are usable is decided in refresh() from
     * worker.isAlive().
     */
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if (evt.getSource() == pauseButton)
                worker.pause();
            if (evt.getSource() == abortButton)
                worker.abort();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void refresh()
    {
        try 
        {
            // Order matters: buttons, then table, then fields, and the finished branch only once
            // the worker is no longer alive.
            double fraction;
            
            // Retrieve progress data from the worker
            ProgressStatus progress = worker.getProgress();
            
            // Enable or disable buttons
            pauseButton.setEnabled(worker.isAlive());
            abortButton.setEnabled(worker.isAlive());

            // Refresh the table
            if (progress.isTableChanged())
            {
                // Clearing the flag after firing stops the next tick from redrawing the whole
                // table unless the worker marks it changed again.
                worker.getTableModel().fireTableDataChanged();
                progress.setTableChanged(false);
            }
            
            // Refresh the status fields and the progress bar
            if (worker.isAlive())
            {
                // Status field indices 0, 2 and 3 feed the status, source and target labels;
                // unchanged fields keep their last text.
                if (progress.isFieldChanged(0))
                    this.statusLabel.setText(progress.getFieldText(0));
                if (progress.isFieldChanged(2))
                    this.sourceLabel.setText(progress.getFieldText(2));
                if (progress.isFieldChanged(3))
                    this.targetLabel.setText(progress.getFieldText(3));
            
                // Show throughput
                this.speedLabel.setText(progress.getSpeedText());
            
                // Show time remaining
                this.timeLabel.setText(progress.getTimeRemainingText());
            
                if (progress.hasFraction())
                {
                    int i;
                    fraction = progress.getFraction();
                    // For example a fraction of 37.25 gives 372.5, cut to 372, so the bar sits at
                    // 372 and reads "37.2"; negative values clamp to 0 and anything above 100
                    // clamps to 1000.
                    i = (int)(10*fraction);
                    i = Math.max(i,0);
                    i = Math.min(i,1000);
                    progressBar.setValue(i);
                    progressBar.setString(Double.toString(i / 10.0) + "");
                }
            }
            else if (worker.isFinished())
            {
                // The worker stays finished across later ticks, so this flag makes the reset and
                // the log line happen only once.
                if (finished)
                    return;
            
                finished = true;
                // The worker's Thread.State name is logged after a label prefix.
                Thread.State state = worker.getState();
                System.out.println(labels[8]+state.name());
                this.progressBar.setValue(0);
                this.sourceLabel.setText("");
                this.targetLabel.setText("");
                this.speedLabel.setText("");
                this.statusLabel.setText(labels[1]);
                worker.getTableModel().fireTableDataChanged();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
	
	// Decodes the label table from two length-prefixed sources
	static
	{
		// Ten slots are reserved; count advances once per decoded segment.
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int segmentLength = 19;
		int position = -1;
		int key = 10;
		boolean lastSource = false;
		while (true)
		{
			// The increment skips the length character that precedes every segment after the
			// first; the first segment uses the initial segmentLength.
			position++;
			// A segment that would run past the end of the source stops decoding.
			if (position + segmentLength > sourceLength) break;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 24;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 48;
						break;
				}
				// Each character is XORed with key combined with a mask that cycles every seven
				// characters.
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < sourceLength)
			{
				// The character just after a segment holds the length of the next one.
				segmentLength = source.charAt(position);
				continue;
			}
			// When the first source is used up, decoding restarts on the second with its own
			// starting length and key; exhausting the second ends the loop.
			if (lastSource)
				break;
			source = "";
			sourceLength = "".length();
			segmentLength = 36;
			position = -1;
			key = 24;
			lastSource = true;
		}
		labels = decoded;
	}
}
