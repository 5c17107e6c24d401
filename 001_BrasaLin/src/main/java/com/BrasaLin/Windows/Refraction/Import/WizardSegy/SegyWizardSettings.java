package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

public class SegyWizardSettings
{
	public ArrayList<ColumnMapping>
		columns = new ArrayList<ColumnMapping>();

	public String
		title,
		xUnits,
		yUnits;

	public ArrayList<String>
		options;

	public Segy_Dictionary
		dictionary;

	public boolean
		autoDetect;

	public int
		passes;
	
	public boolean
		autoPick,
		reverse;

	public float
		maxOffset,
		spacing;

	public boolean
		showGrid;

	public float
		maxDistance,
		minDistance;

	public boolean
		useTimeWindow;

	public float
		windowStart,
		tolerance;
	
	public boolean
		skipEmpty;

	public float
		offset,
		maxTime;

	public boolean
		clipped;

	public float
		gain;

	public int
		startIndex,
		endIndex;

	public SegyWizardSettings()
	{
		xUnits = keyTable[ 8];
		yUnits = keyTable[12];

		options = null;

		dictionary = new Segy_Dictionary();
		autoDetect = false;

		passes = 2;

		autoPick = false;
		int hook = getHookState();
		reverse = false;
		maxOffset = 2000.0f;
		spacing = 4.0f;

		showGrid = false;

		maxDistance = 5000.0f;
		minDistance = 200.0f;

		useTimeWindow = false;
		windowStart = 100.0f;
		tolerance = 10.0f;
		skipEmpty = false;

		offset = 0.0f;
		maxTime = 50000.0f;
		clipped = false;

		gain = 25.0f;

		startIndex = 0;
		endIndex = 0;

		if(hook != 0)
		{
			int count = RefractionSession.getCounter();
			count++;
			RefractionSession.setCounter(count);
		}
	}

	public void loadFrom(ParameterTree iTree)
	{
		try
		{
			title = iTree.string_get(keyTable[42], keyTable[18]);
			xUnits = iTree.string_get(keyTable[7], keyTable[1]);
			yUnits = iTree.string_get(keyTable[4], keyTable[1]);

			options = iTree.stringList_get(keyTable[6]);

			String tmpName = iTree.string_get(keyTable[23], keyTable[1]);
			dictionary.setOpenFileName(tmpName);

			gain = (float)iTree.double_get(keyTable[22], 25.0);
			maxOffset = (float)iTree.double_get(keyTable[16], 1000.0);
			spacing = (float)iTree.double_get(keyTable[41], 4.0);
			maxDistance = (float)iTree.double_get(keyTable[15], 5000.0);
			minDistance = (float)iTree.double_get(keyTable[40], 300.0);
			windowStart = (float)iTree.double_get(keyTable[37], 10.0);
			tolerance = (float)iTree.double_get(keyTable[31], 10.0);
			
			offset = (float)iTree.double_get(keyTable[24], 0.0);
			maxTime = (float)iTree.double_get(keyTable[33], 10000.0);

			clipped = iTree.bool_get(keyTable[35], false);

			autoPick = iTree.bool_get(keyTable[21], true);
			reverse = iTree.bool_get(keyTable[25], false);
			showGrid = iTree.bool_get(keyTable[2], false);
			useTimeWindow = iTree.bool_get(keyTable[19], false);
			skipEmpty = iTree.bool_get(keyTable[43], false);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	public void saveTo(ParameterTree iTree)
	{
		try
		{ // Save properties.
			try
			{
				iTree.string_put(keyTable[3], title);
				iTree.string_put(keyTable[10], xUnits);
				iTree.string_put(keyTable[14], yUnits);

				if(options != null) iTree.stringList_put(keyTable[20], options);
			}
			catch(Exception ex) { throw passThrough(ex); }

			iTree.string_put(keyTable[5], dictionary.getFileName());

			iTree.double_put(keyTable[0], gain);
			iTree.double_put(keyTable[29], maxOffset);
			iTree.double_put(keyTable[26], spacing);
			iTree.double_put(keyTable[30], maxDistance);
			iTree.double_put(keyTable[38], minDistance);
			iTree.double_put(keyTable[13], windowStart);
			iTree.double_put(keyTable[36], tolerance);

			iTree.double_put(keyTable[34], offset);
			iTree.double_put(keyTable[17], maxTime);
			iTree.bool_put(keyTable[32], clipped);

			iTree.bool_put(keyTable[11], autoPick);
			iTree.bool_put(keyTable[9], reverse);
			iTree.bool_put(keyTable[28], showGrid);
			iTree.bool_put(keyTable[39], useTimeWindow);
			iTree.bool_put(keyTable[27], skipEmpty);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	public static class ColumnMapping
	{
		public int
			headerIndex = 1,
			offsetIndex = 1,
			sourceIndex = 1,
			receiverIndex = 1;

		public String
			label = "",
			format = "",
			units = "";

		public ColumnMapping() {}
	}

	//-------------------------------------------------------------------

	public static void setHookState(int iValue) { hookState = iValue; }

	public static int getHookState() { return hookState; }

    public static int errorCode() { return getHookState() == 0 ? 103 : 0; }

	private static Exception passThrough(Exception ex) { return ex; }

	//-------------------------------------------------------------------

	private static int
		hookState;

	// String table.
	private static final String[]
		keyTable;

	// Decodes the key table from its encoded segments.
	static
	{
		String[] keys = new String[44];
		int keyCount = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\n';
		int cursor = -1;
		setHookState(0);
		outer:
		while(true)
		{
			int mask = 92;
			cursor++;
			if(cursor + segmentLength > encodedLength) { keyTable = keys; break outer; }
			String segment = encoded.substring(cursor, cursor + segmentLength);
			int stage = -1;
			while(true)
			{
				char[] chars = segment.toCharArray();
				int i = 0;
				while(true)
				{
					if(chars.length <= i)
					{
						String decoded = new String(chars).intern();
						switch(stage)
						{
							case 0:
								keys[keyCount++] = decoded;
								if((cursor += segmentLength) < encodedLength)
								{
									segmentLength = encoded.charAt(cursor);
									break;
								}
								keyTable = keys;
								break outer;
							default:
								keys[keyCount++] = decoded;
								if((cursor += segmentLength) < encodedLength)
								{
									segmentLength = encoded.charAt(cursor);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								segmentLength = '\u000b';
								cursor = -1;
								break;
						}
						mask = 50;
						cursor++;
						segment = encoded.substring(cursor, cursor + segmentLength);
						stage = 0;
						break;
					}
					int key;
					switch(i % 7)
					{
						case 0:
							key = 51;
							break;
						case 1:
							key = 19;
							break;
						case 2:
							key = 79;
							break;
						case 3:
							key = 37;
							break;
						case 4:
							key = 116;
							break;
						case 5:
							key = 107;
							break;
						default:
							key = 57;
							break;
					}
					chars[i] = (char)(chars[i] ^ (mask ^ key));
					i++;
				}
			}
		}
	}
}
