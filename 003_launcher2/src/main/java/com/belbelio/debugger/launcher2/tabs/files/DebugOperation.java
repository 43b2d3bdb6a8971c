package com.belbelio.debugger.launcher2.tabs.files;

import com.belbelio.debugger.launcher2.debugresources.ResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a registry for the set of {@link DebugOperation}s which we support.
 */
public enum DebugOperation {
    /**
     * Download an application from the host to the target and debug it.<br>
     * Uses the application and other files on the host, the target download directory,
     * the symbols file, the target working directory and the sysroot directory.
     */
    DOWNLOAD_DEBUG (new ResourceType[] {
        ResourceType.APP_ON_HOST_TO_DOWNLOAD,
        ResourceType.OTHER_FILES_ON_HOST,
        ResourceType.TARGET_DOWNLOAD_DIR,
        ResourceType.SYMBOLS_FILE,
        ResourceType.TARGET_WORKING_DIR,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Download and debug an Android application.<br>
     * Uses the symbols file and the sysroot directory.
     */
    DOWNLOAD_DEBUG_ANDROID (new ResourceType[] {
        ResourceType.SYMBOLS_FILE,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Debug an existing Android application.<br>
     * Uses the symbols file and the sysroot directory.
     */
    DEBUG_EXISTING_ANDROID (new ResourceType[] {
        ResourceType.SYMBOLS_FILE,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Download an application from the host to the target and debug it.<br>
     * Uses the same resources as {@link #DOWNLOAD_DEBUG}.
     */
    DOWNLOAD_AND_DEBUG (new ResourceType[] {
        ResourceType.APP_ON_HOST_TO_DOWNLOAD,
        ResourceType.OTHER_FILES_ON_HOST,
        ResourceType.TARGET_DOWNLOAD_DIR,
        ResourceType.SYMBOLS_FILE,
        ResourceType.TARGET_WORKING_DIR,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Debug an application already resident on the target.<br>
     * Uses the application on the target, the symbols file, the target working directory and the sysroot directory.
     */
    DEBUG_RESIDENT_APP (new ResourceType[] {
        ResourceType.APPLICATION_ON_TARGET,
        ResourceType.SYMBOLS_FILE,
        ResourceType.TARGET_WORKING_DIR,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Debug an Android application already resident on the target.<br>
     * Uses the symbols file, the target working directory and the sysroot directory.
     */
    DEBUG_RESIDENT_ANDROID (new ResourceType[] {
        ResourceType.SYMBOLS_FILE,
        ResourceType.TARGET_WORKING_DIR,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Connect to a gdbserver and start debugging.<br>
     * Uses the symbols file and the sysroot directory.
     */
    CONNECT_TO_GDB_SERVER (new ResourceType[] {
        ResourceType.SYMBOLS_FILE,
        ResourceType.SYS_ROOT_DIR
    }),
    /**
     * Debug an application using an ICE.<br>
     * Uses the application to download, the symbols file and the SFR search directories.
     */
    ICE_DEBUG (new ResourceType[] {
        ResourceType.APP_ON_HOST_TO_DOWNLOAD,
        ResourceType.SYMBOLS_FILE,
        ResourceType.SFR_SEARCH_DIRS
    }),
    /**
     * Debug an application using an ICE with ETB trace.<br>
     * Uses the application to download, the symbols file and the SFR search directories.
     */
    ICE_DEBUG_WITH_ETB_TRACE (new ResourceType[] {
        ResourceType.APP_ON_HOST_TO_DOWNLOAD,
        ResourceType.SYMBOLS_FILE,
        ResourceType.SFR_SEARCH_DIRS
    }),
    /**
     * Debug an application using an ICE with trace.<br>
     * Uses the application to download, the symbols file and the SFR search directories.
     */
    ICE_DEBUG_WITH_TRACE (new ResourceType[] {
        ResourceType.APP_ON_HOST_TO_DOWNLOAD,
        ResourceType.SYMBOLS_FILE,
        ResourceType.SFR_SEARCH_DIRS
    })
    ;

    /** The entire set of resources types possibly used in this operation. */
    private ResourceType[] resourceTypes;

    /**
     * Filled lazily from resourceTypes by getMandatoryResourceTypes; null until the first call.
     */
    private ResourceType[] manResourceTypes;

    /**
     * Filled lazily by getNonMandatoryResourceTypes; null until the first call.
     */
    private ResourceType[] nonManResourceTypes;

    /**
     * Constructor with the list of resources for this operation.
     * @param types the set of resource types used for this debug operation.
     */
    private DebugOperation (ResourceType[] types) {
        // Stores the array as given. Both filtered arrays keep its order.
        this.resourceTypes = types;
    }

    /**
     * @return a unique persistent identifier for this operation.
     */
    public String getID() {
        // Returns the constant name, e.g. "CONNECT_TO_GDB_SERVER". Renaming a constant changes the
        // stored id, and fromId then returns null for old values.
        return this.toString();
    }

    /**
     * @return an array of all mandatory {@link ResourceType}s used for this debug operation.
     */
    public ResourceType[] getMandatoryResourceTypes() {
        // The cached array is returned shared, so a caller that modifies it changes every later
        // result. Two threads calling this first may both build the array; they build equal
        // arrays.
        if (manResourceTypes == null) {
            List<ResourceType> resources = new ArrayList<ResourceType> ();
            for (ResourceType type : resourceTypes) {
                if (type.isMandatory()) {
                    resources.add (type);
                }
            }
            // Gives an empty array, not null, when no type is mandatory.
            manResourceTypes = resources.toArray (new ResourceType[resources.size ()]);
        }
        return manResourceTypes;
    }

    /**
     * @return an array of all non-mandatory {@link ResourceType}s used for this debug operation.
     */
    public ResourceType[] getNonMandatoryResourceTypes() {
        if (nonManResourceTypes == null) {
            List<ResourceType> resources = new ArrayList<ResourceType> ();
            for (ResourceType type : resourceTypes) {
                if (!type.isMandatory()) {
                    resources.add (type);
                }
            }
            nonManResourceTypes = resources.toArray (new ResourceType[resources.size ()]);
        }
        return nonManResourceTypes;
    }

    /**
     * @param id the persistent identifier of a {@link DebugOperation}.
     * @return the {@link DebugOperation} corresponding to the identifier or {@code null} if none.
     */
    public static DebugOperation fromId (String id) {
        // A linear, case-sensitive match on constant names. A null id matches nothing and returns
        // null.
        for(DebugOperation op : DebugOperation.values()) {
            if(op.toString().equals(id)) {
                return op;
            }
        }
        return null;
    }

    /**
     * @param type a {@link ResourceType}.
     * @return {@code true} if and only if this {@link DebugOperation} may depend on {@code type} to work.
     */
    public boolean hasResource(ResourceType type) {
        // Gives true if type appears anywhere in resourceTypes, whether mandatory or not. A null
        // type gives false.
        for (ResourceType candidate : resourceTypes) {
            if (candidate.equals(type)) {
                return true;
            }
        }
        return false;
    }

}
