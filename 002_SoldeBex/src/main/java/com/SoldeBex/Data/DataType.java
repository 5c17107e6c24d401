/*
 * Lists the value types of table columns and header entries, each with the name used for it in
 * files; typeFromDescription maps such a name back to its type.
 */
package com.SoldeBex.Data;

/// \brief The value types that a table column or an ensemble header entry holds
public enum DataType
{
    Int("Int"),
    Short("Short"),
    Float("Float"),
    Double("Double"),
    Bool("Bool"),
    Long("Long"),
    Text("Text"),
    /// An IBM System/360 single-precision float, as SEG-Y samples are often written
    FloatIBM("FloatIBM");

    /// Name under which the type is written to and read from files
    public final String Description;

    DataType(String description)
    {
        Description = description;
    }

    /// \brief The type whose description matches, ignoring case; Text when none does
    public static DataType typeFromDescription(String description)
    {
        for (DataType type : values())
            if (type.Description.equalsIgnoreCase(description))
                return type;
        // Unknown names, and null, since equalsIgnoreCase(null) is false, fall back to Text.
        return Text;
    }
}
