/*
 * Entry point: starts the launcher under the program's title, with no embedding callback.
 */
package com.BrasaLin.Application;

/// \brief Starts the program
public class Main
{
    public static void main(String[] args)
    {
        Launcher.launch("Refraction Statics", args, null);
    }
}
