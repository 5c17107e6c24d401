/*
 * Checks the complex conjugate-gradient solver twice: its built-in self test must report a
 * residual below 1e-8, and it must solve a small Hermitian system that is given as separate real
 * and imaginary matrices.
 */
package com.SoldeBex.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/// The complex conjugate-gradient solver of the debug menu's solver test
class ComplexMatrix_ToolsTest
{
    @Test
    void selfTestSolvesItsKnownSystem()
    {
        assertTrue(ComplexMatrix_Tools.testConjugateGradientSolution() < 1e-8);
    }

    @Test
    void solvesAHermitianSystem()
    {
        // A = [[2, i], [-i, 2]], x = (1, 1 + i): b = A x = (2 + i - 1, -i + 2 + 2i) = (1 + i, 2 + i)
        double[][] aRe = { { 2, 0 }, { 0, 2 } };
        double[][] aIm = { { 0, 1 }, { -1, 0 } };
        // The next two arrays are b's real parts (1, 2) and imaginary parts (1, 1), so b = (1 + i,
        // 2 + i). A's eigenvalues are 1 and 3, so A is positive definite. The result holds the
        // real parts of x in x[0] and the imaginary parts in x[1].
        double[][] x = ComplexMatrix_Tools.solveConjugateGradient(aRe, aIm, new double[] { 1, 2 }, new double[] { 1, 1 }, 10, 1e-14);
        assertArrayEquals(new double[] { 1, 1 }, x[0], 1e-10);
        assertArrayEquals(new double[] { 0, 1 }, x[1], 1e-10);
    }
}
