/*
 * A contract for the window that hosts panels in tabs: showing a panel by class name, and closing
 * the selected panel or all panels on either side. showAndLockComponent builds on showComponent
 * and, when the implementer is itself an AWT container, searches its own component tree for the
 * panel it has just shown.
 */
package com.SoldeBex.Windows.Shared;

/// \brief The application window that shows the program's panels in tabs, in one area or in a left and a right one
public interface IComponentManager
{
    /// \brief Show a new panel of the named class, or select the one shown when several are not allowed
    void showComponent(String className, String title, String tooltip, boolean allowSeveral);

    /// \brief Show the one panel of the named class (select it when it is shown already) and hand it back, for the caller
    /// to drive; null when the manager does not hold it among its own components
    default Object showAndLockComponent(String className, String title, String tooltip)
    {
        showComponent(className, title, tooltip, false);
        // An implementer that is not a Container always gets null here.
        return this instanceof java.awt.Container ? findComponent((java.awt.Container) this, className) : null;
    }

    /// \return the first component of the named class inside the container, null when there is none
    private static java.awt.Component findComponent(java.awt.Container container, String className)
    {
        for (java.awt.Component component : container.getComponents())
        {
            // The match is on the exact runtime class name, so a subclass does not match; the
            // search is depth-first, testing each component before its children.
            if (component.getClass().getName().equals(className))
                return component;
            if (component instanceof java.awt.Container)
            {
                java.awt.Component found = findComponent((java.awt.Container) component, className);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    void closeSelectedComponent();

    void closeLeftSelectedComponent();

    void closeRightSelectedComponent();

    void closeAllLeftComponents();

    void closeAllRightComponents();

    void closeAllComponents();
}
