/*
 * Command that attaches a console appender, fed by the controller's engine console interface, to
 * the logging factory and returns the shared NullObject instance because it produces no data.
 */
package com.belbelio.debugger.api.commands.internal;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.logging.LogFactory;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NullObject;

public class LoggingSetup extends AbstractDebugCommand<NullObject> {
    private ConnectionController mController;
    
    public LoggingSetup(ConnectionController controller) {
        super(false);
        // Set false because execute touches only the controller and LogFactory, never the service
        // returned by getService.
        setConnectionRequired(false);
        mController = controller;
        setArgs(controller);
    }

    @Override
    protected NullObject execute() throws DebugException {
        // enable debugger console logging
        LogFactory.addConsoleAppender(mController.getEngineConsoleInterface());
        return NullObject.INSTANCE;
    }

}
