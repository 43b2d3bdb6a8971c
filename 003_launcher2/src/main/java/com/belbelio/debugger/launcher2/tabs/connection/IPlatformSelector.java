package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.IDebugOpSelectionListener;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;

/**
 * This is an interface that is used to select platforms and debug operations.
 * The interface also allows users to add themselves as debug operation
 * listeners.
 * 
 */
public interface IPlatformSelector
{
    /**
     * Registers a listener to be notified when the selection changes.
     * @param listener
     */
    public void addDebugOpSelectionListener(IDebugOpSelectionListener listener);

    /**
     * @return the current project type
     */
    public String getProjectTypeName();

    /**
     * @return the debug operation the user has selected.
     */
    public DebugOperation getDebugOperation();

    /**
     * @return the name of the currently selected platform.
     */
    public String getPlatformName();

    /**
     * @return the platform the user has selected.
     */
    public PlatformWrapper getPlatform();

    /** 
     * @return the project type currently selected
     */
    public IProjectType.ProjectTypeID getProjectTypeID();

    /**
     * Change the selection of platforms, project type and debug operation.
     * 
     * @param platform
     * @param projectType
     * @param debugOpName
     */
    public void setSelection(String platform,
                    String projectType,
                    String debugOpName)
        throws ConfigDatabaseException;

    /**
     * Set the platform to an unknown platform.
     */
    public void setUnknownPlatform();

    /**
     * @return true if this selector has no entries.
     */
    public boolean isEmpty();

    /**
     * Resize the controls to the given width.
     * @param width
     */
    public void resize(int width);
}
