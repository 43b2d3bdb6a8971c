package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.IOption;

import java.util.List;

/**
 * Provides access to options.
 */
public interface IOptionAccess 
{
    /**
     * @return the backend options in the order they need to be displayed. The
     * backend options and storage options returned by getDisplayOptions() are
     * in the same order.
     */
    public List<IOption> getOptions();

    /**
     * The list of storage options for display purposes, order of appearance on 
     * screen.
     */
    public List<StorageOption> getDisplayOptions();
}
