package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Configures handling of a signal in the debugger.
 */
public class HandleSignal extends AbstractDebugCommand<NullObject> {

    //
    //  Private data.
    //
    private String      mId;
    private boolean     mStop;
    private boolean     mPrint;


    /**
     * Constructor.
     * 
     * @param id The identifier of the signal to configure.
     * @param stop Whether target should stop on receiving the signal.
     * @param print Whether target should print a message on receiving the signal.
     */
    public HandleSignal(String id, boolean stop, boolean print)
    {
        super(true);
        mId = id;
        mStop = stop;
        mPrint = print;
        // No name is set. The id and both flags are recorded as arguments.
        setArgs(id, stop, print);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected NullObject execute() throws DebugException
    {
        // stop and print are always set together, so changing one means passing the current value
        // of the other.
        getService().handleSignal(mId, mStop, mPrint);
        return NullObject.INSTANCE;
    }
}
