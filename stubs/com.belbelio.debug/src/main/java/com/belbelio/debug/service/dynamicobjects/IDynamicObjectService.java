/* Stand-in for the debugger engine's dynamic object service (not served). */
package com.belbelio.debug.service.dynamicobjects;

import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.util.List;

public interface IDynamicObjectService
{
    List<IDynamicObject> listDynamicObjects() throws DebugException;

    void loadSymbols(IDynamicObject object, String hostPath) throws DebugException;

    void unloadSymbols(IDynamicObject object) throws DebugException;
}
