package com.BrasaLin.Action.Sort;

/// \brief The sort's own switch that SortAction consults before it builds the CMP gathers: holds what is set, starts null
public class SortState
{
	protected static String state = null;

	/// \return the state; null until one is set, and SortAction builds no gathers without one
	public static String getState()
	{
		return state;
	}
}
