/*
 * A Swing dialog panel for licence-server settings. The constructor builds the components and then
 * fills them from the LicenseManager, so the fields must exist before loadFields runs. Save writes
 * every field back, saves the settings, retries the checkout and keeps its result in saved. Cancel
 * sets saved to false, and both close the enclosing window, so the caller reads getSaved after the
 * window is gone. storedStrings is a static value shared by all instances and independent of the
 * fields.
 */
package com.BrasaLin.Application;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/// \brief Licence-server settings panel that LicenseManager shows when the checkout fails
/// Save stores the settings and tries the checkout again; getSaved() tells whether that checkout succeeded.
public class ConfigPanel extends JPanel {

	/// the code's own switch: holds what is set, starts as null
	private static String[] storedStrings = null;

	private final LicenseManager licenseManager;
	/**
	 * Boxed, starting false; only save can make it true.
	 */
	private Boolean saved = false;

	public ConfigPanel(LicenseManager licenseManager) {
		this.licenseManager = licenseManager;
		initComponents();
		loadFields();
	}

	/**
	 * The stored array itself is returned and kept, with no copy, and it is shared by every panel.
	 */
	public static String[] getStrings() {
		return storedStrings;
	}

	public static void setStrings(String[] strings) {
		storedStrings = strings;
	}

	/// \return true only when the checkout after Save succeeded
	public Boolean getSaved() {
		return saved;
	}

	private void initComponents() {
		serverLabel = new JLabel("Server");
		portLabel = new JLabel("Port");
		primaryLabel = new JLabel("Primary");
		secondaryLabel = new JLabel("Secondary");
		tertiaryLabel = new JLabel("Tertiary");
		altLabel = new JLabel("Alternate");
		extraLabel = new JLabel("Extra");
		lastLabel = new JLabel("Last");
		licenseFileLabel = new JLabel("Licence file");

		primaryServerField = new JTextField(20);
		primaryPortField = new JTextField(6);
		secondaryServerField = new JTextField(20);
		secondaryPortField = new JTextField(6);
		tertiaryServerField = new JTextField(20);
		tertiaryPortField = new JTextField(6);
		altServerField = new JTextField(20);
		altPortField = new JTextField(6);
		extraServerField = new JTextField(20);
		extraPortField = new JTextField(6);
		lastServerField = new JTextField(20);
		lastPortField = new JTextField(6);
		licenseFileField = new JTextField(30);

		saveButton = new JButton("Save");
		// The listeners run save or cancel on the Swing event thread.
		saveButton.addActionListener((ActionEvent e) -> save());
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener((ActionEvent e) -> cancel());

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Three columns: row labels, then server fields under the "Server" heading, then port
		// fields under "Port"; the licence file row has no port field. The Save and Cancel pair is
		// aligned to the right edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(primaryLabel)
						.addComponent(secondaryLabel)
						.addComponent(tertiaryLabel)
						.addComponent(altLabel)
						.addComponent(extraLabel)
						.addComponent(lastLabel)
						.addComponent(licenseFileLabel))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(serverLabel)
						.addComponent(primaryServerField)
						.addComponent(secondaryServerField)
						.addComponent(tertiaryServerField)
						.addComponent(altServerField)
						.addComponent(extraServerField)
						.addComponent(lastServerField)
						.addComponent(licenseFileField))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(portLabel)
						.addComponent(primaryPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(secondaryPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(tertiaryPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(altPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(extraPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lastPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addComponent(saveButton)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(cancelButton))
		);
		// A heading row, then one baseline-aligned row per server, the licence file row, a wider
		// gap and the button row.
		layout.setVerticalGroup(
			layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(serverLabel)
					.addComponent(portLabel))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(primaryLabel)
					.addComponent(primaryServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(primaryPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(secondaryLabel)
					.addComponent(secondaryServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(secondaryPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(tertiaryLabel)
					.addComponent(tertiaryServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tertiaryPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(altLabel)
					.addComponent(altServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(altPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(extraLabel)
					.addComponent(extraServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(extraPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(lastLabel)
					.addComponent(lastServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(lastPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(licenseFileLabel)
					.addComponent(licenseFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(saveButton)
					.addComponent(cancelButton))
		);
	}

	/// fills the fields from the licence manager's settings
	private void loadFields() {
		// Each field takes the value of the matching getter, so the panel opens showing the
		// current settings.
		primaryServerField.setText(licenseManager.getPrimaryServer());
		primaryPortField.setText(licenseManager.getPrimaryPort());
		secondaryServerField.setText(licenseManager.getSecondaryServer());
		secondaryPortField.setText(licenseManager.getSecondaryPort());
		tertiaryServerField.setText(licenseManager.getTertiaryServer());
		tertiaryPortField.setText(licenseManager.getTertiaryPort());
		altServerField.setText(licenseManager.getAltServer());
		altPortField.setText(licenseManager.getAltPort());
		extraServerField.setText(licenseManager.getExtraServer());
		extraPortField.setText(licenseManager.getExtraPort());
		lastServerField.setText(licenseManager.getLastServer());
		lastPortField.setText(licenseManager.getLastPort());
		licenseFileField.setText(licenseManager.getLicenseFile());
	}

	/// stores the fields in the licence manager and its preferences, then tries the checkout again
	void save() {
		// All setters run before saveSettings, so the saved settings hold every field.
		licenseManager.setPrimaryServer(primaryServerField.getText());
		licenseManager.setPrimaryPort(primaryPortField.getText());
		licenseManager.setSecondaryServer(secondaryServerField.getText());
		licenseManager.setSecondaryPort(secondaryPortField.getText());
		licenseManager.setTertiaryServer(tertiaryServerField.getText());
		licenseManager.setTertiaryPort(tertiaryPortField.getText());
		licenseManager.setAltServer(altServerField.getText());
		licenseManager.setAltPort(altPortField.getText());
		licenseManager.setExtraServer(extraServerField.getText());
		licenseManager.setExtraPort(extraPortField.getText());
		licenseManager.setLastServer(lastServerField.getText());
		licenseManager.setLastPort(lastPortField.getText());
		licenseManager.setLicenseFile(licenseFileField.getText());
		licenseManager.saveSettings();

		// The checkout runs before the window closes, so getSaved already holds its outcome when
		// the caller resumes.
		saved = licenseManager.checkoutLicense();
		closeWindow();
	}

	/// closes without saving
	void cancel() {
		// The licence manager's settings are left untouched.
		saved = false;
		closeWindow();
	}

	private void closeWindow() {
		// A panel outside any window has no ancestor; then nothing closes, but saved has still
		// been set.
		Window ancestor = SwingUtilities.getWindowAncestor(this);
		if (ancestor != null)
			ancestor.dispose();
	}

	/**
	 * Assigned only in initComponents, which the constructor calls before anything reads them.
	 */
	private JLabel serverLabel;
	private JLabel portLabel;
	private JLabel primaryLabel;
	private JLabel secondaryLabel;
	private JLabel tertiaryLabel;
	private JLabel altLabel;
	private JLabel extraLabel;
	private JLabel lastLabel;
	private JLabel licenseFileLabel;
	private JTextField primaryServerField;
	private JTextField primaryPortField;
	private JTextField secondaryServerField;
	private JTextField secondaryPortField;
	private JTextField tertiaryServerField;
	private JTextField tertiaryPortField;
	private JTextField altServerField;
	private JTextField altPortField;
	private JTextField extraServerField;
	private JTextField extraPortField;
	private JTextField lastServerField;
	private JTextField lastPortField;
	private JTextField licenseFileField;
	private JButton saveButton;
	private JButton cancelButton;
}
