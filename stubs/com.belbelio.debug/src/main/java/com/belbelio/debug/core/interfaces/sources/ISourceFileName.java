/* Stand-in for the debugger engine's source file name (not served): the compiled name and where it is found locally. */
package com.belbelio.debug.core.interfaces.sources;

import com.belbelio.debug.core.engine.files.PathString;
import com.belbelio.debug.core.interfaces.files.IPathString;

public interface ISourceFileName
{
    IPathString getLocalPathName();

    void setLocalPathName(PathString path);
}
