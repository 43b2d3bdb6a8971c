/*
 * Holds the message templates that Resource passes to MessageFormat.format when it builds
 * validation and warning text, and hands this class to LocalizedMessages.initialize as soon as the
 * class is initialized.
 */
package com.belbelio.debugger.launcher2.debugresources;

import com.belbelio.debugger.launcher2.LocalizedMessages;

public class ResourceMessages {

    static { // initialize resource bundle
        // Static initializers run in textual order, so giving any field below an initializer would
        // overwrite whatever this call assigned to it.
        LocalizedMessages.initialize(ResourceMessages.class);
    }

    /**
     * Resource passes the checked value as argument {0} and usually the type title as {1}; the
     * empty-input messages get an empty or null {0}.
     */
    static String M_ECLIPSE_PROMPT_VAR;
    static String M_TRAILING_SPACE;
    static String M_LEADING_SPACE;
    static String M_NO_FILE_DETAILS_ENTERED;
    static String M_NOT_ABSOLUTE_PATH;
    static String M_NO_RSE_CONFIG_SELECTED;
    static String M_NO_DIR_DETAILS_ENTERED;
    static String M_WIN_FILE_DETAILS_ENTERED;
    static String M_DIR_DOES_NOT_EXIST;
    static String M_MUST_BE_DIR;
    static String M_FILE_DOES_NOT_EXIST;
    static String M_MUST_BE_FILE;
    static String M_TARGET_PID;
    static String M_APP_ON_HOST_TO_DOWNLOAD;
    static String M_OTHER_FILES_ON_HOST;
    static String M_TARGET_DOWNLOAD_DIR;
    static String M_SYMBOLS_FILE;
    static String M_APPLICATION_ON_TARGET;
    static String M_DIRECTORY_TO_DOWNLOAD;
    static String M_TARGET_WORKING_DIR;
    static String M_SOURCE_DIR;
    static String M_LIB_DIR;
    static String M_SYS_ROOT_DIR;
    static String M_ANDROID_PACKAGE;
    static String M_SFR_SEARCH_DIRS;
}
