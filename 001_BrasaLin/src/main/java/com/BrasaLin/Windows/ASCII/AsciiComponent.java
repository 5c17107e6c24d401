/*
 * Holds the one listener set of the ASCII-table tools. Subclasses such as AsciiEditor broadcast
 * through it after each change they make.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.GenericObjectListener;

/// \brief A part of the ASCII-table tools (AsciiEditor) that tells its listeners, with itself as source, when its
/// entries change
public class AsciiComponent
{
	protected final GenericObjectListener objectListener = new GenericObjectListener();

	/// \return the listeners told of each change
	public GenericObjectListener getObjectListener()
	{
		return objectListener;
	}
}
