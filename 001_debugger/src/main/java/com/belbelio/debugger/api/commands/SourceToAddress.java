/*
 * Translates a source location into the list of address ranges the service returns for it, and
 * that list is the command's result.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * Performs a source-to-address translation.
 */
public class SourceToAddress extends AbstractDebugCommand<List<IAddressRange>> {
    private ISourceLocation mLocation;

    public SourceToAddress(ISourceLocation location) {
        super(false);
        mLocation = location;
        // The recorded file is the host file, or the debug file when the host file is null,
        // followed by the line and column numbers.
        Object file = location.getFileName().getHostFile();
        if(file==null)
        {
            file = location.getFileName().getDebugFile();
        }
        setArgs(file,location.getLineNumber(),location.getColumnNumber());
    }

    @Override
    protected List<IAddressRange> execute() throws DebugException {
        // The whole location is passed, so the file choice above affects only the recorded
        // arguments, not the lookup.
        return this.getService().sourceToAddressRanges(mLocation);
    }

}
