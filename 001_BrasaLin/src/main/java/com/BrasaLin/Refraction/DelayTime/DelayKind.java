/*
 * Plain holder for the values that the delay-time wizard's pages read and write. It has no
 * behaviour of its own, and the initial values below are what a new solution starts with. The
 * nested enums name the choices the pages offer.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/// \brief The settings of a new delay-time solution that the delay-time wizard's pages edit (ToolWindow's wizard):
/// its name, which refractor it ties to, its datum and refractor tables and how its datum and delays are taken
public class DelayKind
{
    /// \brief Whether the solution's name was accepted
    public enum Status
    {
        /**
         * This is the only status, so status is either this value or null.
         */
        Normal
    }

    /// \brief Where the datum of the solution is taken from
    public enum DatumMode
    {
        FixedElevation,
        FixedDepth,
        DatabaseColumn;

        /// the mode's label and card: its name
        public final String Description = name();
    }

    /// \brief Where the delays of the solution are taken from
    public enum Mode
    {
        FixedElevation,
        FixedDepth,
        RefractorSurface,
        Surface,
        DatabaseColumn;

        /// the mode's label and card: its name
        public final String Description = name();
    }

    /// \brief Which refractor the solution's delays are tied to
    public enum RefractorMode
    {
        AlwaysUseDeepestRefractor,
        JustUseIntermediateDatum
    }

    /// null until the name page accepted a name
    public Status status = null;
    /// the solution's name, blank while the name page finds it not valid
    public String name = "";
    public RefractorMode refractorMode = RefractorMode.AlwaysUseDeepestRefractor;

    /// the datums and refractors that the data page shows
    public Table_Abstract datums = new Table_Memory();
    public Table_Abstract refractors = new Table_Memory();
    /**
     * datumMode starts at fixed elevation. The values for every datum mode are kept side by side,
     * whichever mode is chosen.
     */
    public DatumMode datumMode = DatumMode.FixedElevation;
    public String datumColumn = "";
    public double velocity = 200.0;
    public double depth = 200.0;
    public double depthSpacing = 0.0;
    public double elevation = 0.0;
    /// the delay times of the solution, in ms
    public double[] delayTimes = new double[0];

    /// the layers that the delay page shows
    public Table_Abstract tableData = new Table_Memory();
    public int layerCount = 1;
    public int layerNumber = 1;
    /**
     * kind starts at fixed elevation like datumMode, but it uses the separate Mode enum, which
     * also offers the refractor-surface and surface choices.
     */
    public Mode kind = Mode.FixedElevation;
    public String databaseColumn = "";
    public double fixedDepth = 200.0;
    public double fixedElevation = 0.0;
    /**
     * The override values are kept whatever overrideEnabled says.
     */
    public boolean overrideEnabled = false;
    public double overrideVelocity = 100.0;
    public double overrideDelay = 0.0;
    public double surfaceVelocity = 100.0;
    public double surfaceElevation = 0.0;
}
