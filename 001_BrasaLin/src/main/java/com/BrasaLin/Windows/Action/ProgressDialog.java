package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionBatch;
import com.BrasaLin.Action.Diagnostics;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

public class ProgressDialog extends JDialog implements ActionListener
{ 
	private static String resourceBase = "";
    
    private static final String[] labels;
    
    // Interface components.
    protected ProgressPanel panel;
    protected JButton closeButton;
    
    // Working variables.
    protected Timer timer = new Timer(1000,this);   // Updates the dialog
    protected boolean cancelRequested = false;      // True once the worker has been launched
    protected int tickCount = 0;                    // Number of times the update timer has ticked since opening
    protected Diagnostics worker;

    
    
    public ProgressDialog(ActionBatch a)
    {
        closeButton = new JButton(labels[9]);
        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            // Create the worker
            worker = new Diagnostics();
            
            // Create the progress panel
            panel = new ProgressPanel(worker);
            this.getContentPane().add(panel,labels[5]);

            // Add the close button
            LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            p.addStretch(10);
            p.addComponent(closeButton, 0);
            p.addStretch(10);
            closeButton.setEnabled(false);
            closeButton.addActionListener(this);
            this.getContentPane().add(p,labels[0]);
            
            // Use the current refraction session's action batch if none is provided
            if (a == null)
                a = RefractionSession.getInstance().getActionBatch();
            
            // Set the batch to process in the worker thread and start the timer  
            worker.setActionBatch(a);
            timer.start();
        
            // Set dialog parameters
            int height = 450 + 14*(a.getActionCount());
            this.setSize(700, height);
            this.setLocationRelativeTo(null);
            this.setTitle(labels[3] + RefractionSession.getInstance().getName());

            // Display the dialog
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setVisible(true);
            this.requestFocus();

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
   
    
    public ProgressDialog(ActionBatch a, String title)
    {
        closeButton = new JButton(labels[6]);
        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            // Create the worker
            worker = new Diagnostics();
            
            // Create the progress panel
            panel = new ProgressPanel(worker);
            this.getContentPane().add(panel,labels[2]);

            // Add the close button
            LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            p.addStretch(10);
            p.addComponent(closeButton, 0);
            p.addStretch(10);
            closeButton.setEnabled(false);
            closeButton.addActionListener(this);
            this.getContentPane().add(p,labels[7]);
            
            // Use the current refraction session's action batch if none is provided
            if (a == null)
                a = RefractionSession.getInstance().getActionBatch();
            
            // Set the batch to process in the worker thread and start the timer  
            worker.setActionBatch(a);
            timer.start();
        
            // Set dialog parameters
            int height = 450 + 14*(a.getActionCount());
            this.setSize(700, height);
            this.setLocationRelativeTo(null);
            this.setTitle(labels[4] + title);

            // Display the dialog
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setVisible(true);
            this.requestFocus();

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            // Timer tick: launch the worker on the second tick, then refresh until it has finished
            if (evt.getSource() == timer)
            {
                tickCount++;
                
                if (tickCount <= 1)
                    return;
                
                if (!this.cancelRequested)
                {
                    System.out.println(labels[1]);
                    this.cancelRequested = true;
                    worker.launch();
                    return;
                }
                if (worker.isAlive())
                {
                    panel.refresh();
                    return;
                }
                if (worker.isFinished())
                {
                    System.out.println(labels[8]);
                    panel.refresh();
                    this.timer.stop();
                    closeButton.setEnabled(true);
                    this.dispose();
                    return;
                }
            }
        
            // Close the dialog if the close button is hit
            if (evt.getSource() == closeButton)
                this.dispose();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    public static void setResourceBase(String t_resourceBase)
    {
        resourceBase = t_resourceBase;
    }
 
 
    public static String getResourceBase()
    {
        return resourceBase;
    }

	// Decodes the label table from two length-prefixed sources
	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int segmentLength = 5;
		int position = -1;
		int key = 98;
		boolean lastSource = false;
		setResourceBase("");
		while (true)
		{
			position++;
			if (position + segmentLength > sourceLength) break;
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 82;
						break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < sourceLength)
			{
				segmentLength = source.charAt(position);
				continue;
			}
			if (lastSource)
				break;
			source = "";
			sourceLength = "".length();
			segmentLength = 28;
			position = -1;
			key = 32;
			lastSource = true;
		}
		labels = decoded;
	}
}
