/*
 * Keeps one argument string and splits it on request by delegating to the debug plug-in's parser.
 */
package com.belbelio.debugger.control.target;

import org.eclipse.debug.core.DebugPlugin;

/**
 * Splits an argument string into arguments as Eclipse launches do ({@link DebugPlugin#parseArguments}):
 * whitespace separates arguments, text inside single or double quotes is kept together with the
 * quotes removed, and outside single quotes a backslash escapes the next character (Windows
 * command-line rules on Windows). For example, {@code -a "b c" 'd e'f} gives [-a, b c, d ef].
 */
public class ArgumentParser
{
    /**
     * The raw string as given, which may be null.
     */
    private final String mArguments;

    public ArgumentParser(String arguments)
    {
        mArguments = arguments;
    }

    /**
     * @return the arguments in order; empty for a null or blank string
     */
    public String[] parseArguments()
    {
        // Nothing is cached, so every call parses the stored string again.
        return DebugPlugin.parseArguments(mArguments);
    }
}
