package com.belbelio.debugger.launcher2.configurationeditor;

/**
 * Contract between a UI element (e.g. button) and an instance of 
 * {@link ConfigEditor}.
 * 
 * This decouples events from dialog from underlying mechanism of saving,
 */
public interface IOptionsStorageCommandListener
{
    /*
     * Check the status of options storage, can we quit yet?
     * @return true if ok to quit
     */
    public boolean okToQuit();
    
    
    /* Save the current options to the storage.
     * @param name the filename to save to.
     */
    public boolean save(String name);
    
    /* 
     * Set the name you will save as and be able to reconcile it later. e.g. if you are 
     * saving from the perspective of something that changed or needs a new config, and 
     * not from the configuration editor. Pass in the desired name before saving, without 
     * a file dialog.
     * @param name the file to save to.
     */
    public void setFallbackSaveName(String name);
    
    
    /*
     * Revert to the default options.
     */
    public void revertToDefaults();
    
    
    /* Deletes the configuration with the given name.
     * @param name the name of the configuration.
     */
    public void deleteFile(String name);

    
    /** Reload an options file by name
     * @param name of the options file to reload.
     */
    public void reload(String name);
}
