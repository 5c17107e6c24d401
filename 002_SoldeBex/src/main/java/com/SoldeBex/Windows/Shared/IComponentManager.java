package com.SoldeBex.Windows.Shared;

/// \brief The application window that shows the program's panels in tabs, in one area or in a left and a right one
public interface IComponentManager
{
    /// \brief Show a new panel of the named class, or select the one shown when several are not allowed
    void showComponent(String className, String title, String tooltip, boolean allowSeveral);

    void closeSelectedComponent();

    void closeLeftSelectedComponent();

    void closeRightSelectedComponent();

    void closeAllLeftComponents();

    void closeAllRightComponents();

    void closeAllComponents();
}
