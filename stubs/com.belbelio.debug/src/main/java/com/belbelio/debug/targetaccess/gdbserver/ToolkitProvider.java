/* Stand-in for the debugger engine's toolkit provider (not served): the stand-in engine brings no edition toolkits, so it names none. */
package com.belbelio.debug.targetaccess.gdbserver;

import com.belbelio.debug.configdatabase.interfaces.IToolkitProvider;

import java.util.Set;

public class ToolkitProvider implements IToolkitProvider
{
    @Override
    public Set<String> getToolkitIDs()
    {
        return Set.of();
    }
}
