package com.BrasaLin.Math;

/// \brief Numeric helper that the synthetic trace workers hold; they call none of its methods, so it declares none
public class MathHelper
{
}
