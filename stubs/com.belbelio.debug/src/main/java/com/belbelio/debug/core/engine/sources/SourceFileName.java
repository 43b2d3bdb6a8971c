/* Stand-in for the debugger engine's source file name (not served). */
package com.belbelio.debug.core.engine.sources;

import com.belbelio.debug.core.engine.files.PathString;
import com.belbelio.debug.core.interfaces.files.IPathString;
import com.belbelio.debug.core.interfaces.sources.ISourceFileName;

public class SourceFileName implements ISourceFileName
{
    private final String mName;
    private IPathString mLocal;

    public SourceFileName(String name)
    {
        mName = name;
        mLocal = new PathString(name);
    }

    @Override
    public IPathString getLocalPathName()
    {
        return mLocal;
    }

    @Override
    public void setLocalPathName(PathString path)
    {
        mLocal = path;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
