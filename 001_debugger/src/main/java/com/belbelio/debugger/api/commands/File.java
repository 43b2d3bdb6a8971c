package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * A command to load debugger symbols from the given configured file object.
 */
public class File extends AbstractDebugCommand<NullObject> {

    //
    //  Private data.
    //  
    private java.io.File mFile;
    private boolean mReadNow;
    private String mOffset;

    /**
     * Constructor.
     * 
     * @param file The file from which to load symbols.
     * @param offset The offset of the file's image (or {@code null}).
     * @param readNow If {@code true}, the target should read symbols now (rather than lazily loading).
     */
    public File(java.io.File file, String offset, boolean readNow)
    {
        super(true);
        mFile = file;
        mOffset = offset;
        setName("file");
        setArgs(file, offset);
        // mReadNow is assigned after setArgs and is not passed to it, so readNow never appears
        // among the recorded arguments.
        mReadNow = readNow;
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected NullObject execute() throws DebugException
    {
        // The offset may be null, as the constructor documents. It is passed through unchanged.
        getService().loadSymbols(mFile, mOffset, mReadNow);
        return NullObject.INSTANCE;
    }
}
