/* Stand-in for the maker's configuration database (not served): a connection parameter and its default value. */
package com.belbelio.debug.configdatabase.interfaces;

public interface IParameter<T>
{
    enum ParameterType
    {
        STRING, STRING_CHOICE
    }

    String getID();

    String getName();

    String getDescription();

    ParameterType getParameterType();

    T getDefaultValue();

    boolean getVisibility();

    String getRvcTag();

    /** The validator the parameter names, or null. */
    String getDS5Validator();
}
