/* Stand-in for the debugger engine's path (not served). */
package com.belbelio.debug.core.engine.files;

import com.belbelio.debug.core.interfaces.files.IPathString;

public class PathString implements IPathString
{
    private final String mPath;

    public PathString(String path)
    {
        mPath = path;
    }

    @Override
    public String toString()
    {
        return mPath;
    }
}
