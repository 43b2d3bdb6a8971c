/* Stand-in for the maker's UI toolkit (not served): usage counters. Nothing reads them, so nothing is kept. */
package com.belbelio.eclipse.toolkit.utility;

public class AnalyticsCollector
{
    public static void addToCount(String component, String key, long amount)
    {
    }

    public static void setString(String component, String key, String value)
    {
    }
}
