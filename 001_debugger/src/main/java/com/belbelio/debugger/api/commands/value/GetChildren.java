/*
 * Command that fetches a parent value's children through the value service and wraps them in a
 * list of UXValue objects sharing the parent's context. The two constructors choose between all
 * children and a start/end range, and mHasStartAndEnd records that choice so execute calls the
 * matching getChildren overload.
 */
package com.belbelio.debugger.api.commands.value;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

import java.util.ArrayList;

/**
 * Returns the children of the specified value, optionally limited to a range
 */
public class GetChildren extends AbstractDebugCommand<ArrayList<UXValue>> {
    private UXValue mParent;
    /**
     * Stays false with the one-argument constructor, so mStart and mEnd are left at zero and are
     * not passed on.
     */
    private boolean mHasStartAndEnd = false;
    private int mStart, mEnd;
    
    public GetChildren(UXValue parent) {
        super(false);
        mParent = parent;
        setArgs(parent);
    }

    public GetChildren(UXValue parent, int start, int end) {
        super(false);
        mParent = parent;
        mStart = start;
        mEnd = end;
        mHasStartAndEnd = true;
        
        setArgs(parent, start, end);
    }

    @Override
    protected ArrayList<UXValue> execute() throws DebugException {
        IValueService valueService = getService().getValueService();
        if (mHasStartAndEnd) {
            return UXValue.makeList(mParent.getContext(), valueService, valueService.getChildren(mParent.getEngineValue(), mStart, mEnd));
        }
        else{
            return UXValue.makeList(mParent.getContext(), valueService, valueService.getChildren(mParent.getEngineValue()));
        }
    }

}
