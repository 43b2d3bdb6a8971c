/*
 * Command that fetches the engine's settings service through the debug service and returns it as
 * the result, with no arguments and no display name.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.settings.ISettingsService;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Gets the settings service from the engine.
 */
public class GetSettingsService extends AbstractDebugCommand<ISettingsService> {

    /**
     * Constructor.
     */
    public GetSettingsService()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected ISettingsService execute() throws DebugException
    {
        // Returns the settings object exactly as the debug service supplies it; no copy or check
        // is made here.
        return getService().getSettingsService();
    }
}
