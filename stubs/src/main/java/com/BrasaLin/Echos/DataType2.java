// Stands in for the Echos host API, which is not available here.
package com.BrasaLin.Echos;

/// \brief The value types of the host's trace headers
public enum DataType2
{
	XtTypeInt, XtTypeFloat, XtTypeDouble
}
