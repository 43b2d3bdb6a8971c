package com.belbelio.debugger.launcher2.databasewrapper;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.configdatabase.interfaces.IToolkitProvider;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Wraps an IPlatform and delegates to it, while additionally collecting and caching debug operations (built from the
 * activities of the platform's execution environments) for fast look up by name or type.
 *
 * Used for example to find the default debug operation, preferring ICE based debug operations.
 *
 */
public class PlatformWrapper implements IPlatform {

    /**
     * Every IPlatform method delegates to this instance, and getWrapped hands it back. The
     * constructor guarantees it is never null.
     */
    private IPlatform mPlatform;

    /** strings loaded from resource bundle */
    private static String M_MISSING_DEBUG_OPERATION;
    private static String M_ALTERNATIVE_DEBUG_OPERATION_NOT_FOUND;
    private static String M_ALTERNATIVE_DEBUG_OPERATION_FOUND;
    static {
        // Runs once when the class loads, so it has run before any instance formats one of the
        // message fields above.
        LocalizedMessages.initialize(PlatformWrapper.class);
    }

    // our cache of debug operations because it doesn't include all data we need
    private Map<String, DebugOperation> debugOperationsMap;

    /**
     * A null platform is rejected here so that every delegating method can dereference mPlatform
     * without its own check.
     */
    public PlatformWrapper(IPlatform platform) {
        if (platform == null)
            throw new NullPointerException("Platform cannot be null"); //$NON-NLS-1$

        mPlatform = platform;
    }

    @Override
    public Iterable<IPlatform.ConnectionType> getConnectionTypes() {
        return mPlatform.getConnectionTypes();
    }

    @Override
    public IExecutionEnvironment getExecutionEnvironment(String envName) throws ConfigDatabaseException {
        return mPlatform.getExecutionEnvironment(envName);
    }

    @Override
    public Iterable<String> getExecutionEnvironments() throws ConfigDatabaseException {
        return mPlatform.getExecutionEnvironments();
    }

    @Override
    public String getInternalName() {
        return mPlatform.getInternalName();
    }

    @Override
    public String getName() {
        return mPlatform.getName();
    }

    @Override
    public IPlatform.TypeID getPlatformType() {
        return mPlatform.getPlatformType();
    }

    @Override
    public String getProjectTypeDescription() throws ConfigDatabaseException {
        return mPlatform.getProjectTypeDescription();
    }

    @Override
    public IProjectType.ProjectTypeID getProjectTypeID() throws ConfigDatabaseException {
        return mPlatform.getProjectTypeID();
    }

    @Override
    public String getProjectTypeName() throws ConfigDatabaseException {
        return mPlatform.getProjectTypeName();
    }

    @Override
    public Iterable<String> getProjectTypes() throws ConfigDatabaseException {
        return mPlatform.getProjectTypes();
    }

    @Override
    public void setProjectType(String projectTypeName) throws ConfigDatabaseException {
        // clear our cache if we change project type
        debugOperationsMap = null;

        mPlatform.setProjectType(projectTypeName);
    }

    /**
     * Get the names of the available debug operations
     *
     * @return Returns a set of debug operation names
     * @throws ConfigDatabaseException
     */
    public Set<String> getDebugOperations() throws ConfigDatabaseException {
        // Built lazily on first use and kept until setProjectType clears it.
        if (debugOperationsMap == null) {
            initDebugOperationsMap();
        }

        // This is the TreeMap's live key view, sorted in String order, not a copy.
        return debugOperationsMap.keySet();
    }

    /**
     * Looks up the operation by name. A null operationName always counts as not found. If it is
     * missing and debugOp is given, this falls back to the first operation in name order whose
     * TypeID string equals debugOp, and throws CoreException when none matches. If debugOp is
     * null, the miss is logged and null is returned.
     */
    public DebugOperation getDebugOperation(String operationName, String debugOp) throws ConfigDatabaseException, CoreException {
        if (debugOperationsMap == null) {
            initDebugOperationsMap();
        }

        DebugOperation op = null;
        if (operationName != null) {
            op = debugOperationsMap.get(operationName);
        }

        // If we didn't find the one wanted
        // Try and replace if we know what we are replacing but don't if we don't
        if (op != null) {
            return op;
        }
        if (debugOp != null) {
            DebugOperation replacementOp = null;
            // operationName may be null here. MessageFormat then renders it as "null".
            LauncherPlugin.info(MessageFormat.format(M_MISSING_DEBUG_OPERATION, operationName));
            for (DebugOperation opEntry : debugOperationsMap.values()) {
                // The TypeID is null-checked before toString, and the match is on its string form
                // because debugOp arrives as a string.
                if ((opEntry.getTypeID() != null) && opEntry.getTypeID().toString().equals(debugOp)) {
                    replacementOp = opEntry;
                    break;
                }
            }

            if (replacementOp == null) {
                throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.debugger.launcher2", M_ALTERNATIVE_DEBUG_OPERATION_NOT_FOUND)); //$NON-NLS-1$
            }

            LauncherPlugin.info(MessageFormat.format(M_ALTERNATIVE_DEBUG_OPERATION_FOUND, replacementOp.getName()));
            op = replacementOp;
        } else {
            LauncherPlugin.log(MessageFormat.format(M_MISSING_DEBUG_OPERATION, operationName));
        }

        return op;
    }

    /**
     * Find the first debug operation with the given TypeID
     *
     * @param debugOpType - Type ID to find
     * @return the matching debug operation, or null if none is found
     * @throws ConfigDatabaseException
     */
    public DebugOperation findDebugOperation(IActivity.TypeID debugOpType) throws ConfigDatabaseException {
        // Iteration follows the TreeMap's name order, so "first" means the match with the lowest
        // name.
        if (debugOperationsMap == null) {
            initDebugOperationsMap();
        }

        // Loop round till we find what we want
        for (DebugOperation op : debugOperationsMap.values()) {
            if (op.getTypeID() == debugOpType) {
                return op;
            }
        }

        return null;
    }

    /**
     * An activity name seen in several execution environments becomes one DebugOperation. The
     * first activity found supplies its data, and each later environment is only added to it.
     */
    private void initDebugOperationsMap() throws ConfigDatabaseException {
        debugOperationsMap = new TreeMap<>();

        // What does the Configuration database API consider debug operations?
        Iterable<String> execEnvNames = this.getExecutionEnvironments();
        for (String envName : execEnvNames) {
            IExecutionEnvironment execEnv = this.getExecutionEnvironment(envName);

            Iterable<IActivity> activities = execEnv.getActivities();
            for (IActivity activity : activities) {
                String opName = activity.getName();

                // if we already have this one add additional information
                if (debugOperationsMap.containsKey(opName)) {
                    debugOperationsMap.get(opName).addExecutionEnvironment(execEnv);
                } else { // not in our map yet so add one
                    DebugOperation op = new DebugOperation(activity, mPlatform.getPlatformType());
                    op.addExecutionEnvironment(execEnv);
                    debugOperationsMap.put(op.getName(), op);
                }
            }
        }
    }

    @Override
    public IProjectType.OSAbstractionID getProjectTypeOSAbstractionID() throws ConfigDatabaseException {
        return mPlatform.getProjectTypeOSAbstractionID();
    }

    @Override
    public Iterable<String> getProjectTypes(IProjectType.ProjectTypeID id) throws ConfigDatabaseException {
        return mPlatform.getProjectTypes(id);
    }

    @Override
    public Set<String> getToolkits() {
        return mPlatform.getToolkits();
    }

    @Override
    public String getFullyQualifiedName() {
        return mPlatform.getFullyQualifiedName();
    }

    /**
     * Get default debug operation
     *
     */
    public String getDefaultDebugOperation() throws ConfigDatabaseException {
        // Preference order is an ICE_DEBUG operation, then a resident app or Android one, then the
        // lowest name. Each tier takes the first match in name order.
        if (debugOperationsMap == null) {
            initDebugOperationsMap();
        }

        //Always try to return ICE operation first
        //if it is not found, return ArmDS operation
        //otherwise, return the first operation

        for (DebugOperation op : debugOperationsMap.values()) {
            if (op.getTypeID() == IActivity.TypeID.ICE_DEBUG) {
                return op.getName();
            }
        }

        for (DebugOperation op  : debugOperationsMap.values()) {
            if (op.getTypeID() == IActivity.TypeID.DEBUG_RESIDENT_APP || op.getTypeID() == IActivity.TypeID.DEBUG_RESIDENT_ANDROID) {
                return op.getName();
            }
        }

        // Return any operation if ICE or ArmDS is not found.
        return debugOperationsMap.keySet().iterator().next();
    }

    /**
     * Get default project type
     *
     */
    @SuppressWarnings("nls")
    public String getDefaultProject() throws ConfigDatabaseException {

        if (mPlatform == null)
            return null;

        // Prefer Bare Metal Projects
        Iterable<String> projects = mPlatform.getProjectTypes(IProjectType.ProjectTypeID.BARE_METAL);
        // A null result or an empty iterable from the delegate both fall through to the next
        // preference.
        if ((projects != null) && projects.iterator().hasNext()) {
            return projects.iterator().next();
        }

        // If no bare metal then look for gdb server
        projects = mPlatform.getProjectTypes(IProjectType.ProjectTypeID.GDB_SERVER);
        if ((projects != null) && projects.iterator().hasNext()) {
            return projects.iterator().next();
        }

        // Grab the first one available in the list
        return getProjectTypes().iterator().next();
    }

    @Override
    public void addToolkitProvider(IToolkitProvider toolkitProvider) {
        mPlatform.addToolkitProvider(toolkitProvider);
    }

    @Override
    public String getTaxonomyId() {
        return mPlatform.getTaxonomyId();
    }

    @Override
    public String getDescription(String lang) throws ConfigDatabaseException {
        return mPlatform.getDescription(lang);
    }

    @Override
    public URL getImage() {
        return mPlatform.getImage();
    }

    @Override
    public String getFlashConfig() {
        return mPlatform.getFlashConfig();
    }

    @Override
    public void setPreferredName(String displayName) {
        mPlatform.setPreferredName(displayName);
    }

    @Override
    public File resolveFile(String relPath) {
        return mPlatform.resolveFile(relPath);
    }

    public IPlatform getWrapped() {
        return mPlatform;
    }

}
