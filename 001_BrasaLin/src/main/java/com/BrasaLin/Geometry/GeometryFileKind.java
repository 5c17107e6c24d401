/*
 * Pairs each of an imported geometry's two files with the definition key and the file name that
 * Geometry.process uses for it; process copies the files in enum order, because an EnumMap
 * iterates in ordinal order.
 */
package com.BrasaLin.Geometry;

/// \brief The two files of an imported geometry, each stored under its side's name
public enum GeometryFileKind {
    INPUT(ExecutionGuard.LEFT),
    OUTPUT(ExecutionGuard.RIGHT);

    protected final String side;

    GeometryFileKind(String side) {
        this.side = side;
    }

    /// \return the side's name (ExecutionGuard.LEFT or RIGHT), the key of the file's path in the definition
    public String side() {
        return side;
    }
}
