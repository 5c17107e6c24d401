/*
 * Stores the host session user in the shared application data, and derives this machine's checksum
 * from its hardware address and host name.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.SharedApplicationData;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/// \brief The Echos settings of this machine: the user the host session is opened for, and the checksum that Echos keys are issued for
public class EchosSettings
{
	/// \brief Keep the user that the host session was opened for, so that the next start opens it without asking
	public static void store(String userName)
	{
		SharedApplicationData.singleton().setEchosUser(userName);
	}

	/// \return the checksum of this machine that an Echos key is issued for:
	/// 8 hex digits of a CRC-32 over its hardware address and host name
	public static String getCheckSum()
	{
		// The two values are joined into one string and hashed as UTF-8 bytes, so a change in
		// either gives a different checksum. %08X pads the result to eight upper-case hex digits,
		// so 0x1A2B gives 00001A2B.
		CRC32 crc = new CRC32();
		crc.update((Environment.macAddress + Environment.hostDetail).getBytes(StandardCharsets.UTF_8));
		return String.format("%08X", crc.getValue());
	}
}
