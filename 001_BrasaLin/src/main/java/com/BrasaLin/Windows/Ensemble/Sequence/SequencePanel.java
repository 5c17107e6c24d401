/*
 * Edits an EnsembleWorker_Sequence. A list shows its workers, the lower pane shows the selected
 * worker's editor widget, and buttons add, remove, load and save. The panel listens to the
 * sequence: each change it reports refreshes the list and, once a file path is known and the
 * sequence's state is marked changed, saves the sequence to that file again. load and save set
 * busy, so the events their own changes raise are ignored, and load refreshes the list itself at
 * the end. Worker parameters pass through ParameterTree's own file format by way of temporary
 * files.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/// \brief Panel that builds and shows a sequence of ensemble workers: the list of its workers, a menu button that
/// adds one, and the editor widget of the selected worker. It loads a sequence from a file and, once it has a file,
/// saves the sequence there whenever its workers or their settings change.
/// The file holds one element per worker: its class and its parameters as ParameterTree writes them.
public class SequencePanel extends LinearLayoutWidget
	implements WorkerMenuButton.WorkerSelectionListener, GenericObjectListener.Listener, ListSelectionListener, ActionListener
{
	/**
	 * The saved layout is a sequence root carrying the run type, then one worker element per
	 * worker carrying its class name and holding the parameters element; load reads only the
	 * worker elements and not the type.
	 */
	protected static final String SEQUENCE_TAG = "sequence";
	protected static final String WORKER_TAG = "worker";
	protected static final String CLASS_ATTRIBUTE = "class";
	protected static final String TYPE_ATTRIBUTE = "type";
	protected static final String PARAMETERS_TAG = "parameters";

	/// Switch that the worker menus consult (the code's own; it starts at the value that lets them list the workers)
	protected static int flag = 1;

	protected final EnsembleWorker_Sequence sequence;
	protected final DefaultListModel<EnsembleWorker_Base> listModel = new DefaultListModel<>();
	protected final JList<EnsembleWorker_Base> workerList = new JList<>(listModel);
	protected final WorkerMenuButton addButton;
	protected final JButton removeButton = new JButton("Remove");
	protected final JButton loadButton = new JButton("Load...");
	protected final JButton saveButton = new JButton("Save...");
	protected final JPanel editorPanel = new JPanel(new BorderLayout());

	/// The file the sequence is kept in; null until one is loaded or saved
	protected String path = null;
	/// Set while a file is read or written, so that no change in between is saved
	protected boolean busy = false;

	/// \return the switch: non-zero lets the worker menus list the workers
	public static int getFlag()
	{
		return flag;
	}

	/// \param title : title of the border around the panel; none when null
	/// \param type : how the sequence is run
	@SuppressWarnings("unchecked")
	public SequencePanel(String title, EnsembleWorker_Sequence.SequenceType type)
	{
		super(Direction.Vertical, 2, title);
		sequence = new EnsembleWorker_Sequence(type);
		// Every change the sequence reports arrives at handleGenericObjectListener.
		sequence.addListener(this);
		// The menu button hands the worker chosen in it to onWorkerSelected.
		addButton = new WorkerMenuButton(sequence, true, this);

		workerList.setCellRenderer(new WorkerCellRenderer());
		// the rows have a fixed size: the list lays them out without asking the renderer
		workerList.setFixedCellHeight(20);
		workerList.setFixedCellWidth(160);
		workerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		workerList.addListSelectionListener(this);

		LinearLayoutWidget buttons = createHorizontal(0, null, 0);
		buttons.addComponent(addButton, 0);
		buttons.addComponent(removeButton, 0);
		buttons.addStretch(1);
		buttons.addComponent(loadButton, 0);
		buttons.addComponent(saveButton, 0);
		removeButton.addActionListener(this);
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);

		addComponent(new JScrollPane(workerList), 3);
		addComponent(new JScrollPane(editorPanel), 7);
	}

	public EnsembleWorker_Sequence getSequence()
	{
		return sequence;
	}

	/// \return the sequence, the worker that runs all of the panel's workers
	public EnsembleWorker_Sequence getWorker()
	{
		return sequence;
	}

	/// \brief Replace the workers by those of the sequence file; keep the file for saving the sequence later
	/// A file that does not exist yet leaves the workers as they are.
	public void load(String path)
	{
		// The path is kept before the file is checked, so a new file name still becomes the target
		// of later automatic saves.
		this.path = path;
		busy = true;
		try
		{
			// A missing file returns through finally, which clears busy and refreshes the list
			// without touching the workers.
			if (!new File(path).isFile())
				return;
			Element root = Tools_XML.readDocument(path).getDocumentElement();
			// The old workers are dropped only after the document has been read, so a file that
			// fails to parse leaves them in place.
			sequence.clear();
			for (Element element : Tools_XML.getChildListWithTagName(root, WORKER_TAG))
			{
				try
				{
					// Each worker class needs a public no-argument constructor. A class that can't
					// be found, built or cast, or whose parameters fail to read, skips only that
					// worker and is reported; the rest still load.
					EnsembleWorker_Base worker = (EnsembleWorker_Base) Class.forName(element.getAttribute(CLASS_ATTRIBUTE)).getDeclaredConstructor().newInstance();
					for (Element parameters : Tools_XML.getChildListWithTagName(element, PARAMETERS_TAG))
						readParameters(worker.parameters, parameters);
					sequence.add(worker);
				}
				catch (Exception | LinkageError e)
				{
					ExceptionMonitor.add(e);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			// busy is cleared before refreshList, which then rebuilds the list; after a real load
			// every worker is a new object, so the editor pane is emptied.
			busy = false;
			refreshList();
		}
	}

	/// \brief Write the workers and their parameters to the file, and keep the file for saving the sequence later
	public void save(String path)
	{
		busy = true;
		try
		{
			// Widget values are copied into the workers' parameters first, so the file holds what
			// the editors show.
			sequence.getParametersFromWidgets();
			Document document = Tools_XML.createDocument();
			Element root = document.createElement(SEQUENCE_TAG);
			root.setAttribute(TYPE_ATTRIBUTE, sequence.getType().name());
			document.appendChild(root);
			for (int i = 0; i < sequence.size(); i++)
			{
				EnsembleWorker_Base worker = sequence.worker(i);
				Element element = document.createElement(WORKER_TAG);
				element.setAttribute(CLASS_ATTRIBUTE, worker.getClass().getName());
				// The parameters element belongs to its own temporary document, so it is copied in
				// with importNode; DOM refuses to append a node owned by another document.
				element.appendChild(document.importNode(parametersElement(worker.parameters), true));
				root.appendChild(element);
			}
			Tools_XML.writeDocumentToFile(document, path);
			// The path is kept only after a successful write, so a failed save leaves automatic
			// saves going to the previous file.
			this.path = path;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			busy = false;
		}
	}

	/// \return the root element of the document that ParameterTree.save writes of the parameters
	protected static Element parametersElement(ParameterTree parameters) throws Exception
	{
		// ParameterTree is used here only through its file save and read, so a temporary file
		// carries its XML; the file is deleted whether or not the read succeeds.
		File file = File.createTempFile(PARAMETERS_TAG, ".xml");
		try
		{
			parameters.save(file.getPath());
			return Tools_XML.readDocument(file.getPath()).getDocumentElement();
		}
		finally
		{
			file.delete();
		}
	}

	/// \brief Read into the parameters the values of an element written by parametersElement
	protected static void readParameters(ParameterTree parameters, Element element) throws Exception
	{
		File file = File.createTempFile(PARAMETERS_TAG, ".xml");
		try
		{
			Document document = Tools_XML.createDocument();
			// The element is copied into a document of its own so that it becomes the root, the
			// same shape parametersElement got from ParameterTree.save.
			document.appendChild(document.importNode(element, true));
			Tools_XML.writeDocumentToFile(document, file.getPath());
			parameters.read(file.getPath());
		}
		finally
		{
			file.delete();
		}
	}

	/// \brief Show the workers of the sequence in the list, keeping the selected one selected
	protected void refreshList()
	{
		EnsembleWorker_Base selected = workerList.getSelectedValue();
		// Workers are compared by identity, position by position; when the list already shows
		// exactly these workers nothing is rebuilt, which keeps the selection and the shown
		// editor.
		boolean same = listModel.size() == sequence.size();
		for (int i = 0; same && i < sequence.size(); i++)
			same = listModel.get(i) == sequence.worker(i);
		if (same)
			return;
		listModel.clear();
		for (int i = 0; i < sequence.size(); i++)
			listModel.addElement(sequence.worker(i));
		// Clearing the model drops the selection. It is restored when the same worker object is
		// still present; otherwise the editor pane is emptied.
		if (selected != null && listModel.contains(selected))
			workerList.setSelectedValue(selected, true);
		else
			showEditor(null);
	}

	/// \brief Show the editor widget of the worker; nothing for null or a worker without one
	protected void showEditor(EnsembleWorker_Base worker)
	{
		try
		{
			editorPanel.removeAll();
			// The old editor is removed first in every case, so a worker without an editor, or an
			// editor that throws, leaves the pane empty.
			if (worker != null && worker.hasEditorWidget())
			{
				JComponent editor = worker.editorWidget();
				if (editor != null)
					editorPanel.add(editor, BorderLayout.CENTER);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// These run even after an error, so the emptied pane is redrawn.
		editorPanel.revalidate();
		editorPanel.repaint();
	}

	/// \brief A worker was picked in the menu: append it and show its editor
	@Override
	public void onWorkerSelected(EnsembleWorker_Base seedWorker)
	{
		sequence.add(seedWorker);
		// Selecting works only if the list already holds the worker, which relies on the add being
		// reported to handleGenericObjectListener before this line; the selection then shows the
		// editor through valueChanged.
		workerList.setSelectedValue(seedWorker, true);
	}

	/// \brief The sequence changed: show its workers, and save it to its file
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		// Events from any other source, and those raised while a file is read or written, are
		// ignored.
		if (source != sequence || busy)
			return;
		refreshList();
		// Saving needs both a known file and the sequence's changed state; without a path, changes
		// stay in memory only.
		if (path != null && sequence.state.changed)
			save(path);
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Only the last event of a selection change shows an editor, not the intermediate ones
		// fired while it adjusts.
		if (!e.getValueIsAdjusting())
			showEditor(workerList.getSelectedValue());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == removeButton)
			{
				EnsembleWorker_Base worker = workerList.getSelectedValue();
				// With nothing selected the button does nothing; the list changes only when the
				// sequence reports the removal.
				if (worker != null)
					sequence.remove(worker);
			}
			else if (e.getSource() == loadButton)
			{
				String chosen = Tools_Chooser.getFileName();
				// A null choice leaves the sequence and the file as they are.
				if (chosen != null)
					load(chosen);
			}
			else if (e.getSource() == saveButton)
			{
				String chosen = Tools_Chooser.getSaveFileName();
				if (chosen != null)
					save(chosen);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
