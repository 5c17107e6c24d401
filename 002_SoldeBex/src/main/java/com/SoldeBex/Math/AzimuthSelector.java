/*
 * Tests directions against one or two sectors. accepts measures the wrapped angle to the centre
 * direction and, when bothDirections is set, to the centre plus pi.
 */
package com.SoldeBex.Math;

/// \brief Accepts the azimuths (directions in the horizontal plane) that lie within an aperture of a chosen direction,
/// and, when asked, of the opposite direction too. Angles are in radians.
public class AzimuthSelector
{
    protected double azimuth = 0.0;
    /**
     * With these defaults every azimuth is accepted, because angleBetween never exceeds pi.
     */
    protected double aperture = Math.PI;
    protected boolean bothDirections = true;

    /// \param azimuth : the direction the sector is centred on
    /// \param aperture : the largest angle from that direction that is accepted
    /// \param bothDirections : accept the sector around the opposite direction as well
    public void setLimits(double azimuth, double aperture, boolean bothDirections)
    {
        this.azimuth = azimuth;
        this.aperture = aperture;
        this.bothDirections = bothDirections;
    }

    /// \return true when the azimuth lies within the aperture of the direction (or of the opposite one)
    public boolean accepts(double value)
    {
        if (angleBetween(value, azimuth) <= aperture)
            return true;
        // Example: azimuth 0, aperture 0.5, value 3.0. The angle to 0 is 3.0, so it is rejected,
        // but the angle to pi is about 0.14, so it is accepted.
        return bothDirections && angleBetween(value, azimuth + Math.PI) <= aperture;
    }

    /// \return the angle between two directions, 0 to pi
    protected static double angleBetween(double a, double b)
    {
        // IEEEremainder folds the difference into [-pi, pi], so 6.0 and about -0.28 are the same
        // direction.
        double difference = Math.IEEEremainder(a - b, 2.0 * Math.PI);
        return Math.abs(difference);
    }
}
