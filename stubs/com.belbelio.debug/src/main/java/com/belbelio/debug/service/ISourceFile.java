/* Stand-in for the debugger engine's source file (not served): the name in the debug information and the file on the host. */
package com.belbelio.debug.service;

import java.io.File;

public interface ISourceFile
{
    String getDebugFile();

    File getHostFile();
}
