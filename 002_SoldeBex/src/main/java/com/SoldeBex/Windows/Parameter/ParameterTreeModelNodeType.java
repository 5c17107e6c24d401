package com.SoldeBex.Windows.Parameter;

/// \brief The kind of a node of a parameter tree model
public enum ParameterTreeModelNodeType
{
}
