/* Stand-in for the maker's configuration database (not served): a way of connecting, with its parameters and debug activities. */
package com.belbelio.debug.configdatabase.interfaces;

public interface IExecutionEnvironment
{
    String getName();

    String getConfigFile();

    Iterable<IParameter<?>> getParameters();

    Iterable<IActivity> getActivities();

    Iterable<String> getSymbolList();
}
