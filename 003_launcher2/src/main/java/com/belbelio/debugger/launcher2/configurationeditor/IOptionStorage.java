package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.DTSLException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * Interface between the storage of options and the widgets that modify them.
 * The assumption is that there is some storage, with a name, the contents of
 * which can be fetched in a map or set with a map.
 * The map keys are the full name specifiers for the backend, something like
 * DerivativeOptions.Subsystem1=[instantiated]...
 */
public interface IOptionStorage
{
    /**
     * Save this option storage out to the specified filename.
     * @param name the filename.
     * @throws java.io.IOException if unable to save the user settings.
     */
    public void saveOptions(String name) throws IOException;

    /**
     * Load this option storage from the specified filename.
     * @param name the filename.
     * @throws java.io.IOException if the file cannot be read for any reason.
     * @throws java.io.FileNotFoundException if the file doesn't exist.
     */
    public void loadOptions(String name) throws FileNotFoundException, IOException;

    /**
     * Get the option data in a Map.
     * @return the option data.
     */
    public Map<String,String> getOptionData();

    /**
     * Set the option data in the internal storage of this class. These values 
     * would come from the backend or be set by the user manually editing the
     * options.
     * @param inMap the new map.
     * @throws com.belbelio.debug.dtsl.DTSLException 
     */
    public void setOptionData(Map<String,String> inMap) throws DTSLException;
    
    /**
     * Set a single piece of option data. This assumes the existing map is valid.
     * @param key the key to change
     * @param option the data to set.
     * @throws com.belbelio.debug.dtsl.DTSLException 
     */
    public void setOptionData(String key, String option) throws DTSLException;
}
