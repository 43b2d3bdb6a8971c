package com.belbelio.debugger.views.symbols.functions;

/**
 * interface for panels that can be filtered
 */
public interface IFilterable
{
    // open the UI to allow to select filter criteria
    public abstract void filter();

}
