/*
 * Holds the localized text for the preferences package as static String fields, filled by
 * LocalizedMessages.initialize when the class first loads. The fields are package-private and read
 * directly by classes in the package. Several are MessageFormat patterns rather than plain text.
 */
package com.belbelio.debugger.launcher2.preferences;

import com.belbelio.debugger.launcher2.LocalizedMessages;

/**
 * Messages for this plugin.
 *
 * Field names in this class should not be altered.
 */
public class PreferencesMessages
{
    static
    {
        // This runs in the static initializer, so the fields are set before any code in the
        // package can read them.
        LocalizedMessages.initialize(PreferencesMessages.class);
    }

    /**
     * ConfigDBPreferencePage passes M_REBUILD_DB_PROGRESS_MSG the platform count and
     * M_REBUILD_DB_ERROR_DIALOG_MSG the platform name, each as a single MessageFormat argument.
     */
    static String M_CONFIG_DB_PATH_LABEL;
    static String M_CONFIG_DB_PREF_DESCRIPTION;
    static String M_ERR_DATABASE_MISSING;
    static String M_CONFIG_DB_DIR_CHOOSER_LABEL;
    static String M_BAD_CONFIG_DB_ROOT;
    static String M_MISSING_CONFIG_DB_ROOT;
    static String M_REBUILD_DB_BUTTON_LABEL;
    static String M_REBUILD_DB_DIALOG_TITLE;
    static String M_REBUILD_DB_DIALOG_MSG;
    static String M_REBUILD_DB_PROGRESS_MSG;
    static String M_REBUILD_DB_EXCEPTION_MSG;
    static String M_REBUILD_DB_FAIL_MSG;
    static String M_REBUILD_DB_PARSE_ERR_MSG;
    static String M_FAILED_DIRECTORY_DELETE;
    static String M_CDB_CACHE_ERASE_ERROR;
    static String M_EMPTY_CONFIG_DB_ROOT;
    static String M_NO_CONFIG_DB_ROOT;
    static String M_REBUILD_DB_ERROR_DIALOG_TITLE;
    static String M_REBUILD_DB_ERROR_DIALOG_MSG;
    static String M_ADD_BUTTON_TITLE;
    static String M_LOCATION_PANEL_NAME;
    static String M_LOCATION_PANEL_LOCATION;
    static String M_LOCATION_PANEL_ADD;
    static String M_LOCATION_PANEL_EDIT;
    static String M_LOCATION_PANEL_REMOVE;
    static String M_LOCATION_PANEL_UP;
    static String M_LOCATION_PANEL_DOWN;
    static String M_LOCATION_PANEL_REBUILD;
    static String M_ADD_TARGET_DB_LOC;
    static String M_EDIT_TARGET_DB_LOC;
    static String M_LOCATION_PANEL_DEFAULT;
    static String M_LOCATION_PANEL_UNNAMED;
    static String M_LOCATION_PANEL_BROWSE;
    static String M_DISABLED_DEFAULT_WARN;
    static String M_TWO_OR_MORE_PATHS_SAME;
    static String M_DEFAULT_DB_LABEL;
    static String M_USER_DB_LABEL;
}
