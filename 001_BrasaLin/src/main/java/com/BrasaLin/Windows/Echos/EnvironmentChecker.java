/*
 * Checks for a required environment variable and, when it is missing, tells the user in a message
 * dialog assembled from the decoded string table.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker
{	private static final String[]		strings			= new String[6];

	// Decodes the packed string table: two blocks of length-prefixed, XOR-masked chunks.
	static
	{	int index = 0;
		String key = "";
		int keyLength = key.length();
		char x = 64;
		int iter = -1;
		int xor = 115;
		boolean secondBlock = false;
		while (true)
		{	iter = iter + 1;
			if (iter + x > keyLength) break;
			char[] tmp1 = key.substring(iter, iter + x).toCharArray();
			int xorlen = tmp1.length;
			int ii = 0;
			while (true)
			{	if (xorlen <= ii)
				{	break;
				}
				tmp1[ii] = (char) (tmp1[ii] ^ (xor ^ ((ii % 7) == 3 ? 95
						: (ii % 7) == 6 ? 51
								: (ii % 7) == 5 ? 77
										: (ii % 7) == 2 ? 15
												: (ii % 7) == 1 ? 32
														: (ii % 7) == 0 ? 126
																: 69)));
				ii = ii + 1;
			}
			strings[index++] = new String(tmp1).intern();
			// The character after each chunk gives the next chunk's length, and the increment at
			// the loop top skips over it.
			if ((iter += x) < keyLength)
			{	x = key.charAt(iter);
				continue;
			}
			if (secondBlock)
			{	break;
			}
			key = "";
			keyLength = key.length();
			x = 9;
			iter = -1;
			xor = 54;
			secondBlock = true;
		}
	}

	/**
	 * Looks up the variable named by table entry 4; the var argument appears only inside the
	 * message text. Returns false only when that variable is unset; a set variable or a thrown
	 * exception leaves the result true.
	 */
	public static boolean checkEnvVar(String var)
	{	boolean result = true;
		try
		{	String key = System.getenv(strings[4]);
			if (key == null)
			{	result = false;
				StringBuilder msg = new StringBuilder();
				msg.append(strings[1]);
				msg.append(strings[3] + var + strings[0]);
				msg.append(strings[2]);
				msg.append(strings[5]);
				// The null parent centres the dialog on the screen, and the call waits until the
				// user dismisses it.
				JOptionPane.showMessageDialog(null, msg.toString());
			}
		}
		catch (Exception d)
		{	ExceptionMonitor.add(d);
		}
		return result;
	}
}
