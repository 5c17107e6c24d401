package com.BrasaLin.Refraction.DelayTime;

/// \brief The settings of how a delay model's delay is set: kept, tied to zero, or tied to another model's
public class DelaySettings
{
	/// \brief How the delay of a model is set when the model wizard saves it
	public enum DelayType
	{
		/// The model keeps its delay
		None,
		/// The model's delay is zero: its times are not shifted
		ZeroMean,
		/// The model takes the delay of another model
		TieToAnother
	}
}
