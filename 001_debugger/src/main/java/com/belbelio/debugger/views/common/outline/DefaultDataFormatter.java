/*
 * Placeholder formatter that turns every value into an empty string and rejects all text as
 * invalid. It parses any text to an empty byte array and accepts any size.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.text.DataFormatter;

public class DefaultDataFormatter extends DataFormatter
{

    private static DefaultDataFormatter INSTANCE;

    private DefaultDataFormatter()
    {
        super();
    }

    /**
     * Created on the first call and the same instance returned on every later call.
     */
    public static DefaultDataFormatter getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new DefaultDataFormatter();
        }
        return INSTANCE;
    }

    @Override
    public String format(byte[] number, int length)
    {
        return "";
    }

    @Override
    public int getMaximumStringLength(int length)
    {
        return 0;
    }

    @Override
    public boolean isValid(String toParse)
    {
        return false;
    }

    @Override
    public byte[] parseToBytes(String toParse, int length)
    {
        return new byte[0];
    }

    @Override
    public boolean validSize(int length)
    {
        return true;
    }

    @Override
    public String toString()
    {
        // Both toString and getName report the fully qualified class name.
        return getClass().getName();
    }

    @Override
    public String getName()
    {
        return getClass().getName();
    }

}
