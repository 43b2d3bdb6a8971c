package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * A command which gets the list of known source files.
 */
public class ListSourceFiles extends AbstractDebugCommand<List<ISourceFile>> {

    /**
     * Constructor. 
     */
    public ListSourceFiles()
    {
        super(false);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected List<ISourceFile> execute() throws DebugException
    {
        // The known source files are returned exactly as the service lists them.
        return getService().listSourceFiles();
    }

}
