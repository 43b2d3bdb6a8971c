package com.belbelio.debugger.control;

/**
 * Represents a null object.
 * 
 */
public class NullObject
{
    /**
     * Shared single instance. The constructor is private, so identity comparison against INSTANCE
     * is reliable.
     */
    public static final NullObject INSTANCE = new NullObject();

    private NullObject()
    {
        // private constructor
    }
}
