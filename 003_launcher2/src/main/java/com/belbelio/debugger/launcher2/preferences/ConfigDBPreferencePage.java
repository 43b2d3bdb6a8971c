/*
 * A workbench preference page that edits the configuration database path list through one location
 * panel field editor and rebuilds the compiled database on request. A rebuild starts either from
 * the panel's listener or from performOk after a field value has changed; rebuildRequired carries
 * that state from propertyChange to performOk. rebuildDatabase stores the field values first, then
 * hands DatabaseBuilder to the workbench progress service. The builder empties the compiled cache,
 * then loads each platform by name and asks the user whether to continue after each failure. init
 * must run before any rebuild because it supplies the progress service.
 */
package com.belbelio.debugger.launcher2.preferences;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.progress.IProgressService;

public class ConfigDBPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Supplied by init; rebuildDatabase dereferences it, so init must come before any rebuild.
     */
    private IProgressService progressService;
    /**
     * Set true by every VALUE property change and cleared only when a rebuild returns without a
     * thrown exception.
     */
    private boolean rebuildRequired = false;
    /**
     * Created in createFieldEditors; propertyChange reads its validity and error message.
     */
    private ConfigDBLocationPanel locationPanel;

    /**
     * Runnable given to the progress service; it holds only the database wrapper, the platform
     * names, and the shell used to parent dialogs and pump events.
     */
    private static final class DatabaseBuilder implements IRunnableWithProgress
    {
        private final ConfigurationDatabaseWrapper cdb;
        private final Iterable<String> platformNameList;
        private Shell shell;

        private DatabaseBuilder(Shell shell, ConfigurationDatabaseWrapper cdb, Iterable<String> platformNameList)
        {
            this.cdb = cdb;
            this.platformNameList = platformNameList;
            this.shell = shell;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        {
            // The names arrive only as an Iterable, so they are counted by a full pass; the list
            // is walked twice and must be re-iterable.
            int platformCount = 0;
            for (String s : platformNameList)
            {
                platformCount++;
            }

            // One unit of work is for clearing the cache plus one per platform; for example, 3
            // platforms gives 4 units.
            monitor.beginTask(MessageFormat.format(PreferencesMessages.M_REBUILD_DB_PROGRESS_MSG, Integer.toString(platformCount)), (platformCount + 1));
            deletePlatformCache();
            monitor.worked(1);
            // Paired with restoreToolit after the loop, which also runs when the loop breaks on
            // cancel.
            cdb.disableToolit();
            for (String platformName : platformNameList)
            {
                // A false result means the user declined to continue after a failure; it becomes
                // cancellation so the loop stops.
                monitor.setCanceled(!buildPlatformAndCache(platformName));

                monitor.worked(1);
                if (monitor.isCanceled())
                {
                    break;
                }
                /* Process pending UI events between platforms */
                while (shell.getDisplay().readAndDispatch())
                    ;
            }
            cdb.restoreToolit();
            monitor.done();
        }

        /**
         * Returns true when the platform loaded with no parser log; on an exception, a null
         * platform or a parser log, it logs the problem and returns the user's yes/no answer to
         * continuing.
         */
        private boolean buildPlatformAndCache(String platformName)
        {
            PlatformWrapper platform = null;
            try
            {
                platform = cdb.getPlatform(platformName);
            }
            catch (ConfigDatabaseException exception)
            {
                // The cause's message is preferred when present so the log shows the underlying
                // error.
                if (exception.getCause() != null) {
                    LauncherPlugin.log(MessageFormat.format(PreferencesMessages.M_REBUILD_DB_EXCEPTION_MSG, exception.getCause().getLocalizedMessage()), exception);
                } else {
                    LauncherPlugin.log(MessageFormat.format(PreferencesMessages.M_REBUILD_DB_EXCEPTION_MSG, exception.getLocalizedMessage()), exception);
                }

                return MessageDialog.openQuestion(shell, PreferencesMessages.M_REBUILD_DB_ERROR_DIALOG_TITLE, MessageFormat.format(PreferencesMessages.M_REBUILD_DB_ERROR_DIALOG_MSG, platformName));
            }
            if (platform == null)
            {
                LauncherPlugin.log(MessageFormat.format(PreferencesMessages.M_REBUILD_DB_FAIL_MSG, platformName));
                return MessageDialog.openQuestion(shell, PreferencesMessages.M_REBUILD_DB_ERROR_DIALOG_TITLE, MessageFormat.format(PreferencesMessages.M_REBUILD_DB_ERROR_DIALOG_MSG, platformName));
            }
            // A parser log after getPlatform counts as a failure even though a platform was
            // returned.
            if (cdb.getParserLog() != null)
            {
                LauncherPlugin.log(MessageFormat.format(PreferencesMessages.M_REBUILD_DB_PARSE_ERR_MSG, cdb.getParserLog()));
                return MessageDialog.openQuestion(shell, PreferencesMessages.M_REBUILD_DB_ERROR_DIALOG_TITLE, MessageFormat.format(PreferencesMessages.M_REBUILD_DB_ERROR_DIALOG_MSG, platformName));
            }
            return true;
        }

        /**
         * Delete the contents of the compiled database cache directory and clear the platform cache.
         */
        private void deletePlatformCache()
        {
            try
            {
                // Only the entries inside the cache directory are deleted, not the directory
                // itself; listFiles gives null when the path is not a readable directory.
                File cache = cdb.getCompiledDBPath();
                File[] cachedFiles = cache.listFiles();
                if (cachedFiles != null)
                {
                    for (File file : cachedFiles)
                    {
                        deleteDirectory(file);
                    }
                }
                // If getCompiledDBPath throws, this clear is skipped too, and the exception is
                // swallowed so the rebuild still goes on.
                cdb.clearPlatformCache();
            }
            catch (ConfigDBSetupException e)
            {
                // Do nothing
            }
            catch (ConfigDatabaseException e)
            {
                // Do nothing
            }
        }
    }

    public ConfigDBPreferencePage()
    {
        // GRID lays the field editors out in a grid.
        super(GRID);

        // Set the preference store for the preference page.
        setPreferenceStore(LauncherPlugin.getInstance().getPreferenceStore());
        setDescription(PreferencesMessages.M_CONFIG_DB_PREF_DESCRIPTION);
    }

    @Override
    public void createFieldEditors()
    {
        // Field editors added below are bound to the store set at this point.
        setPreferenceStore(LauncherPlugin.getPreferences());

        locationPanel = new ConfigDBLocationPanel(PreferenceConstants.CONFIG_DB_PATH, PreferencesMessages.M_CONFIG_DB_PATH_LABEL, getFieldEditorParent());
        // A rebuild request from the panel rebuilds at once, which also stores the current field
        // values.
        locationPanel.addListener(new IConfigDBLocationListener()
        {
            @Override
            public void rebuildDB()
            {
                rebuildDatabase();
            }
        });

        addField(locationPanel);
    }

    @Override
    public void init(IWorkbench workbench)
    {
        progressService = workbench.getProgressService();
    }

    /**
     * Deletes a Directory even if that directory contains  files/sub directories.
     *
     * @param dir : a File object representing the Directory to Delete
     */
    private static void deleteDirectory(File dir)
    {
        // For a plain file listFiles gives null, so it is just deleted; a failed delete is logged,
        // not thrown, so siblings are still removed.
        File[] children = dir.listFiles();
        if (children != null)
        {
            for (File file : children)
            {
                deleteDirectory(file);
            }
        }
        if (!dir.delete())
        {
            LauncherPlugin.log(MessageFormat.format(PreferencesMessages.M_FAILED_DIRECTORY_DELETE, dir.getAbsolutePath()));
        }
    }

    /**
     * Rebuild the config_db.  This deletes the cached database files and then
     * loads every platform again.
     */
    private void rebuildDatabase()
    {
        // super.performOk stores the field values so the rebuild reads the new paths; calling
        // this.performOk would loop back here while rebuildRequired is true.
        super.performOk();          //rebuild requires the database changes.
        try
        {
            final ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();

            Iterable<String> platforms = cdb.getPlatformNames(true);

            // fork=false runs the builder on the UI thread, which is why it dispatches display
            // events itself between platforms; cancelable=false shows no cancel control.
            progressService.run(false, false, new DatabaseBuilder(getShell(),cdb,platforms));

            // Reached only when run returns normally, so any caught exception leaves the flag set
            // and the next OK tries again.
            rebuildRequired = false;

        }
        catch (ConfigDatabaseException exception )
        {
            LauncherPlugin.log(PreferencesMessages.M_CDB_CACHE_ERASE_ERROR, exception);
        }
        catch (ConfigDBSetupException exception )
        {
            LauncherPlugin.log(PreferencesMessages.M_CDB_CACHE_ERASE_ERROR, exception);
        }
        catch (InvocationTargetException exception )
        {
            LauncherPlugin.log(PreferencesMessages.M_CDB_CACHE_ERASE_ERROR, exception);
        }
        catch (InterruptedException exception )
        {
            LauncherPlugin.log(PreferencesMessages.M_CDB_CACHE_ERASE_ERROR, exception);
        }
    }

    @Override
    public boolean performOk()
    {
        // Values are stored before any rebuild, and the returned result reflects only the store
        // step.
        boolean result = super.performOk();
        if (rebuildRequired) {
            rebuildDatabase();
        }

        return result;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        if (event.getProperty() == FieldEditor.IS_VALID)
        {
            setValid(locationPanel.isValid());
            // An invalid panel shows its message as an error and a valid one as a warning.
            setMessage(locationPanel.getErrorMessage(), locationPanel.isValid() ? WARNING : ERROR);
        }
        else if(event.getProperty() == FieldEditor.VALUE)
        {
            // Any value change, even one later reverted, schedules a rebuild for the next OK.
            rebuildRequired = true;
        }
    }

}
