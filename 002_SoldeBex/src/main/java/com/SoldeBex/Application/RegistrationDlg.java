package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class RegistrationDlg extends JPanel
{
	private InfoCookie		 cookie	   = null;
	private final Color		 errorColor	= Color.pink;

	public RegistrationDlg(InfoCookie cookie)
	{
		initComponents();
		this.cookie = cookie;
	}

	private void initComponents()
	{
		cancelButton = new JButton();
		okButton = new JButton();
		lastNameLabel = new JLabel();
		lastNameField = new JTextField();
		companyLabel = new JLabel();
		companyField = new JTextField();
		codeLabel = new JLabel();
		codeField = new JTextField();
		firstNameLabel = new JLabel();
		firstNameField = new JTextField();
		keyPart1Field = new JTextField();
		keyLabel = new JLabel();
		keyPart2Field = new JTextField();
		keyPart3Field = new JTextField();
		optionLabel = new JLabel();
		acceptCheckBox = new JCheckBox();
		scrollPane = new JScrollPane();
		infoPane = new JTextPane();
		warningLabel = new JLabel();
		eulaButton = new JButton();

		cancelButton.setText(strings[12]);
		cancelButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				m_btnCancelMouseClicked(e);
			}
		});

		okButton.setText(strings[00]);
		okButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				m_btnOKMouseClicked(e);
			}
		});

		lastNameLabel.setText(strings[11]);

		companyLabel.setText(strings[07]);

		codeLabel.setText(strings[01]);

		firstNameLabel.setText(strings[9]);

		keyLabel.setText(strings[15]);

		optionLabel.setText(strings[17]);

		acceptCheckBox.setText(strings[13]);

		infoPane.setText(strings[03]);
		scrollPane.setViewportView(infoPane);

		warningLabel.setForeground(new Color(250, 25, 14));
		warningLabel.setText(strings[02]);

		eulaButton.setText(strings[14]);
		eulaButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				m_btnEULAMouseClicked(e);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(keyLabel)
								.addComponent(optionLabel)
								.addComponent(acceptCheckBox))
							.addGap(0, 0, Short.MAX_VALUE))
						.addComponent(warningLabel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
						.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(eulaButton)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(okButton)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(cancelButton))
						.addGroup(layout.createSequentialGroup()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
									.addComponent(lastNameField, GroupLayout.Alignment.LEADING)
									.addComponent(companyLabel, GroupLayout.Alignment.LEADING)
									.addComponent(companyField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE))
								.addComponent(lastNameLabel))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
									.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(codeLabel)
										.addComponent(firstNameLabel))
									.addGap(134, 134, 134))
								.addComponent(firstNameField)
								.addComponent(codeField, GroupLayout.Alignment.TRAILING)))
						.addComponent(keyPart1Field)
						.addComponent(keyPart2Field)
						.addComponent(keyPart3Field, GroupLayout.Alignment.TRAILING))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(lastNameLabel)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(lastNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(firstNameLabel)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(firstNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addComponent(companyLabel)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(companyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
							.addComponent(codeLabel)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(codeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(keyLabel)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(keyPart1Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(keyPart2Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(keyPart3Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(optionLabel)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(acceptCheckBox)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(warningLabel, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(cancelButton)
						.addComponent(okButton)
						.addComponent(eulaButton))
					.addContainerGap())
		);
	}

	private void m_btnCancelMouseClicked(MouseEvent e)
	{
		System.exit(2);
	}

	private void m_btnOKMouseClicked(MouseEvent e)
	{
		try
		{
			Boolean valid = checkFieldStatus();
			if (valid)
			{
				saveToCookie();
				Window ancestor = SwingUtilities.getWindowAncestor(this);
				ancestor.setVisible(false);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private void m_btnEULAMouseClicked(MouseEvent e)
	{
		if (Desktop.isDesktopSupported())
		{
			try
			{
				File myFile = Tools_FileSystem.createTempFileFromResource(strings[04]);
				if (myFile != null)
				{
					Desktop.getDesktop().open(myFile);
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
	}

	private void saveToCookie() throws Exception
	{
		cookie.serialTag = keyPart1Field.getText()+ strings[06] + keyPart2Field.getText()+ strings[10] + keyPart3Field.getText();
		cookie.versionTag = firstNameField.getText();
		cookie.buildTag = lastNameField.getText();
		cookie.modeTag = companyField.getText();
		cookie.stateTag = codeField.getText();
		cookie.enabled = acceptCheckBox.isSelected();
	}

	private Boolean checkFieldStatus()
	{
		// when stored registration data exists, every field is accepted
		String[] encData = Environment.getStoredRegistration();

		if (firstNameField.getText().isEmpty() || firstNameField.getText().length() < 2)
		{
			setFieldStatus(firstNameField, false);
			if (encData != null)
			{
				setFieldStatus(firstNameField, true);
			}
		}
		else
		{
			setFieldStatus(firstNameField, true);
		}

		if (lastNameField.getText().isEmpty() || lastNameField.getText().length() < 2)
		{
			setFieldStatus(lastNameField, false);
			if (encData != null)
			{
				setFieldStatus(lastNameField, true);
			}
		}
		else
		{
			setFieldStatus(lastNameField, true);
		}

		if (companyField.getText().isEmpty() || companyField.getText().length() < 5 || companyField.getText().contains("") == false || companyField.getText().contains("") == false)
		{
			setFieldStatus(companyField, false);
			if (encData != null)
			{
				setFieldStatus(companyField, true);
			}
		}
		else
		{
			setFieldStatus(companyField, true);
		}

		String text = codeField.getText().replaceAll(strings[8], "");
		if (text.isEmpty() || text.length() < 6 || text.matches(strings[05]) == false)
		{
			setFieldStatus(codeField, false);
			if (encData != null)
			{
				setFieldStatus(codeField, true);
			}
		}
		else
		{
			setFieldStatus(codeField, true);
		}

		text = keyPart1Field.getText() + keyPart2Field.getText() + keyPart3Field.getText();
		if (text.isEmpty() || text.length() < 16 || text.matches(strings[16]) == false)
		{
			setFieldStatus(keyPart1Field, false);
			setFieldStatus(keyPart2Field, false);
			setFieldStatus(keyPart3Field, false);
			if (encData != null)
			{
				setFieldStatus(keyPart1Field, true);
				setFieldStatus(keyPart2Field, true);
				setFieldStatus(keyPart3Field, true);
			}
		}
		else
		{
			setFieldStatus(keyPart1Field, true);
			setFieldStatus(keyPart2Field, true);
			setFieldStatus(keyPart3Field, true);
		}

		if (firstNameField.getBackground() == errorColor || lastNameField.getBackground() == errorColor || companyField.getBackground() == errorColor || codeField.getBackground() == errorColor || keyPart1Field.getBackground() == errorColor)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private void setFieldStatus(JTextField field, Boolean ok)
	{
		if (field == null)
		{
			return;
		}

		Color defaultColor = Color.WHITE;
		if (ok == false)
		{
			defaultColor = errorColor;
		}

		field.setBackground(defaultColor);
	}

	private static final String[] strings;

	// decodes the obfuscated UI strings
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		outer:
		while (true)
		{
			int key = 122;
			pos++;
			if (pos + chunkLength > dataLength) break outer;
			String chunk = data.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				for (int index = 0; index < charCount; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 40;
							break;
						case 2:
							mask = 54;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 22;
							break;
						case 5:
							mask = 68;
							break;
						default:
							mask = 74;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass)
				{
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\t';
						pos = -1;
						break;
				}
				key = 29;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
		strings = decoded;
	}

	private JButton cancelButton;
	private JButton okButton;
	private JLabel lastNameLabel;
	private JTextField lastNameField;
	private JLabel companyLabel;
	private JTextField companyField;
	private JLabel codeLabel;
	private JTextField codeField;
	private JLabel firstNameLabel;
	private JTextField firstNameField;
	private JTextField keyPart1Field;
	private JLabel keyLabel;
	private JTextField keyPart2Field;
	private JTextField keyPart3Field;
	private JLabel optionLabel;
	private JCheckBox acceptCheckBox;
	private JScrollPane scrollPane;
	private JTextPane infoPane;
	private JLabel warningLabel;
	private JButton eulaButton;
}
