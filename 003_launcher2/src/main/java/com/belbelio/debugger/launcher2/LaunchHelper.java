package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.IDistribution;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class LaunchHelper
{

	private static final String PROMPTING_VARIABLE_SUFFIX = "_prompt";

	/**
	 * Validates a launch configuration instance to see if it is valid.
	 *
	 * @param launchConfig
	 *            launch configuration instance to validate
	 *
	 * @return null if valid, else a string describing the reason the launch
	 *         configuration isn't valid.
	 */
	public static String isValid(ILaunchConfiguration launchConfig)
	{

		// Builds fresh tab instances on every call and returns the first failing tab's message, so
		// tabs are checked in the order createTabs adds them. A database failure while building
		// the tabs becomes the validation message.
		try
		{
			for (ILaunchConfigurationTab tab : LaunchTabGroup.createTabs())
			{
				if (!tab.isValid(launchConfig))
				{
					return tab.getErrorMessage();
				}
			}
		}
		catch (ConfigDatabaseException e)
		{
            return e.getMessage();
		}

		return null;
	}

	/**
	 * Given a source string, do any ECLIPSE triggered string substitutions.
	 * Non-eclipse strings (those not with alphanumeric strings followed by the
	 * ":" character are left in tact Also, strings with triggers to display the
	 * dialog are left in tact
	 *
	 * @param stringToSub
	 */
	public static String getStringWithSubsitutiedEclispeVars(String stringToSub)
	{
		try
		{
			// Wraps the checked CoreException so callers need no throws clause. Undefined
			// variables are reported as errors.
			return getStringWithSubsitutiedEclispeVars(stringToSub, true);
		}
		catch (CoreException e)
		{
			throw new IllegalStateException("Unable to perform variable substitution", e);
		}
	}

	/**
	 * Given a source string, do any ECLIPSE triggered string substitutions.
	 * Non-eclipse strings (those not with alphanumeric strings followed by the
	 * ":" character are left in tact Also, strings with triggers to display the
	 * dialog are left in tact
	 *
	 * @param stringToSub
	 * @param msgIfMissing
	 * @throws CoreException
	 * @see IStringVariableManager#performStringSubstitution(String, boolean)
	 */
	public static String getStringWithSubsitutiedEclispeVars(String stringToSub, boolean msgIfMissing)
			throws CoreException
	{
		String subbedString;
		// Null is passed through. A string holding any prompt variable is returned whole and
		// unsubstituted, not just its prompt part, so nothing is prompted for here.
		if (stringToSub == null || hasEclipsePromptVariable(stringToSub))
		{
			subbedString = stringToSub;
		}
		else
		{
			// With msgIfMissing true an undefined variable raises CoreException; with false it is
			// left in the text as written.
			subbedString = getStringVariableManager().performStringSubstitution(stringToSub, msgIfMissing);
		}
		return subbedString;
	}

    /**
     * Like {@link IStringVariableManager}
     * performStringSubstitution(String expression) but i case where the suffix '_prompt' the substitution
     * will be done.
     *
     * @param stringToSub
     * @throws CoreException
     */
    public static String getStringWithPromptedEclipseVars(String stringToSub) throws CoreException
    {

        String subbedString;
        if (stringToSub != null)
        {
            // The one-argument overload reports undefined variables as errors and resolves prompt
            // variables as well.
            subbedString = getStringVariableManager().performStringSubstitution(stringToSub);
        }
        else
        {
            subbedString = stringToSub;
        }

        return subbedString;
    }

    public static IStringVariableManager getStringVariableManager()
    {
        return VariablesPlugin.getDefault().getStringVariableManager();
    }

    public static boolean hasEclipsePromptVariable(String expression)
    {
        // Matches variables of the form ${name_prompt} or ${name_prompt:argument}.
        Pattern pattern = Pattern.compile("\\$\\{(.+_prompt)(:.*)*\\}");
        Matcher matcher = pattern.matcher(expression);
        while (matcher.find())
        {
            String tmp = matcher.group(1);
            if (tmp.endsWith(PROMPTING_VARIABLE_SUFFIX) || tmp.endsWith(PROMPTING_VARIABLE_SUFFIX + ":"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return { Directory: user configuration directory, from ds-5 distribution information } / configdb
     */
    public static File getCompiledDBPath()
    {
        DSPlugin dsPlugin = DSPlugin.getInstance();
        IDistribution dist = dsPlugin.getDistributionInformation();
        File writeableConfigDbPath = dist.getUserConfigDir();
        // Only builds the path <user config dir>/configdb; the directory is not created here.
        writeableConfigDbPath = new File(writeableConfigDbPath, "configdb"); //$NON-NLS-1$
        return writeableConfigDbPath;
    }

    /**
     * @param configuration
     * <p>Will return true if the configuration contains either a 'config_db_project_type_id' or
     *          an 'ANDROID_ACTIVITY_NAME' entry. Meaning we can assume there was an attempt to get info out.
     */
    public static boolean canUseConfigurationFile(ILaunchConfiguration configuration)
    {
        String projectTypeId = null;
        // True if either attribute is set. A read failure counts as unusable rather than
        // propagating.
        try
        {
            projectTypeId = configuration.getAttribute(
                  "config_db_project_type_id", (String) null);
            if (projectTypeId != null)
            {
                return true;
            }

            String andActivity = configuration.getAttribute(
                  "ANDROID_ACTIVITY_NAME", (String) null);
            if (andActivity == null)
            {
                return false;
            }

            return true;
        }
        catch (CoreException e)
        {
            return false;
        }
    }

    /**
     * @param platform
     * <p>Returns whether this platform is an RTSM
     */
    public static boolean isAnRTSM(IPlatform platform)
    {
        if(platform.getPlatformType() == IPlatform.TypeID.RTSM)
        {
            return true;
        }

        return false;
    }
}
