package com.belbelio.debugger.api;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debugger.api.commands.value.GetChild;
import com.belbelio.debugger.api.commands.value.GetChildren;
import com.belbelio.debugger.api.commands.value.GetRawValue;
import com.belbelio.debugger.api.commands.value.GetRawValueList;
import com.belbelio.debugger.api.commands.value.GetValue;
import com.belbelio.debugger.api.commands.value.GetValueList;
import com.belbelio.debugger.api.commands.value.Write;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A set of Commands to help read and write values of the debugged program
 */
public class UXValueService
{
    /**
     * Every method except write queues a command and blocks on its Future. Command failures arrive
     * as ExecutionException.
     */
    private Commands mCommands;

    public UXValueService(Commands commands)
    {
        mCommands = commands;
    }

    /** 
     * Returns the value of the i'th element of {@code parent} (both returned value and {@code parent} are backed by an IValue). 
     */
    public UXValue getChild(UXValue parent, int index) throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetChild(parent, index)).get();
    }

    /** 
     * Loads the value of all the children elements of {@code value}. 
     */    
    public ArrayList<UXValue> getChildren(UXValue value) throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetChildren(value)).get();
    }

    /** 
     * Loads the value of the children elements of {@code value} (all elements from {@code startIndex} to (excluded) {@code endIndex}).
     */
    public ArrayList<UXValue> getChildren(UXValue value, int startIndex, int endIndex) 
            throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetChildren(value, startIndex, endIndex)).get();
    }
    
    /**
     * Loads the value of all children of {@code parentValue}
     * @param parentValue whose children should have their value retrieved
     */
    public void loadChildren(UXValue parentValue) throws InterruptedException, ExecutionException
    {
        // Replaces any previously cached children with a fresh read of all of them.
        parentValue.setCachedChildren(getChildren(parentValue));
    }

    /** Read back the raw value from the memory */
    public byte[] getRawValue(UXValue value) throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetRawValue(value)).get();
    }

    /** Load an raw data for the value */
    public void loadRawValue(UXValue value) throws InterruptedException, ExecutionException
    {
        value.setCachedRawValue(getRawValue(value));
    }


    /** Read the raw data of a list of values, waiting for the result */
    public List<byte[]> getRawValue(List<UXValue> values) throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetRawValueList(values)).get();
    }

    /** Load an raw data for a list of values */
    public void loadRawValues(List<UXValue> values) throws InterruptedException, ExecutionException
    {
        List<byte[]> rawValues = getRawValue(values);

        // Results are paired with values by index, so the command must return one entry per value
        // in the same order. A shorter result throws IndexOutOfBoundsException partway through,
        // leaving the earlier values already cached.
        for(int i = 0; i < values.size(); i++)
        {
            values.get(i).setCachedRawValue(rawValues.get(i));
        }
    }

    /** Get the IValueService formatted value for the value */
    public String getValue(UXValue value) throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetValue(value)).get();
    }

    /**
     * Read back a set of values from the memory
     */
    public List<String> getValue(IExecutionContext context, List<UXValue> values) throws InterruptedException, ExecutionException
    {
        return mCommands.execute(new GetValueList(context, values)).get();
    }


    /**
     * Modifies {@code target} so that it will take the new value
     * represented by {@code expression}. Does not wait for the write to complete.
     */
    public void write(UXValue target, String expression)
    {
        IValue engineValue = target.getEngineValue();
        write(engineValue, expression);
    }

    /**
     * Modifies {@code engineValue} so that it will take the new value
     * represented by {@code expression}. Does not wait for the write to complete.
     */
    public void write(IValue engineValue, String expression)
    {
        // The returned Future is dropped, so this caller never sees the write's completion or its
        // exception.
        mCommands.execute(new Write(engineValue, expression));
    }

    /**
     * Waits until the write completes or throws an exception.
     * makes the calling code easier to read. 
     */
    public void writeAndWait(UXValue target, String expression) throws InterruptedException, ExecutionException
    {
        // Creates the Write directly rather than calling write, because write discards the Future
        // this method needs to wait on.
        mCommands.execute(new Write(target.getEngineValue(), expression)).get();
    }
}
