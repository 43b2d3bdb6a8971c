package com.belbelio.debugger.launcher2.configurationeditor;

/**
 * Supplies and sets the configuration name chosen by the user.
 */
public interface INameSelector {
    /**
     * @return the name representing this selector; never null.
     */
    public String getDisplayName();
    
    /**
     * Set the name for this selector.
     * @param name the name.
     */
    public void setDisplayName(String name);
}
