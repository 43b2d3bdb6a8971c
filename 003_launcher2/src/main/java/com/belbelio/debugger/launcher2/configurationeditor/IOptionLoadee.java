package com.belbelio.debugger.launcher2.configurationeditor;

/**
 * Informed by a name selector when options for a new name need to be loaded.
 * 
 * This should be implemented by the owner of the option viewer.
 */
public interface IOptionLoadee
{
    /**
     * Called when new options need to be loaded for the given name.
     * @param name the new name to use to pick up a filename.
     */
    public void load(String name);
}
