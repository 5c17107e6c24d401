/*
 * Runs a modal dialog that collects a geometry selection, an input path and an output path, and on
 * OK builds a Geometry from them, records parameters, attaches both files and runs processing.
 * Edits in either PathField recolour that field and broadcast to handleGenericObjectListener, and
 * so do changes in the geometry registry; every such event, and every button press, reruns
 * updateState, which enables OK only while all three inputs check out. Callers call showDialog,
 * which blocks until the dialog closes, then read confirmed and selectedPath.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.Geometry.GeometryFileKind;
import com.BrasaLin.Windows.Refraction.GridRegistry;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PathPairDialog extends JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener {

	// ***************************************************************************************************
	// External interface 
	public boolean             confirmed                          ;
	/**
	 * Filled from the registry inside applyChanges, so it stays null unless OK has been pressed.
	 */
	public String              selectedPath                       ;

	public PathPairDialog(Frame frame) {
		// The dialog is modal, so setVisible(true) in showDialog does not return until the dialog
		// is hidden or disposed.
		super(frame, STRINGS[13], true);
		statusLabel       = new JLabel(STRINGS[4], SwingConstants.CENTER);
		confirmed         = false;
		// A failure while building the layout is passed to ExceptionMonitor and leaves the dialog
		// partly built instead of throwing to the caller.
		try {
			// Lay out controls
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			vert.addComponent(geometryInput, 0);
			geometryInput .entry = GridRegistry      .GridRegistryEntry.Geometry ;
			// Registering the dialog routes selection changes to handleGenericObjectListener,
			// which refreshes the status.
			geometryInput .getBroadcaster().addListener(this);
			// Three columns hold one PathField row each: label, text field and browse button.
			GridLayoutWidget grid = vert .createGridLayoutWidget(3, STRINGS[7], 0);
			// Passing this dialog as the listener wires the field's broadcasts into
			// handleGenericObjectListener.
			inputField            = new PathField(grid, 0, STRINGS[0], this);
			outputField           = new PathField(grid, 1, STRINGS[2], this);
			LinearLayoutWidget horiz = vert .createHorizontal(0, null, 0);
			okButton         = horiz .createButton(STRINGS[12], this, 0);
			cancelButton      = horiz .createButton(STRINGS[1], this, 0);
			horiz .addComponent(statusLabel, 10);
			// Overall
			setLayout(new java.awt.BorderLayout());
			add(vert, STRINGS[3]);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Adds 200 pixels to the packed width and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// ***************************************************************************************************
	// Internal utility 
	protected GridRegistry    geometryInput   = new GridRegistry(3, GridRegistry.GridRegistryEntry.Geometry);
	protected JButton         okButton                     ,
	                          cancelButton                  ;
	protected PathField       inputField                   ,
	                          outputField                   ;
	protected JLabel          statusLabel                 ;

	/**
	 * Indexed by fixed positions in the constructor, updateState and applyChanges; filled in order
	 * by the static block below.
	 */
	private static final String[] STRINGS;

	static {
		// Walks each packed block chunk by chunk, decoding every chunk with that block's key. The
		// character right after a chunk gives the next chunk's length, and the position++ at the
		// top of the loop steps past it. For example, the first chunk covers 0 to 9, the length is
		// read at 9, and the next chunk starts at 10.
		String[] decoded = new String[14];
		int count = 0;
		// Two packed blocks; every chunk after the first of a block is preceded by its length
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 9;
		int key = 87;
		int position = -1;
		boolean lastBlock = false;
		while (true) {
			position++;
			// A chunk that would run past the block ends the whole loop, so the second block is
			// reached only when a chunk ends exactly at the end of the first.
			if (position + chunkLength > packedLength) break;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			}
			else if (!lastBlock) {
				lastBlock = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 14;
				key = 112;
				position = -1;
			}
			else {
				break;
			}
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each character with key ^ mask, where the mask repeats every seven positions. Because
	 * XOR undoes itself, the same routine also produces the encoded form.
	 */
	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:  mask = 12;  break;
				case 1:  mask = 51;  break;
				case 2:  mask = 40;  break;
				case 3:  mask = 86;  break;
				case 4:  mask = 60;  break;
				case 5:  mask = 81;  break;
				default: mask = 126; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Starts from the invalid state, red text and OK disabled, and then checks in order: geometry
	 * selection, input file, output file. Only the first failing check sets the message. For
	 * example, a valid selection and an existing input with a missing output shows STRINGS[5] in
	 * red. Only when all three checks pass does it turn blue and enable OK.
	 */
	protected void updateState() {
		try {
			statusLabel       .setForeground(Color.red);
			okButton     .setEnabled(false);
			if (!geometryInput.hasValidSelection   ()              ) statusLabel.setText(STRINGS[6]);
			else if (!inputField.fileExists ()) statusLabel.setText(STRINGS[8]);
			else if (!outputField.fileExists ()) statusLabel.setText(STRINGS[5]);
			else                                   {
				statusLabel.setText(STRINGS[10]);
				statusLabel.setForeground(Color.blue);
				okButton.setEnabled(true);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The status is refreshed before setVisible because that call blocks while the modal dialog is
	 * open.
	 */
	public void showDialog() {
		try {
			// Refresh status 
			updateState();
			// Display 
			setVisible(true);
			// Set focus 
			requestFocus     ();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sender and value are ignored; the registry and both path fields all trigger the same full
	 * recheck.
	 */
	public void handleGenericObjectListener(Object sender, Object value) {
		try {
			updateState();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void onItemChanged(ItemEvent e) {
		try {
			updateState();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Steps run in a fixed order: parameters, both file names, input preparation, then output
	 * preparation, then process, then saveParameters. An exception at any step is logged and skips
	 * the remaining steps.
	 */
	protected void applyChanges() {
		try {
			selectedPath   =  geometryInput .getSelectedPath       ();
			Geometry geometry =  new Geometry(selectedPath);
			ParameterTree pt       =  geometry .getParameters();
			pt .string_put(STRINGS[9], Pecos.PATH_PAIR_GEOMETRY);
			// Stamps the run with the current time in Date.toString format.
			geometry .getParameters().string_put(STRINGS[11], new java.util.Date().toString());
			geometry .setFileName(GeometryFileKind.INPUT, inputField.pathField .getText());
			geometry .setFileName(GeometryFileKind.OUTPUT, outputField.pathField.getText ());
			geometry .getFile                   (GeometryFileKind.INPUT).prepareInput();
			geometry .getFile                   (GeometryFileKind.OUTPUT).prepareOutput();
			geometry .process                                 ();
			geometry .saveParameters                           ();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Any button first refreshes the status. The OK branch then sets confirmed only after
			// applyChanges returns, even if that method logged a failure.
			updateState();
			if      (e.getSource() == okButton    ) {
				applyChanges();
				confirmed = true;
				dispose  ();
			}
			else if (e.getSource() == cancelButton) {
				confirmed = false;
				dispose  ();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Owns one labelled row in the grid plus its own listener list. Each document change recolours
	 * the field and then broadcasts to that list.
	 */
	protected class PathField implements DocumentListener, ActionListener {

		public PathField(GridLayoutWidget grid, int rowNumber, String labelString, GenericObjectListener.Listener listener) {
			super                  (                  );
			listeners    = new GenericObjectListener();
			pathField          = new JTextField   ();
			label        = new JLabel      ();
			browseButton = new JButton     ( BUTTON_TEXT );
			// With required true, a path that names no existing file gets the invalidColor
			// background.
			required     =     true                  ;
			invalidColor = new Color        (255, 200, 200);
			try {
				label.setText(labelString);
				grid .addSimple(rowNumber, label, pathField, browseButton, 0, 10, 0);
				pathField        .getDocument().addDocumentListener(this);
				browseButton.addActionListener           (this         );
				listeners    .addListener                (listener     );
				updateBackground();
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		public GenericObjectListener getListeners() {
			return listeners;
		}

		/**
		 * An exception from the existence check is logged and treated as a missing file.
		 */
		public boolean fileExists() {
			try {
				return Tools_FileSystem.exists_file(pathField.getText ());
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				return false;
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if      (e.getSource() == browseButton) {
					// A null result leaves the text untouched. Otherwise setText fires the
					// document callbacks, which recolour the field and notify the dialog.
					String fileName = Tools_Chooser.getFileName();
					try {
						if (fileName != null) pathField.setText (fileName);
					}
					catch (Exception inner) {
						// Rethrown so that the outer handler logs it.
						throw inner;
					}
				}
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		protected GenericObjectListener listeners    ;
		public JTextField   pathField          ;
		public JLabel       label        ;
		public JButton      browseButton ;
		public boolean      required     ;
		protected Color         invalidColor ;
		/**
		 * Built by the static block below with its own seven-step mask cycle and a fixed key of
		 * 79.
		 */
		private static final String BUTTON_TEXT;

		static {
			char[] chars = "".toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:  mask = 83;  break;
					case 1:  mask = 21;  break;
					case 2:  mask = 51;  break;
					case 3:  mask = 35;  break;
					case 4:  mask = 23;  break;
					case 5:  mask = 121; break;
					default: mask = 97;  break;
				}
				chars[index] = (char) (chars[index] ^ (79 ^ mask));
			}
			BUTTON_TEXT = new String(chars).intern();
		}

		/**
		 * Only a required field whose path is not an existing file is tinted; every other case is
		 * white.
		 */
		protected void updateBackground() {
			try {
				if      (!required     ) pathField        .setBackground(Color  .white       );
				else if (!fileExists ()) pathField        .setBackground(invalidColor);
				else                                     pathField        .setBackground(Color  .white       );
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * insertUpdate, removeUpdate and changedUpdate do the same work, so any kind of edit
		 * updates the colour before listeners are told.
		 */
		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				updateBackground();
				listeners.broadcast(this, null);
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				updateBackground();
				listeners.broadcast(this, null);
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			try {
				updateBackground();
				listeners.broadcast(this, null);
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}

	}

}
