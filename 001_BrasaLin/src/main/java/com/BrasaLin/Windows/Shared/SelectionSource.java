/*
 * Keeps listeners in the order they were added, each one only once, and calls every one of them
 * with the sender and the query on each selectionChanged.
 */
package com.BrasaLin.Windows.Shared;

import java.util.ArrayList;

/// \brief Something whose selection of rows can change (a query, as a condition on a table), telling its listeners
public class SelectionSource
{
	/// \brief Told of each new selection: the source and its query
	public interface Listener
	{
		void onSelectionChanged(SelectionSource sender, String query);
	}

	protected final ArrayList<Listener> listeners = new ArrayList<>();

	public void addListener(Listener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/// \brief Tell the listeners of a new selection
	public void selectionChanged(String query)
	{
		// A copy is iterated, so a listener may register others during the call; listeners added
		// that way are told from the next change on.
		for (Listener listener : new ArrayList<>(listeners))
			listener.onSelectionChanged(this, query);
	}
}
