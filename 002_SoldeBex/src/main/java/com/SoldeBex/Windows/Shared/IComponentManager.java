package com.SoldeBex.Windows.Shared;

/// \brief The application window that shows the program's panels
public interface IComponentManager
{
}
