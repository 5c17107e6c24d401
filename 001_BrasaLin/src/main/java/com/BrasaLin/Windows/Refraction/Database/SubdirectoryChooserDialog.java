package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class SubdirectoryChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
  protected JButton cancelButton = new JButton(strings[16]);
  protected JButton saveButton, selectButton;

  protected JList directoryList = new JList(); 
  protected JLabel currentLabel = new JLabel();
  protected ArrayList<String> subdirectoryNames;

  protected RefractionSession project;

  public SubdirectoryChooserDialog()
  {
    try
    {
      project = RefractionSession.getInstance();
      getContentPane().setLayout(new BorderLayout());
  
      //
      //  edit/view panel
      //
      
      LinearLayoutWidget editPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      JLabel picLabel = new JLabel(strings[9]);
      editPanel.addComponent(picLabel, 0);

      project = RefractionSession.getInstance();
      currentLabel.setText(strings[5] + project.getName());
      currentLabel.setForeground(Color.BLUE);
      Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
      currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      editPanel.addComponent(currentLabel, 0);

      JScrollPane scrollPane = new JScrollPane(directoryList);
      editPanel.addComponent(scrollPane, 10);
      saveButton = editPanel.createButton(strings[8], this, 0);
      selectButton = editPanel.createButton(strings[3], this, 0);
      loadSubdirectories();

      //
      //  bottom
      //

      LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      bottomPanel.addStretch(10);
      bottomPanel.addComponent(cancelButton, 0);
      bottomPanel.addStretch(10);
      cancelButton.addActionListener(this);

      getContentPane().add(editPanel, strings[17]);
      getContentPane().add(bottomPanel, strings[4]);

      setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      pack();
      setTitle(strings[6]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  protected void loadSubdirectories()
  {
    try
    {
      String srcBasename = project.getRootPath();
      subdirectoryNames = Tools_FileSystem.subdirectories(srcBasename, false);
      directoryList.setListData(subdirectoryNames.toArray());
    }
      catch (Exception exception)
      {
        ExceptionMonitor.add(exception);
      }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object object)
  {
   //  Nothing to do
   }

  protected void saveAsNewSubdirectory()
  {
    try
    {
      JOptionPane.showMessageDialog(null, strings[15], "", JOptionPane.INFORMATION_MESSAGE);
      String answer = JOptionPane.showInputDialog(null, strings[2], strings[11], JOptionPane.PLAIN_MESSAGE);
      if (answer == null)
        return;
      if (answer.length() < 1)
        return;

      String basename = project.getRootPath();
      String destDirname = answer;
      String newName = Tools_FileSystem.confirmSubDirectoryExists(basename, destDirname);
        if (newName == null)
        {
          JOptionPane.showMessageDialog(null, strings[12], strings[1], JOptionPane.ERROR_MESSAGE);
          return;
        }
      String sourceAbsPathOfProjectFile = project.projectPath();
      String srcDirname = project.getName();

      //
      //  trigger database close
      //

      project.closeDatabase();
      String dbTargetName = newName + strings[7];
      DatabaseConnection db = JdbcHelper.openDefaultDatabase(false, dbTargetName); 

      db.createTable(project.shotTable());
      db.insertRows(project.shotTable(), 0);
      db.createTable(project.receiverTable());
      db.insertRows(project.receiverTable(), 0);
      db = null;
      System.gc();


      Tools_FileSystem.copySubdirectory(sourceAbsPathOfProjectFile, newName, strings[14]);

      //
      //  set the new subdirectory name 
      //

      project.setSubdirectory(answer);

      //
      //  logging
      //

      History history = RefractionSession.getInstance().getHistory();
      history.addWithTime(strings[0]);
      history.add(strings[13] + srcDirname);
      history.add(strings[10] + answer);
      history.save();

      dispose();
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == selectButton)
      {
        int index = directoryList.getSelectedIndex();
        if (index < 0)
          return;
        String newName = subdirectoryNames.get(index);

        if (newName.equalsIgnoreCase(project.getName()))
          return;
        project.setSubdirectory(newName);
        dispose();
        return;
      }
      if (e.getSource() == saveButton)
      {
        saveAsNewSubdirectory();
        return;
      }
      if (e.getSource() == cancelButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

 static private final String[] strings;

  // decodes the packed string table
  static
  {
    String[] decoded = new String[18];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '0';
    int position = -1;
    outer:
    while (true)
    {
      int key = 25;
      position++;
      if (position + chunkLength > packed.length()) { strings = decoded; break outer; }
      String chunk = packed.substring(position, position + chunkLength);
      int mode = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int index = 0;
        while (true)
        {
          if (chars.length <= index)
          {
            String value = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(position);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0006';
                position = -1;
                break;
            }
            key = 111;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 18;
              break;
            case 1:
              mask = 14;
              break;
            case 2:
              mask = 2;
              break;
            case 3:
              mask = 104;
              break;
            case 4:
              mask = 19;
              break;
            case 5:
              mask = 68;
              break;
            default:
              mask = 37;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
}
