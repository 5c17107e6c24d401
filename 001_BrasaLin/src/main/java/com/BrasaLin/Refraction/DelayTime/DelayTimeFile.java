package com.BrasaLin.Refraction.DelayTime;

import java.util.ArrayList;

/// \brief The layers of the session's delay-time model, from the surface down: each layer's velocity and thickness
/// The last layer is the half-space below the deepest refractor; its thickness is not used.
public class DelayTimeFile
{
    protected final ArrayList<double[]> layers = new ArrayList<>();

    /// \return the number of layers
    public int layerCount()
    {
        return layers.size();
    }

    /// \brief Add a layer below the others
    /// \param velocity : m/s
    /// \param thickness : m
    public void addLayer(double velocity, double thickness)
    {
        layers.add(new double[] { velocity, thickness });
    }

    /// \return the velocity (m/s) of layer i, 0 at the surface
    public double velocity(int i)
    {
        return layers.get(i)[0];
    }

    /// \return the thickness (m) of layer i
    public double thickness(int i)
    {
        return layers.get(i)[1];
    }
}
