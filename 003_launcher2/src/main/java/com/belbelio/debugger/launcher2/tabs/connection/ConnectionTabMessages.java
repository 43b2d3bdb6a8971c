/*
 * Holds the localized user-visible texts for the Connection tab as package-visible static strings,
 * read directly by classes in this package such as ConnectionTab.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debugger.launcher2.LocalizedMessages;

public class ConnectionTabMessages
{
    static String M_UNABLE_READ_CONFIG_DB;
    static String M_VFS_REMOTE_FOLDER_LABEL;
    static String M_MODEL_USE_VFS;
    static String M_NO_VFS_DIR_ENTERED;
    static String M_VFS_DIR_DOES_NOT_EXIST;
    static String M_VFS_DIR_MUST_BE_DIR;
    static String M_MODEL_PARAMS;
    static String M_VFS_FOLDER_LABEL;
    static String M_CONNECTION;
    static String M_CONNECTION_TITLE;
    static String M_NO_TCP_HOSTNAME;
    static String M_NO_TCP_PORT;
    static String M_INVALID_TCP_PORT;
    static String M_NO_SERIAL_PORT;
    static String M_COULD_NOT_CREATE_WRITEABLE_DB;
    static String M_MODEL_USE_VFS_TOOLTIP;
    static String M_MODEL_PARAMS_TOOLTIP;
    static String M_VFS_FOLDER_TOOLTIP;
    static String M_VFS_REMOTE_FOLDER_TOOLTIP;
    static String M_TRIAL_LAUNCH_CONFIG_ERROR;
    static String M_ECLIPSE_PROMPT_VAR;
    static String M_EMPTY_LAUNCH_CONFIG_ERROR;
    static String M_CONNECTION_PANEL_FAILED_TO_INITIALISE;
    static String M_CONFIG_EDITOR_GROUP_TOOLTIP;
    static String M_CONFIG_EDITOR_BUTTON_LABEL;
    static String M_OPTIONS_LABEL;
    static String M_OPTIONS_DEFAULT_TEXT;
    static String M_DEFAULT_CREATE_FAIL;

    /**
     * Runs once when the class is first loaded, so LocalizedMessages.initialize is called before
     * any of these fields can be read.
     */
    static
    {
        // initialize resource bundle
        LocalizedMessages.initialize(ConnectionTabMessages.class);
    }
}
