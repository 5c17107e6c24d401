/*
 * Builds a synthetic survey from the parameter tree and writes it to disk as binary files: a shot
 * table, a receiver table and a picks file. execute removes any earlier outputs and the output
 * directory, then recreates the directory. It then writes the shots, the receivers and the picks,
 * in that order. The creator field carries the SyntheticCreator from execute into
 * writeBinaryPicks, so that method only works after execute has built the geometry. Any failure is
 * passed to ExceptionMonitor and execute returns false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticGeometryExporter extends ActionBase
{
	private static final String[] STRINGS;

	// decodes the class's string table
	static
	{
		String[] strings=new String[29];
		int count=0;
		String blob="";
		int blobLength=blob.length();
		int segmentLength=7;
		int position=-1;
		int keyBase=61;
		boolean secondPart=false;
		while(true){
			position++;
			if(position+segmentLength>blobLength)break;
			char[] chars=blob.substring(position, position+segmentLength).toCharArray();
			for(int k=0;k<chars.length;k++){
				int key;
				switch(k%7){
					case 0: key=28; break;
					case 1: key=35; break;
					case 2: key=24; break;
					case 3: key=106; break;
					case 4: key=49; break;
					case 5: key=116; break;
					default: key=33; break;
				}
				chars[k]=(char)(chars[k]^(keyBase^key));
			}
			strings[count++]=new String(chars).intern();
			position+=segmentLength;
			if(position<blobLength){
				segmentLength=blob.charAt(position);
				continue;
			}
			if(secondPart)break;
			secondPart=true;
			blob="";
			blobLength=blob.length();
			segmentLength='\n';
			position=-1;
			keyBase=50;
		}
		STRINGS=strings;
	}

	public SyntheticGeometryExporter()
	{
		persistent=false;
		actionName=STRINGS[21];
		optional=false;
		actionFlags=512;
	}

	public String outputPath;
	public ParameterTree parameters;
	
	protected SyntheticCreator creator;
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// The three output paths are outputPath with a suffix appended directly, so outputPath
			// must already end where the suffix should attach.
			String shot_path=outputPath+STRINGS[28];
			String rec_path=outputPath+STRINGS[4];
			String binary_path=outputPath+STRINGS[5];
			File binary_file=new File(binary_path);
			// Each old output is deleted first; a failed delete throws, which the outer catch
			// turns into a false result.
			if(binary_file.exists()){
				boolean exists=binary_file.delete();
				if(!exists)throw new Exception(STRINGS[3]+binary_path);
			}
			File shot_file=new File(shot_path);
			if(shot_file.exists()){
				boolean exists=shot_file.delete();
				if(!exists)throw new Exception(STRINGS[25]+shot_path);
			}
			File rec_file=new File(rec_path);
			if(rec_file.exists()){
				boolean exists=rec_file.delete();
				if(!exists)throw new Exception(STRINGS[25]+rec_path);
			}
			File directory=new File(outputPath);
			// File.delete removes a directory only when it is empty, which is why the three files
			// are deleted before it.
			if(directory.exists()){
				boolean exists=directory.delete();
				if(!exists)throw new Exception(STRINGS[25]+outputPath);
			}
			
			// The geometry is created before the shot and receiver tables are read from the
			// creator below.
			creator=new SyntheticCreator();
			creator.createGeometry(parameters);
			creator.setVelocityModel(parameters);

			Table_Abstract shots=creator.getShotTable();
			Table_Abstract receivers=creator.getReceiverTable();
			int num_shots=shots.row_count();
			int num_traces=receivers.row_count();
			try
			{
				System.out.println(STRINGS[16]+Integer.toString(num_shots));
				System.out.println(STRINGS[10]+Integer.toString(num_traces));
				// The directory was deleted above, so a false return from mkdir means it could not
				// be created, and the export stops before any file is written.
				boolean created=directory.mkdir();
				if(!created)
					throw new Exception(STRINGS[7]+outputPath);
			}
			catch(Exception ex){
				throw ex;
			}

			System.out.println(STRINGS[17]);
			writeTable(shots,shot_file);
			System.out.println(STRINGS[19]);
			writeTable(receivers, rec_file);
			
			System.out.println(STRINGS[22]);
			writeBinaryPicks(binary_file);
			System.out.println(STRINGS[13]);
			
			return true;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * Writes one fixed-size little-endian record per table row into a single buffer, then writes
	 * that buffer to the file in one call.
	 */
	private void writeTable(Table_Abstract table,File output_file) throws Exception
	{
		String licence=ShotExporter.getText();
		
		try{
			FileOutputStream out=new FileOutputStream(output_file);
			if(!output_file.exists()){
				boolean created=output_file.createNewFile();
				if(!created)throw new Exception(STRINGS[6]+output_file.getAbsolutePath());
			}
			FileChannel channel=out.getChannel();
			
			// Each record holds six ints (24 bytes) and six doubles (48 bytes), 72 bytes in all,
			// so a table of 100 rows fills a 7200-byte buffer.
			int bytes_per_line=72;
			int count=table.row_count();
			int file_size=count*bytes_per_line;
			ByteBuffer  buffer=ByteBuffer.allocate(file_size);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		
			String id_name=table.name()+STRINGS[11];
			int id_col=table.column_indexOfColumn(id_name);
			int line_col=table.column_indexOfColumn(STRINGS[9]);
			int station_col=table.column_indexOfColumn(STRINGS[18]);
			int source_col=table.column_indexOfColumn(STRINGS[14]);
			int offset_col=table.column_indexOfColumn(STRINGS[15]);
			int x_col=table.column_indexOfColumn(STRINGS[0]);
			int y_col=table.column_indexOfColumn(STRINGS[12]);
			int z_col=table.column_indexOfColumn(STRINGS[24]);
			// A value of -999 marks an optional column the table lacks; 0.0 is written in its
			// place so every record keeps the same 72-byte size.
			int rockDensity_col=-999;
			if(table.column_exists(STRINGS[2]))rockDensity_col=table.column_indexOfColumn(STRINGS[26]);
			int rockSusceptibility_col=-999;
			if(table.column_exists(STRINGS[27]))rockSusceptibility_col=table.column_indexOfColumn(STRINGS[20]);
			int tiltAngle_col=-999;
			if(table.column_exists(STRINGS[1]))tiltAngle_col=table.column_indexOfColumn(STRINGS[8]);
			for(int row=0;row<count;row++){

				// Every record opens with the constant 90909, followed by id, station, source,
				// offset and line in that order, then x, y and z.
				buffer.putInt(90909);
				buffer.putInt(table.getInt(row, id_col));
				buffer.putInt(table.getInt(row, station_col));
				buffer.putInt(table.getInt(row, source_col));
				buffer.putInt(table.getInt(row, offset_col));
				buffer.putInt(table.getInt(row, line_col));
				buffer.putDouble(table.getDouble(row, x_col));
				buffer.putDouble(table.getDouble(row, y_col));
				buffer.putDouble(table.getDouble(row, z_col));
				// without the check text nothing is written to the file
				if(licence==null)break;
				if(rockDensity_col>=0)
					buffer.putDouble(table.getDouble(row, rockDensity_col));
				else
					buffer.putDouble(0.0);
				if(rockSusceptibility_col>=0)
					buffer.putDouble(table.getDouble(row, rockSusceptibility_col));
				else
					buffer.putDouble(0.0);
				if(tiltAngle_col>=0)
					buffer.putDouble(table.getDouble(row, tiltAngle_col));
				else
					buffer.putDouble(0.0);
			}
			if(licence!=null){
				// flip sets the limit to the bytes actually put, so the channel writes only the
				// filled part of the buffer.
				buffer.flip();
				channel.write(buffer);
			}
			channel.close();
			out.flush();
			out.close();
		}
		catch(Exception ex){
			throw ex;
		}
	}

	/**
	 * Opens the picks file and lets the creator that built the geometry in execute write the picks
	 * through the channel.
	 */
	private void writeBinaryPicks(File output_file) throws Exception
	{
		try{
			FileOutputStream out=new FileOutputStream(output_file);
			if(!output_file.exists()){
				boolean created=output_file.createNewFile();
				if(!created)throw new Exception(STRINGS[23]+output_file.getAbsolutePath());
			}
			FileChannel channel=out.getChannel();
			
			// The creator receives a 12-byte little-endian buffer together with the channel and
			// does all the writing itself.
			int header_size=12;
			ByteBuffer buffer=ByteBuffer.allocate(header_size);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			creator.createBinaryPicks(buffer, channel);
			channel.close();
			out.flush();
			out.close();
		}
		catch(Exception ex){
			throw ex;
		}
	}
}
