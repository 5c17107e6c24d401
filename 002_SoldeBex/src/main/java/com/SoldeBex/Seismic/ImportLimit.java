package com.SoldeBex.Seismic;

/// \brief One limit of an import: a value, named by its label and format, held between two bounds, with its units
public class ImportLimit
{
    /// Label of the limited value
    public String label = "";
    /// Format of the value
    public String format = "";
    /// First bound (the page's from field)
    public int from;
    /// Second bound (its to field)
    public int to;
    /// Units of the value
    public String units = "";
}
