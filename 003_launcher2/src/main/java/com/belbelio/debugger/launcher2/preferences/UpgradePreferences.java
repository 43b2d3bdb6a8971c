package com.belbelio.debugger.launcher2.preferences;

import com.belbelio.debug.configdatabase.internal.remote.RemoteDBHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.ds.ConfigDbDetails;
import com.belbelio.ds.DSPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * This class provides a start-up hook for the application. It moves old
 * storage of plugin default configDB paths to the default id format, updates
 * the default paths and the user path name storage with the current
 * distinformation file, and ensures enabled_config_db_path is set.
 */
public class UpgradePreferences implements IStartup
{

    /**
     * A stored path containing this text is matched to the distribution entry whose id is the
     * prefix plus 1.
     */
    private static final String CONFIGDB_COMMUNITY_ID = "com.belbelio.debug.configdatabase.data.community"; //$NON-NLS-1$
    /**
     * findDb appends the type number, giving "com.belbelio.ds:0" for the main database and
     * "com.belbelio.ds:1" for the community one.
     */
    private static final String DS_PLUGIN_ID_PREFIX = "com.belbelio.ds:"; //$NON-NLS-1$

    /**
     * Entry-point to the code, ensures that all paths
     * enabled_path, default paths, user paths are all up to date with the current
     * distinformation file.
     */
    public void earlyStartup()
    {
        IPreferenceStore pref = LauncherPlugin.getPreferences();

        // Only the index-0 default-id key is checked. If it exists, the store is treated as
        // already upgraded and the conversion is skipped.
        if (!containsDefaultIdKeys(pref))
        {
            upgradePreferences(pref);

            /* Make sure the enabled_config_db_path key is set so the rest of the code
            here and DB initialization can rely on it. */
            if (!pref.contains(PreferenceConstants.ENABLED_CONFIG_DB_PATH))
            {
                pref.setValue(PreferenceConstants.ENABLED_CONFIG_DB_PATH, pref.getString(PreferenceConstants.CONFIG_DB_PATH));
            }
        }

        // Runs on every startup so the stored defaults follow the current distribution
        // information.
        updateDefaultConfigDatabasePaths(pref);
    }

    /**
     * Upgrades the configDB preference paths.
     *
     * @param pref The preference store
     */
    private void upgradePreferences(IPreferenceStore pref)
    {
        String value = pref.getString(PreferenceConstants.CONFIG_DB_PATH);
        List<String> list = parseString(value);
        boolean communityAdded = false;
        boolean mainAdded = false;
        boolean hasEnabledList = pref.contains(PreferenceConstants.ENABLED_CONFIG_DB_PATH);
        List<String> enabledList = parseString(pref.getString(PreferenceConstants.ENABLED_CONFIG_DB_PATH));
        int index = 0;
        // index is the path's position in CONFIG_DB_PATH, so the per-path keys line up with the
        // list order.
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext();)
        {
            String path = iterator.next();
            if (path.contains(CONFIGDB_COMMUNITY_ID))
            {
                ConfigDbDetails details = findDb(1);
                // Only the first matching community path gets an id. Later matches keep their
                // index but get no keys.
                if (details != null && !communityAdded)
                {
                    pref.setValue(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID, details.getId());
                    if (!pref.contains(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_ENABLED))
                    {
                        // If it wasn't set explicitly, take it from the enabled path list.
                        pref.setValue(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_ENABLED, !hasEnabledList || enabledList.contains(path));
                    }
                    communityAdded = true;
                }
            }
            else if (isDistConfigDb(path))
            {
                ConfigDbDetails details = findDb(0);
                if (details != null && !mainAdded)
                {
                    pref.setValue(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID, details.getId());
                    if (!pref.contains(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_ENABLED))
                    {
                        // If it wasn't set explicitly, take it from the enabled path list.
                        pref.setValue(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_ENABLED, !hasEnabledList || enabledList.contains(path));
                    }
                    mainAdded = true;
                }
            }
            else
            {
                ConfigDbDetails details = getDefaultDetails(path);
                if (details != null)
                {
                    pref.setValue(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID, details.getId());
                    if (!pref.contains(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_ENABLED))
                    {
                        // If it wasn't set explicitly, take it from the enabled path list.
                        pref.setValue(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_ENABLED, !hasEnabledList || enabledList.contains(path));
                    }
                }
            }
            index++;
        }
    }

    /**
     * Checks if the given path ends with sw/debugger/configdb.
     *
     * @param path The path to search within
     * @return True if the path matches
     */
    private boolean isDistConfigDb(String path)
    {
        // Uses the platform separator, for example "sw/debugger/configdb" on Unix.
        return path.endsWith("sw" + File.separator + "debugger" + File.separator + "configdb");
    }

    /**
     * Returns a ConfigDbDetails object for the given type. Either official or
     * community.
     *
     * @param type The ConfigDbDetails type
     * @return A ConfigDbDetails object.
     */
    private ConfigDbDetails findDb(int type)
    {
        for (ConfigDbDetails detail : DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations())
        {
            if (detail.getId().equals(DS_PLUGIN_ID_PREFIX + type))
            {
                return detail;
            }
        }
        return null;
    }

    /**
     * Returns a ConfigDbDetails for the given plugin's presented path.
     *
     * @param path The plugin's location
     * @return A ConfigDbDetails path.
     */
    private ConfigDbDetails getDefaultDetails(String path)
    {
        for (ConfigDbDetails detail : DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations())
        {
            // Exact string match against the location in OS form.
            if (detail.getLocation().toOSString().equals(path))
            {
                return detail;
            }
        }
        return null;
    }

    /**
     * Checks if the PreferenceStore contains any default id preferences.
     *
     * @param store The preference store.
     * @return True if default id keys were found.
     */
    private boolean containsDefaultIdKeys(IPreferenceStore store)
    {
        if (countDefaultIdKeys(store) > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts the amount of plugin provided default id keys.
     *
     * @param store The preference store
     * @return The number of default paths in the store.
     */
    private int countDefaultIdKeys(IPreferenceStore store)
    {
        int count = 0;
        int index = 0;
        // Counts keys from index 0 and stops at the first gap, so keys after a gap are not seen.
        while (store.contains(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID))
        {
            count++;
            index++;
        }
        return count;

    }

    /**
     * Returns a list of ConfigDbDetails ID's describing the currently stored plugin
     * paths.
     *
     * @param store The preference store
     * @return A List of ConfigDbDetails ID's.
     */
    private List<String> getCurrentDefaultIds(IPreferenceStore store)
    {
        List<String> ids = new ArrayList<String>();
        int index = 0;
        while (store.contains(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID))
        {
            ids.add(store.getString(PreferenceConstants.CONFIG_DB_PATH + index + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID));
            index++;
        }
        return ids;
    }

    /**
     * Returns a corresponding list of booleans to getCurrentDefaultIds. Each configDB
     * ID item describes an enabled state.
     *
     * @param store The preference store
     * @param ids A list of ids, one for each plugin provided path
     * @return The enabled state of each plugin provided path
     */
    private boolean[] getCurrentEnabledState(IPreferenceStore store, List<String> ids)
    {
        boolean[] states = new boolean[ids.size()];
        for (int i = 0; i < ids.size(); i++)
        {
            // A missing enabled key reads as false.
            states[i] = store.getBoolean(PreferenceConstants.CONFIG_DB_PATH + i + PreferenceConstants.PROP_SUFFIX_ENABLED);
        }
        return states;
    }

    /**
     * Updates the default and enabled state of the preferences (see method code
     * for details).
     *
     * @param store The preference store
     */
    private void updateDefaultConfigDatabasePaths(IPreferenceStore store)
    {
        // These paths may be user added paths in addition to the default ones.
        List<String> currentAllPaths = parseString(store.getString(PreferenceConstants.CONFIG_DB_PATH));
        // The currently enabled paths.
        List<String> currentEnabledPaths = parseString(store.getString(PreferenceConstants.ENABLED_CONFIG_DB_PATH));
        List<String> currentIds = getCurrentDefaultIds(store);
        boolean[] currentEnabled = getCurrentEnabledState(store, currentIds);

        ConfigDbDetails[] defaults = DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations();

        List<String> newAllPaths = new ArrayList<String>();
        List<String> newEnabledPaths = new ArrayList<String>();
        List<String> newIds = new ArrayList<String>(defaults.length);
        boolean[] newEnabled = new boolean[defaults.length];

        for (int i = 0; i < defaults.length; i++)
        {
            ConfigDbDetails detail = defaults[i];
            String path = detail.getLocation().toOSString();
            newIds.add(detail.getId());

            newAllPaths.add(path);
            int current = currentIds.indexOf(detail.getId());
            // A default not seen before is enabled. A known id keeps its old state even if its
            // position changed.
            boolean enabled = (current < 0) ? true : currentEnabled[current];

            newEnabled[i] = enabled;
            if (enabled)
            {
                newEnabledPaths.add(path);
            }
        }
        // Now have the old defaults and new defaults aligned

        // Remove the old default preferences before setting the new ones.
        for (int i = 0; i < currentIds.size(); i++)
        {
            // Old default keys are reset first so defaults that are no longer listed leave no
            // stale entries.
            store.setToDefault(PreferenceConstants.CONFIG_DB_PATH + i + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID);
            store.setToDefault(PreferenceConstants.CONFIG_DB_PATH + i + PreferenceConstants.PROP_SUFFIX_ENABLED);
        }

        // User entries come after the defaults. If the default count goes from 2 to 3, the user
        // entry at index 2 moves to index 3.
        int shift = newIds.size() - currentIds.size();
        if (shift != 0)
        {
            int userIndex = currentIds.size();
            List<String> names = new ArrayList<String>();
            List<Boolean> enabled = new ArrayList<Boolean>();
            // User entries are found by contiguous name keys starting right after the old
            // defaults.
            while (store.contains(PreferenceConstants.CONFIG_DB_PATH + userIndex + PreferenceConstants.PROP_SUFFIX_NAME))
            {
                names.add(store.getString(PreferenceConstants.CONFIG_DB_PATH + userIndex + PreferenceConstants.PROP_SUFFIX_NAME));
                enabled.add(store.getBoolean(PreferenceConstants.CONFIG_DB_PATH + userIndex + PreferenceConstants.PROP_SUFFIX_ENABLED));
                // now remove them, so they don't clash with the next item before adding.
                store.setToDefault(PreferenceConstants.CONFIG_DB_PATH + userIndex + PreferenceConstants.PROP_SUFFIX_NAME);
                // Reset before rewriting so a shifted entry does not collide with one not yet
                // read.
                store.setToDefault(PreferenceConstants.CONFIG_DB_PATH + userIndex + PreferenceConstants.PROP_SUFFIX_ENABLED);
                userIndex++;
            }
            // Equals newIds.size(), the first index after the new defaults.
            int offset = currentIds.size() + shift;
            // Now have grabbed all the names in the list - add back and shift.
            for (int i = 0; i < names.size(); i++)
            {
                store.setValue(PreferenceConstants.CONFIG_DB_PATH + (i + offset) + PreferenceConstants.PROP_SUFFIX_NAME, names.get(i));
                // Stored as the string "true" or "false".
                store.setValue(PreferenceConstants.CONFIG_DB_PATH + (i + offset) + PreferenceConstants.PROP_SUFFIX_ENABLED, enabled.get(i).toString());
            }
        }

        // Store the new default ids and enabled states.
        for (int i = 0; i < newIds.size(); i++)
        {
            // Written after the user entries move, so default slots are not overwritten by shifted
            // entries.
            store.setValue(PreferenceConstants.CONFIG_DB_PATH + i + PreferenceConstants.PROP_SUFFIX_DEFAULT_ID, newIds.get(i));
            store.setValue(PreferenceConstants.CONFIG_DB_PATH + i + PreferenceConstants.PROP_SUFFIX_ENABLED, Boolean.toString(newEnabled[i]));
        }

        // append anything else that was added on the end, these are user added paths.
        newAllPaths.addAll(currentAllPaths.subList(currentIds.size(), currentAllPaths.size()));
        // Only enabled old defaults appear in the enabled list. For example, with 3 old defaults
        // of which 2 were enabled, the user paths start at position 2.
        newEnabledPaths.addAll(currentEnabledPaths.subList(countEnabledPaths(currentEnabled), currentEnabledPaths.size()));

        // now store all the path preferences
        store.setValue(PreferenceConstants.CONFIG_DB_PATH, createList(newAllPaths));
        store.setValue(PreferenceConstants.ENABLED_CONFIG_DB_PATH, createList(newEnabledPaths));
    }

    /**
     * Counts the amount of true values in an array.
     *
     * @param enabled The array of boolean values
     * @return The amount of true values
     */
    private int countEnabledPaths(boolean[] enabled)
    {
        int count = 0;
        for (boolean value : enabled)
        {
            if (value)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Splits on File.pathSeparator and decodes each token. Empty tokens are dropped, so an empty
     * string gives an empty list.
     */
    private List<String> parseString(String stringList)
    {
        StringTokenizer st = new StringTokenizer(stringList, File.pathSeparator);
        ArrayList<String> result = new ArrayList<String>();

        // Decode each separated path.
        while (st.hasMoreTokens())
        {
            result.add(RemoteDBHelper.decodePath(st.nextToken()));
        }
        return result;
    }

    /**
     * Creates a path string from the given list, separated with
     * File.pathSeparator;
     *
     * @param items List of paths
     * @return File.pathSeparator separated paths
     */
    private String createList(List<String> items)
    {
        // Every entry, including the last, is encoded and followed by a separator, for example
        // "a:b:". parseString ignores the trailing separator.
        StringBuffer path = new StringBuffer(""); //$NON-NLS-1$
        for (String item : items)
        {
            path.append(RemoteDBHelper.encodePath(item));
            path.append(File.pathSeparator);
        }
        return path.toString();
    }

}
