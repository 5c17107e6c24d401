package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableEditorDialog extends JDialog implements ActionListener,GenericObjectListener.Listener{
	protected JButton browseAllButton;
	protected JButton browseSelectedButton;
	protected JButton closeButton;
	protected JButton applyButton;
	protected RefractionSession project;
	protected Table_Abstract data;
	protected JTable table=new JTable();
	
	
	public TableEditorDialog(){
		try{
			this.project=RefractionSession.getInstance();
			this.data=Table_Memory.readTable(this.project.projectPath(),TableEditorDialog.strings[9]);

			// layout
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget v=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			LinearLayoutWidget h=v.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
			this.browseAllButton=h.createButton(TableEditorDialog.strings[3],this,0);
			this.browseSelectedButton=h.createButton(TableEditorDialog.strings[6],this,0);
			h.addStretch(10);
			v.addComponent(new JScrollPane(this.table),10);
			this.table.setGridColor(Color.LIGHT_GRAY);
			this.table.setShowGrid(true);
			LinearLayoutWidget hh=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
				hh.addStretch(10);
				this.applyButton=hh.createButton(TableEditorDialog.strings[12],this,0);
				this.closeButton=hh.createButton(TableEditorDialog.strings[0],this,0);
				hh.addStretch(10);
			this.getContentPane().add(v,TableEditorDialog.strings[8]);
			this.getContentPane().add(hh,TableEditorDialog.strings[15]);
			
			// finishLoading
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			if(this.data==null){
				this.dispose();
			}
			this.updateTable();
			this.setSize(750,450);
			this.setTitle(TableEditorDialog.strings[20]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void updateTable(){
		try{
			this.data.column_indexOfColumn(TableEditorDialog.strings[17]);
			int indexName=this.data.column_indexOfColumn(TableEditorDialog.strings[11]);
			int indexPath=this.data.column_indexOfColumn(TableEditorDialog.strings[14]);
			int indexSize=this.data.column_append(TableEditorDialog.strings[16],DataType.Text);
			for(int i=0;i<this.data.row_count();++i){
				String name=this.data.getString(i,indexName);
				String path=this.data.getString(i,indexPath);
				if(name.endsWith(TableEditorDialog.strings[19])){
					name=name.substring(0,name.length()-TableEditorDialog.strings[13].length());
				}
				String vp=path+""+name;
				String vp2=vp+TableEditorDialog.strings[1];
				
				if((Tools_FileSystem.exists_file(vp))){
					this.data.putString(i,indexSize,TableEditorDialog.strings[5]);
				}else if((Tools_FileSystem.exists_file(vp2))){
					this.data.putString(i,indexSize,TableEditorDialog.strings[7]);
				}else{
					this.data.putString(i,indexSize,TableEditorDialog.strings[21]);
				}
			}
			this.table.setModel(new TableModelAdapter(this.data));
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object sender,Object data){
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			if(e.getSource()==this.browseSelectedButton){
				int[] rows=this.table.getSelectedRows();
				if(rows==null)return;
				if(rows.length<1)return;
				String path=Tools_Chooser.getDirectory(TableEditorDialog.strings[10]);
				if(path==null)return;
				int indexPath=this.data.column_indexOfColumn(TableEditorDialog.strings[4]);
				for(int i=0;i<rows.length;++i){
					int row=rows[i];
					this.data.putString(row,indexPath,path);
				}
				this.updateTable();
			}
			if(e.getSource()==this.browseAllButton){
				String path=Tools_Chooser.getDirectory(TableEditorDialog.strings[18]);
				if(path==null)return;
				int indexPath=this.data.column_indexOfColumn(TableEditorDialog.strings[4]);
				for(int i=0;i<this.data.row_count();++i){
					this.data.putString(i,indexPath,path);
				}
				this.updateTable();
			}
			if(e.getSource()==this.applyButton){
				Table_Abstract traces=Table_Memory.readTable(this.project.projectPath(),TableEditorDialog.strings[2]);

				int indexPath1=traces.column_indexOfColumn(TableEditorDialog.strings[4]);
				int indexPath2=this.data.column_indexOfColumn(TableEditorDialog.strings[4]);
				for(int i=0;i<this.data.row_count();++i){
					String file=this.data.getString(i,indexPath2);
					traces.putString(i,indexPath1,file);
				}
				traces.saveToPath(this.project.projectPath());
				this.project.setModified(false);
				this.dispose();
			}
			if(e.getSource()==this.closeButton){
				this.dispose();
			}
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	
	
	private static final String[] strings;
	
	// decodes the string table from two encoded blobs of length-prefixed chunks
	static{
		String[] decoded=new String[22];
		int count=0;
		String blob="";
		int blobLength="".length();
		char chunkLength='\u0006';
		int position=-1;
		int key=13;
		boolean secondBlob=false;
		while(true){
			position++;
			if(position+chunkLength>blob.length())break;
			char[] chars=blob.substring(position,position+chunkLength).toCharArray();
			for(int index=0;index<chars.length;index++){
				int mask;
				switch(index%7){
					case 0:
						mask=47;
						break;
					case 1:
						mask=9;
						break;
					case 2:
						mask=74;
						break;
					case 3:
						mask=48;
						break;
					case 4:
						mask=32;
						break;
					case 5:
						mask=71;
						break;
					default:
						mask=32;
						break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			if((position+=chunkLength)<blobLength){
				chunkLength=blob.charAt(position);
				continue;
			}
			if(secondBlob){
				break;
			}
			blob="";
			blobLength="".length();
			chunkLength='\u0014';
			position=-1;
			key=97;
			secondBlob=true;
		}
		strings=decoded;
	}
	
	
}
