package com.BrasaLin.Echos;

/// \brief A series of Echos records (the shots or the receivers of a survey line) that a setting refers to
public class EchoSeries
{
}
