package com.BrasaLin.Refraction;

/// \brief Which of the project's data a database window works on: the geometry (the session's shot and receiver
/// tables) or a table imported into the project's database
public enum ProjectData
{
	Geometry,
	Import
}
