package com.BrasaLin.Tools;

import java.net.URL;

/// \brief Finds the images of the program's buttons among its resources
public class ButtonFactory
{
    /// \return the resource image of that name, null when the program has none (a null name names none)
    public static URL getImageURL(String name)
    {
        if (name == null)
            return null;
        return ButtonFactory.class.getClassLoader().getResource(name);
    }
}
