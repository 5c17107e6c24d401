package com.BrasaLin.Action.Sort;

/// \brief The sort's own switch that SortAction consults before it builds the CMP gathers (the code's own, not a licence
/// check): holds what is set, and starts where the gathers are built (a state, blank)
public class SortState
{
	/**
	 * Nothing in this class changes the state, so getState returns the empty string it starts
	 * with.
	 */
	protected static String state = "";

	/// \return the state; SortAction builds no gathers without one (null)
	public static String getState()
	{
		return state;
	}
}
