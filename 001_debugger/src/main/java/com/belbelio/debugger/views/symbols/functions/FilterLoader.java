package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.symbols.ISymbolService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Command to read the model of the program to be presented to the view and
 * through the dialog
 */
public class FilterLoader extends AbstractDebugCommand<FilterModel>
{
    private final IProgressMonitor mMonitor;

    public FilterLoader(IProgressMonitor monitor)
    {
        super(false, false, false);
        mMonitor = monitor;
    }

    /**
     * Builds the model from the symbol service and reports progress to the monitor given at
     * construction.
     */
    @Override
    protected FilterModel execute() throws DebugException, NoConnection
    {
        ISymbolService service = getService().getSymbolService();
        return FilterModel.create(service, mMonitor);
    }

    /**
     * Creates a new filter model object through a command client
     * @param controller the controller for sending commands to the engine
     * @param monitor the progress monitor passed to the loading command
     * @return {@link FilterModel}, or null if there is no controller or the
     *         program state cannot be accessed
     * @throws InterruptedException if interrupted while waiting for the command
     * @throws ExecutionException if the command fails
     */
    public static FilterModel createFilterModelFromEngine(ConnectionController controller, IProgressMonitor monitor)
            throws InterruptedException, ExecutionException
    {
        // Returns null without sending a command when there is no controller or the program state
        // cannot be read. Callers treat null as no model.
        if (controller == null || !controller.getPermissions().canAccessProgramState())
        {
            return null;
        }

        FilterLoader loader = new FilterLoader(monitor);
        // get() blocks the calling thread until the command finishes. Failures inside execute()
        // arrive as ExecutionException.
        return controller.commands(false, false).execute(loader).get();
    }
}
