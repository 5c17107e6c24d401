/*
 * Lists the three data sources a database window can be opened on; the constants carry no
 * behaviour of their own.
 */
package com.BrasaLin.Refraction;

/// \brief Which of the project's data a database window works on: the geometry (the session's shot and receiver
/// tables), a table imported into the project's database, or the trace table of a volume's stack (VolumeStackWidget)
public enum ProjectData
{
	Geometry,
	Import,
	StackTraceTable
}
