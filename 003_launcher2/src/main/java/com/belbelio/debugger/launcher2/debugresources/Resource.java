package com.belbelio.debugger.launcher2.debugresources;

import com.belbelio.debugger.launcher2.LaunchHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * A typed launch resource value plus per-type options. The value may be null, and then both
 * isValid and hasWarning return null.
 */
public class Resource {

    private ResourceType mType;
    private String mValue;

    // table for storing any 'special' option that is specific to a resource
    // for example for a source directory this might be whether it includes subdirs
    private Map<String, String> mOptions = new HashMap<String, String>();

    /**
     * mType must be non-null whenever value is non-null, because the switch in postProcessResource
     * throws NullPointerException on a null enum.
     */
    public Resource(ResourceType type, String value) {
        mType = type;
        mValue = value;

        postProcessResource();
    }

    public ResourceType getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "Resource: " + mType + " = " + mValue; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getOption(String key) {
        return mOptions.get(key);
    }

    public void setOption(String key, String value) {
        mOptions.put(key, value);
    }

    /**
     * Replaces the map with the caller's own instance. Later setOption calls write into that map,
     * and a null map makes getOption and setOption throw.
     */
    public void setOptions(Map<String, String> options) {
        mOptions = options;
    }

    private void postProcessResource() {

        if (mValue == null)
            return;

        // Only the two target types are trimmed, e.g. " /tmp " becomes "/tmp". All other types
        // keep their spaces, so the leading and trailing space warnings can only fire for
        // TARGET_WORKING_DIR.
        switch (mType) {
            case TARGET_DOWNLOAD_DIR:
            case APPLICATION_ON_TARGET:
                mValue = mValue.trim();
                break;
            default:
                // do nothing
        }
    }

    /**
     * Returns null when the value passes or is null. Otherwise it returns the message for the
     * first failed check. Empty values fail for every checked type except APP_ON_HOST_TO_DOWNLOAD
     * when allowEmptyAppOnHostValidation is true.
     */
    public String isValid(boolean allowEmptyAppOnHostValidation) {

        String result = null;

        if (mValue == null) {
            return result;
        }

        switch (mType) {
            /* Need to decide whether to check DIRECTORY FILE details */
            case SOURCE_DIR:
            case LIB_DIR:
            case DIRECTORY_TO_DOWNLOAD:
            case SYS_ROOT_DIR:
            case SFR_SEARCH_DIRS:
                // Indicate an issue if the host directory checks return any errors
                result = checkHostDir(mType, mValue);
                break;
            case APP_ON_HOST_TO_DOWNLOAD:
                // when empty app on host values are allowed, only check a non-empty value
                if (allowEmptyAppOnHostValidation) {
                    if ((mValue != null) && !mValue.isEmpty()) {
                        result = checkHostFile(mType, mValue);
                    }
                } else {
                    result = checkHostFile(mType, mValue);
                }
                break;
            case OTHER_FILES_ON_HOST:
            case SYMBOLS_FILE:
                // Indicate an issue if the host file checks return any errors
                result = checkHostFile(mType, mValue);
                break;
            case TARGET_DOWNLOAD_DIR:
            case APPLICATION_ON_TARGET:
                // Indicate an issue if the target details return any errors
                result = checkTargetFileOrDir(mType, mValue);
                break;
            // Types not listed here, TARGET_WORKING_DIR among them, get warnings but never errors.
            default:
                // do nothing
        }
        return result;
    }

    /**
     * Returns at most one message, the first warning check that matches. DIRECTORY_TO_DOWNLOAD
     * gets error checks but no warnings.
     */
    public String hasWarning() {
        // Its possible we can have an error not warning so decide what to report here.
        String result = null;

        if (mValue == null) {
            return result;
        }

        switch (mType) {
            case SOURCE_DIR:
            case LIB_DIR:
            case SYS_ROOT_DIR:
            case SFR_SEARCH_DIRS:
                result = checkHostDirForWarning(mType, mValue);
                break;
            case APP_ON_HOST_TO_DOWNLOAD:
            case OTHER_FILES_ON_HOST:
            case SYMBOLS_FILE:
                // Indicate an issue if the host file/dir checks return any errors
                result = checkHostFileOrDirForWarning(mType, mValue);
                break;
            case TARGET_DOWNLOAD_DIR:
            case APPLICATION_ON_TARGET:
            case TARGET_WORKING_DIR:
                // Indicate an issue if the target file/dir checks return any errors
                result = checkTargetFileOrDirForWarning(mType, mValue);
                break;
            default:
                // do nothing
        }
        return result;
    }

    @SuppressWarnings("nls")
    private String checkHostDirForWarning(ResourceType type, String value) {
        // If we find variables flag a warning
        if (LaunchHelper.hasEclipsePromptVariable(value)) {
            return MessageFormat.format(ResourceMessages.M_ECLIPSE_PROMPT_VAR, value, type.getTitle().toLowerCase());
        }

        return null;
    }



    @SuppressWarnings("nls")
    private String checkTargetFileOrDirForWarning(ResourceType type, String value) {

        // If we find variables flag a warning
        if (LaunchHelper.hasEclipsePromptVariable(value)) {
            return MessageFormat.format(ResourceMessages.M_ECLIPSE_PROMPT_VAR, value, type.getTitle().toLowerCase());
        }

        // A backslash points to a Windows-style path, while target paths are checked elsewhere as
        // starting with "/".
        if (value.contains("\\")) { //$NON-NLS-1$
            return MessageFormat.format(ResourceMessages.M_WIN_FILE_DETAILS_ENTERED, value, type.getTitle().toLowerCase());
        }

        if (value.startsWith(" ")) { //$NON-NLS-1$
            return MessageFormat.format(ResourceMessages.M_LEADING_SPACE, value, type.getTitle().toLowerCase());
        }

        if (value.endsWith(" ")) { //$NON-NLS-1$
            return MessageFormat.format(ResourceMessages.M_TRAILING_SPACE, value, type.getTitle().toLowerCase());
        }

        return null;
    }

    @SuppressWarnings("nls")
    private String checkHostFileOrDirForWarning(ResourceType type, String value) {
        // If we find variables flag a warning
        if (LaunchHelper.hasEclipsePromptVariable(value)) {
            return MessageFormat.format(ResourceMessages.M_ECLIPSE_PROMPT_VAR, value, type.getTitle().toLowerCase());
        }

        return null;
    }

    /**
     * A path with a prompt variable is accepted unchecked because it is only resolved at launch.
     * Otherwise it must start with "/", so "bin/app" fails and "/bin/app" passes.
     */
    private String checkTargetFileOrDir(ResourceType type, String value) {

        String result = null;

        // Pretty standard checks at present
        if ((value == null) || value.isEmpty()) {
            return MessageFormat.format(ResourceMessages.M_NO_FILE_DETAILS_ENTERED, value, type.getTitle().toLowerCase());
        }

        // If we find variables then fine we can't check them unless we can substitute them (and do we)
        if (LaunchHelper.hasEclipsePromptVariable(value)) {
            return null;
        }

        if (!value.startsWith("/")) { //$NON-NLS-1$
            result = MessageFormat.format(ResourceMessages.M_NOT_ABSOLUTE_PATH, value, type.getTitle());
        }

        return result;
    }

    @SuppressWarnings("nls")
    private String checkHostDir(ResourceType type, String value) {

        // Pretty standard checks at present
        if ((value == null) || value.isEmpty()) {
            return MessageFormat.format(ResourceMessages.M_NO_DIR_DETAILS_ENTERED, "", type.getTitle().trim().toLowerCase());
        }

        // If we find variables then fine we can't check them unless we can substitute them (and do we)
        if (LaunchHelper.hasEclipsePromptVariable(value)) {
            return null;
        }

        // The value may contain Eclipse variables that need to be string substituted
        String fixedUpValue = null;
        try {
            // Substitution failures are returned as the error text instead of propagating to the
            // caller.
            fixedUpValue = LaunchHelper.getStringWithSubsitutiedEclispeVars(value);
        } catch (IllegalStateException e) {
            // pass back a string message to inform user
            return e.getLocalizedMessage();
        }

        // Check whether the string substituted result exists on disk
        File file = new File(fixedUpValue);
        // Existence is checked against the substituted path on the local disk at validation time.
        if (!file.exists()) {
            return MessageFormat.format(ResourceMessages.M_DIR_DOES_NOT_EXIST, fixedUpValue);
        }

        // Check whether the file object is really a directory rather than a file
        if (!file.isDirectory()) {
            return MessageFormat.format(ResourceMessages.M_MUST_BE_DIR, fixedUpValue, type.getTitle().toLowerCase());
        }

        return null;
    }

    @SuppressWarnings("nls")
    private String checkHostFile(ResourceType type, String value) {

        // Pretty standard checks at present
        if ((value == null) || value.isEmpty()) {
            return MessageFormat.format(ResourceMessages.M_NO_FILE_DETAILS_ENTERED, "", type.getTitle().trim().toLowerCase());
        }

        // If we find variables then fine we can't check them unless we can substitute them (and do we)
        if (LaunchHelper.hasEclipsePromptVariable(value)) {
            return null;
        }

        // The value may contain Eclipse variables that need to be string substituted
        String fixedUpValue = null;
        try {
            fixedUpValue = LaunchHelper.getStringWithSubsitutiedEclispeVars(value);
        } catch (IllegalStateException e) {
            // pass back a string message to inform user
            if (e.getCause() instanceof CoreException) {
                return e.getCause().getLocalizedMessage();
            }
            return e.getLocalizedMessage();
        }

        // Check whether the string substituted result exists on disk
        File file = new File(fixedUpValue);
        if (!file.exists()) {
            return MessageFormat.format(ResourceMessages.M_FILE_DOES_NOT_EXIST, fixedUpValue, type.getTitle().toLowerCase());
        }

        // Check whether the file object is really a file rather than a directory
        if (!file.isFile()) {
            return MessageFormat.format(ResourceMessages.M_MUST_BE_FILE, fixedUpValue, type.getTitle().toLowerCase());
        }

        return null;
    }
}
