package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 *  
 * NumPy Description
 * 
 *  Magic prefix  6 bytes  \x93NUMPY is a sentinel which whould fail to be decoded by any 8-bit ASCII or UTF-8–like system,
 *                         reducing the chance of accidental misidentification.
 *  Version number 2 bytes major version number of the file format, e.g. \x01
 *                         minor version number of the file format, e.g. \x00.
 * Header length  2 bytes  unsigned little-endian unsigned short provides the length of the header data HEADER_LEN                            
 *     Header     X bytes ASCII string of a Python literal dictionary, with trailing newline padded to a 16-byte alignment with spaces (\x20)
 *     
 *     Data     Binary data
 */
public class NumPy {
    //these variables are filled while the trace data is written and exported afterwards
    protected static float[] azimuths;
    protected static long[] sourceIndices;
    protected static long[] receiverIndices;
    protected static long[] cdpIndices;
    protected static long[] offsets;
    protected static long[] inlines;
    protected static long[] crosslines;
    protected static long[] elevations;
    
    private static final ByteBuffer longBuffer = ByteBuffer.allocate(Long.BYTES);
    private static final ByteBuffer floatBuffer = ByteBuffer.allocate(Float.BYTES);
    private static final String[] stringTable;

    // decodes the string table from its two encoded blocks
    static {
        String[] table = new String[34];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 99;
        boolean secondBlock = false;
        while (true) {
            position++;
            if (position + chunkLength > encodedLength) break;
            String chunk = encoded.substring(position, position + chunkLength);
            table[count++] = decode(chunk, key);
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\f';
            position = -1;
            key = 72;
            secondBlock = true;
        }
        stringTable = table;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    /*Add an array of floats to a npz file*/
	public static void addNumpy(ZipOutputStream out,float[] arrayToWrite,int traceCount) throws Exception {
		try {
			final byte magicByte = -109;
			final byte[] magicNumbers = stringTable[22].getBytes(StandardCharsets.UTF_8);
			
			final byte majorVersionNumber = 1;
			final byte minorVersionNumber = 0;
			
			final String descr = stringTable[28];
			final byte[] bDescr = descr.getBytes(StandardCharsets.UTF_8);
			
			final String fortranString = stringTable[2];
			final byte[] bForTrans = fortranString.getBytes(StandardCharsets.UTF_8);
			
			String shapeString = stringTable[12];
			shapeString += (traceCount + "" + 1 + stringTable[1]);
			
			final byte[] bShape = shapeString.getBytes(StandardCharsets.UTF_8);
			
			final byte[] EOL = "\n".getBytes(StandardCharsets.UTF_8);//end of line is new line
			
			int sum = 1; //1 for the leading magic byte
			sum += magicNumbers.length;
			sum += 4; //version bytes and header length bytes
			sum += bDescr.length;
			sum += bForTrans.length;
			sum += bShape.length;
			sum += EOL.length;
			
			int numSpaces = 0;
			if(sum % 16 != 0) {
				numSpaces = 16 - sum % 16;
			}
			byte[] byteLength = new byte[2]; 
			
			short lengthOfHeader = (short) (sum + numSpaces - 10);
			byteLength[0] = (byte) lengthOfHeader;
			byteLength[1] = (byte)(lengthOfHeader >> 8);
			
			out.write(magicByte);
			out.write(magicNumbers);
			out.write(majorVersionNumber);
			out.write(minorVersionNumber);
			out.write(byteLength);
			out.write(bDescr);
			out.write(bForTrans);
			out.write(bShape);
			if(numSpaces > 0) {//no need to write 0 bytes
				byte[] lessTen = new byte[numSpaces];
				for(int i =0; i < numSpaces; i++) {
					lessTen[i] = 32;
				}
				out.write(lessTen);
			}
			out.write(EOL);
			for(int i =0; i < traceCount; i++) {
				out.write(float2ByteArray(arrayToWrite[i]));
			}
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	/*Add an array of longs to a npz file*/
	public static void addNumpy(ZipOutputStream out,long[] arrayToWrite,int traceCount) throws Exception {
		try {
			final byte magicByte = -109;
			final byte[] magicNumbers = stringTable[22].getBytes(StandardCharsets.UTF_8);
			
			final byte majorVersionNumber = 1;
			final byte minorVersionNumber = 0;
			
			final String descr = stringTable[31];
			final byte[] bDescr = descr.getBytes(StandardCharsets.UTF_8);
			
			final String fortranString = stringTable[2];
			final byte[] bForTrans = fortranString.getBytes(StandardCharsets.UTF_8);
			
			String shapeString = stringTable[12];
			shapeString += (traceCount + "" + 1 + stringTable[1]);
			
			final byte[] bShape = shapeString.getBytes(StandardCharsets.UTF_8);
			
			final byte[] EOL = "\n".getBytes(StandardCharsets.UTF_8);//end of line is new line
			
			int sum = 1; //1 for the leading magic byte
			sum += magicNumbers.length;
			sum += 4; //version bytes and header length bytes
			sum += bDescr.length;
			sum += bForTrans.length;
			sum += bShape.length;
			sum += EOL.length;
			
			int numSpaces = 0;
			if(sum % 16 != 0) {
				numSpaces = 16 - sum % 16;
			}
			byte[] byteLength = new byte[2]; 
			
			short lengthOfHeader = (short) (sum + numSpaces - 10);
			byteLength[0] = (byte) lengthOfHeader;
			byteLength[1] = (byte)(lengthOfHeader >> 8);
			
			out.write(magicByte);
			out.write(magicNumbers);
			out.write(majorVersionNumber);
			out.write(minorVersionNumber);
			out.write(byteLength);
			out.write(bDescr);
			out.write(bForTrans);
			out.write(bShape);
			if(numSpaces > 0) {//no need to write 0 bytes
				byte[] lessTen = new byte[numSpaces];
				for(int i =0; i < numSpaces; i++) {
					lessTen[i] = 32;
				}
				out.write(lessTen);
			}
			out.write(EOL);
			for(int i =0; i < traceCount; i++) {
				out.write(long2ByteArray(arrayToWrite[i]));

			}
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/*Add the samples of all traces of the ensemble to the npz file and collect the trace header values*/
	public static void addTraceDataNumpy(ZipOutputStream out,Ensemble rays) throws Exception {
		try {
			final byte magicByte = -109;
			final byte[] magicNumbers = stringTable[9].getBytes(StandardCharsets.UTF_8);
			
			final byte majorVersionNumber = 1;
			final byte minorVersionNumber = 0;
			
			final String descr = stringTable[29];
			final byte[] bDescr = descr.getBytes(StandardCharsets.UTF_8);
			
			final String fortranString = stringTable[25];
			final byte[] bForTrans = fortranString.getBytes(StandardCharsets.UTF_8);
			
			String shapeString = stringTable[14];
			shapeString += (rays.traceCount() + "" + (rays.trace(0).data().length()) + stringTable[4]);
			
			final byte[] bShape = shapeString.getBytes(StandardCharsets.UTF_8);
			
			final byte[] EOL = "\n".getBytes(StandardCharsets.UTF_8);//end of line is new line
			
			int sum = 1; //1 for the leading magic byte
			sum += magicNumbers.length;
			sum += 4; //version bytes and header length bytes
			sum += bDescr.length;
			sum += bForTrans.length;
			sum += bShape.length;
			sum += EOL.length;
			
			int numSpaces = 0;
			if(sum % 16 != 0) {
				numSpaces = 16 - sum % 16;
			}
			byte[] byteLength = new byte[2]; 
			
			short lengthOfHeader = (short) (sum + numSpaces - 10);
			byteLength[0] = (byte) lengthOfHeader;
			byteLength[1] = (byte)(lengthOfHeader >> 8);
			
			out.write(magicByte);
			out.write(magicNumbers);
			out.write(majorVersionNumber);
			out.write(minorVersionNumber);
			out.write(byteLength);
			out.write(bDescr);
			out.write(bForTrans);
			out.write(bShape);
			if(numSpaces > 0) {//no need to write 0 bytes
				byte[] lessTen = new byte[numSpaces];
				for(int i =0; i < numSpaces; i++) {
					lessTen[i] = 32;
				}
				out.write(lessTen);
			}
			out.write(EOL);
			/*Now, compute the azimuths and store our eight trace header fields*/
			Tools_Ensemble.computeAzimuthAndOffset(rays);
			final EnsembleHeaderDictionary dict = rays.dictionary();
			final int azimuthLocation = dict.getEntryIndex(stringTable[33], stringTable[23]);
			final int sourceIndexLocation = rays.dictionary().getEntryIndex(stringTable[0], stringTable[11]);
			final int receiverIndexLocation = rays.dictionary().getEntryIndex(stringTable[19], stringTable[10]);
			final int cdpIndexLocation = rays.dictionary().getEntryIndex(stringTable[21], stringTable[24]);
			final int offsetLocation = rays.dictionary().getEntryIndex(stringTable[21], stringTable[20]);
			final int inlineLocation = rays.dictionary().getEntryIndex(stringTable[16], stringTable[8]);
			final int crossalineLocation = rays.dictionary().getEntryIndex(stringTable[18], stringTable[17]);
			final int elevationLocation = rays.dictionary().getEntryIndex(stringTable[18], stringTable[13]);
			EnsembleTrace tmpTrz;
			for(int i =0 ; i < rays.traceCount(); i++) {
				tmpTrz= rays.trace(i);
				float azimuth = tmpTrz.header().getFloat(azimuthLocation);
				long sourceIndex = tmpTrz.header().getLong(sourceIndexLocation);
				long receiverIndex = tmpTrz.header().getLong(receiverIndexLocation);
				long cdpIndex = tmpTrz.header().getLong(cdpIndexLocation);
				long offset = tmpTrz.header().getLong(offsetLocation);
				long inline = tmpTrz.header().getLong(inlineLocation);
				long crossaline = tmpTrz.header().getLong(crossalineLocation);
				long elevation = tmpTrz.header().getLong(elevationLocation);
				azimuths[i] = azimuth;
				sourceIndices[i] = sourceIndex;
				receiverIndices[i] = receiverIndex;
				cdpIndices[i] = cdpIndex;
				offsets[i] = offset;
				inlines[i] = inline;
				crosslines[i] = crossaline;
				elevations[i] = elevation;
				for(int j = 0; j < tmpTrz.data().length(); j++) {
					float s = tmpTrz.data().getSample(j);
					out.write(float2ByteArray(s));
				}
			}
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * Builds an npz archive with the trace samples and the trace header values of an ensemble.
	 * @param rays the ensemble to export
	 * @return the bytes of the npz archive, or null if it could not be built
	 */
	public static byte[] gatherToNpz(final Ensemble rays) {
		try {
			final int rayCount = rays.traceCount();
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			ZipOutputStream zipOut = new ZipOutputStream(fos);
			
			azimuths = new float[rayCount];
			sourceIndices = new long[rayCount];
			receiverIndices = new long[rayCount];
			cdpIndices = new long[rayCount];
			offsets = new long[rayCount];
			inlines = new long[rayCount];
			crosslines = new long[rayCount];
			elevations = new long[rayCount];
		
			ZipEntry samples = new ZipEntry(stringTable[26]);
			zipOut.putNextEntry(samples);
			addTraceDataNumpy(zipOut, rays);
			zipOut.closeEntry();
			
			ZipEntry az = new ZipEntry(stringTable[3]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,azimuths,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[15]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,sourceIndices,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[7]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,receiverIndices,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[6]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,cdpIndices,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[5]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,offsets,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[32]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,inlines,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[27]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,crosslines,rayCount);
			zipOut.closeEntry();
			
			az = new ZipEntry(stringTable[30]);
			zipOut.putNextEntry(az);
			addNumpy(zipOut,elevations,rayCount);
			zipOut.closeEntry();
			zipOut.finish();
			
			byte[] returner = fos.toByteArray();
			return returner;
		}catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	public static byte[] float2ByteArray(float value) {
	    return floatBuffer.putFloat(0, value).array();
	}
	public static byte[] long2ByteArray(long value) {
	    return longBuffer.putLong(0, value).array();
	}
}
