/*
 * Index entry of a sorted trace file: one key pair, the row its block starts at and its row count.
 * write emits 20 bytes in the order key1, key2, firstRow, count, which any reader must follow.
 */
package com.BrasaLin.Data.Sort;

import java.io.RandomAccessFile;

/// \brief One entry of a sorted trace file's index: a key pair and the block of rows that holds it
public class KeyGroup
{
	public int key1;
	public int key2;
	/// Number of rows of this key pair
	public int count = 0;
	/// Row of the sorted file where the block starts
	public long firstRow = 0;

	public KeyGroup(int key1, int key2)
	{
		this.key1 = key1;
		this.key2 = key2;
	}

	/// \brief Write the entry to the index file: the two keys, the first row and the count
	public void write(RandomAccessFile out) throws Exception
	{
		out.writeInt(key1);
		out.writeInt(key2);
		out.writeLong(firstRow);
		out.writeInt(count);
	}
}
