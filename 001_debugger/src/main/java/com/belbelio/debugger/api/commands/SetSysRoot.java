/*
 * Sets the sysroot. The given File is stored, recorded as the only argument, and passed as that
 * same object to the service's setSysroot when the command executes.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/**
 * Sets the sysroot.
 */
public class SetSysRoot extends AbstractDebugCommand<NullObject> {
    private File mFile;

    public SetSysRoot(File file) {
        super(true);
        mFile = file;
        setName("set sysroot");
        setArgs(file);
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().setSysroot(mFile);
        return NullObject.INSTANCE;
    }

}
