package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debug.service.dynamicobjects.IDynamicObjectService;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A command to list dynamic objects that have been identified by the service.
 * If no dynamic object service exists, return an empty list.
 */
public class ListDynamicObjects extends AbstractDebugCommand<List<IDynamicObject>> 
{

    /**
     * Constructor.
     */
    public ListDynamicObjects() 
    {
        super(false);
    }

    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<IDynamicObject> execute() throws DebugException
    {
        IDynamicObjectService dos = getService().getDynamicObjectService();
        // A missing dynamic object service is not an error. Callers get a new, empty, modifiable
        // list instead.
        if (dos == null)
        {
            return new ArrayList<IDynamicObject>();
        }
        return dos.listDynamicObjects();
    }
}
