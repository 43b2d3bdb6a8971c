package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.text.CNumberFormat;
import com.belbelio.debugger.text.DataFormatter;

import java.util.concurrent.ExecutionException;

/**
 * Class contains methods for extracting values from Std text fields
 */
public class StdFieldHandler
{    
    /**
     * Return whether the given text is valid, given the dataformatters specified
     * Assume that the text has already been trimmed
     */
    public static final boolean isTextValid(String text, DataFormatter[] inputFormatters)
    {
        return DataFormatter.isValid(text, inputFormatters);
    }
    
    
    /**
     * Return an integer value from the given string, resolved against the expression engine.
     * @throws IllegalArgumentException If the specified string could not be successfully parsed into an integer
     */
    public static final int extractIntValue(IExecutionContext context, Commands service, String text, boolean canModifyTarget, boolean isViewFloat) throws IllegalArgumentException
    {
        // Asks for exactly 32 bits with returnNullOnTooManyBytes set. A value wider than an int, a
        // refused evaluation and a failed one all end in the exception below.
        byte[] array = extractValue(context, service, text, 32, true, canModifyTarget, isViewFloat);
        if (array != null)
        {
            // The cast keeps the low 32 bits of the assembled long.
            return (int)CNumberFormat.bytesToLong(array);
        }

        throw new IllegalArgumentException();
    }


    /**
     * Extract an unsigned long value from the given text, resolved against the expression engine
     * @throws IllegalArgumentException if can't parse text into long 64-bits
     */
    public static final long extractLongValue(IExecutionContext context, Commands service, String text, boolean canModifyTarget, boolean isViewFloat) throws IllegalArgumentException
    {
        // Same pattern with 64 bits: wider values and failed or refused evaluations reach the
        // exception.
        byte[] array = extractValue(context, service, text, 64, true, canModifyTarget, isViewFloat);
        if (array != null)
        {
            return CNumberFormat.bytesToLongUnsigned(array);
        }
        
        throw new IllegalArgumentException();
    }

    
    
    /**
     * Extract the raw value from the text field as a series of bytes, sized to 'size' bits
     * @param service commands to evaluate with
     * @param text text to resolve to a raw value
     * @param size target size in bits for the byte array
     * @param returnNullOnTooManyBytes return null if the value does not fit into 'size' bits
     * @param canModifyTarget can modify target
     * @return byte array or null
     */
    public static final byte[] extractValue(IExecutionContext context, Commands service, String text, int size, boolean returnNullOnTooManyBytes, boolean canModifyTarget, boolean isViewFloat)
    {
        // Stays null when expression evaluation is not permitted, or when evaluation is
        // interrupted or fails, so callers must check for null.
        byte[] array = null;
        try
        {
            if(service.getController().getPermissions().canEvaluateExpressions())
            {
                // The text is trimmed here, so callers need not trim it.
                UXValue value = service.evaluateExpressionAndWait(context, text.trim(), canModifyTarget);
                // Float path: the value is formatted as text, then reparsed as a float of size
                // bits. returnNullOnTooManyBytes applies only to the raw path below.
                if (isViewFloat == true)
                {
                    String textValue = service.getValueService().getValue(value);
                    array = CNumberFormat.FLOAT.parseToBytes(textValue, size);
                }
                else
                {
                    byte[] rawValue = service.getValueService().getRawValue(value);
                    array = CNumberFormat.fixByteArraySize(rawValue, size, returnNullOnTooManyBytes);
                }
            }
        }
        catch(InterruptedException ie)
        {
        }
        catch(ExecutionException ee)
        {
        }
            
        return array;
    }
    
    
    /**
     * Extract a target value as an address, evaluating against the expression service
     * If failed to resolve then return null
     */
    public static final IAddress extractValueAsAddress(IExecutionContext context, Commands service, String text, boolean canModifyTarget)
    {
        try
        {
            // Interrupted or failed address evaluation returns null instead of throwing.
            UXValue value = service.evaluateAddressExpressionAndWait(context, text.trim(), canModifyTarget);
            return value.getAddress();
        }
        catch(InterruptedException ie)
        {
            return null;
        }
        catch(ExecutionException ee)
        {
            return null;
        }
    }
}
