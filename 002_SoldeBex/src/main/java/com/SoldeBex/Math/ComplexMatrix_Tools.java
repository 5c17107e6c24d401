/*
 * Solves complex Hermitian positive-definite systems by conjugate gradients on split real and
 * imaginary arrays. solveConjugateGradient runs the iteration, using multiply for matrix-vector
 * products and norm2 for squared residual norms. testConjugateGradientSolution builds a system
 * with a known answer, solves it and reports the largest error. The helpers write into arrays the
 * caller supplies and keep no state between calls.
 */
package com.SoldeBex.Math;

/// \brief Complex matrix tools: the conjugate-gradient solution of a Hermitian positive-definite system, and its self-test
/// Complex values are held as separate real and imaginary arrays.
public class ComplexMatrix_Tools
{
    /// \brief Solve A x = b by conjugate gradients; A must be Hermitian positive definite
    /// \return x as { real parts, imaginary parts }
    public static double[][] solveConjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm, int maxIterations, double tolerance)
    {
        int n = bRe.length;
        double[] xRe = new double[n], xIm = new double[n];
        // x starts at zero, so the first residual r = b - A x is b itself, and the first search
        // direction p equals r.
        double[] rRe = bRe.clone(), rIm = bIm.clone();
        double[] pRe = bRe.clone(), pIm = bIm.clone();
        double[] qRe = new double[n], qIm = new double[n];
        // rr is the squared residual norm; the loop compares its square root with tolerance.
        double rr = norm2(rRe, rIm);
        // Stops after maxIterations or once the residual norm is at most tolerance; a zero b stops
        // at once with x = 0.
        for (int iteration = 0; iteration < maxIterations && Math.sqrt(rr) > tolerance; iteration++)
        {
            multiply(aRe, aIm, pRe, pIm, qRe, qIm);
            // p^H A p is real for a Hermitian A
            double pq = 0.0;
            for (int i = 0; i < n; i++)
                pq += pRe[i] * qRe[i] + pIm[i] * qIm[i];
            // Zero curvature along p would divide by zero; breaking returns the x reached so far.
            if (pq == 0.0)
                break;
            // alpha is real because rr and pq are real, so one step length serves both the real
            // and the imaginary parts.
            double alpha = rr / pq;
            for (int i = 0; i < n; i++)
            {
                xRe[i] += alpha * pRe[i];
                xIm[i] += alpha * pIm[i];
                rRe[i] -= alpha * qRe[i];
                rIm[i] -= alpha * qIm[i];
            }
            double rrNew = norm2(rRe, rIm);
            // beta must use the old rr, so rr is overwritten only after this division.
            double beta = rrNew / rr;
            for (int i = 0; i < n; i++)
            {
                pRe[i] = rRe[i] + beta * pRe[i];
                pIm[i] = rIm[i] + beta * pIm[i];
            }
            rr = rrNew;
        }
        return new double[][] { xRe, xIm };
    }

    /// \brief Solve a fixed Hermitian positive-definite system (M^H M + n I) x = b whose solution x is known, print the
    /// largest error of the solved x and return it
    public static double testConjugateGradientSolution()
    {
        // Eight unknowns with sine and cosine entries give a dense matrix with no special
        // structure.
        int n = 8;
        double[][] mRe = new double[n][n], mIm = new double[n][n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                mRe[i][j] = Math.sin(1.0 + i + 2.0 * j);
                mIm[i][j] = Math.cos(3.0 * i - j);
            }
        double[][] aRe = new double[n][n], aIm = new double[n][n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++)
            {
                // (M^H M)[i][j] = sum_k conj(M[k][i]) M[k][j]
                for (int k = 0; k < n; k++)
                {
                    aRe[i][j] += mRe[k][i] * mRe[k][j] + mIm[k][i] * mIm[k][j];
                    aIm[i][j] += mRe[k][i] * mIm[k][j] - mIm[k][i] * mRe[k][j];
                }
                if (i == j)
                    aRe[i][j] += n;
            }
        double[] xRe = new double[n], xIm = new double[n];
        for (int i = 0; i < n; i++)
        {
            xRe[i] = 1.0 + i;
            xIm[i] = 0.5 - i;
        }
        double[] bRe = new double[n], bIm = new double[n];
        // b is built from the known x, so the solved x can be checked against it.
        multiply(aRe, aIm, xRe, xIm, bRe, bIm);
        // Allows up to 10 n iterations with a tiny tolerance; in exact arithmetic at most n would
        // be needed.
        double[][] solved = solveConjugateGradient(aRe, aIm, bRe, bIm, 10 * n, 1e-12);
        double error = 0.0;
        for (int i = 0; i < n; i++)
            error = Math.max(error, Math.hypot(solved[0][i] - xRe[i], solved[1][i] - xIm[i]));
        System.out.println("conjugate gradient: largest error " + error);
        return error;
    }

    /// \brief y = A x
    static void multiply(double[][] aRe, double[][] aIm, double[] xRe, double[] xIm, double[] yRe, double[] yIm)
    {
        // Only xRe.length sets the size, so A must be at least that large and square, and y at
        // least that long.
        for (int i = 0; i < xRe.length; i++)
        {
            double re = 0.0, im = 0.0;
            for (int j = 0; j < xRe.length; j++)
            {
                re += aRe[i][j] * xRe[j] - aIm[i][j] * xIm[j];
                im += aRe[i][j] * xIm[j] + aIm[i][j] * xRe[j];
            }
            yRe[i] = re;
            yIm[i] = im;
        }
    }

    /**
     * Returns the sum of |z|^2, the squared norm, with no square root taken.
     */
    static double norm2(double[] re, double[] im)
    {
        double sum = 0.0;
        for (int i = 0; i < re.length; i++)
            sum += re[i] * re[i] + im[i] * im[i];
        return sum;
    }
}
