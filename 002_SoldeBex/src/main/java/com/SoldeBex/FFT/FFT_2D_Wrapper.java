/*
 * Filters a gather in the frequency–wavenumber domain. Calls go setExternalDimensions,
 * insertColumn_Float for each trace, forward, filter, inverse, then getColumn_Float for each
 * trace. The grid and the JTransforms object are kept between calls and rebuilt only when the
 * padded size changes, so equally sized gathers reuse them.
 */
package com.SoldeBex.FFT;

import java.util.Arrays;

import org.jtransforms.fft.FloatFFT_2D;

/// \brief 2-D Fourier transform of a grid of samples (rows: time samples, columns: traces), handed on to JTransforms;
/// the grid is padded with zeros to powers of two (at least 2, as JTransforms needs)
public class FFT_2D_Wrapper
{
    /// Dimensions of the caller's data
    protected int rows = 0;
    protected int columns = 0;
    /// Dimensions transformed
    protected int paddedRows = 0;
    protected int paddedColumns = 0;
    /// Complex grid, real and imaginary parts interleaved along each row: [paddedRows][2 * paddedColumns]
    protected float[][] grid = new float[0][0];
    protected FloatFFT_2D fft = null;

    /// \brief Set the size of the data (rows = samples per trace, columns = traces) and clear the grid
    public void setExternalDimensions(int rows, int columns)
    {
        this.rows = rows;
        this.columns = columns;
        // For example, 1000 rows become 1024 and 3 columns become 4; a single row or column
        // becomes 2.
        int newRows = nextPowerOfTwo(rows);
        int newColumns = nextPowerOfTwo(columns);
        if (fft == null || newRows != paddedRows || newColumns != paddedColumns)
        {
            paddedRows = newRows;
            paddedColumns = newColumns;
            // Twice the padded columns, because each complex value takes two floats.
            grid = new float[paddedRows][2 * paddedColumns];
            fft = new FloatFFT_2D(paddedRows, paddedColumns);
        }
        else
        {
            // For an unchanged size the old data must be cleared so that the padding and any
            // columns left unfilled are zero.
            for (float[] row : grid)
                Arrays.fill(row, 0f);
        }
    }

    /// \brief Put one trace into the grid as column column (its first rows values)
    public void insertColumn_Float(int column, float[] values)
    {
        // A shorter array leaves the rest of the column zero, and values beyond rows are ignored.
        // The imaginary part is set to zero, so the input is real. column must be below
        // paddedColumns.
        int count = Math.min(rows, values.length);
        for (int r = 0; r < count; r++)
        {
            grid[r][2 * column] = values[r];
            grid[r][2 * column + 1] = 0f;
        }
    }

    /// \brief Copy column column of the grid (its real part) into values
    public void getColumn_Float(int column, float[] values)
    {
        int count = Math.min(rows, values.length);
        // Only the real part is returned; the padded rows beyond rows are never read back.
        for (int r = 0; r < count; r++)
            values[r] = grid[r][2 * column];
    }

    /// \brief Transform the grid to frequency (rows) and wavenumber (columns)
    public void forward()
    {
        fft.complexForward(grid);
    }

    /// \brief Transform the grid back to time and trace, scaled so that forward then inverse gives the data again
    public void inverse()
    {
        // With true, JTransforms divides by paddedRows * paddedColumns.
        fft.complexInverse(grid, true);
    }

    /// \brief In the transformed grid, remove the wavenumbers above highCut and the frequencies below lowCut,
    /// both as fractions of their Nyquist (0 .. 1)
    public void filter(double highCut, double lowCut)
    {
        double rowNyquist = Math.max(1.0, 0.5 * paddedRows);
        double columnNyquist = Math.max(1.0, 0.5 * paddedColumns);
        for (int r = 0; r < paddedRows; r++)
        {
            // Index r and paddedRows - r give the same fraction. For example, with 8 rows, r = 3
            // and r = 5 both give 0.75, r = 4 gives 1.0, and r = 0 gives 0, so any lowCut above 0
            // removes the zero-frequency row.
            double frequency = Math.min(r, paddedRows - r) / rowNyquist;
            for (int c = 0; c < paddedColumns; c++)
            {
                double wavenumber = Math.min(c, paddedColumns - c) / columnNyquist;
                // A cell is removed when either test holds; highCut 1 with lowCut 0 keeps
                // everything. Because the mask treats k and N - k alike, the conjugate symmetry of
                // a real input's spectrum is kept.
                if (wavenumber > highCut || frequency < lowCut)
                {
                    grid[r][2 * c] = 0f;
                    grid[r][2 * c + 1] = 0f;
                }
            }
        }
    }

    protected static int nextPowerOfTwo(int n)
    {
        // Starting at 2 makes any n up to 2 give 2; for example, 5 gives 8.
        int p = 2;
        while (p < n)
            p <<= 1;
        return p;
    }
}
