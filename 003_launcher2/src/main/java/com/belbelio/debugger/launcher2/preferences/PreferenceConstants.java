package com.belbelio.debugger.launcher2.preferences;

/**
 * Per-path keys are CONFIG_DB_PATH plus the list index plus a suffix, for example
 * "config_db_path0_enabled".
 */
public class PreferenceConstants
{
    /** The path preference. */
    public static final String CONFIG_DB_PATH = "config_db_path"; //$NON-NLS-1$

    /** Key to store enabled paths individually. */
    public static final String ENABLED_CONFIG_DB_PATH = "enabled_config_db_path"; //$NON-NLS-1$
    
    /** Suffix of preference keys that store the enabled option for a path */
    public static final String PROP_SUFFIX_ENABLED = "_enabled"; //$NON-NLS-1$

    /** Preference keys that store the user provided name for this path */
    public static final String PROP_SUFFIX_NAME = "_name"; //$NON-NLS-1$

    /** Preference keys that store the default id for plugin provided paths */
    public static final String PROP_SUFFIX_DEFAULT_ID = "_defaultid"; //$NON-NLS-1$
}
