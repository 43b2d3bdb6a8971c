/*
 * Unloads the symbols of one dynamic object through the dynamic object service. The constructor
 * only stores the object and, unlike the other commands here, sets no name or arguments.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Unloads the symbols of a dynamic object.
 */
public class UnloadDynamicObject extends AbstractDebugCommand<NullObject> {
    private IDynamicObject mObject;

    public UnloadDynamicObject(IDynamicObject object) {
        super(true);
        mObject = object;
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().getDynamicObjectService().unloadSymbols(mObject);
        return NullObject.INSTANCE;
    }

}
