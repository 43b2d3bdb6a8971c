/*
 * Holds the display texts used by the selector nodes as static strings.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector;

import com.belbelio.debugger.launcher2.LocalizedMessages;

/**
 * Class used to get localized messages
 */
public class TargetSelectorMessages
{
    /**
     * Runs once, when the class is first used, so LocalizedMessages.initialize sees this class
     * before any field is read.
     */
    static
    {
        LocalizedMessages.initialize(TargetSelectorMessages.class);
    }

    public static String M_ARCHITECTURE;
    public static String M_CHIP;
    public static String M_CORE;
    public static String M_PLATFORM;

    public static String M_NO_TARGET;

    public static String M_INVALID_REMOTE_DB_URL;
}
