/*
 * Button whose mouse press opens a popup menu of worker types, then hands a new worker of the
 * chosen type to a listener. The popup is built once from the WorkerRegistrar groups for the
 * sequence's type and the includeShared flag, with one submenu per group, and is reused on later
 * presses. Each menu item routes its action back to this button, which creates the new worker from
 * the item's worker class.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistrar;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener, MouseListener {
	protected EnsembleWorker_Sequence sequence;
	/**
	 * If the listener is collected, selections are dropped silently because actionPerformed checks
	 * get() for null.
	 */
	protected WeakReference<WorkerSelectionListener> listenerRef;
	/**
	 * Built on the first mouse press and cached; null means it has not been built yet.
	 */
	protected JPopupMenu popupMenu = null;
	protected boolean includeShared = true;
	
	private static final String[] labels;

	static {
		String[] decoded = new String[3];
		decodeStrings("", 3, 35, decoded, 0);
		labels = decoded;
	}

	/** Decodes length-prefixed, XOR-masked strings into the given array and returns the new count */
	private static int decodeStrings(String encoded, int length, int mask, String[] out, int count) {
		int pos = 0;
		while (true) {
			if (pos + length > encoded.length()) return count;
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char) (chars[index] ^ (mask ^ keyAt(index)));
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
				return count;
			// The char right after a segment gives the length of the next one.
			length = encoded.charAt(pos);
			pos++;
		}
	}

	/** Returns the cyclic XOR key value for the given character position */
	private static int keyAt(int index) {
		switch (index % 7) {
			case 0: return 30;
			case 1: return 118;
			case 2: return 78;
			case 3: return 7;
			case 4: return 69;
			case 5: return 26;
			default: return 124;
		}
	}

	public WorkerMenuButton(EnsembleWorker_Sequence sequence, boolean includeShared, WorkerSelectionListener listener) {
		super();
		int flag = SequencePanel.getFlag();
		
		try {
			this.sequence = sequence;
			this.includeShared = includeShared;
			listenerRef = new WeakReference<>(listener);
			
			URL imageURL = ButtonFactory.getImageURL(labels[2]);

			setToolTipText(labels[1]);
			if (imageURL != null) {
				setIcon(new ImageIcon(imageURL, labels[0]));
			}
			// Text appears when no image was found, or when the SequencePanel flag is 0, in which
			// case the button shows both icon and text.
			if (imageURL == null || flag == 0) {
				setText(labels[0]);
			}
			
			// The popup opens from mousePressed rather than from an ActionListener on the button
			// itself.
			addMouseListener(this);
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() instanceof WorkerMenuItem) {
				WorkerMenuItem menuItem = (WorkerMenuItem)event.getSource();
				EnsembleWorker_Base seedWorker = menuItem.worker;
				// Only the item's class is used, not its instance, so that class needs an
				// accessible no-argument constructor; otherwise newInstance throws and the error
				// goes to ExceptionMonitor.
				Class<? extends EnsembleWorker_Base> workerClass = seedWorker.getClass();
				ClassLoader loader = getClass().getClassLoader();
				
				WorkerSelectionListener listener = listenerRef.get();
				if (listener != null) {
					try {
						// hand a fresh instance of the chosen worker type to the listener
						listener.onWorkerSelected(workerClass.newInstance());
					}
					catch(Exception e) {
						throw e;
					}
				}
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	protected void showPopupMenu(MouseEvent e) {
		int b3 = SequencePanel.getFlag();
		try {
			// popup hasn't been created?
			if (popupMenu == null) {
				WorkerRegistrar workerRegistrar = WorkerRegistrar.getInstance();
				// Group names depend on includeShared and the sequence type, and the cached popup
				// is not rebuilt if either changes later.
				ArrayList<String> groupNames = workerRegistrar.getGroupNames(includeShared, sequence.getType());
				popupMenu = new JPopupMenu();
				
				for (String groupName : groupNames) {
					JMenu group = new JMenu(groupName);
					popupMenu.add(group);

					ArrayList<EnsembleWorker_Base> workers = workerRegistrar.getWorkers(groupName);
					if (b3 != 0) {
						for(EnsembleWorker_Base worker : workers) {
							WorkerMenuItem workerItem = new WorkerMenuItem(worker);
							// Registering this button routes each item's selection to
							// actionPerformed.
							workerItem.addActionListener(this);
							group.add(workerItem);
						}
					} else {
						return;
					}
				}
			}

			// Places the popup at the press point, in the coordinates of the component that was
			// pressed.
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			popupMenu.setVisible(true);
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void mousePressed(MouseEvent e) {
		try {
			showPopupMenu(e);
		}
		catch(Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public interface WorkerSelectionListener {
		public void onWorkerSelected(EnsembleWorker_Base seedWorker);
	}
	
	/**
	 * Menu item that keeps the registered worker it was built from and shows that worker's
	 * workerName as its caption.
	 */
	protected static class WorkerMenuItem extends JMenuItem {
		public EnsembleWorker_Base worker;
		
		public WorkerMenuItem(EnsembleWorker_Base worker) {
			int b3 = SequencePanel.getFlag();

			setText(worker.workerName);
			
			this.worker = worker;

			if (b3 == 0) {
				int curupd = RefractionSession.getCounter();
				curupd++;
				RefractionSession.setCounter(curupd);
			}
		}
	}
}
