/*
 * Holds a debug-side file name and a host File for ISourceFile; whichever value the chosen
 * constructor omits stays null.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.service.ISourceFile;

import java.io.File;

public class UXSourceFile
    implements ISourceFile
{
    public UXSourceFile(File hostFile)
    {
        mHostFile = hostFile;
    }

    /**
     * The host file stays null here; use the two-argument form when both names are known.
     */
    public UXSourceFile(String debugFile)
    {
        mDebugFile = debugFile;
    }

    public UXSourceFile(String debugFile, File hostFile)
    {
        mDebugFile = debugFile;
        mHostFile = hostFile;
    }

    @Override
    public String getDebugFile()
    {
        return mDebugFile;
    }

    @Override
    public File getHostFile()
    {
        return mHostFile;
    }


    private String mDebugFile;
    private File mHostFile;
}
