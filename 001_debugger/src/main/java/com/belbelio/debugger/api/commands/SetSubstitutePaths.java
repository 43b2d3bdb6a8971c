/*
 * Sends a set of source path substitutions to the debug service. The constructor flattens the
 * pairs into one alternating argument list, and execute hands the original list to
 * setSubstitutePaths unchanged.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.util.ArrayList;

/**
 * Sets multiple substitution paths for 'remote source path' -> 'local source path'.
 */
public class SetSubstitutePaths extends AbstractDebugCommand<NullObject> {
    /**
     * Held by reference. Execute passes this same list to the service, while the arguments below
     * are built once, at construction.
     */
    private final TupleList<String, String> mPaths;

    public SetSubstitutePaths(TupleList<String, String> paths) {
        super(true);

        mPaths = paths;
        setName("set substitute-path");

        // Each pair contributes ta and then tb, so the pairs (a,b) and (c,d) give the arguments
        // [a, b, c, d].
        ArrayList<String> args = new ArrayList<>();
        for (Tuple<String, String> pair: paths) {
            args.add(pair.ta);
            args.add(pair.tb);
        }
        // An empty list skips setArgs, leaving the arguments as the base class has them.
        if (args.size() > 0) {
            Object[] objects = args.toArray();
            setArgs(objects);
        }
    }

    @Override
    protected NullObject execute() throws DebugException {
        this.getService().setSubstitutePaths(mPaths);
        return NullObject.INSTANCE;
    }

}
