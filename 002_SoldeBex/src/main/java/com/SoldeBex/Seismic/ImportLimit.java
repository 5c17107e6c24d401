package com.SoldeBex.Seismic;

/// \brief One limit of an import: a value, named by its label and format, held between two bounds, with its units
public class ImportLimit
{
    /// Label of the limited value
    public String e = "";
    /// Format of the value
    public String f = "";
    /// First bound
    public int b;
    /// Second bound
    public int c;
    /// Units of the value
    public String g = "";
}
