/*
 * Draws entries of a Swing list: a value that is not an EnsembleWorker_Base gets a new JLabel with
 * a caption from the labels table, and any exception while rendering is printed and answered with
 * a JLabel bearing a different caption.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class WorkerCellRenderer implements ListCellRenderer {
	
	private static final String[] labels;

	static {
		String[] decoded = new String[2];
		decodeStrings("", 5, 48, decoded, 0);
		labels = decoded;
	}

	/** Decodes length-prefixed, XOR-masked strings into the given array and returns the new count */
	private static int decodeStrings(String encoded, int length, int mask, String[] out, int count) {
		// Walks the encoded string in segments: the first segment's length comes from the
		// parameter, and each later length is the char that directly follows the previous segment.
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
			length = encoded.charAt(pos);
			pos++;
		}
	}

	/** Returns the cyclic XOR key value for the given character position */
	private static int keyAt(int index) {
		// The key repeats every seven positions, so position 9 uses the same value as position 2.
		switch (index % 7) {
			case 0: return 126;
			case 1: return 71;
			case 2: return 62;
			case 3: return 28;
			case 4: return 80;
			case 5: return 125;
			default: return 67;
		}
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
		JLabel listItem = null;
		
		try {
			if (!(value instanceof EnsembleWorker_Base)) {
				listItem = new JLabel(labels[1]);
				return listItem;
			}
			
			EnsembleWorker_Base worker = (EnsembleWorker_Base)value;
			
			return null;
		}
		catch(Exception e) {
			e.printStackTrace();
			return new JLabel(labels[0]);
		}
	}
}
