/*
 * Holds the localized UI strings of the files tab as package-visible static fields. The static
 * initializer passes this class to LocalizedMessages.initialize, which runs once when the class is
 * first loaded, so the first read of any field, such as FilesTab reading M_FILES_TITLE, triggers
 * it. Each field stays null unless that call assigns it.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import com.belbelio.debugger.launcher2.LocalizedMessages;

public class FilesTabMessages
{

	// Files tab..
    static String M_ALSO_LOAD_SYMBOLS ;
    static String M_ALSO_LOAD_SYMBOLS_TOOLTIP ;
    static String M_FILE_TWICE;

    static String M_BROWSE_DIR_TOOLTIP ;

    static String M_ON_DEMAND_LOAD_CMD;
    static String M_DIRECTORY_TO_DOWNLOAD ;
    static String M_DIRECTORY_DIALOG_TEXT ;
    static String M_UNABLE_TO_READ_DIR ;
    static String M_MUST_BE_DIR ;
    static String M_DIR_DOES_NOT_EXIST ;
    static String M_NO_DIR_DETAILS_ENTERED ;

    static String M_FILE_DOES_NOT_EXIST ;
    static String M_MUST_BE_FILE ;
    static String M_UNABLE_TO_READ_FILE ;
    static String M_NO_FILE_DETAILS_ENTERED ;

    /**
     * FilesTab reads M_FILES_TITLE for the tab name and M_FILES_CONTROL with its tooltip as the
     * heading of every FilesPanel.
     */
    static String M_FILES_TITLE ;
    static String M_REMOVE_TOOLTIP ;
    static String M_ADD_TOOLTIP ;
    static String M_FILES_CONTROL ;
    static String M_TARGET_CONFIG;

    static String M_FILES_CONTROL_TOOLTIP ;
    static String M_TARGET_CONFIG_TOOLTIP ;

    /**
     * Six numbered operation labels and descriptions; the RTSM descriptions form a second set of
     * six.
     */
    static String M_DEBUG_OPERATION_1 ;
    static String M_DEBUG_OPERATION_2 ;
    static String M_DEBUG_OPERATION_3 ;
    static String M_DEBUG_OPERATION_4 ;
    static String M_DEBUG_OPERATION_5 ;
    static String M_DEBUG_OPERATION_6 ;

    static String M_DEBUG_OPERATION_DESC_1 ;
    static String M_DEBUG_OPERATION_DESC_2 ;
    static String M_DEBUG_OPERATION_DESC_3 ;
    static String M_DEBUG_OPERATION_DESC_4 ;
    static String M_DEBUG_OPERATION_DESC_5 ;
    static String M_DEBUG_OPERATION_DESC_6;
    static String M_DEBUG_OPERATION_DESC_RTSM_1 ;
    static String M_DEBUG_OPERATION_DESC_RTSM_2 ;
    static String M_DEBUG_OPERATION_DESC_RTSM_3 ;
    static String M_DEBUG_OPERATION_DESC_RTSM_4 ;
    static String M_DEBUG_OPERATION_DESC_RTSM_5 ;
    static String M_DEBUG_OPERATION_DESC_RTSM_6;
    
    /**
     * UIFactory reads the browse and workspace button labels, tooltips and chooser titles and
     * messages from this group.
     */
    static String M_BROWSE ;
    static String M_BROWSE_BUTTON ;
    static String M_BROWSE_TOOLTIP ;

    static String M_WORKSPACE ;
    static String M_WORKSPACE_BUTTON_TOOLTIP ;
    static String M_WORKSPACE_BROWSER_TITLE ;
    static String M_WORKSPACE_BROWSER_MESSAGE ;

    static String M_WORKSPACE_DIRECTORY_BUTTON_TOOLTIP ;
    static String M_WORKSPACE_DIRECTORY_BROWSER_TITLE ;
    static String M_WORKSPACE_DIRECTORY_BROWSER_MESSAGE ;

    static String M_DESC_APP_ON_HOST_TO_DOWNLOAD ;
    static String M_DESC_OTHER_FILES_ON_HOST ;
    static String M_DESC_TARGET_DOWNLOAD_DIR;
    static String M_DESC_APPLICATION_ON_TARGET ;
    static String M_DESC_SYMBOLS_FILE;
    static String M_DESC_MULTIPLE ;
    static String M_DESC_LIB_SEARCH;
    static String M_DESC_SOURCE_SEARCH;
    static String M_DESC_TARGET_WORKING_DIR;
    static String M_DESC_SFR_SEARCH_DIRS;
    static String M_FILE_OPERATION_TOOLTIP ;

    /**
     * Runs once on class load, before any field can be read through the class.
     */
    static
    {
        LocalizedMessages.initialize(FilesTabMessages.class);
    }
}
